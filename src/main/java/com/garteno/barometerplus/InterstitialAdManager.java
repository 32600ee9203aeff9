package com.garteno.barometerplus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import java.util.Date;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import app.core.AdUnitIds;
import app.core.CompatActivity;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Preloads an app-open ad and shows it on demand.
 * Call {@link #loadAd(Context)} at app start or before you call show.
 * Then call {@link #showAd(Activity, AdCallback)} when you need to show.
 * The AdCallback is used to notify the caller that the ad is closed and therefore you can
 * navigate to another activity if needed.
 */
public class InterstitialAdManager {

    public final App app;

    /**
     * Null until a load succeeds, and reset to null after each dismissal or show failure, so every
     * ad is shown at most once.
     */
    public AppOpenAd ad;

    public boolean isLoading = false;

    public boolean isShowing = false;

    /**
     * Epoch millis of the last successful load. While it is still 0, isLoadedWithinHours(4) is
     * false, because now minus 0 is far beyond 4 hours.
     */
    public long loadTimeMillis = 0;

    public InterstitialAdManager(App app) {
        this.app = app;
        this.ad = null;
    }

    /**
     * if ads enabled and time since last is longer than setting then show
     */
    public void maybeShowAd(Activity activity) {
        if (app != null && app.settings != null) {
            // isOlderThanSeconds measures from the last time an ad was shown, as stored in
            // settings, not from the load time.
            if (app.adsPolicy.canShowAds() && app.settings.isOpenAds() && isOlderThanSeconds(app.settings.getTimeAdsFullBreak())) {
                this.showAd(activity, new AdCallback() {
                    @Override
                    public void onFinished() { }
                });
            }
        }
    }

    /**
     * Pass in callback to know when ad is finished presenting to user
     */
    public void showAd(
            final Activity activity,
            final AdCallback callback
    ) {
        // bail if ad is already being shown
        if (isShowing) {
            // Returns without calling callback.onFinished(), so a caller arriving during a show is
            // not notified by this call.
            return;
        }

        // With no ad, or one loaded 4 or more hours ago, the caller is released right away and a
        // load starts for the next attempt.
        if (!hasFreshAd()) {
            callback.onFinished();
            this.loadAd(activity);
            return;
        }

        // setup callback
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Must be cleared before loadAd below, because loadAd does nothing while
                // hasFreshAd() is still true.
                ad = null;
                isShowing = false;

                callback.onFinished();

                loadAd(activity);

                // publish the ad state as a fragment result
                Bundle result = new Bundle();
                // 107 is published when the ad has closed and 108 just before it shows. Listeners
                // on either key can tell the two states apart by this value.
                result.putInt("bundleKey", 107);

                if (activity instanceof CompatActivity) {
                    ((CompatActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey", result);
                    ((CompatActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey_h", result);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Same clean-up as onDismissed, so the caller always gets onFinished whether the
                // ad closed or never appeared.
                ad = null;
                isShowing = false;

                callback.onFinished();

                loadAd(activity);

                // publish the ad state as a fragment result
                Bundle result = new Bundle();
                result.putInt("bundleKey", 107);

                if (activity instanceof CompatActivity) {
                    ((CompatActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey", result);
                    ((CompatActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey_h", result);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // This timestamp drives the break interval that maybeShowAd checks.
                app.settings.setLastShowOpenAds(new Date().getTime());
            }

        });

        // Set before show() so a second showAd during presentation hits the isShowing guard.
        isShowing = true;

        // publish the ad state as a fragment result
        Bundle result = new Bundle();
        result.putInt("bundleKey", 108);

        if (activity instanceof CompatActivity) {
            ((CompatActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey", result);
            ((CompatActivity) activity).getSupportFragmentManager().setFragmentResult("requestKey_h", result);
        }

        ad.show(activity);
    }

    public final boolean isLoadedWithinHours(long hours) {
        Date dateNow = new Date();
        long timePassed = dateNow.getTime() - loadTimeMillis;
        // For example, hours = 4 gives 3,600,000 × 4 = 14,400,000 ms. An ad exactly that old
        // counts as stale.
        return timePassed < (DateUtils.HOUR_IN_MILLIS * hours);
    }

    public final boolean isOlderThanSeconds(long seconds) {
        Date dateNow = new Date();
        long timePassed = dateNow.getTime() - app.settings.getLastShowOpenAds();
        // For example, seconds = 60 gives 60,000 ms. The check is strict, so exactly 60 s since
        // the last show does not qualify.
        return timePassed > (DateUtils.SECOND_IN_MILLIS * seconds);
    }


    /**
     * Checks that it's been no more than 4 hours since the
     * ad was loaded.
     */
    public final boolean hasFreshAd() {
        if (ad != null) {
            return isLoadedWithinHours(4);
        }
        return false;
    }

    /**
     * Load an ad if there isn't already
     * an ad and we're not already loading one.
     */
    public void loadAd(final Context context) {

        // The isLoading and hasFreshAd checks prevent a second concurrent request and a reload
        // while a usable ad is held.
        if (app.adsPolicy.canShowAds() && app.settings.isOpenAds() && !isLoading && !hasFreshAd()) {

            isLoading = true;

            AdRequest request = new AdRequest.Builder()
                    .build();
            AppOpenAd.load(
                    context, AdUnitIds.getTextA(), request,
                    new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAdLoaded(AppOpenAd result) {
                    handleLoaded(result);
                }

                public void handleLoaded(AppOpenAd ad) {
                    // keep the loaded ad and remember when it was loaded
                    InterstitialAdManager.this.ad = ad;
                    isLoading = false;
                    loadTimeMillis = (new Date()).getTime();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The held ad is left untouched. A later loadAd call can retry because
                    // isLoading is cleared.
                    isLoading = false;
                }
            });

        }
    }

    public interface AdCallback {
        void onFinished();
    }

}
