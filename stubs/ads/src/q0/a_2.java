/*
 * Stand-in for the ads SDK's InterstitialAd (obfuscated name q0.a_2): b = load, c =
 * setFullScreenContentCallback, e = show. Part of the plain ads stand-in: no interstitial is ever
 * served, so every load ends, on the main thread, with the callback told "no fill".
 */
package q0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import g0.f_2;
import g0.k_2;
import g0.l_2;

public abstract class a_2 {

    /** Loads an interstitial: none is served. */
    public static void b(Context context, String adUnitId, f_2 request, final b_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new l_2(l_2.NO_FILL, "No ad to show."));
            }
        });
    }

    public abstract void c(k_2 callback);

    public abstract void e(Activity activity);
}
