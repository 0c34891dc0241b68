/*
 * Stand-in for the ads SDK's AdView (obfuscated name g0.h_2): a = pause, b = loadAd, c = resume,
 * d = destroy. Part of the plain ads stand-in: the view is empty and shows nothing, and every load
 * ends, on the main thread, with the listener told "no fill".
 */
package g0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class h_2 extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private g_2 adSize;
    private c_2 adListener;

    public h_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(c_2 adListener) {
        this.adListener = adListener;
    }

    /** Pauses the view: it runs nothing, so there is nothing to pause. */
    public void a() {
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void b(f_2 request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.e(new l_2(l_2.NO_FILL, "No ad to show."));
                }
            }
        });
    }

    /** Resumes the view: nothing was paused. */
    public void c() {
    }

    /** Destroys the view: it no longer reports to its listener. */
    public void d() {
        adListener = null;
    }
}
