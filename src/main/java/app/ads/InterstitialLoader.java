/*
 * Loads one interstitial ad as soon as it is constructed and shows it in the given activity the
 * moment loading succeeds. The ad is held in a field while loaded. The field is cleared when
 * loading fails, when the ad is dismissed or when it fails to show, so no ad is kept once it
 * leaves the screen. Nothing here retries a failed load.
 */
package app.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and displays an interstitial ad.
 */
public class InterstitialLoader {

    /**
     * Set only in onAdLoaded and reset to null by the failure and dismiss callbacks.
     */
    private InterstitialAd interstitialAd = null;

    /**
     * Loads the interstitial ad.
     * @param activity Destination activity
     * @param adId The interstitial ID
     */
    public InterstitialLoader(Activity activity, String adId) {
        // Work starts in the constructor, so the ad loads and shows even though callers do not
        // keep the instance.
        loadAd(activity, adId);
    }

    private void loadAd(Activity activity, String adId) {
        // A null activity skips the load, and no callback runs.
        if (activity == null) return;

        InterstitialAd.load(activity, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("Interstitial", loadAdError.toString());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The outer field is named explicitly because the callback parameter shadows it.
                InterstitialLoader.this.interstitialAd = interstitialAd;
                Log.i("Interstitial", "onAdLoaded");

                // Show the interstitial as soon as it is loaded
                InterstitialLoader.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        Log.d("Interstitial", "Ad was clicked.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("Interstitial", "Ad dismissed fullscreen content.");
                        // The shown ad is dropped after dismissal and never shown again.
                        InterstitialLoader.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e("Interstitial", "Ad failed to show fullscreen content.");
                        InterstitialLoader.this.interstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        Log.d("Interstitial", "Ad recorded an impression.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d("Interstitial", "Ad showed fullscreen content.");
                    }
                });

                // show comes after the full-screen callback is attached, so every display event
                // reaches it.
                InterstitialLoader.this.interstitialAd.show(activity);
            }
        });
    }
}
