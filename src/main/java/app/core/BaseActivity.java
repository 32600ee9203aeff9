/*
 * Base screen that wires a presenter through loader 0, a banner ad gated by consent and licence
 * settings, a permission rationale overlay, and several dialogs and notifications. onCreate
 * injects the component, starts the loader and gathers consent. The presenter, a
 * RangeSelectionListener built by PresenterLoader, is bound in onStart or when the loader
 * delivers, whichever comes later, and is detached in onStop; loadRequested and pendingLoad
 * coordinate this. Consent leads to initAds, which may lead to showAdView. The web promotion
 * dialog, handler message 1 and getAlertDialog share the alertDialog field.
 */
package app.core;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garteno.barometerplus.App;
import com.garteno.barometerplus.R;
import com.garteno.barometerplus.view.impl.RemoveAdsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.FormError;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    public static final String LOG_TAG = "\u14f7";
    /**
     * Set by onStart when the loader result has not arrived yet. onLoaderData clears it with
     * compareAndSet, so each request binds at most once; onStop clears it, so a result that
     * arrives while stopped waits for the next onStart.
     */
    public final AtomicBoolean loadRequested = new AtomicBoolean(false);

    /**
     * loadConsent reads this during onCreate right after injectComponent, so it must already be
     * assigned when that call returns; ServiceInjector.setSettings is one way to set it.
     */
    @Inject
    AppSettings settings;

    /**
     * The presenter delivered by the loader; null until onLoadFinished and again after
     * onLoaderReset, so onStart and onStop check it before use.
     */
    public RangeSelectionListener loader;

    /**
     * Created with the activity's thread looper, so queued messages run later on that thread
     * rather than inside the caller's event.
     */
    public Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Message code 1 dismisses the current promotion dialog if it is showing; other codes
            // are consumed and ignored.
            if (msg.what == 1) {
                try{
                    // getAlertDialog returns null before showWebDialog has created a dialog; the
                    // catch absorbs the resulting exception.
                    if (getAlertDialog(BaseActivity.this).isShowing())
                        getAlertDialog(BaseActivity.this).dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Returning true marks every message as handled.
            return true;
        }

    });

    /**
     * initAds reads this to show the banner right after its one-time initialization.
     */
    public AtomicBoolean showAdsWhenReady = new AtomicBoolean(false);

    /**
     * True from onCreate until the first bindLoader, so onViewStart receives true only on the
     * first bind after creation.
     */
    public boolean pendingLoad;

    public ConsentManager consentManager;

    public AdView adView;

    public View rationaleView;

    /**
     * showAdView does nothing while this is true.
     */
    public boolean adViewLoaded = false;

    public FirebaseAnalytics analytics;

    /**
     * onAdLoaded sets it false; after a failed load it holds whether a consent form is required,
     * and it is reset once the failure dialog is shown.
     */
    public boolean adsShown;

    /**
     * Set by the screen when it hides the banner for a full-screen ad (result 108), cleared when it
     * shows it again (107).
     */
    public boolean adsHidden;

    /**
     * Lets initAds run its body at most once per activity instance, though loadConsent can call it
     * twice.
     */
    public final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Latest dialog built by showWebDialog; the handler and the page-load callback reach it
     * through getAlertDialog.
     */
    public AlertDialog alertDialog = null;

    /**
     * Toggled by showExactAlarmDialog; onCreate resets it to false.
     */
    public boolean alarmDialogShown;

    /**
     * Toggled by showBatteryDialog, so every other call shows the dialog.
     */
    public boolean batteryDialogShown;

    /**
     * Called by injectComponent with the application's component during onCreate, before the
     * loader starts or consent is gathered.
     */
    public abstract void setComponent(ActionRequest component);

    /**
     * Supplies the ChartPresenter that PresenterLoader receives when loader 0 is created.
     */
    public abstract ChartPresenter createLoaderConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        alarmDialogShown = false;
        // Marks the first bind after creation so bindLoader can pass true once.
        this.pendingLoad = true;
        // Must come before loadConsent, which reads the injected settings.
        injectComponent();
        // LoaderManager reuses an existing loader 0, for example across a configuration change, so
        // onCreateLoader runs only when there is none yet.
        LoaderManager.getInstance(this).initLoader(0, null, this).startLoading();
        // Uses the application context so the manager does not hold this activity.
        consentManager = ConsentManager.getInstance(getApplicationContext());
        loadConsent();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources with the activity.
        if (adView != null) {
            adView.destroy();
        }
    }

    public void onDismissRationaleClick(View v) {
        dismissRationale();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // capture back button click if rationale shown
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes a visible rationale and is consumed when the returned source is
            // nonzero; a rationale shown with source 0 is hidden but back still falls through to
            // the default handling.
            if (dismissRationale() != 0) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume of the banner follow the activity's own pause and resume.
        if (this.adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // showAdView reads this field, so it stays null until the first onResume.
        this.analytics = ((App) getApplication()).getAnalytics();
        if (this.adView != null) {
            adView.resume();
            // A licensed user never sees the banner, even if it was loaded before licensing.
            if (settings.isLicensed()) {
                adView.setVisibility(View.GONE);
            }
        }


        // possibly language was changed, load resources with selected language from settings
        String lang = settings.getLangCode();
        // Only a five-character code is applied: characters 0–1 become the language and 3–4 the
        // country, so pt_BR gives Locale("pt", "BR"); any other length keeps the current locale.
        if (lang.length() == 5) {
            Locale locale = new Locale(lang.substring(0, 2), lang.substring(3, 5));
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates this activity's resources so strings loaded afterwards use the chosen
            // language.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the presenter has not arrived, record the request so onLoaderData binds it on
        // delivery; otherwise bind at once.
        if (this.loader == null) {
            this.loadRequested.set(true);
        } else {
            bindLoader();
        }
    }

    @Override
    public void onStop() {
        if (this.loader != null) {
            // The presenter is told the view stopped before it is detached.
            this.loader.onViewStop();
            this.loader.detachView();
        }
        // A presenter delivered while stopped is only stored, and the next onStart binds it.
        this.loadRequested.set(false);

        super.onStop();
    }

    public void showRationale(int source, int title, int body) {
        View layout;
        // A ViewStub can be inflated only once, so the first call inflates it and later calls
        // reuse the inflated layout and make it visible again.
        if (this.rationaleView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.permission_rationale_stub);
            layout = stub.inflate();
            this.rationaleView = layout;
        } else {
            layout = this.rationaleView;
            layout.setVisibility(View.VISIBLE);
        }

        TextView tv = (TextView) layout.findViewById(R.id.rationale_title);
        tv.setText(title);

        tv = (TextView) layout.findViewById(R.id.rationale_subtitle);
        tv.setText(body);

        // The source is kept as the tag so dismissRationale can return it; callers should pass a
        // nonzero source for back-press detection to work.
        layout.setTag(Integer.valueOf(source));
    }

    /**
     * Returns the source passed to showRationale when it hid a visible overlay, or 0 when there
     * was nothing to hide.
     */
    public int dismissRationale() {
        if (this.rationaleView != null
                && this.rationaleView.getVisibility() == View.VISIBLE) {
            this.rationaleView.setVisibility(View.GONE);
            return ((Integer) this.rationaleView.getTag()).intValue();
        }
        return 0;
    }

    /**
     * Callers guarantee loader is non-null: onStart checks it and onLoaderData assigns it just
     * before.
     */
    public final void bindLoader() {
        this.loader.attachView(this);
        this.loader.onViewStart(this.pendingLoad);
        this.pendingLoad = false;
    }

    public final void injectComponent() {
        setComponent(((App) getApplication()).getComponent());
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new PresenterLoader(this, createLoaderConfig());
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // After a reset, onStart waits for a new delivery instead of binding a discarded
        // presenter.
        this.loader = null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast requires the loader to deliver a RangeSelectionListener.
        onLoaderData(loader, (RangeSelectionListener) data);
    }

    public final void onLoaderData(Loader l, RangeSelectionListener pr) {
        this.loader = pr;
        // Binds only when onStart asked and no delivery has bound yet; a delivery before onStart
        // or after onStop just stores pr.
        if (this.loadRequested.compareAndSet(true, false)) {
            bindLoader();
        }
    }

    public void hideAdView() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.admobView);
        // Hides the container for licensed or platinum users; otherwise the container is left as
        // it is.
        if (adContainer != null && (this.settings.isLicensed() || settings.isPlatinumEdition())) {
            adContainer.setVisibility(View.GONE);
        }
    }

    public void showAdView() {
        // Skips when ads are disabled in settings or adViewLoaded is already set.
        if (settings.isAdsEnabled() && !adViewLoaded) {
            LinearLayout adContainer = (LinearLayout) findViewById(R.id.admobView);
            // A layout without the ad container returns before anything is created.
            if (adContainer == null) {
                return;
            }

            if (this.settings.isLicensed() || settings.isPlatinumEdition()) {
                adContainer.setVisibility(View.GONE);
                return;
            }

            this.analytics.setAnalyticsCollectionEnabled(true);

            // An old banner is detached from its parent and destroyed before a new one is made, so
            // repeated calls leave one banner in the container.
            if (this.adView != null) {
                ViewManager adViewParent = (ViewManager) this.adView.getParent();
                if (adViewParent != null) {
                    adViewParent.removeView(this.adView);
                }

                this.adView.destroy();
            }

            this.adView = new AdView(this);
            this.adView.setAdUnitId(StringDecoder.getAltText());
            this.adView.setAdSize(AdSize.BANNER);

            this.adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    // A successful load clears the flag that would lead to the failure dialog.
                    BaseActivity.this.adsShown = false;

                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    error.getMessage();

                    // offer consent settings or purchase when the ad could not be loaded
                    BaseActivity.this.adsShown = BaseActivity.this.consentManager.isConsentFormRequired();

                    // The failure dialog appears only when a consent form is required and
                    // isSettingsOlderThan(settings, 900L) holds; the flag is cleared first so it
                    // is not shown twice for the same failure.
                    if (BaseActivity.this.adsShown && BarometerUtils.isSettingsOlderThan(settings, 900L)) {
                        BaseActivity.this.adsShown = false;
                        BaseActivity.this.showAdFailureDialog();
                    }

                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            this.adView.loadAd(adRequest);

            // The banner joins the container right after loadAd, before the ad has arrived.
            adContainer.addView(this.adView);
        }
    }

    public final void initAds() {
        // getAndSet lets only the first caller through; for example, the immediate call in
        // loadConsent wins and the later callback call does nothing.
        if (!adsInitialized.getAndSet(true)) {
            // Licensed or platinum users skip SDK initialization but still reach the
            // showAdsWhenReady check below.
            if (!this.settings.isLicensed() && !this.settings.isPlatinumEdition()) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {

                    @Override
                    public void onInitializationComplete(InitializationStatus status) {

                        getTag();
                        status.getAdapterStatusMap().toString();
                    }
                });

                // Sets ad audio to 70% of the app's volume, on the SDK's 0 to 1 scale.
                MobileAds.setAppVolume(0.7f);
                ((App) getApplicationContext()).onAdsInitialized(this);
            }
            // Runs even when the SDK step was skipped; showAdView then hides the container for
            // licensed or platinum users.
            if (this.showAdsWhenReady.get()) {
                showAdView();
            }
        }
    }

    public void loadConsent() {

        // Consent is gathered only while isShowIntro is true; otherwise initAds is never called
        // from here.
        if (this.settings.isShowIntro()) {

            this.consentManager.gatherConsent(this, (FormError consentError) -> {
                if (consentError != null) {

                    // Consent gathering failed.
                    consentError.getErrorCode();
                    consentError.getMessage();
                } else {
                    // A successful gather turns the CheckInEea setting on once; later successes
                    // leave it true.
                    if (!settings.isCheckInEea()) {
                        settings.setCheckInEea(true);
                    }
                }

                // Initialize ads once consent allows it.
                if (consentManager.canRequestAds()) {
                    // initAds may run both here and from the immediate check below; adsInitialized
                    // keeps only the first run.
                    initAds();
                }

                consentManager.isConsentFormRequired();

            });
            // Checked at once as well as in the callback, so initAds runs now whenever
            // canRequestAds is already true.
            if (consentManager.canRequestAds()) {
                initAds();
            }

        }
    }

    /**
     * Shows consent form to allow user to change consent settings.
     */
    public void showConsentForm() {

        // Errors from the privacy options form are shown to the user as a short toast.
        consentManager.showPrivacyOptionsForm(this, (FormError consentError) -> {

                    if (consentError != null) {
                        // Handle dismissal by showing a toast.
                        Toast.makeText(this, consentError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }


    public void showWebDialog(String title, String content, final String packageName, String msgLink,
                                 int targetWidth, int targetHeight, boolean showBtnCancel) {
        // Lets the screen turn off while the dialog is up.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(
                    this);
            adBuilder.setTitle(title);

            adBuilder.setMessage(content);

            // A link longer than five characters embeds a web view and delays showing until the
            // page loads; shorter strings, including empty, give a plain message dialog shown at
            // once.
            if (msgLink.length() > 5) {
                WebView webview = new WebView(this);
                final float scale = getResources().getDisplayMetrics().density;
                RelativeLayout.LayoutParams layoutParams;
                RelativeLayout relativeLayout = new RelativeLayout(this);
                // Sizes are dp converted to pixels with rounding; the default is 300 by 50 dp, so
                // at density 2.0 the width is (int)(600.5), which is 600 px.
                if (targetWidth == 0 || targetHeight == 0) {
                    layoutParams = new RelativeLayout.LayoutParams(
                            (int) (300 * scale + 0.5f),
                            (int) (50 * scale + 0.5f));
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(
                            (int) (targetWidth * scale + 0.5f),
                            (int) (targetHeight * scale + 0.5f));
                }
                relativeLayout.setLayoutParams(layoutParams);
                // A transparent background lets the dialog show through the page.
                webview.setBackgroundColor(0);
                webview.setVerticalScrollBarEnabled(false);
                webview.setHorizontalScrollBarEnabled(false);
                webview.loadUrl(msgLink);
                webview.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // On finger-up the package is marked seen and its store page opened,
                        // falling back to a web address when no app handles the market link.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            settings.markSeen(
                                    packageName);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="
                                    + packageName));
                            try {
                                startActivity(intent);
                            } catch (Exception anfe) {
                                intent.setData(Uri.parse("http://store.example"));
                                startActivity(intent);
                            }
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }
                            // The dialog is dismissed through handler message 1 rather than
                            // directly inside the touch event.
                            messageHandler.sendEmptyMessage(1);
                        }
                        // Returning false lets the WebView also process the touch.
                        return false;
                    }
                });
                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String URL) {
                        // Once the page has loaded, the dialog is shown and the banner hidden,
                        // unless the activity is finishing.
                        if (!isFinishing()) {
                            if (BaseActivity.this.adView != null) {
                                adView.setVisibility(View.GONE);
                            }
                            try {
                                getAlertDialog(BaseActivity.this).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                relativeLayout.addView(webview,
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                adBuilder.setView(relativeLayout);
            }

            // Not cancelable: the user must press a button, and each button marks the package as
            // seen.
            adBuilder.setCancelable(false);
            adBuilder.setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Each button marks the package as seen, so later callers can skip it.
                            settings.markSeen(
                                    packageName);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="
                                    + packageName));
                            dialog.dismiss();
                            try {
                                startActivity(intent);
                            } catch (Exception anfe) {
                                intent.setData(Uri.parse("http://store.example"));
                                startActivity(intent);
                            }
                            if (adView != null) {
                                adView.setVisibility(View.VISIBLE);
                            }
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
            // The optional cancel button marks the package seen and restores the banner without
            // opening the store.
            if (showBtnCancel) {
                adBuilder.setPositiveButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                settings.markSeen(
                                        packageName);
                                if (adView != null) {
                                    adView.setVisibility(View.VISIBLE);
                                }
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            }
            // Kept in the field so message 1 and the page-load callback can reach it.
            alertDialog = adBuilder.create();

            // with a link the dialog is shown once the page has loaded
            if (msgLink.length() <= 5 && !isFinishing()) {

                // The banner is hidden while the dialog is up; every button and the web view's
                // finger-up restore it.
                if (this.adView != null) {
                    adView.setVisibility(View.GONE);
                }
                alertDialog.show();
            }
        } catch (Exception e) {
            // A failure while building the dialog is printed, and no dialog is shown for this
            // call.
            e.printStackTrace();
        }
    }

    public static AlertDialog getAlertDialog(BaseActivity instance) {
        // Returns null until a showWebDialog call has reached create.
        return instance.alertDialog;
    }


    public static String getTag() {
        return LOG_TAG;
    }

    public void showSnackbar(final int title) {
        // Requires a CoordinatorLayout with id main_coordinator_layout in the current layout.
        Snackbar.make((CoordinatorLayout) findViewById(
                R.id.main_coordinator_layout),
                getString(title), Snackbar.LENGTH_LONG)
                .setAction(
                        getString(R.string.snackbar_settings), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI makes the settings screen open on this app's
                                // details.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        })
                .show();
    }

    /**
     * Posts the notification of a promotion from the alerts list: tapping it (or its button) opens
     * the link, or the store page of the promoted package when there is no link. The icon is
     * loaded from iconUrl first, off the main thread. The package is marked seen, so the
     * promotion is posted once.
     */
    public void sendNotification(String title, String message, String packageName, String iconUrl,
                                 String link, String buttonText, int id) {
        // Marked before the thread starts, so the package counts as seen even if posting later
        // fails.
        settings.markSeen(packageName);
        new Thread(() -> {
            Bitmap icon = null;
            // A null icon URL or one of five characters or fewer skips the download, and a failed
            // download also leaves the notification without a large icon.
            if (iconUrl != null && iconUrl.length() > 5) {
                try (InputStream in = new URL(iconUrl).openStream()) {
                    icon = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final Bitmap largeIcon = icon;
            // Posting moves back to the UI thread after the network work.
            runOnUiThread(() -> {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Channels exist from API 26 on; creating the same channel id again only updates
                // its name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel("promotion",
                            getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                }
                // A link longer than five characters is opened directly; otherwise the store page
                // of packageName is used.
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link != null && link.length() > 5
                        ? link : "market://details?id=" + packageName));
                // Using id as the request code with FLAG_UPDATE_CURRENT keeps the pending intents
                // of different notifications apart and refreshes the one already posted for the
                // same id.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "promotion")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setLargeIcon(largeIcon)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
                // The action button reuses the tap intent, so both open the same target.
                if (buttonText != null && !buttonText.isEmpty()) {
                    notification.addAction(0, buttonText, pendingIntent);
                }
                // Posting again with the same id replaces the earlier notification.
                manager.notify(id, notification.build());
            });
        }).start();
    }

    public void showAdFailureDialog() {
        // Stores the current time in milliseconds as the last show time before building the
        // dialog.
        this.settings.setLastShowOpenAds(new Date().getTime());
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(
                this);
        adBuilder.setTitle(R.string.ads_could_not_display);

        adBuilder.setMessage(R.string.ads_could_not_display_desc);

        adBuilder.setPositiveButton(R.string.setting_eu_consent,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens the privacy options form so the user can change the consent that
                        // blocked ads.
                        showConsentForm();
                        dialog.dismiss();

                    }

                });

        adBuilder.setNegativeButton(R.string.cancel,
                (dialog, whichButton) -> dialog.dismiss());

        adBuilder.setNeutralButton(R.string.purchase,
                (dialog, whichButton) -> {
                    // The purchase button opens the remove-ads screen.
                    startActivity(
                            new Intent(BaseActivity.this, RemoveAdsActivity.class));
                    dialog.dismiss();
                });

        adBuilder.show();
    }

    public void showBatteryDialog() {


        // Every other call only resets the flag: the first call shows the dialog, the second
        // returns, the third shows it again.
        if (batteryDialogShown) {
            batteryDialogShown = false;
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.turn_off_bat_optimize_title)
                .setMessage(HtmlCompat.fromHtml(getString(R.string.turn_off_bat_optimize_desc), HtmlCompat.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    // The accept button acts only on API 31 and later; on older versions pressing
                    // it just closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        dialog.cancel();
                        try {

                            BarometerUtils.openBatterySettings(this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.never_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only stores the preference; this method itself does not read it.
                        settings.setNeverShowUnrestricted(true);
                    }
                });
        builder.show();
        batteryDialogShown = true;
    }

    public void showExactAlarmDialog() {


        // Same toggle as showBatteryDialog; onCreate resets the flag, so the first call after
        // creation shows the dialog.
        if (alarmDialogShown) {
            alarmDialogShown = false;
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.alarm_and_reminder_title)
                .setMessage(HtmlCompat.fromHtml(getString(R.string.alarm_and_reminder_desc), HtmlCompat.FROM_HTML_MODE_COMPACT))
                .setPositiveButton(R.string.accept, (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        dialog.cancel();
                        try {
                            // Opens the exact alarm permission screen for this package, available
                            // from API 31.
                            Intent intent = new Intent(
                                    Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                    Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.deny, null)
                .setNeutralButton(R.string.never_show_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        settings.setNeverShowAlarmPermission(true);
                    }
                });
        builder.show();
        alarmDialogShown = true;
    }

}
