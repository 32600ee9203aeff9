// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts.LineChart), which no
// registry here serves: a View that keeps the data, axes, legend, marker, description and viewport
// set on it, and draws the data sets as plain lines on a Canvas within the axis limits, with the
// marker at the entry a tap highlights. Own code, written from the app's calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {

    private static final int Y_LABEL_COUNT = 6;
    private static final float LEGEND_TEXT_SIZE = 10f; // dp
    private static final float PADDING = 4f; // dp
    private static final int FILL_ALPHA = 85;
    private static final int GRID_COLOR = Color.GRAY;
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private LineData data;
    private MarkerView markerView;
    /**
     * Starts empty, so nothing is drawn in the corner until a description is set; the library's
     * chart starts with a default description text.
     */
    private String description = "";
    private String noDataTextDescription;
    private float extraBottomOffset; // dp
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = true;
    // share of the x range drawn so far by animateX
    private float phaseX = 1f;
    private ValueAnimator animator;
    // x index of the highlighted entry, -1 for none
    private int highlightedIndex = -1;

    // set by layoutChart: the data limits, the visible part of them, and the area it is drawn in
    private final RectF content = new RectF();
    private float xMin, xMax, yMin, yMax;
    private float lowX, spanX, lowY, spanY;
    private final float[] yLabelValues = new float[Y_LABEL_COUNT];
    private final String[] yLabels = new String[Y_LABEL_COUNT];

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Taps, drags and pinches are handled, but a double tap does nothing here, while the
        // library's chart zooms in on a double tap by default.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                highlightAt(e.getX());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragEnabled || scaleDetector.isInProgress() || !layoutChart()) {
                    return false;
                }
                viewPortHandler.translate(distanceX / content.width() / viewPortHandler.getScaleX(),
                        -distanceY / content.height() / viewPortHandler.getScaleY());
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factorX = 1f;
                float factorY = 1f;
                if (pinchZoom) {
                    factorX = detector.getScaleFactor();
                    factorY = detector.getScaleFactor();
                } else {
                    if (detector.getPreviousSpanX() > 0) {
                        factorX = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                    }
                    if (detector.getPreviousSpanY() > 0) {
                        factorY = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                    }
                }
                zoom(scaleXEnabled ? factorX : 1f, scaleYEnabled ? factorY : 1f,
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /* --- settings --- */

    /** Extra space under the chart, in dp. */
    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
        invalidate();
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    /** On: a pinch scales both axes alike; off: each axis by the pinch's spread along it. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    /** Scaling by touch on both axes, or on neither. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /** Text drawn in the bottom right corner; empty draws none. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Text drawn in the middle while the chart has no entries. */
    public void setNoDataTextDescription(String text) {
        this.noDataTextDescription = text;
        invalidate();
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlightedIndex = -1;
        invalidate();
    }

    /** Drops the data, so that the chart shows its no-data text. */
    public void clear() {
        data = null;
        highlightedIndex = -1;
        invalidate();
    }

    /* --- viewport and animation --- */

    public void resetZoom() {
        viewPortHandler.reset();
        invalidate();
    }

    /** Multiplies the current scales, keeping the data under the pixel (x, y) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        layoutChart();
        float pivotX = content.width() > 0 ? clamp01((x - content.left) / content.width()) : 0f;
        float pivotY = content.height() > 0 ? clamp01((content.bottom - y) / content.height()) : 0f;
        viewPortHandler.zoom(scaleX, scaleY, pivotX, pivotY);
        invalidate();
    }

    /** Scrolls so that the given x index is at the left edge (as far as the data reaches). */
    public void moveViewToX(float xIndex) {
        if (!hasEntries()) {
            return;
        }
        layoutChart();
        viewPortHandler.moveToX((xIndex - xMin) / (xMax - xMin));
        invalidate();
    }

    /** Draws the lines growing from left to right over the given time. */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        phaseX = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing::getInterpolation);
        animator.addUpdateListener(animation -> {
            phaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            phaseX = 1f;
        }
        super.onDetachedFromWindow();
    }

    /* --- touch --- */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasEntries()) {
            return super.onTouchEvent(event);
        }
        if (scaleXEnabled || scaleYEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Highlights the entry nearest to the pixel column x, in the sets that allow it. */
    private void highlightAt(float x) {
        // A tap always highlights the nearest entry, even when it is already highlighted; in the
        // library, tapping the highlighted value again removes the highlight.
        if (!layoutChart()) {
            return;
        }
        float xValue = lowX + (x - content.left) / content.width() * spanX;
        Entry nearest = null;
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (Entry entry : set.getEntries()) {
                if (nearest == null || Math.abs(entry.getXIndex() - xValue) < Math.abs(nearest.getXIndex() - xValue)) {
                    nearest = entry;
                }
            }
        }
        highlightedIndex = nearest == null ? -1 : nearest.getXIndex();
        invalidate();
    }

    /* --- layout --- */

    private boolean hasEntries() {
        if (data == null || data.getDataSets() == null) {
            return false;
        }
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntries() != null && !set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasLegend() {
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the data limits (the axis limits where set), the visible part of them, the y labels
     * and the area left for the lines once the labels and legend have their room. False when there
     * is nothing to draw.
     */
    private boolean layoutChart() {
        content.set(0, 0, getWidth(), getHeight());
        if (!hasEntries()) {
            return false;
        }
        float density = getResources().getDisplayMetrics().density;
        float pad = PADDING * density;

        xMin = 0f;
        xMax = data.getXVals() != null ? Math.max(0, data.getXVals().size() - 1) : 0;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                xMax = Math.max(xMax, entry.getXIndex());
                yMin = Math.min(yMin, entry.getVal());
                yMax = Math.max(yMax, entry.getVal());
            }
        }
        if (xMax == xMin) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
        float range = yMax - yMin;
        if (range == 0) {
            range = yMax != 0 ? Math.abs(yMax) / 100f : 1f;
        }
        yMin -= range * 0.1f;
        yMax += range * 0.1f;
        // Only the left axis's set minimum and maximum are read, and both axes show the same
        // labels; the library keeps a separate range for each axis.
        if (!Float.isNaN(axisLeft.getAxisMinimum())) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            yMax = axisLeft.getAxisMaximum();
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        spanX = (xMax - xMin) / viewPortHandler.getScaleX();
        lowX = xMin + viewPortHandler.getStartX() * (xMax - xMin);
        spanY = (yMax - yMin) / viewPortHandler.getScaleY();
        lowY = yMin + viewPortHandler.getStartY() * (yMax - yMin);

        // Six labels are spaced evenly from the low edge of the visible range, not rounded to
        // whole steps as in the library's axis labels; for a visible range of 3 to 8 the step is
        // 1, giving 3, 4, 5, 6, 7 and 8.
        float step = spanY / (Y_LABEL_COUNT - 1);
        int decimals = step >= 1 ? 0 : Math.min(4, (int) Math.ceil(-Math.log10(step)));
        String pattern = "%." + decimals + "f";
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            yLabelValues[i] = lowY + i * step;
            yLabels[i] = String.format(Locale.getDefault(), pattern, yLabelValues[i]);
        }

        float left = pad;
        float right = getWidth() - pad;
        float top = pad;
        float bottom = getHeight() - pad - extraBottomOffset * density;
        if (axisLeft.isEnabled()) {
            styleText(axisLeft.getTypeface(), axisLeft.getTextSize(), axisLeft.getTextColor());
            left += widest(yLabels) + pad;
            top = Math.max(top, pad + textHeight() / 2f);
        }
        if (axisRight.isEnabled()) {
            styleText(axisRight.getTypeface(), axisRight.getTextSize(), axisRight.getTextColor());
            right -= widest(yLabels) + pad;
            top = Math.max(top, pad + textHeight() / 2f);
        }
        if (hasLegend()) {
            bottom -= LEGEND_TEXT_SIZE * density + pad;
        }
        if (xAxis.isEnabled()) {
            styleText(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
            bottom -= textHeight() + pad;
        }
        content.set(left, top, right, bottom);
        return content.width() > 0 && content.height() > 0;
    }

    private float pixelX(float x) {
        return content.left + (x - lowX) / spanX * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y - lowY) / spanY * content.height();
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private void styleText(Typeface typeface, float sizeDp, int color) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(sizeDp * getResources().getDisplayMetrics().density);
        textPaint.setColor(color);
    }

    private float textHeight() {
        return textPaint.descent() - textPaint.ascent();
    }

    private float widest(String[] texts) {
        float widest = 0;
        for (String text : texts) {
            widest = Math.max(widest, textPaint.measureText(text));
        }
        return widest;
    }

    /* --- drawing --- */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!layoutChart()) {
            // Only the description text is drawn while there are no entries; the library's chart
            // draws its own no-data message and puts this description beneath it.
            if (!hasEntries() && noDataTextDescription != null) {
                styleText(Typeface.DEFAULT, LEGEND_TEXT_SIZE, xAxis.getTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        float density = getResources().getDisplayMetrics().density;

        if (drawGridBackground) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, fillPaint);
        }
        drawYAxis(canvas, axisLeft, true, density);
        drawYAxis(canvas, axisRight, false, density);
        drawXAxis(canvas, density);

        // the lines stay within the axis limits
        canvas.save();
        canvas.clipRect(content);
        float drawnUpTo = xMin + phaseX * (xMax - xMin);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set, drawnUpTo, density);
        }
        Entry highlighted = null;
        if (highlightedIndex >= 0 && highlightedIndex <= drawnUpTo) {
            for (LineDataSet set : data.getDataSets()) {
                Entry entry = set.isHighlightEnabled() ? entryAt(set, highlightedIndex) : null;
                if (entry != null) {
                    linePaint.setStyle(Paint.Style.STROKE);
                    linePaint.setColor(set.getColor());
                    linePaint.setStrokeWidth(density);
                    float x = pixelX(entry.getXIndex());
                    // The highlight is marked only by a vertical line in the set's colour; the
                    // library draws both a vertical and a horizontal line, in the set's highlight
                    // colour.
                    canvas.drawLine(x, content.top, x, content.bottom, linePaint);
                    if (highlighted == null) {
                        highlighted = entry;
                    }
                }
            }
        }
        canvas.restore();

        if (highlighted != null && markerView != null) {
            float x = pixelX(highlighted.getXIndex());
            float y = pixelY(highlighted.getVal());
            if (x >= content.left && x <= content.right) {
                markerView.refreshContent(highlighted);
                markerView.drawAt(canvas, x, y);
            }
        }
        drawLegend(canvas, density);
        if (description != null && !description.isEmpty()) {
            styleText(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - PADDING * density,
                    getHeight() - (PADDING + extraBottomOffset) * density - textPaint.descent(), textPaint);
        }
    }

    private static Entry entryAt(LineDataSet set, int xIndex) {
        for (Entry entry : set.getEntries()) {
            if (entry.getXIndex() == xIndex) {
                return entry;
            }
        }
        return null;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean onLeft, float density) {
        if (!axis.isEnabled()) {
            return;
        }
        float pad = PADDING * density;
        styleText(axis.getTypeface(), axis.getTextSize(), axis.getTextColor());
        textPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = onLeft ? content.left - pad : content.right + pad;
        float centre = (textPaint.descent() + textPaint.ascent()) / 2f;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(GRID_COLOR);
        linePaint.setStrokeWidth(density / 2f);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float y = pixelY(yLabelValues[i]);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            canvas.drawText(yLabels[i], textX, y - centre, textPaint);
        }
        float axisX = onLeft ? content.left : content.right;
        canvas.drawLine(axisX, content.top, axisX, content.bottom, linePaint);
    }

    private void drawXAxis(Canvas canvas, float density) {
        List<String> labels = data.getXVals();
        if (!xAxis.isEnabled() || labels == null) {
            return;
        }
        float pad = PADDING * density;
        styleText(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        int first = Math.max(0, (int) Math.ceil(lowX));
        int last = Math.min(labels.size() - 1, (int) Math.floor(lowX + spanX));
        float widest = 0;
        for (int i = first; i <= last; i++) {
            widest = Math.max(widest, textPaint.measureText(labels.get(i)));
        }
        // every step-th label, so that neighbours do not overlap
        int step = Math.max(1, (int) Math.ceil((widest + 2 * pad) / (content.width() / spanX)));
        float baseline = content.bottom + pad - textPaint.ascent();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(GRID_COLOR);
        linePaint.setStrokeWidth(density / 2f);
        for (int i = (first + step - 1) / step * step; i <= last; i += step) {
            float x = pixelX(i);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            float half = textPaint.measureText(labels.get(i)) / 2f;
            canvas.drawText(labels.get(i), Math.max(half, Math.min(x, getWidth() - half)), baseline, textPaint);
        }
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, float drawnUpTo, float density) {
        Path line = new Path();
        int drawn = 0;
        float firstX = 0;
        float lastX = 0;
        for (Entry entry : set.getEntries()) {
            if (entry.getXIndex() > drawnUpTo) {
                continue;
            }
            float x = pixelX(entry.getXIndex());
            float y = pixelY(entry.getVal());
            if (drawn == 0) {
                line.moveTo(x, y);
                firstX = x;
            } else {
                // Points are always joined by straight segments; the library can also draw cubic
                // curves.
                line.lineTo(x, y);
            }
            lastX = x;
            drawn++;
        }
        if (drawn == 0) {
            return;
        }

        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(lastX, content.bottom);
            fill.lineTo(firstX, content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(set.getColor());
                fillPaint.setAlpha(FILL_ALPHA);
                canvas.drawPath(fill, fillPaint);
            }
        }

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, linePaint);

        if (!set.isDrawCirclesEnabled() && !set.isDrawValuesEnabled()) {
            return;
        }
        float radius = set.getCircleRadius() * density;
        styleText(data.getValueTypeface(), data.getValueTextSize(), data.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStyle(Paint.Style.FILL);
        for (Entry entry : set.getEntries()) {
            if (entry.getXIndex() > drawnUpTo) {
                continue;
            }
            float x = pixelX(entry.getXIndex());
            float y = pixelY(entry.getVal());
            if (set.isDrawCirclesEnabled()) {
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, fillPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    fillPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, fillPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                // Values get at most two decimals; the library's default formatter picks the
                // number of decimals from the range of the data.
                canvas.drawText(valueFormat.format(entry.getVal()), x, y - radius - PADDING * density, textPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas, float density) {
        if (!hasLegend()) {
            return;
        }
        float pad = PADDING * density;
        styleText(Typeface.DEFAULT, LEGEND_TEXT_SIZE, legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float baseline = getHeight() - pad - extraBottomOffset * density - textPaint.descent();
        float box = textPaint.getTextSize() * 0.8f;
        float x = content.left;
        fillPaint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint);
            x += box + pad;
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + 2 * pad;
        }
    }
}
