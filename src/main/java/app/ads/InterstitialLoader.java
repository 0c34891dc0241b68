package app.ads;

import android.app.Activity;
import android.util.Log;

import g0.f_2;
import g0.k_2;
import g0.l_2;

import q0.a_2;
import q0.b_2;

/**
 * Loads and displays an interstitial ad.
 */
public class InterstitialLoader {

    /**
     * Cleared after a load failure, dismissal or show failure, so a finished ad is never kept.
     */
    private a_2 interstitialAd = null;

    /**
     * Loads the interstitial ad.
     * @param activity Destination activity
     * @param adId The interstitial ID
     */
    public InterstitialLoader(Activity activity, String adId) {
        // Construction both loads and shows; callers need not keep the instance.
        loadAd(activity, adId);
    }

    private void loadAd(Activity activity, String adId) {
        // A null activity loads nothing and no callback ever runs.
        if (activity == null) return;

        a_2.b(activity, adId, new f_2.a_2().c(), new b_2() {
            @Override
            public void a(l_2 loadAdError) {
                Log.d("Interstitial", loadAdError.toString());
                interstitialAd = null;
            }

            @Override
            public void b(Object ad) {
                // Casts the loaded object; anything other than an a_2 throws ClassCastException.
                onAdLoaded((a_2) ad);
            }

            public void onAdLoaded(a_2 interstitialAd) {
                InterstitialLoader.this.interstitialAd = interstitialAd;
                Log.i("Interstitial", "onAdLoaded");

                // Show the interstitial as soon as it is loaded
                InterstitialLoader.this.interstitialAd.c(new k_2() {
                    @Override
                    public void a() {
                        Log.d("Interstitial", "Ad was clicked.");
                    }

                    @Override
                    public void b() {
                        Log.d("Interstitial", "Ad dismissed fullscreen content.");
                        // Dropping the reference after dismissal means each loader shows at most
                        // one ad.
                        InterstitialLoader.this.interstitialAd = null;
                    }

                    @Override
                    public void c(g0.a_2 adError) {
                        Log.e("Interstitial", "Ad failed to show fullscreen content.");
                        InterstitialLoader.this.interstitialAd = null;
                    }

                    @Override
                    public void d() {
                        Log.d("Interstitial", "Ad recorded an impression.");
                    }

                    @Override
                    public void e() {
                        Log.d("Interstitial", "Ad showed fullscreen content.");
                    }
                });

                InterstitialLoader.this.interstitialAd.e(activity);
            }
        });
    }
}
