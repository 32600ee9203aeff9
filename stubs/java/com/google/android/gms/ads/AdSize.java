// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): the size of a banner in dp.
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner, 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
