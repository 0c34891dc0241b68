/*
 * Drives the ad flow for one activity. loadConsentAndBanner asks the User Messaging Platform for
 * consent status and shows the consent form when needed. It initializes the Mobile Ads SDK once
 * ads may be requested, or when the consent request fails. Initialization creates the AdView
 * inside the container. After the container's first layout, it sizes the AdView as an anchored
 * adaptive banner, loads it and reports the outcome to the BannerHost, then starts an interstitial
 * load if an interstitial unit id was given. The sdkInitialized flag limits initialization to one
 * run per controller, and the lifecycle methods reach the AdView only after it exists.
 */
package app.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages AdMob integration:
 * handles consent, banner loading, and interstitial display.
 */
public class BannerController {

    private static final String TAG = "-Ad-";

    /** Static flag set when the consent status is REQUIRED. */
    public static AtomicBoolean consentRequired = new AtomicBoolean(false);

    /**
     * Supplies the activity once, at construction, and receives one callback for each banner load
     * outcome from the AdListener set in configureBanner.
     */
    public interface BannerHost {
        Activity getActivity();
        void onBannerLoaded();
        void onBannerFailed();
    }

    private final BannerHost host;
    private final Activity activity;
    /**
     * Read for the IABTCF_PurposeConsents string after a consent form closes.
     */
    private final SharedPreferences prefs;
    /**
     * Parent of the AdView: its width sizes the banner, and its first global layout starts the
     * load.
     */
    private final FrameLayout container;
    private final String adUnitId;
    /**
     * May be null, in which case showInterstitial loads nothing.
     */
    private final String interstitialAdUnitId;

    /**
     * Created only by initializeSdk; until then pause, resume, destroy and setBannerVisibility do
     * nothing, and loadBanner records a failure to Crashlytics.
     */
    private AdView bannerView = null;
    /**
     * Set to true only inside the global layout listener, just before setupAndLoadAd runs, so the
     * first initializeSdk call always waits for a layout pass.
     */
    private boolean layoutReady = false;
    /**
     * Null until loadConsentAndBanner runs; setupAndLoadAd loads nothing while it is null.
     */
    private ConsentInformation consentInfo = null;
    /**
     * Flipped by getAndSet so that only the first caller of initializeSdk proceeds. The immediate
     * canRequestAds check, the form callback and the error callback can each call it.
     */
    private final AtomicBoolean sdkInitialized = new AtomicBoolean(false);

    public BannerController(BannerHost host, SharedPreferences prefs,
                            FrameLayout container, String adUnitId, String interstitialAdUnitId) {
        this.host = host;
        // The activity is captured here once; the host is not asked for it again.
        this.activity = host.getActivity();
        this.prefs = prefs;
        this.container = container;
        this.adUnitId = adUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    /**
     * Static method for gestioneConsenso: shows the privacy options form.
     */
    public static void gatherConsent(Activity activity, SharedPreferences prefs) {
        Log.d(TAG, "ADV: gestioneConsenso()");
        // Shows the privacy options form so a user can change an earlier choice; it neither
        // touches consentInfo nor loads ads.
        UserMessagingPlatform.showPrivacyOptionsForm(
                activity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError != null) {
                            String msg = String.format("ADV: showPrivacyOptionsForm() - %s: %s",
                                    formError.getErrorCode(), formError.getMessage());
                            Log.e(TAG, msg);
                            // A form error is reported but does not stop the consent string from
                            // being read and recorded below.
                            FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
                        }
                        // Falls back to "-" when the key is absent and keeps at most the first 10
                        // characters for the analytics user property, so a 24-character string is
                        // cut to its first 10.
                        String consensi = prefs.getString("IABTCF_PurposeConsents", "-");
                        if (consensi.length() > 10) consensi = consensi.substring(0, 10);
                        Log.d(TAG, "Consensi IABTCF: " + consensi);
                        FirebaseAnalytics.getInstance(activity).setUserProperty("custom_consensi", consensi);
                    }
                });
    }

    /**
     * Converts the container width from pixels to density-independent units, the unit the adaptive
     * banner API takes. For example, 1080 px at density 2.625 gives 411 dp, with the int cast
     * dropping the fraction. A width of 0, as before layout, falls back to the full screen width.
     */
    private AdSize getAdSize(Activity activity, FrameLayout container) {
        Log.d(TAG, "ADV: getAdSize()");
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = container.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                adWidth);
    }

    /**
     * Synchronized, and it returns early until consentInfo exists. The banner is configured and
     * its load issued before the interstitial load starts.
     */
    private synchronized void setupAndLoadAd() {
        Log.d(TAG, "ADV: impostaECaricaAd()");
        if (consentInfo == null) {
            Log.d(TAG, "ADV: consenso ancora non impostato. Sospeso caricamento banner.");
            return;
        }

        configureBanner();
        showInterstitial();
    }

    /**
     * Unit id and size are set before the listener and the load, because an AdView needs both
     * before loadAd. bannerView must already exist, which initializeSdk ensures before this path
     * can run.
     */
    private void configureBanner() {
        bannerView.setAdUnitId(adUnitId);
        AdSize adSize = getAdSize(activity, container);
        bannerView.setAdSize(adSize);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i(TAG, "ADV: impostaECaricaAd: onAdFailedToLoad: " + adError.getMessage());
                // GONE makes a failed banner take no space in the container layout.
                bannerView.setVisibility(View.GONE);
                host.onBannerFailed();
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "ADV: impostaECaricaAd: onAdLoaded");
                bannerView.setVisibility(View.VISIBLE);
                host.onBannerLoaded();
            }
        });

        loadBanner();
    }

    /**
     * Constructing InterstitialLoader starts a load that shows the ad as soon as it arrives; the
     * instance is not kept.
     */
    private void showInterstitial() {
        if (interstitialAdUnitId == null)
            return;
        new InterstitialLoader(activity, interstitialAdUnitId);
    }

    /**
     * Applies the listed ids as test devices to every later ad request made through MobileAds.
     */
    private synchronized void configureTestDevices() {
        Log.d(TAG, "ADV: init()");

        List<String> testDeviceIds = Arrays.asList(
                "5C279C6AA0241517AF28B2F2CA22E23A",
                "6DA58904290D853CDA591FAAEC748DEF",
                "1588532644000C719C761A790EBE3103",
                "4917832E1A34E4B6E1CF88C0EBE1C132",
                "D9B50A4DF79AD9CDE1232088BFCE5BF2",
                "C65EC3659816DE38E76FAC6C251B01B9",
                "EA0808493F2DBCEDA114BE24B5D1DF09",
                "6D9DD578F6B70EBB8558D18B2CD85DA2",
                "5AFE466E468A438B0C812ACAAFED7D8F",
                "5AF096209CDE73485B2A670721A8794E"
        );
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    private void initializeSdk() {
        Log.d(TAG, "ADV: initializeMobileAdsSdk()");

        // getAndSet returns the previous value, so any later call sees true and returns without
        // creating a second AdView.
        if (sdkInitialized.getAndSet(true)) {
            Log.d(TAG, "ADV: SDK già inizializzato");
            return;
        }

        try {
            MobileAds.initialize(
                    activity,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(
                                InitializationStatus initializationStatus) {
                            Log.d(TAG, "ADV: inizializzazione SDK completata");
                        }
                    });
        } catch (Exception ignored) {
        }

        configureTestDevices();
        bannerView = new AdView(activity);
        container.addView(bannerView);

        // layoutReady is still false on the single pass through here, so the load waits for the
        // container's next global layout, when getAdSize can read a real width.
        if (layoutReady) {
            setupAndLoadAd();
        } else {
            container.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Log.d(TAG, "ADV: onGlobalLayout()");
                            // The listener removes itself on its first call, so later layouts do
                            // not configure and reload the banner again.
                            container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (!layoutReady) {
                                layoutReady = true;
                                setupAndLoadAd();
                            }
                        }
                    });
        }
    }

    /**
     * Completion callback of the consent form. It records form errors and the consent string in
     * the same way as gatherConsent, then initializes the SDK only if the updated consent allows
     * ad requests.
     */
    private void onConsentCollected(FormError formError) {
        if (formError != null) {
            String msg = String.format("ADV: Richiesta consensi - %s: %s",
                    formError.getErrorCode(), formError.getMessage());
            Log.e(TAG, msg);
            FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
        }
        String consensi = prefs.getString("IABTCF_PurposeConsents", "-");
        if (consensi.length() > 10) consensi = consensi.substring(0, 10);
        Log.d(TAG, "Consensi IABTCF: " + consensi);
        FirebaseAnalytics.getInstance(activity).setUserProperty("custom_consensi", consensi);

        if (consentInfo.canRequestAds()) {
            Log.d(TAG, "ADV: consenso raccolto (dopo dialog)");
            initializeSdk();
        }
    }

    /**
     * Runs when the consent info update succeeds. The form appears only if consent is required,
     * and onConsentCollected runs when it closes. The static consentRequired flag is only ever set
     * to true in this class.
     */
    private void showConsentDialog() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity,
                this::onConsentCollected);

        if (consentInfo.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            consentRequired.set(true);
        }
    }

    /**
     * A failed consent update is logged and reported, and initializeSdk still runs, so the banner
     * flow continues after the failure.
     */
    private void onConsentError(FormError error) {
        Log.e(TAG, String.format("ADV: %s: %s",
                error.getErrorCode(), error.getMessage()));

        FirebaseCrashlytics.getInstance().recordException(
                new Exception(error.getMessage()));

        initializeSdk();
    }

    /**
     * Pauses ads.
     */
    public void pause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    /**
     * Starts the consent gathering and ad loading flow.
     */
    public void start() {
        // Never resets stored consent; only loadConsentAndBanner(true) does that.
        loadConsentAndBanner(false);
    }

    /**
     * Loads consent information and ad.
     *
     * @param reset indicates whether it is necessary to reset consent
     */
    public void loadConsentAndBanner(boolean reset) {
        Log.d(TAG, "ADV: gestioneConsensoECaricaBanner()");

        // Reset applies only to an existing instance. On the first call, reset or not, the
        // instance is fetched from the platform.
        if (reset && consentInfo != null) {
            Log.d(TAG, "ADV: reset consensi");
            consentInfo.reset();
        } else {
            consentInfo = UserMessagingPlatform.getConsentInformation(activity);
        }

        // Every request marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The update completes asynchronously, with success going to showConsentDialog and failure
        // to onConsentError.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                this::showConsentDialog,
                this::onConsentError);

        // Checks consent stored from an earlier session, so a returning user's SDK can start
        // without waiting for the update. The sdkInitialized flag keeps a later callback from
        // repeating the start.
        if (consentInfo.canRequestAds()) {
            Log.d(TAG, "ADV: consenso raccolto");
            initializeSdk();
        }
    }

    /**
     * Loads the banner.
     */
    public synchronized void loadBanner() {
        Log.d(TAG, "ADV: loadBanner()");
        // Each call sends a fresh request on the same AdView, and the result reaches the listener
        // set in configureBanner.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Resumes ads.
     */
    public void resume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    /**
     * Destroys ads.
     */
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Shows or hides the banner.
     */
    public void setBannerVisibility(int visibility) {
        // onAdLoaded and onAdFailedToLoad also set visibility, so a later load result overrides
        // the value set here.
        if (bannerView != null) {
            bannerView.setVisibility(visibility);
        }
    }
}
