// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): the banner view. It stays empty:
// every loadAd ends in the listener's onAdFailedToLoad, posted on the main looper, so the app's
// no-ad paths run. After destroy() a load is ignored.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        final LoadAdError error = LoadAdError.noAdFor(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** Nothing to pause: the stand-in has no refresh cycle and shows no ad. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
