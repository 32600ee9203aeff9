/*
 * Serves as the common base for screens: it keeps a loader-built presenter in step with the
 * activity lifecycle, shows an ad banner, runs the ad consent flow, and offers a permission
 * rationale panel, a settings snackbar and a promotion dialog. The loader starts in onCreate and
 * hands its presenter to setPresenter. onStart attaches the presenter at once if one is present;
 * otherwise presenterPending makes setPresenter attach it when it arrives. onStop clears that flag
 * and detaches. adView visibility is shared by loadBannerAd, onResume, the consent form and
 * showDialog, each of which hides or restores the banner around its own UI.
 */
package com.garteno.barometerplus.view.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.utils.Utils;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.Iconics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import o.AI;
import o.AppComponent;
import o.Prefs;
import o.Presenter;
import o.PresenterFactory;
import o.PresenterLoader;
import o.bL;
import o.u1d44;
import o.u1d4a;
import o.u1e3d;
import o.u1f34;
import o.u2b5;
import o.u5d9;

/**
 * Subclasses supply the presenter factory and the binding step; the presenter is attached to this
 * activity itself, and V only types the presenter.
 */
public abstract class BaseActivity<P extends Presenter<V>, V> extends u1d4a implements u2b5.iF {
    private static final String logTag = BaseActivity.class.getSimpleName();
    /**
     * Set by onStart when no presenter has arrived yet; compareAndSet in setPresenter consumes it,
     * so one arrival attaches once.
     */
    private final AtomicBoolean presenterPending = new AtomicBoolean(false);
    /**
     * Never assigned in this class, yet read by the ad, consent and dialog code, so it must be set
     * before any of those run.
     */
    @AI public Prefs.PrefManager mPrefManager;
    protected AdView adView;
    protected ConsentForm consentForm;
    protected P presenter;
    /**
     * Built in the constructor, so it runs on the constructing thread's looper; message 1
     * dismisses alertDialog later, after the posting touch handler has returned.
     */
    protected Handler dismissHandler;
    /**
     * True from onCreate until the first attach, so presenter.onStart sees true exactly once per
     * creation.
     */
    private boolean needsAttach;
    /**
     * Holds the most recent dialog from showDialog; the handler and the WebView page callback
     * reach the dialog through this field, not through a captured local.
     */
    private AlertDialog alertDialog = null;
    /**
     * Inflated from the stub on the first showRationale; its tag carries the request code that
     * hideRationale returns.
     */
    private View rationaleLayout;
    public BaseActivity() {
        dismissHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only what == 1 acts, but every message is reported as handled by returning true.
                switch (msg.what) {
                    case 1:
                        try {
                            if (alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                        } catch(Exception e) { e.printStackTrace(); }
                        break;
                }
                return true;
            }
        });
    }
    /**
     * A new presenter has been created by the loader, and should be attached when the
     * activity is started.
     *
     * @param presenter the new presenter
     */
    @Override public final void setPresenter(Object presenter) {
        this.presenter = (P) presenter;
        // Attach only if onStart already ran and is waiting; a presenter that arrives before
        // onStart is just stored and attached there.
        if (presenterPending.compareAndSet(true, false)) {
            attachPresenter();
        }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsAttach = true;
        Iconics.init(getApplicationContext());
        Iconics.registerFont(new FontAwesome());
        // Subclass binding runs before the loader is started below.
        bindView(((App) getApplication()).appComponent);
        // Start the presenter loader right away
        u1d44 loader = ʽ().ˊ(this);
        loader.ˋ = true;
        loader.ˊ = false;
        loader.ˎ = false;
        loader.ˎ();
    }
    @Override protected void onStart() {
        super.onStart();
        // Attach a presenter when the activity starts
        if (presenter == null) {
            // No presenter yet, so setPresenter does the attach when the loader delivers.
            presenterPending.set(true);
        } else {
            attachPresenter();
        }
    }
    private void attachPresenter() {
        // Both callers reach here with a presenter set: onStart checks for null first, and
        // setPresenter assigns it first.
        assert (presenter != null);
        presenter.onViewAttached(this);
        presenter.onStart(needsAttach);
        needsAttach = false;
    }
    @Override protected void onStop() {
        // A presenter that arrives while stopped is only stored; the next onStart attaches it.
        presenterPending.set(false);
        // Reverses attach order: the presenter is stopped, then its view is detached, before
        // super.onStop.
        if (presenter != null) {
            presenter.onStop();
            presenter.onViewDetached();
        }
        super.onStop();
    }
    /**
     * The presenter built from the subclass factory comes back to this activity through
     * setPresenter.
     */
    @Override public final PresenterLoader createLoader() {
        return new PresenterLoader<>(this, createPresenter());
    }
    /**
     * Only drops the reference without detaching; the next onStart then waits for a new presenter.
     */
    @Override public final void releasePresenter() {
        presenter = null;
    }
    protected abstract PresenterFactory<P> createPresenter();
    protected abstract void bindView(AppComponent view);
    /**
     * Does nothing without a layoutAds container. If ads are removed or hidden, the container is
     * collapsed. Otherwise any earlier banner is replaced, so repeated calls leave one banner in
     * the layout.
     */
    protected void loadBannerAd() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutAds);
        if (layout != null) {
            if (mPrefManager.isAdsRemoved() || mPrefManager.isAdsHidden()) {
                layout.setVisibility(View.GONE);
            } else {
                if (adView != null) {
                    // Detach the old banner from its parent before destroying it, so the layout
                    // keeps no destroyed view.
                    ViewManager vm = (ViewManager) adView.getParent();
                    if (vm != null) {
                        vm.removeView(adView);
                    }
                    adView.destroy();
                }
                adView = new AdView(this);
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adView.setAdSize(u1f34.ॱ);
                adView.setAdListener(new bL() {
                    @Override
                    public void ˋ() {
                    }
                    @Override
                    public void ˎ(int errorCode) {
                    }
                });
                // Default request; it is replaced below only when the user is flagged as in the
                // EEA and the stored consent is non-personalized.
                u1e3d.u2ca requestBuilder = new u1e3d.u2ca();
                requestBuilder.ˏ.ॱ.add("");
                u1e3d adRequest = new u1e3d(requestBuilder, (byte) 0);
                // To disable admob ads to be personalized, for users from the EEA
                if (mPrefManager.isInEea()) {
                    ConsentInformation consentInformation = ConsentInformation.getInstance(this);
                    // Compares the enum name case-insensitively; PERSONALIZED and UNKNOWN keep the
                    // default request.
                    if (consentInformation.getConsentStatus().toString().equalsIgnoreCase("NON_PERSONALIZED")) {
                        Bundle extras = new Bundle();
                        // npa=1 in the AdMob network extras requests non-personalized ads.
                        extras.putString("npa", "1");
                        u1e3d.u2ca npaRequestBuilder = new u1e3d.u2ca()
                                .ˋ(AdMobAdapter.class, extras);
                        npaRequestBuilder.ˏ.ॱ.add("");
                        adRequest = new u1e3d(npaRequestBuilder, (byte) 0);
                    }
                }
                adView.loadAd(adRequest);
                // The banner is added after loadAd, at the end of the container's children.
                layout.addView(adView);
            }
        }
    }
    @Override protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
    /**
     * Destroys the banner and dismisses any consent form, so neither outlives the activity.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (consentForm != null) {
            consentForm.dismiss();
            consentForm = null;
        }
    }
    @Override protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
            // Only the removed flag re-hides the banner on resume; ads turned off while paused
            // disappear here.
            if (mPrefManager.isAdsRemoved()) {
                adView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Back first closes a visible rationale panel and consumes the key. With no visible panel, or
     * one tagged 0, the key falls through to default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (hideRationale() != 0) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The first call inflates the stub, which replaces it in the hierarchy, so later calls only
     * make the panel visible again. The request code is stored as the tag.
     */
    protected final void showRationale(int requestCode, int textTitle, int textRationale) {
        if (rationaleLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.rationale_stub);
            rationaleLayout = stub.inflate();
        } else {
            rationaleLayout.setVisibility(View.VISIBLE);
        }
        ((TextView) rationaleLayout.findViewById(R.id.rationale_title)).setText(textTitle);
        ((TextView) rationaleLayout.findViewById(R.id.rationale_message)).setText(textRationale);
        rationaleLayout.setTag(requestCode);
    }
    /**
     * The snackbar action opens this package's system app-details screen, where permissions denied
     * earlier can be granted.
     */
    protected void showPermissionSnackbar(int resId) {
        u5d9.ˏ((CoordinatorLayout) findViewById(R.id.snackbarPosition), getString(resId))
                .ˊ(getString(R.string.settings), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:com.garteno.barometerplus"));
                        startActivity(intent);
                    }
                })
                .ॱ();
    }
    /**
     * Returns the request code of the panel it hid, or 0 when nothing was visible; a request code
     * of 0 reads the same as nothing hidden.
     */
    protected final int hideRationale() {
        if ((rationaleLayout != null) && (rationaleLayout.getVisibility() == View.VISIBLE)) {
            rationaleLayout.setVisibility(View.GONE);
            return (int) rationaleLayout.getTag();
        }
        return 0;
    }
    /**
     * The View argument lets this serve as a click target; the returned request code is ignored.
     */
    public void onDismissRationaleClick(View v) {
        hideRationale();
    }
    /**
     * Runs only with a network connection. After the update, a location in the EEA or unknown
     * stores inEea=true and shows the form; any other location stores false. On failure nothing is
     * stored.
     */
    protected final void requestConsent() {
        if (Utils.isNetworkAvailable((Context) this)) {
            ConsentInformation consentInformation = ConsentInformation.getInstance(BaseActivity.this);
            String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (ConsentInformation.getInstance(BaseActivity.this).isRequestLocationInEeaOrUnknown()) {
                    mPrefManager.setInEea(true);
                    showConsentForm();
                } else {
                    mPrefManager.setInEea(false);
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
            });
        }
    }
    /**
     * The form is only loaded here; onConsentFormLoaded shows it, hiding the banner while the form
     * is up.
     */
    protected final void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://privacy.app-maker.example/privacy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Skip showing if the activity is closing; exceptions from show are
                        // ignored.
                        if (!isFinishing()) {
                            try {
                                if (adView != null) {
                                    adView.setVisibility(View.INVISIBLE);
                                }
                                consentForm.show();
                            } catch(Exception e) { }
                        }
                    }
                    @Override
                    public void onConsentFormOpened() {
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Records that the EEA check has run; the flag is written only when it is
                        // not already true.
                        if (!Boolean.valueOf(mPrefManager.storage.preferences.getBoolean("settings_key_check_in_eea", false))) {
                            mPrefManager.storage.preferences.edit().putBoolean("settings_key_check_in_eea", true).commit();
                        }
                        // An ad-free choice opens RemoveAdsActivity and leaves the banner
                        // invisible; any other outcome makes the banner visible again.
                        if (userPrefersAdFree && !isFinishing()) {
                            startActivity(new Intent(BaseActivity.this, RemoveAdsActivity.class));
                        } else {
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        consentForm.load();
    }
    /**
     * Builds a non-cancelable dialog promoting packageName. With a WebView URL, the dialog is
     * shown only when the page finishes loading; without one, it is shown at once. Both paths hide
     * the banner while the dialog is up.
     */
    public final void showDialog(final String title, final String content, final String packageName, final String webviewUrl, final int width, final int height, boolean closeButton) {
        // Lets the screen turn off while the dialog waits for a choice.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(content);
            // A URL of 5 characters or fewer, empty included, gives a text-only dialog; a null URL
            // throws here, and the outer catch ends the call with no dialog.
            if (webviewUrl.length() > 5) {
                WebView webview = new WebView(this);
                float scale = getResources().getDisplayMetrics().density;
                RelativeLayout rl = new RelativeLayout(this);
                if ( (width != 0) && (height != 0) ) {
                    // Converts dp to px with +0.5 rounding: width 300 at density 2.0 gives 600.5,
                    // which the cast truncates to 600.
                    rl.setLayoutParams(new RelativeLayout.LayoutParams((int) (width * scale + 0.5f), (int) (height * scale + 0.5f)));
                } else {
                    // Falls back to 300x50 dp when either dimension is 0.
                    rl.setLayoutParams(new RelativeLayout.LayoutParams((int) (300 * scale + 0.5f), (int) (50 * scale + 0.5f)));
                }
                webview.setBackgroundColor(0);
                webview.setVerticalScrollBarEnabled(false);
                webview.setHorizontalScrollBarEnabled(false);
                webview.loadUrl(webviewUrl);
                webview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch (View v, MotionEvent event) {
                        switch(event.getAction()) {
                            // On finger lift: mark packageName in preferences, open its store page
                            // (falling back to a web link if no app handles market:), restore the
                            // banner, then post the dismissal. Returning false still lets the
                            // WebView handle the touch.
                            case MotionEvent.ACTION_UP:
                                mPrefManager.storage.preferences.edit().putBoolean(packageName, true).commit();
                                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                intent1.setData(Uri.parse("market://details?id=" + packageName));
                                try {
                                    startActivity(intent1);
                                } catch(Exception e) {
                                    intent1.setData(Uri.parse("http://app-maker.example"));
                                    startActivity(intent1);
                                }
                                if (adView != null) {
                                    adView.setVisibility(View.VISIBLE);
                                }
                                dismissHandler.sendEmptyMessage(1);
                                break;
                        }
                        return(false);
                    }
                });
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webview, String url) {
                        // The dialog appears only after the page has loaded, and not if the
                        // activity is closing.
                        if (!isFinishing()) {
                            if (adView != null) {
                                adView.setVisibility(View.GONE);
                            }
                            try {
                                alertDialog.show();
                            } catch(Exception e) { e.printStackTrace(); }
                        }
                    }
                });
                rl.addView(webview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                builder.setView(rl);
            }
            // Back and outside taps cannot close it; only a button or a web touch does.
            builder.setCancelable(false);
            // OK stores packageName=true and opens the store page with the same web-link fallback
            // as a web touch.
            builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPrefManager.storage.preferences.edit().putBoolean(packageName, true).commit();
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse("market://details?id=" + packageName));
                    dialog.dismiss();
                    try {
                        startActivity(intent1);
                    } catch(Exception e) {
                        intent1.setData(Uri.parse("http://app-maker.example"));
                        startActivity(intent1);
                    }
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    try {
                        dialog.dismiss();
                    } catch(Exception e) { e.printStackTrace(); }
                }
            });
            // The cancel button exists only when closeButton is set; it stores packageName=true
            // and restores the banner.
            if (closeButton) {
                builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefManager.storage.preferences.edit().putBoolean(packageName, true).commit();
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        try {
                            dialog.dismiss();
                        } catch(Exception e) { e.printStackTrace(); }
                    }
                });
            }
            alertDialog = builder.create();
            // The text-only path shows here; the WebView path waits for onPageFinished.
            if (!(webviewUrl.length() > 5)) {
                if (!isFinishing()) {
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    alertDialog.show();
                }
            }
        } catch(Exception e) { e.printStackTrace(); }
    }
}
