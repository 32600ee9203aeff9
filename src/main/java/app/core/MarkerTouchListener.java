/*
 * Converts touches on the gauge into a marker value. Each down or move event is measured from the
 * view's centre, valueAt turns that offset into a clockwise angle and then a value, and the value
 * is pushed into the BarometerSource given to setMarkerValue.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the gauge marker: a touch or drag on the gauge turns the marker towards the touched
 * point. BaroView draws the marker at 239 degrees (clockwise from twelve o'clock) plus 10 per
 * unit of the marker value, so the value is (angle - 239) / 10.
 */
public class MarkerTouchListener implements View.OnTouchListener {

    public BarometerSource markerValue;

    public void setMarkerValue(BarometerSource markerValue) {
        this.markerValue = markerValue;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With no source set, the event is not consumed.
        if (markerValue == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - view.getWidth() / 2f;
            float dy = event.getY() - view.getHeight() / 2f;
            markerValue.setValue(valueAt(dx, dy));
            return true;
        }
        return action == MotionEvent.ACTION_UP;
    }

    /** Marker value for a touch at (dx, dy) from the gauge centre, y pointing down. */
    public static float valueAt(float dx, float dy) {
        // atan2(dx, -dy) gives degrees clockwise from straight up, from -180 to 180. For example,
        // a touch to the right (dx 10, dy 0) gives 90, and (90 - 239 + 360) / 10 = 21.1. Results
        // always fall between 0 and 36.
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        double fromMarkerZero = angle - 239;
        while (fromMarkerZero < 0) {
            fromMarkerZero += 360;
        }
        return (float) (fromMarkerZero / 10);
    }
}
