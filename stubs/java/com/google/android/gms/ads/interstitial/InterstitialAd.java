// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial): a
// full-screen ad between screens. load() always ends in onAdFailedToLoad on the main looper, so no
// instance ever exists here and the app keeps its no-ad path.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        final LoadAdError error = LoadAdError.noAdFor(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(error));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
