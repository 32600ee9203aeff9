// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting.utils.ViewPortHandler),
// which no registry here serves: the zoom and scroll of the LineChart stand-in, as scale factors
// (1 = whole data range visible) and the start of the visible part as a fraction of the range.
// Own code, written from the app's calls.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float scaleX = 1f;
    private float scaleY = 1f;
    private float startX = 0f;
    private float startY = 0f;

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /** Start of the visible x range, as a fraction of the whole range. */
    public float getStartX() {
        return startX;
    }

    /** Start of the visible y range (its bottom), as a fraction of the whole range. */
    public float getStartY() {
        return startY;
    }

    /**
     * Multiplies the scales (never below 1) around a pivot given as a fraction of the visible
     * part (x from the left, y from the bottom), which stays in place.
     */
    public void zoom(float factorX, float factorY, float pivotX, float pivotY) {
        // The zoom takes effect at once, with the pivot given as a fraction. MPAndroidChart's zoom
        // takes pixel coordinates and returns a matrix that the caller must apply.
        float pointX = startX + pivotX / scaleX;
        float pointY = startY + pivotY / scaleY;
        scaleX = Math.max(1f, scaleX * factorX);
        scaleY = Math.max(1f, scaleY * factorY);
        startX = pointX - pivotX / scaleX;
        startY = pointY - pivotY / scaleY;
        clamp();
    }

    /** Shifts the visible part by fractions of the whole range. */
    public void translate(float dx, float dy) {
        startX += dx;
        startY += dy;
        clamp();
    }

    /** Moves the left edge of the visible part to a fraction of the whole x range. */
    public void moveToX(float fraction) {
        startX = fraction;
        clamp();
    }

    public void reset() {
        scaleX = 1f;
        scaleY = 1f;
        startX = 0f;
        startY = 0f;
    }

    private void clamp() {
        startX = Math.max(0f, Math.min(startX, 1f - 1f / scaleX));
        startY = Math.max(0f, Math.min(startY, 1f - 1f / scaleY));
    }
}
