/*
 * Shows one Google Mobile Ads banner as a settings preference row. A fresh row is built on every
 * onCreateView, but the single AdView lives as long as the preference.
 */
package app.core;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The banner row of the settings screens for users without a purchase ("admob_pref" in
 * R.xml.setting and setting_eu; setting_noads has none). Its row holds one banner, loaded the first
 * time the row is shown and only when the user's consent allows ads; the screen passes its
 * pause / resume / destroy on to the banner.
 */
public class AdManager extends Preference {

    public AdView adView;

    public AdManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        FrameLayout row = new FrameLayout(getContext());
        // Only the first call creates, configures and loads the banner. Later calls reuse it,
        // first removing it from its previous row: a view can have only one parent, and addView
        // would otherwise throw.
        if (adView == null) {
            adView = new AdView(getContext());
            adView.setAdUnitId(StringDecoder.getAltText());
            adView.setAdSize(AdSize.BANNER);
            // Consent is checked only when the banner is first made. If ads are not allowed then,
            // later rows reuse the unloaded banner and this method never loads it.
            if (ConsentManager.getInstance(getContext()).canRequestAds()) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        } else if (adView.getParent() != null) {
            ((ViewManager) adView.getParent()).removeView(adView);
        }
        row.addView(adView);
        return row;
    }

    public void resume() {
        if (adView != null) adView.resume();
    }

    public void pause() {
        if (adView != null) adView.pause();
    }

    public void destroy() {
        if (adView != null) adView.destroy();
    }
}
