// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads): SDK start-up and the ad
// volume. Initialisation finishes at once with no mediation adapters; the listener is called on the
// main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {

    /** Kept for the ads that would play sound; none is ever shown here. */
    private static float appVolume = 1f;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final InitializationStatus status = Collections::emptyMap;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }

    /** Volume of ad sound relative to the app's, from 0 (muted) to 1 (the app's volume). */
    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
