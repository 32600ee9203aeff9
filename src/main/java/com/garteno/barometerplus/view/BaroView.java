/*
 * Draws a barometer dial as a custom View: a themed dial, colour ring, pressure-unit label,
 * altitude scale, forecast icons, a pressure needle with optional marker, a smaller altitude
 * needle and a reflection, layered in that order by onDraw. setSettings must run first, because it
 * copies the colour, theme, needle and unit codes that choose every asset and clears the image
 * caches. setData brings hPa readings, derives rawAltitude from a reference pressure or a
 * three-slot average (fed by setGpsAltitude in GPS mode), recomputes angles and scale images, then
 * posts a redraw to the main looper. Each image is decoded from a PNG asset, scaled to 95 percent
 * of the shorter side and cached in a field until the height, a setting or a scale band changes.
 * lastHeight is the shared size-change flag: onSizeChanged resets it and drawReflection updates
 * it.
 */
package com.garteno.barometerplus.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

import app.core.AppSettings;
import app.core.BarometerSource;
import app.core.BarometerUtils;

/**
 * Listens to the BarometerSource passed to setMarkerValue, so a change of the marker value only
 * needs a redraw and no reload.
 */
public class BaroView extends View implements Observer {

	public Context context;
	/**
	 * Cached images, each already scaled for the current size; a null field tells the matching
	 * load step to decode the asset again.
	 */
	public Bitmap pressureNeedle, altitudeNeedle, pressureNaNeedle, altitudeNaNeedle, colorBitmap, dialBitmap, markerBitmap, pressureUnitBitmap, reflectionBitmap, feetBitmap, meterBitmap;
	public Bitmap sunnyBitmap, cloudyBitmap, rainBitmap, rainSunBitmap, thunderBitmap, overcastBitmap, cloudyNightBitmap, sunnyNightBitmap;
	public Paint paint, tintPaint;
	public BitmapFactory.Options bitmapOptions;
	/**
	 * Angles are in degrees for Matrix.postRotate; scale is the share of the shorter side the dial
	 * fills, and weatherIconRatio is the icon size as a share of the dial.
	 */
	public float pressureAngle, altitudeAngle, weatherIconRatio, scale;
	/**
	 * rawPressure goes to SensorManager.getAltitude, which works in hPa; rawAltitude is treated as
	 * meters, as updateAltitudeNeedle converts it to feet for unit 0.
	 */
	public float pressure, rawPressure, rawAltitude;
	public AppSettings settings;
	public boolean initialized, markerEnabled;
	/**
	 * Three-state flags for drawWeatherIcons rather than real alpha: 0 hides the icon (except
	 * overcast and thunder), below 255 draws it plain, and 255 draws it through tintPaint.
	 */
	public int sunnyAlpha, cloudyAlpha, rainAlpha, rainSunAlpha, sunnyNightAlpha, cloudyNightAlpha, overcastAlpha, thunderAlpha;
	/**
	 * Codes copied from AppSettings by loadSettings and compared with contentEquals against "0",
	 * "1" and so on, so they must be set before any draw or update step runs.
	 */
	public String colorCode, dialTheme, needleStyle, pressureUnit, altitudeUnit;
	/**
	 * rawAltitude converted to the display unit by updateAltitudeNeedle; updateAltitudeScale also
	 * reads it to pick the scale band.
	 */
	public double altitude;
	/**
	 * pressureIndex and altitudeIndex name the current scale band, and the last* copies the band
	 * whose image is cached; -1 matches no band and forces a reload. lastHeight is the height the
	 * caches were scaled for.
	 */
	public int pressureIndex, lastPressureIndex, altitudeIndex, lastAltitudeIndex, width, height, lastHeight;
	/**
	 * Source of the marker position; drawPressureNeedles reads it on every draw while the marker
	 * is enabled.
	 */
	public BarometerSource markerValue;
	/**
	 * Next altitudeBuffer slot to write; it wraps to 0 before a write, so after each call it holds
	 * 1, 2 or 3.
	 */
	public int bufferIndex;
	// Ring buffer of the last three altitude readings, averaged to smooth the display
	public double[] altitudeBuffer = new double[3];
	
	/**
	 * Overwrites the oldest of the three slots, so the average always covers the last three values
	 * given, whatever their source.
	 */
	private void setAltitudeToAverageBuffer(double f) {
    	if(bufferIndex > (altitudeBuffer.length -1)) {
    		bufferIndex = 0;
    	}
    	altitudeBuffer[bufferIndex] = f;
    	bufferIndex++;
	}
	
	/**
	 * Divides by the slot count, not by the readings stored so far, so unwritten slots count as 0:
	 * after a single reading of 300 the result is 100, and readings 300, 330 and 360 give 330.
	 */
	public double getAltitudeFromAverageBuffer() {
		double f = 0;
		for(int i=0; i<altitudeBuffer.length; i++) {
			f += altitudeBuffer[i];
		}
		return f / altitudeBuffer.length;
	}

	public float getPressure() {
		return pressure;
	}
	
	public float getRawAltitude() {
		return rawAltitude;
	}

	public float getRawPressure() {
		return rawPressure;
	}

	/**
	 * settings stays null here; setSettings must be called before setData, setGpsAltitude or the
	 * first draw, as they all read it or the codes it fills.
	 */
	public BaroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.altitudeAngle = 0;
        this.pressure = 0;
        this.pressureAngle = 0;
        this.dialTheme = null;
        this.dialBitmap = null;
        this.paint = new Paint();
        this.tintPaint = new Paint();
        // Every dial layer uses imageSize = shorter side times 0.95, e.g. 1026 for a 1080 by 1920
        // view.
        this.scale = (float) 0.95;
        this.bitmapOptions = new BitmapFactory.Options();
        // Forecast icons are 12.8 percent of the dial: for a 1080 wide view that is round(1026 x
        // 0.128) = 131 pixels.
        this.weatherIconRatio = (float) 0.128;
        this.markerEnabled = false;
        this.initialized = false;
        // Flags start in the daytime base state: day icons plain, night icons and rainSunBitmap
        // hidden, none tinted.
        this.sunnyAlpha = 50;
        this.sunnyNightAlpha = 0;
        this.cloudyAlpha = 50;
        this.cloudyNightAlpha = 0;
        this.rainAlpha = 50;
        this.rainSunAlpha = 0;
        this.overcastAlpha = 50;
        this.thunderAlpha = 50;
        // Filtered bitmap drawing and anti-aliasing keep rotated needles and scaled images smooth.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        this.paint.setAntiAlias(true);
        this.paint.setColor(0xff000000);
        this.paint.setStyle(Paint.Style.FILL);
    }
	
	@Override
    public void onDraw(Canvas canvas) {
		// While initialized is false, which setSettings sets, each draw first runs the same load
		// and angle steps as setData, so a frame has images and angles even before any reading
		// arrives.
		if(!initialized) {
			loadWeatherBitmaps();
			computePressureAngle();
	        updateAltitudeScale();
	        loadDialBitmap();
	        updateAltitudeNeedle();
		}
		canvas.drawColor(0x00000000);
		// Order matters: later bitmaps cover earlier ones, drawWeatherIcons leaves the canvas
		// shifted to the centre for drawPressureNeedles to undo, and drawReflection must stay last
		// because it records lastHeight, which ends the reload pass after a size change.
		drawDial(canvas);
		drawColorRing(canvas);
		drawPressureUnit(canvas);
		drawAltitudeScale(canvas);
		drawWeatherIcons(canvas);
		drawPressureNeedles(canvas);
		drawAltitudeNeedle(canvas);
		drawReflection(canvas);
    }

	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size-dependent step reads width and height from these fields, so all of them work
        // with the values given here.
        this.width = w;
        this.height = h;
        // No real height is -1, so the next update sees lastHeight != height and rescales every
        // cached bitmap, also when only the width changed.
        this.lastHeight = -1;
    }
 	
 	public void setData(float rawPressure, float pressure) {
        this.rawPressure = rawPressure;
        this.pressure = pressure;
        // In relative mode altitude is the height above the reference pressure and bypasses the
        // averaging buffer, so each reading shows at once.
        if(settings.isRelativeAltitude()) {
        	// 1013.25 hPa, standard sea-level pressure, is the fallback when the setting can't be
        	// parsed or is not positive.
        	float ref = 1013.25f;
        	try {
            	ref = settings.getRelativeAltitudeRefPressure();
        	} catch(NumberFormatException e) {
        		e.printStackTrace();
        	}
        	if(ref > 0) {
            	rawAltitude = SensorManager.getAltitude(ref, rawPressure);
        	} else {
            	rawAltitude = SensorManager.getAltitude(1013.25f, rawPressure);
        	}
        } else {
        	// With the GPS altimeter selected, only setGpsAltitude writes the buffer; this call
        	// still refreshes rawAltitude from whatever the buffer holds.
        	if(!settings.isAltimeterGpsSetting()) {
        		setAltitudeToAverageBuffer(BarometerUtils.getAltitudeMeters(rawPressure, settings));
        	}
        	rawAltitude = (float) getAltitudeFromAverageBuffer();
        }
        // Before the first layout width is 0, imageSize would be 0 and Bitmap.createScaledBitmap
        // rejects a zero size, so only the values are kept and the next draw catches up.
        if(this.width <= 0) { return; }
        // Each step reloads its bitmap only while lastHeight differs from height. drawReflection,
        // the last layer of a draw, copies height into lastHeight.
        loadWeatherBitmaps();
	    computePressureAngle();
        updateAltitudeScale();
        loadDialBitmap();
        updateAltitudeNeedle();
        // invalidate is posted to the main looper, so setData can be called from a thread other
        // than the UI thread; the redraw then reads the fields set above.
        Handler handler = new Handler(Looper.getMainLooper());
    	handler.post(new Runnable() {
			@Override
			public void run() {
				invalidate();
			}
		});
	}
 	
 	/**
 	 * Takes effect at the next draw; this method sets flags only and does not invalidate.
 	 */
 	public void setForecastIcon(int forecastIconIndex) {
 		// Resets every flag to the base state for day or night, then raises the chosen icon to 255
 		// so it is tinted; an index outside 0 to 5 leaves only the base state, with nothing
 		// tinted.
 		boolean night = BarometerUtils.isNightTime();
 		sunnyAlpha = night ? 0 : 50;
 		sunnyNightAlpha = night ? 50 : 0;
 		cloudyAlpha = night ? 0 : 50;
 	 	cloudyNightAlpha = night ? 50 : 0;
 		rainAlpha = 50;
 		rainSunAlpha = 0;
 		overcastAlpha = 50;
 		thunderAlpha = 50;
 		if(forecastIconIndex == 0) {
 			sunnyAlpha = night ? 0 : 255;
 			sunnyNightAlpha = night ? 255 : 0;
 	 	}
 	 	else if(forecastIconIndex == 1) {
 	 		cloudyAlpha = night ? 0 : 255;
 			cloudyNightAlpha = night ? 255 : 0;
 	 	}
 	 	else if(forecastIconIndex == 2) {
 	 		overcastAlpha = 255;
 	 	}
 	 	else if(forecastIconIndex == 3) {
 	 		rainAlpha = 255;
 			rainSunAlpha = 0;
 	 	}
 	 	else if(forecastIconIndex == 4) {
 	 		// At this index rainSunBitmap replaces rainBitmap: rain is hidden (0) and rainSun is
 	 		// shown tinted (255).
 	 		rainAlpha = 0;
 			rainSunAlpha = 255;
 	 	}
 	 	else if(forecastIconIndex == 5) {
 	 		thunderAlpha = 255;
 	 	}
 	}
 	
 	/**
 	 * Ignored unless the GPS altimeter setting is on; the value then joins the same three-slot
 	 * average as barometric altitude. The needle angle is only recomputed by the next setData, or
 	 * by a draw while initialized is false.
 	 */
 	public void setGpsAltitude(float gpsAltitude) {
 		if(settings.isAltimeterGpsSetting()) {
 			setAltitudeToAverageBuffer(gpsAltitude);
 			rawAltitude = (float) getAltitudeFromAverageBuffer();
 		}
 	}
 	
    /**
     * Can be called again at any time to switch settings; all codes and caches that depend on them
     * are rebuilt on the next update or draw.
     */
    public void setSettings(AppSettings settings) {
    	// Clearing initialized makes the next draw rebuild angles and images with the new codes.
    	initialized = false;
    	this.settings = settings;
    	// settings must be non-null; loadSettings dereferences it at once, and setData and
    	// setGpsAltitude read it later.
    	loadSettings();
    	// The -1 values match no band, so the next label and scale checks reload even if the band
    	// is unchanged.
    	pressureIndex = 0;
        lastPressureIndex = -1;
        altitudeIndex = 0;
        lastAltitudeIndex = -1;
        // Nulling these forces a reload with the new theme, colour, needle style and units at the
        // same size; the weather icons, marker and no-reading needles use fixed assets and keep
        // their cache.
        colorBitmap = null;
        pressureNeedle = null;
        altitudeNeedle = null;
        pressureUnitBitmap = null;
        dialBitmap = null;
        feetBitmap = null;
        meterBitmap = null;
        reflectionBitmap = null;
        // Tint used for the highlighted forecast icon
        LightingColorFilter filter = new LightingColorFilter(Color.parseColor("#00A651"), 1);
        tintPaint.setColorFilter(filter);
    }
    
    /**
     * Moves this view from the previous source's observer list to the new one, so only the current
     * source triggers redraws; state must not be null, as addObserver is called on it.
     */
    public void setMarkerValue(BarometerSource state) {
        final Observable observable = this.markerValue;
        if (observable != null) {
        	observable.deleteObserver(this);
        }
       	this.markerValue = state;
        state.addObserver(this);
        invalidate();
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // The marker angle depends on the marker value, so any change needs a redraw.
        invalidate();
    }
    
    /**
     * The codes are copied once, so a later change in AppSettings is seen only after the next
     * setSettings call.
     */
    public void loadSettings() {
    	colorCode = settings.getColors();
        dialTheme = settings.getThermoBgs();
        needleStyle = settings.getNeedles();
        pressureUnit = settings.getPressureUnits();
        altitudeUnit = settings.getAltimeterUnits();
        markerEnabled = settings.isShowMarker();
    }
    
    /**
     * Only draws; loadDialBitmap fills dialBitmap, and an unknown theme code leaves it null, so no
     * dial is drawn.
     */
    public final void drawDial(Canvas canvas) {
		int width = this.width;
		int height = this.height;
    	int centreX = width / 2;
		int centreY = height / 2;
		Matrix matrix = new Matrix();
		// Each full-size layer is centred by putting its top-left at the centre minus half the
		// image, e.g. (540 - 513, 960 - 513) = (27, 447) for a 1080 by 1920 view.
		int imageSize = (int)(((height < width) ? height : width) * scale);
		matrix.postTranslate(centreX - imageSize/2, centreY - imageSize/2);
		if(dialBitmap != null) {
			canvas.drawBitmap(dialBitmap, matrix, paint);
		}
	}
    
    /**
     * Sets pressureAngle for the chosen unit, then loads the needle images the current reading
     * needs, so it must run before drawPressureNeedles.
     */
    public final void computePressureAngle() {
    	// Pressure is in hPa, the unit SensorManager uses. Outside 280 to 1050 there is no reading:
    	// the angle is 270, and computePressureAngle and drawPressureNeedles both test the range, as
    	// a valid reading can also give 270 (980 hPa in unit 0 or 6).
    	if(pressure < 280 || pressure > 1050) {
			pressureAngle = 270;
			return;
		} else if(pressure >= 970) {
			// A unit code outside 0 to 7 matches no branch and leaves pressureAngle at its
			// previous value.
			if(pressureUnit.contentEquals("0")) {
				pressureAngle = (pressure - 980) * 3 + 270;
			} else if(pressureUnit.contentEquals("1")) {
				pressureAngle = (pressure * (float) 0.029529988747594542 - 29) * 100 + 270;
			} else if(pressureUnit.contentEquals("2")) {
				pressureAngle = (pressure * (float) 0.1 - 98) * 30 + 270;
			} else if(pressureUnit.contentEquals("3")) {
				pressureAngle = (float) ((pressure * (float) 0.0009869232667160128 - 0.967) * 3000 + 270);
			} else if(pressureUnit.contentEquals("4")) {
				pressureAngle = (pressure * (float) 0.7500616827041 - 735) * 4 + 270;
			} else if(pressureUnit.contentEquals("5")) {
				pressureAngle = (float) ((pressure * (float) 0.01450377376632021 - 14.2) * 200 + 270);
			} else if(pressureUnit.contentEquals("6")) {
				pressureAngle = (pressure - 980) * 3 + 270;
			} else if(pressureUnit.contentEquals("7")) {
				pressureAngle = (pressure * (float) 0.7500616827041 - 735) * 4 + 270;
			}
		} else {
			// Below 970 the coarse scale uses a tenth of the gain in unit 0: 280 gives 240, 500
			// gives 306 and 969 gives about 447. drawPressureUnit marks this scale with the
			// underlined label at the same boundary.
			if(pressureUnit.contentEquals("0")) {
				pressureAngle = (float) ((pressure - 380) * 0.3 + 270);
			} else if(pressureUnit.contentEquals("1")) {
				pressureAngle = (pressure * (float) 0.029529988747594542 - 11) * 10 + 270;
			} else if(pressureUnit.contentEquals("2")) {
				pressureAngle = (pressure * (float) 0.1 - 38) * 3 + 270;
			} else if(pressureUnit.contentEquals("3")) {
				pressureAngle = (float) ((pressure * (float) 0.0009869232667160128 - 0.367) * 300 + 270);
			} else if(pressureUnit.contentEquals("4")) {
				pressureAngle = (float) ((pressure * (float) 0.7500616827041 - 285) * 0.4 + 270);
			} else if(pressureUnit.contentEquals("5")) {
				pressureAngle = (float) ((pressure * (float) 0.01450377376632021 - 5.2) * 20 + 270);
			} else if(pressureUnit.contentEquals("6")) {
				pressureAngle = (float) ((pressure - 380) * 0.3 + 270);
			} else if(pressureUnit.contentEquals("7")) {
				pressureAngle = (float) ((pressure * (float) 0.7500616827041 - 285) * 0.4 + 270);
			}
		}
		// Needle images are loaded here rather than in drawPressureNeedles; each is imageSize/10
		// wide and imageSize tall, e.g. 102 by 1026.
		int width = this.width;
		int height = this.height;
		int lastHeight = this.lastHeight;
		int imageSize = (int)(((height < width) ? height : width) * scale);
		if(pressure < 280 || pressure > 1050) {
			if(pressureNaNeedle == null || lastHeight != height) {
				pressureNaNeedle = loadBitmap("needle_temp_white_na");
				pressureNaNeedle = Bitmap.createScaledBitmap(pressureNaNeedle, imageSize/10, (int)(imageSize*(float)1.0), true);
			}
		}
		else {
			// A needleStyle other than 0, 1 or 2 loads nothing, and drawPressureNeedles skips a
			// null needle.
			if(needleStyle.contentEquals("0")) {
				if(pressureNeedle == null || lastHeight != height) {
					pressureNeedle = loadBitmap("needle_temp_dark");
					pressureNeedle = Bitmap.createScaledBitmap(pressureNeedle, imageSize/10, (int)(imageSize*(float)1.0), true);
				}
			}
			else if(needleStyle.contentEquals("2")) {
				if(pressureNeedle == null || lastHeight != height) {
					pressureNeedle = loadBitmap("needle_temp_white");
					pressureNeedle = Bitmap.createScaledBitmap(pressureNeedle, imageSize/10, (int)(imageSize*(float)1.0), true);
				}
			}
			else if(needleStyle.contentEquals("1")) {
				if(pressureNeedle == null || lastHeight != height) {
					pressureNeedle = loadBitmap("needle_temp_red");
					pressureNeedle = Bitmap.createScaledBitmap(pressureNeedle, imageSize/10, (int)(imageSize*(float)1.0), true);
				}
			}
			if(markerEnabled) {
				if(markerBitmap == null || lastHeight != height) {
					markerBitmap = loadBitmap("needle_marker");
					markerBitmap = Bitmap.createScaledBitmap(markerBitmap, imageSize/10, (int)(imageSize*(float)1.0), true);
				}
			}
		}
	}
    
    public final void drawReflection(Canvas canvas) {
    	int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
    	int centreX = width / 2;
		int centreY = height / 2;
		int imageSize = (int)(((height < width) ? height : width) * scale);
		canvas.save();
    	canvas.translate(centreX, centreY);
    	// Only themes 0 and 1 have a reflection; theme 2 draws none but still records lastHeight
    	// below.
    	if(dialTheme.contentEquals("0")) {
    		if(reflectionBitmap == null || lastHeight != height) {
    			reflectionBitmap = loadBitmap("reflection_black");
    			reflectionBitmap = Bitmap.createScaledBitmap(reflectionBitmap, imageSize, imageSize, true);
    		}
    		canvas.drawBitmap(reflectionBitmap,(-1*imageSize/2), (-1*imageSize/2), paint);
    	} else if(dialTheme.contentEquals("1")) {
    		if(reflectionBitmap == null || lastHeight != height) {
    			reflectionBitmap = loadBitmap("reflection_white");
    			reflectionBitmap = Bitmap.createScaledBitmap(reflectionBitmap, imageSize, imageSize, true);
    		}
    		canvas.drawBitmap(reflectionBitmap,(-1*imageSize/2), (-1*imageSize/2), paint);
    	}
    	// Recorded after every layer of this draw has had its chance to reload at the new height;
    	// any load step that runs later treats the caches as current.
    	this.lastHeight = height;
    }

    public final void drawPressureUnit(Canvas canvas) {
    	int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
    	int centreX = width / 2;
		int centreY = height / 2;
		Matrix matrix = new Matrix();
		int imageSize = (int)(((height < width) ? height : width) * scale);
		matrix.postTranslate(centreX - imageSize/2, centreY - imageSize/2);
		
		// Same 970 hPa boundary as computePressureAngle: band 0 shows the plain unit label for the
		// fine scale, band 1 the underlined label for the coarse scale. An out-of-range reading
		// such as 0 falls in band 1.
		if(pressure >= 970) {
    		pressureIndex = 0;
    	} else {
    		pressureIndex = 1;
    	}
		if(pressureIndex == 0) {
			// Theme 1 takes the images loaded with white=false; every other theme code takes the
			// white=true images.
			if(dialTheme.contentEquals("1")) {
	    		// Reloads on a size change or a band change: pressure falling from 975 to 965 hPa
	    		// swaps in the underlined label once, as lastPressureIndex is updated before the
	    		// load.
	    		if(pressureUnitBitmap == null || lastHeight != height || pressureIndex != lastPressureIndex) {
	    			lastPressureIndex = pressureIndex;
	    			pressureUnitBitmap = loadPressureUnitBitmap(false);
	    			pressureUnitBitmap = Bitmap.createScaledBitmap(pressureUnitBitmap, imageSize, imageSize, true);
	    		}
	    		canvas.drawBitmap(pressureUnitBitmap, matrix, paint);
	    	} else {
	    		if(pressureUnitBitmap == null || lastHeight != height || pressureIndex != lastPressureIndex) {
	    			lastPressureIndex = pressureIndex;
	    			pressureUnitBitmap = loadPressureUnitBitmap(true);
	    			pressureUnitBitmap = Bitmap.createScaledBitmap(pressureUnitBitmap, imageSize, imageSize, true);
	    		}
	    		canvas.drawBitmap(pressureUnitBitmap, matrix, paint);
	    	}
		}
		else {
			if(dialTheme.contentEquals("1")) {
	    		if(pressureUnitBitmap == null || lastHeight != height || pressureIndex != lastPressureIndex) {
	    			lastPressureIndex = pressureIndex;
	    			pressureUnitBitmap = loadPressureUnitUnderlined(false);
	    			pressureUnitBitmap = Bitmap.createScaledBitmap(pressureUnitBitmap, imageSize, imageSize, true);
	    		}
	    		canvas.drawBitmap(pressureUnitBitmap, matrix, paint);
	    	} else {
	    		if(pressureUnitBitmap == null || lastHeight != height || pressureIndex != lastPressureIndex) {
	    			lastPressureIndex = pressureIndex;
	    			pressureUnitBitmap = loadPressureUnitUnderlined(true);
	    			pressureUnitBitmap = Bitmap.createScaledBitmap(pressureUnitBitmap, imageSize, imageSize, true);
	    		}
	    		canvas.drawBitmap(pressureUnitBitmap, matrix, paint);
	    	}
		}
	}
    public final void drawColorRing(Canvas canvas) {
		int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
    	int centreX = width / 2;
		int centreY = height / 2;
		Matrix matrix = new Matrix();
		int imageSize = (int)(((height < width) ? height : width) * scale);
		matrix.postTranslate(centreX - imageSize/2, centreY - imageSize/2);
		// Loads and draws in one step; loadColorBitmap returns null for a colour code outside 0 to
		// 6, and that result goes straight to createScaledBitmap.
		if(colorBitmap == null || lastHeight != height) {
			colorBitmap = loadColorBitmap();
			colorBitmap = Bitmap.createScaledBitmap(colorBitmap, imageSize, imageSize, true);
		}
		canvas.drawBitmap(colorBitmap, matrix, paint);
	}
	
	public final void drawAltitudeScale(Canvas canvas) {
		int width = this.width;
		int height = this.height;
    	int centreX = width / 2;
		int centreY = height / 2;
		Matrix matrix = new Matrix();
		int imageSize = (int)(((height < width) ? height : width) * scale);
		matrix.postTranslate(centreX - imageSize/2, centreY - imageSize/2);
	
		// Only draws; updateAltitudeScale picks and caches the image. Unit 0 shows feetBitmap,
		// unit 1 meterBitmap, and any other code shows no scale.
		if(altitudeUnit.contentEquals("0")) {
			if(feetBitmap != null) {
				canvas.drawBitmap(feetBitmap, matrix, paint);
		    }
		}
		else if(altitudeUnit.contentEquals("1")) {
			if(meterBitmap != null) {
				canvas.drawBitmap(meterBitmap, matrix, paint);
		    }
		}
	}
	
	public final void updateAltitudeScale() {
		int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
		int imageSize = (int)(((height < width) ? height : width) * scale);
		// Themes 0 and 2 share one image set and theme 1 uses the other. altitude here is the
		// value the last updateAltitudeNeedle call stored, and setData and onDraw run that method
		// after this one.
		if(dialTheme.contentEquals("0") || dialTheme.contentEquals("2")) {
			if(altitudeUnit.contentEquals("0")) {
				// Four feet bands, the same ones updateAltitudeNeedle maps onto its needle sweep:
				// 1500 ft is band 2 and loads feet_3480_w. Outside every band nothing is reloaded
				// and the previous scale stays on screen.
				if(altitude >= -120 && altitude <= 180) {
	    			altitudeIndex = 0;
	    			if(feetBitmap == null || lastHeight != height || lastAltitudeIndex != 0) {
	    				lastAltitudeIndex = 0;
	    				feetBitmap = loadBitmap("feet_120_180_w");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 180 && altitude <= 480) {
	    			altitudeIndex = 1;
	    			if(feetBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 1;
	    				feetBitmap = loadBitmap("feet_180_480_w");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 480 && altitude <= 3480) {
	    			altitudeIndex = 2;
	    			if(feetBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 2;
	    				feetBitmap = loadBitmap("feet_3480_w");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 3480 && altitude <= 30060) {
	    			altitudeIndex = 3;
	    			if(feetBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 3;
	    				feetBitmap = loadBitmap("feet_480_w");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		}
			}
			else if(altitudeUnit.contentEquals("1")) {
				// Meter bands are -40 to 60, 60 to 160, 160 to 1160 and 1160 to 9000; 500 m is
				// band 2 and loads meter_1160_w.
				if(altitude > -40 && altitude <= 60) {
	    			altitudeIndex = 0;
	    			if(meterBitmap == null || lastHeight != height || lastAltitudeIndex != 0) {
	    				lastAltitudeIndex = 0;
	    				meterBitmap = loadBitmap("meter_40_60_w");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 60 && altitude <= 160) {
	    			altitudeIndex = 1;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 1;
	    				meterBitmap = loadBitmap("meter_60_160_w");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 160 && altitude <= 1160) {
	    			altitudeIndex = 2;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 2;
	    				meterBitmap = loadBitmap("meter_1160_w");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 1160 && altitude <= 9000) {
	    			altitudeIndex = 3;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 3;
	    				meterBitmap = loadBitmap("meter_160_w");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		}
			}
		}
		else if(dialTheme.contentEquals("1")) {
			// Same feet and meter bands as above, with the theme 1 images.
			if(altitudeUnit.contentEquals("0")) {
				if(altitude > -120 && altitude <= 180) {
	    			altitudeIndex = 0;
	    			if(feetBitmap == null || lastHeight != height || lastAltitudeIndex != 0) {
	    				lastAltitudeIndex = 0;
	    				feetBitmap = loadBitmap("feet_120_180_b");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 180 && altitude <= 480) {
	    			altitudeIndex = 1;
	    			if(feetBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 1;
	    				feetBitmap = loadBitmap("feet_180_480_b");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 480 && altitude <= 3480) {
	    			altitudeIndex = 2;
	    			if(feetBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 2;
	    				feetBitmap = loadBitmap("feet_3480_b");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 3480 && altitude <= 30060) {
	    			altitudeIndex = 3;
	    			if(feetBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 3;
	    				feetBitmap = loadBitmap("feet_480_b");
	    				feetBitmap = Bitmap.createScaledBitmap(feetBitmap, imageSize, imageSize, true);
	    			}
	    		}
			}
			else if(altitudeUnit.contentEquals("1")) {
				if(altitude > -40 && altitude <= 60) {
	    			altitudeIndex = 0;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 0;
	    				meterBitmap = loadBitmap("meter_40_60_b");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 60 && altitude <= 160) {
	    			altitudeIndex = 1;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 1;
	    				meterBitmap = loadBitmap("meter_60_160_b");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 160 && altitude <= 1160) {
	    			altitudeIndex = 2;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 2;
	    				meterBitmap = loadBitmap("meter_1160_b");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		} else if(altitude > 1160 && altitude <= 9000) {
	    			altitudeIndex = 3;
	    			if(meterBitmap == null || lastHeight != height || altitudeIndex != lastAltitudeIndex) {
	    				lastAltitudeIndex = 3;
	    				meterBitmap = loadBitmap("meter_160_b");
	    				meterBitmap = Bitmap.createScaledBitmap(meterBitmap, imageSize, imageSize, true);
	    			}
	    		}
			}
		}
	}
	
	public final void drawPressureNeedles(Canvas canvas) {
		int width = this.width;
		int height = this.height;
		int imageSize = (int)(((height < width) ? height : width) * scale);
		
		int centreX = width / 2;
		int centreY = height / 2;
		
		canvas.save();
		// drawWeatherIcons left the canvas translated to the centre; this shift cancels it, so the
		// matrices below work in view coordinates. Moving either call in onDraw changes where the
		// needles land.
		canvas.translate(-1 * centreX, -1 * centreY);
		
		Matrix matrix = new Matrix();
		// If pressureNaNeedle is still null, an out-of-range reading falls through and draws the
		// normal needle at 270.
		if((pressure < 280 || pressure > 1050) && pressureNaNeedle != null) {
			// The pivot (imageSize/20, imageSize/2) is the middle of the needle image, which is
			// imageSize/10 wide and imageSize tall; the translation puts that pivot on the view
			// centre, so the needle turns about the dial centre. With imageSize 1026 the pivot is
			// (51, 513).
			matrix.postRotate(pressureAngle, imageSize/20, 1.0f * (imageSize/2));
			matrix.postTranslate(centreX - imageSize/20,
					centreY - 1.0f * (imageSize/2));
			canvas.drawBitmap(pressureNaNeedle, matrix, paint);
			return;
		}
		if(pressureNeedle != null) {
			matrix.postRotate(pressureAngle, imageSize/20, 1.0f * (imageSize/2));
			matrix.postTranslate(centreX - imageSize/20,
					centreY - 1.0f * (imageSize/2));
			canvas.drawBitmap(pressureNeedle, matrix, paint);
		}
		
		// The marker is drawn over the needle and only for an in-range reading, as the no-reading
		// branch returns first; it uses the same pivot and placement with a fresh matrix.
		if(markerEnabled) {
			if (markerBitmap != null) {
				matrix = new Matrix();
				// The marker angle is 239 degrees plus 10 per marker unit. markerValue must be set
				// before a draw while the marker is enabled.
				matrix.postRotate((11 + 228) + markerValue.getValue() * 10, imageSize/20, 1.0f * (imageSize/2));
				matrix.postTranslate(centreX - imageSize/20,
						centreY - 1.0f * (imageSize/2));
				canvas.drawBitmap(markerBitmap, matrix, paint);
			}
		}
	}
    
    /**
     * Draws the needle whose angle updateAltitudeNeedle derives from altitude. It sits on a small
     * sub-dial below the centre.
     */
    public final void drawAltitudeNeedle(Canvas canvas) {
    	int width = this.width;
		int height = this.height;
    	int centreX = width / 2;
		int centreY = height / 2;
		Matrix matrix = new Matrix();
		int imageSize = (int)(((height < width) ? height : width) * scale);
		canvas.save();
		// The no-reading needle is chosen by the angle alone, 270 being what updateAltitudeNeedle
		// sets outside every band.
		if(altitudeAngle == 270 && altitudeNaNeedle != null) {
			// The pivot (imageSize/50, imageSize/5) is the middle of the needle image,
			// imageSize/25 wide and 0.4 imageSize tall; the translation puts it 0.319 imageSize
			// below the centre, e.g. 327 pixels for imageSize 1026.
			matrix.postRotate(altitudeAngle, imageSize/50, imageSize/5);
			matrix.postTranslate(centreX - imageSize/50,
					centreY + (float) ((imageSize * 0.638) / 2) - imageSize/5);
			canvas.drawBitmap(altitudeNaNeedle, matrix, paint);
			return;
		}
		if(altitudeNeedle != null) {
			matrix.postRotate(altitudeAngle, imageSize/50, imageSize/5);
			matrix.postTranslate(centreX - imageSize/50,
					centreY + (float) ((imageSize * 0.638) / 2) - imageSize/5);
			canvas.drawBitmap(altitudeNeedle, matrix, paint);
		}
	}
    
    /**
     * Sets altitude (in the chosen display unit) and altitudeAngle from rawAltitude in meters, and
     * loads the matching needle image.
     */
    public final void updateAltitudeNeedle() {
    	int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
    	int imageSize = (int)(((height < width) ? height : width) * scale);
    	altitude = rawAltitude;
    	if(altitudeUnit.contentEquals("0")) {
			altitude = BarometerUtils.metersToFeet(altitude);
    		// Each band sweeps the needle 180 degrees, from 270 at its low end to 450 at its high
    		// end: -120 ft gives 270, 0 ft gives 342, 180 ft gives 450, and the next band starts
    		// again at 180 x 0.6 + 162 = 270.
    		if(altitude >= -120 && altitude <= 180) {
    			altitudeAngle = (float) (altitude * 0.6 + 342);
    		} else if(altitude > 180 && altitude <= 480) {
    			altitudeAngle = (float) (altitude * 0.6 + 270) - 108.00001f;
    		} else if(altitude > 480 && altitude <= 3480) {
    			// 1500 ft gives 1500 x 0.06 + 241.2 = 331.2; the top band starts at about 290.8
    			// for 3480 ft and reaches 450 at 30060 ft.
    			altitudeAngle = (float) (altitude * 0.06 + 270 - 28.799999999999997);
    		} else if(altitude > 3480 && altitude <= 30060) {
    			altitudeAngle = (float) (altitude * 0.00598802395209580 + 270);
    		} else if(altitude < -120 || altitude > 30060) {
				altitudeAngle = 270;
				if(altitudeNaNeedle == null || lastHeight != height) {
    				altitudeNaNeedle = loadBitmap("needle_humi_white_na");
    				altitudeNaNeedle = Bitmap.createScaledBitmap(altitudeNaNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
				return;
			}
    		// needleStyle picks one of three images; any other code loads none, and
    		// drawAltitudeNeedle skips a null needle.
    		if(needleStyle.contentEquals("0")) {
    			if(altitudeNeedle == null || lastHeight != height) {
    				altitudeNeedle = loadBitmap("needle_humi_dark");
    				altitudeNeedle = Bitmap.createScaledBitmap(altitudeNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
    		}
    		else if(needleStyle.contentEquals("2")) {
    			if(altitudeNeedle == null || lastHeight != height) {
    				altitudeNeedle = loadBitmap("needle_humi_white");
    				altitudeNeedle = Bitmap.createScaledBitmap(altitudeNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
    		}
    		else if(needleStyle.contentEquals("1")) {
    			if(altitudeNeedle == null || lastHeight != height) {
    				altitudeNeedle = loadBitmap("needle_humi_red");
    				altitudeNeedle = Bitmap.createScaledBitmap(altitudeNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
    		}
    	} else if(altitudeUnit.contentEquals("1")) {
    		// The meter bands use three times the feet gains, so each again spans 270 to 450: -40
    		// m gives 270, 60 m gives 450, 500 m gives 500 x 0.18 + 241.2 = 331.2, and the top
    		// band starts at 293.2 for 1160 m.
    		if(altitude >= -40 && altitude <= 60) {
    			altitudeAngle = (float) (altitude * 1.8 + 342);
    		} else if(altitude > 60 && altitude <= 160) {
    			altitudeAngle = (float) (altitude * 1.8 + 270) - 108;
    		} else if(altitude > 160 && altitude <= 1160) {
    			altitudeAngle = (float) (altitude * 0.18 + 270 - 28.799999999999997);
    		} else if(altitude > 1160 && altitude <= 9000) {
    			altitudeAngle = (float) (altitude * 0.02 + 270);
    		} else if(altitude < -40 || altitude > 9000) {
				altitudeAngle = 270;
				if(altitudeNaNeedle == null || lastHeight != height) {
    				altitudeNaNeedle = loadBitmap("needle_humi_white_na");
    				altitudeNaNeedle = Bitmap.createScaledBitmap(altitudeNaNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
				return;
			}
    		if(needleStyle.contentEquals("0")) {
    			if(altitudeNeedle == null || lastHeight != height) {
    				altitudeNeedle = loadBitmap("needle_humi_dark");
    				altitudeNeedle = Bitmap.createScaledBitmap(altitudeNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
    		}
    		else if(needleStyle.contentEquals("2")) {
    			if(altitudeNeedle == null || lastHeight != height) {
    				altitudeNeedle = loadBitmap("needle_humi_white");
    				altitudeNeedle = Bitmap.createScaledBitmap(altitudeNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
    		}
    		else if(needleStyle.contentEquals("1")) {
    			if(altitudeNeedle == null || lastHeight != height) {
    				altitudeNeedle = loadBitmap("needle_humi_red");
    				altitudeNeedle = Bitmap.createScaledBitmap(altitudeNeedle, imageSize/25, (int)(imageSize*(float)0.4), true);
    			}
    		}
    	}
    }
    
    public final void loadDialBitmap() {
    	int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
    	int imageSize = (int)(((height < width) ? height : width) * scale);
    	// Three dial backgrounds keyed by theme; an unknown code leaves dialBitmap as it was,
    	// which is null after setSettings.
    	if(dialTheme.contentEquals("0")) {
    		if(dialBitmap == null || lastHeight != height) {
    			dialBitmap = loadBitmap("disk_bg_black");
    			dialBitmap = Bitmap.createScaledBitmap(dialBitmap, imageSize, imageSize, true);
    		}
    	}
    	else if(dialTheme.contentEquals("1")) {
    		if(dialBitmap == null || lastHeight != height) {
    			dialBitmap = loadBitmap("disk_bg_white");
    			dialBitmap = Bitmap.createScaledBitmap(dialBitmap, imageSize, imageSize, true);
    		}
    	}
    	else if(dialTheme.contentEquals("2")) {
    		if(dialBitmap == null || lastHeight != height) {
    			dialBitmap = loadBitmap("disk_bg_blue");
    			dialBitmap = Bitmap.createScaledBitmap(dialBitmap, imageSize, imageSize, true);
    		}
    	}
    }

	public final void loadWeatherBitmaps() {
    	int width = this.width;
		int height = this.height;
    	int lastHeight = this.lastHeight;
    	// Rounded the same way as weatherIconSize in drawWeatherIcons, so icon sizes and their
    	// offsets agree: a 1080 wide view gives 131.
    	int imageSize = Math.round(((height < width) ? height : width) * scale * weatherIconRatio);
		// All icons reload together when any of the six checked is missing or the height changed;
		// the night variants are rebuilt with them.
		if(cloudyBitmap == null || sunnyBitmap == null || rainBitmap == null || rainSunBitmap == null || thunderBitmap == null || overcastBitmap == null || lastHeight != height) {
			cloudyBitmap = loadBitmap("wi_cloudy");
			// The cloudy, cloudy-night and rainSun icons are 144/118 of the base size, computed in
			// integer arithmetic before rounding: 131 x 144 / 118 = 159.
			cloudyBitmap = Bitmap.createScaledBitmap(cloudyBitmap, Math.round(imageSize * 144 / 118), Math.round(imageSize * 144 / 118), true);
			cloudyNightBitmap = loadBitmap("wi_cloudy_night");
			cloudyNightBitmap = Bitmap.createScaledBitmap(cloudyNightBitmap, Math.round(imageSize * 144 / 118), Math.round(imageSize * 144 / 118), true);
			sunnyBitmap = loadBitmap("wi_sunny");
			sunnyBitmap = Bitmap.createScaledBitmap(sunnyBitmap, imageSize, imageSize, true);
			sunnyNightBitmap = loadBitmap("wi_sunny_night");
			sunnyNightBitmap = Bitmap.createScaledBitmap(sunnyNightBitmap, imageSize, imageSize, true);
			// Each day/night pair keeps its flag (plain or tinted by setForecastIcon) on the variant
			// for the current time.
			if(BarometerUtils.isNightTime()) {
				// At night a tinted cloudy flag of 255 moves to cloudyNightAlpha and cloudyAlpha
				// becomes 0, so only the night icon is drawn.
				sunnyNightAlpha = Math.max(sunnyAlpha, sunnyNightAlpha);
				sunnyAlpha = 0;
				cloudyNightAlpha = Math.max(cloudyAlpha, cloudyNightAlpha);
				cloudyAlpha = 0;
			} else {
				sunnyAlpha = Math.max(sunnyAlpha, sunnyNightAlpha);
				sunnyNightAlpha = 0;
				cloudyAlpha = Math.max(cloudyAlpha, cloudyNightAlpha);
				cloudyNightAlpha = 0;
			}
			rainBitmap = loadBitmap("wi_rainny");
			rainBitmap = Bitmap.createScaledBitmap(rainBitmap, imageSize, imageSize, true);
			rainSunBitmap = loadBitmap("wi_rainny_sun");
			rainSunBitmap = Bitmap.createScaledBitmap(rainSunBitmap, Math.round(imageSize * 144 / 118), Math.round(imageSize * 144 / 118), true);
			thunderBitmap = loadBitmap("wi_thunder");
			thunderBitmap = Bitmap.createScaledBitmap(thunderBitmap, imageSize, imageSize, true);
			overcastBitmap = loadBitmap("wi_overcast");
			overcastBitmap = Bitmap.createScaledBitmap(overcastBitmap, imageSize, imageSize, true);
		}
	}
    
    public final void drawWeatherIcons(Canvas canvas) {
    	int width = this.width;
		int height = this.height;
    	int centreX = width / 2;
		int centreY = height / 2;
		// Icons are placed relative to the dial centre after the translate below, using fractions
		// of imageSize: with imageSize 1026 the top of the overcast icon is at -513 + 180 = -333.
		int imageSize = (int)(((height < width) ? height : width) * scale);
		int weatherIconSize = Math.round((((height < width) ? height : width) * scale * weatherIconRatio));
		// The translation to the centre stays on the canvas after this method returns;
		// drawPressureNeedles shifts back by the same amount.
		canvas.save();
    	canvas.translate(centreX, centreY);
    	// Overcast and thunder are always drawn, plain below 255 and tinted at 255; the other
    	// icons are also skipped while their flag is 0. The flag value is never applied as paint
    	// alpha.
    	if(overcastBitmap != null) {
    		if (overcastAlpha < 255) {
        		canvas.drawBitmap(overcastBitmap, -1 * overcastBitmap.getWidth() / 2, -1 * imageSize / 2 + Math.round(imageSize * 0.175), paint);
    		} else {
    			canvas.drawBitmap(overcastBitmap, -1 * overcastBitmap.getWidth() / 2, -1 * imageSize / 2 + Math.round(imageSize * 0.175), tintPaint);
    		}
    	}
    	if(cloudyBitmap != null && cloudyAlpha > 0) {
			if (cloudyAlpha < 255) {
				// The cloudy pair is 144/118 wider, so its x offset is taken from the widened size
				// to keep it centred on the same spot.
				canvas.drawBitmap(cloudyBitmap, -1 * Math.round(weatherIconSize * 144 / 118) / 2 + Math.round(imageSize * 0.155), -1 * imageSize / 2 + Math.round(imageSize * 0.25), paint);
			} else {
				canvas.drawBitmap(cloudyBitmap, -1 * Math.round(weatherIconSize * 144 / 118) / 2 + Math.round(imageSize * 0.155), -1 * imageSize / 2 + Math.round(imageSize * 0.25), tintPaint);
			}
		}
		if(cloudyNightBitmap != null && cloudyNightAlpha > 0) {
			if (cloudyNightAlpha < 255) {
				canvas.drawBitmap(cloudyNightBitmap, -1 * Math.round(weatherIconSize * 144 / 118) / 2 + Math.round(imageSize * 0.155), -1 * imageSize / 2 + Math.round(imageSize * 0.25), paint);
			} else {
				canvas.drawBitmap(cloudyNightBitmap, -1 * Math.round(weatherIconSize * 144 / 118) / 2 + Math.round(imageSize * 0.155), -1 * imageSize / 2 + Math.round(imageSize * 0.25), tintPaint);
			}
		}
		if(rainBitmap != null && rainAlpha > 0) {
			if (rainAlpha < 255) {
				canvas.drawBitmap(rainBitmap, -1 * weatherIconSize/2 + 0 - Math.round(imageSize * 0.17), -1 * imageSize / 2 + Math.round(imageSize * 0.26), paint);
			} else {
				canvas.drawBitmap(rainBitmap, -1 * weatherIconSize/2 + 0 - Math.round(imageSize * 0.17), -1 * imageSize / 2 + Math.round(imageSize * 0.26), tintPaint);
			}
		}
		if(rainSunBitmap != null && rainSunAlpha > 0) {
			if (rainSunAlpha < 255) {
				canvas.drawBitmap(rainSunBitmap, -1 * weatherIconSize/2 + 0 - Math.round(imageSize * 0.18), -1 * imageSize / 2 + Math.round(imageSize * 0.26), paint);
			} else {
				canvas.drawBitmap(rainSunBitmap, -1 * weatherIconSize/2 + 0 - Math.round(imageSize * 0.18), -1 * imageSize / 2 + Math.round(imageSize * 0.26), tintPaint);
			}
		}
		// Sunny and its night variant share one position; setForecastIcon and loadWeatherBitmaps
		// keep one of the two at 0, so only one is drawn.
		if(sunnyBitmap != null && sunnyAlpha > 0) {
			if (sunnyAlpha < 255) {
				canvas.drawBitmap(sunnyBitmap, -1 * weatherIconSize/2 + 0 + Math.round(imageSize * 0.23), -1 * imageSize / 2 + Math.round(imageSize * 0.4), paint);
			} else {
				canvas.drawBitmap(sunnyBitmap, -1 * weatherIconSize/2 + 0 + Math.round(imageSize * 0.23), -1 * imageSize / 2 + Math.round(imageSize * 0.4), tintPaint);
			}
		}
		if(sunnyNightBitmap != null && sunnyNightAlpha > 0) {
			if (sunnyNightAlpha < 255) {
				canvas.drawBitmap(sunnyNightBitmap, -1 * weatherIconSize/2 + 0 + Math.round(imageSize * 0.23), -1 * imageSize / 2 + Math.round(imageSize * 0.4), paint);
			} else {
				canvas.drawBitmap(sunnyNightBitmap, -1 * weatherIconSize/2 + 0 + Math.round(imageSize * 0.23), -1 * imageSize / 2 + Math.round(imageSize * 0.4), tintPaint);
			}
		}
		if(thunderBitmap != null) {
			if (thunderAlpha < 255) {
				canvas.drawBitmap(thunderBitmap, -1 * weatherIconSize/2 + 0 - Math.round(imageSize * 0.23), -1 * imageSize / 2 + Math.round(imageSize * 0.4), paint);
			} else {
				canvas.drawBitmap(thunderBitmap, -1 * weatherIconSize/2 + 0 - Math.round(imageSize * 0.23), -1 * imageSize / 2 + Math.round(imageSize * 0.4), tintPaint);
			}
		}
	}
    
    /**
     * Skips null and already recycled bitmaps, so recycleAll can run more than once.
     */
    public final void recycleBitmap(Bitmap bitmap) {
    	if(bitmap != null && !bitmap.isRecycled()) {
    		bitmap.recycle();
    	}
    }
    
    /**
     * Recycles the eleven dial, needle, label and scale images but not the weather icons. The
     * fields keep pointing at the recycled bitmaps, and the load steps test only for null or a
     * height change, so these caches must be replaced before the view draws again.
     */
    public void recycleAll() {
    	recycleBitmap(colorBitmap);
    	recycleBitmap(dialBitmap);
    	recycleBitmap(pressureNeedle);
    	recycleBitmap(pressureNaNeedle);
    	recycleBitmap(altitudeNaNeedle);
    	recycleBitmap(altitudeNeedle);
    	recycleBitmap(markerBitmap);
    	recycleBitmap(reflectionBitmap);
    	recycleBitmap(pressureUnitBitmap);
    	recycleBitmap(feetBitmap);
    	recycleBitmap(meterBitmap);
    }
	
	public final Bitmap loadBitmap(String resName) {
		Bitmap bitmap = null;
        InputStream is = null;
        try {
    		// The shared options ask for full-size ARGB_8888 decoding without density scaling or
    		// dithering; callers scale the result themselves.
    		bitmapOptions.inScaled = false;
    	    bitmapOptions.inDither = false;
        	bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	AssetManager am = context.getAssets();
    		is = am.open(resName + ".png");
    		
			bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	// The stream is closed whether decoding succeeded or not.
        	if(is != null) { 				
        		try { 					
        			is.close(); 				
        		} catch (IOException e) { 					
        			e.printStackTrace(); 				
        		} 			
        	} 		
        } 		
        return bitmap;
    }
	
	/**
	 * Maps colour codes 0 to 6 to ring images; any other code returns null.
	 */
	public final Bitmap loadColorBitmap() {
		if(colorCode.contentEquals("0")) {
			return loadBitmap("color_blue");
		} else if(colorCode.contentEquals("1")) {
			return loadBitmap("color_green");
		} else if(colorCode.contentEquals("2")) {
			return loadBitmap("color_orange");
		} else if(colorCode.contentEquals("3")) {
			return loadBitmap("color_purple");
		} else if(colorCode.contentEquals("4")) {
			return loadBitmap("color_red");
		} else if(colorCode.contentEquals("5")) {
			return loadBitmap("color_white");
		} else if(colorCode.contentEquals("6")) {
			return loadBitmap("color_yellow");
		}
		return null;
	}
	
	/**
	 * white picks the _w or _b image for unit codes 0 to 7; any other code returns null, which
	 * drawPressureUnit passes straight to createScaledBitmap.
	 */
	public final Bitmap loadPressureUnitBitmap(boolean white) {
		if(white) {
			if(pressureUnit.contentEquals("0")) {
				return loadBitmap("mb_w");
			}
			else if(pressureUnit.contentEquals("1")) {
				return loadBitmap("inhg_w");
			}
			else if(pressureUnit.contentEquals("2")) {
				return loadBitmap("kpa_w");
			}
			else if(pressureUnit.contentEquals("3")) {
				return loadBitmap("atm_w");
			}
			else if(pressureUnit.contentEquals("4")) {
				return loadBitmap("torr_w");
			}
			else if(pressureUnit.contentEquals("5")) {
				return loadBitmap("psi_w");
			}
			else if(pressureUnit.contentEquals("6")) {
				return loadBitmap("hpa_w");
			}
			else if(pressureUnit.contentEquals("7")) {
				return loadBitmap("mmhg_w");
			}
		}
		else {
			if(pressureUnit.contentEquals("0")) {
				return loadBitmap("mb_b");
			}
			else if(pressureUnit.contentEquals("1")) {
				return loadBitmap("inhg_b");
			}
			else if(pressureUnit.contentEquals("2")) {
				return loadBitmap("kpa_b");
			}
			else if(pressureUnit.contentEquals("3")) {
				return loadBitmap("atm_b");
			}
			else if(pressureUnit.contentEquals("4")) {
				return loadBitmap("torr_b");
			}
			else if(pressureUnit.contentEquals("5")) {
				return loadBitmap("psi_b");
			}
			else if(pressureUnit.contentEquals("6")) {
				return loadBitmap("hpa_b");
			}
			else if(pressureUnit.contentEquals("7")) {
				return loadBitmap("mmhg_b");
			}
		}
		return null;
	}
	
	/**
	 * Underlined counterparts of the loadPressureUnitBitmap labels with the same code mapping;
	 * drawPressureUnit uses them for the coarse scale below 970 hPa.
	 */
	public final Bitmap loadPressureUnitUnderlined(boolean white) {
		if(white) {
			if(pressureUnit.contentEquals("0")) {
				return loadBitmap("mb_w_u");
			}
			else if(pressureUnit.contentEquals("1")) {
				return loadBitmap("inhg_w_u");
			}
			else if(pressureUnit.contentEquals("2")) {
				return loadBitmap("kpa_w_u");
			}
			else if(pressureUnit.contentEquals("3")) {
				return loadBitmap("atm_w_u");
			}
			else if(pressureUnit.contentEquals("4")) {
				return loadBitmap("torr_w_u");
			}
			else if(pressureUnit.contentEquals("5")) {
				return loadBitmap("psi_w_u");
			}
			else if(pressureUnit.contentEquals("6")) {
				return loadBitmap("hpa_w_u");
			}
			else if(pressureUnit.contentEquals("7")) {
				return loadBitmap("mmhg_w_u");
			}
		}
		else {
			if(pressureUnit.contentEquals("0")) {
				return loadBitmap("mb_b_u");
			}
			else if(pressureUnit.contentEquals("1")) {
				return loadBitmap("inhg_b_u");
			}
			else if(pressureUnit.contentEquals("2")) {
				return loadBitmap("kpa_b_u");
			}
			else if(pressureUnit.contentEquals("3")) {
				return loadBitmap("atm_b_u");
			}
			else if(pressureUnit.contentEquals("4")) {
				return loadBitmap("torr_b_u");
			}
			else if(pressureUnit.contentEquals("5")) {
				return loadBitmap("psi_b_u");
			}
			else if(pressureUnit.contentEquals("6")) {
				return loadBitmap("hpa_b_u");
			}
			else if(pressureUnit.contentEquals("7")) {
				return loadBitmap("mmhg_b_u");
			}
		}
		return null;
	}
}
