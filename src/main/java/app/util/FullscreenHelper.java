/*
 * Hides or restores an activity's status and navigation bars. It uses the WindowInsetsController
 * API on API 30 and above and the older system UI visibility flags below that. Failures while
 * reaching the window are reported to Crashlytics instead of being thrown. Both public methods
 * synchronize on the class, so calls from different threads run one at a time.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class FullscreenHelper {

    public static synchronized void setFullscreen(Activity activity, boolean fullscreen) {
        applyFullscreen(activity, fullscreen, true);
    }

    public static synchronized void applyFullscreen(Activity activity, boolean fullscreen, boolean apply) {

        // With apply false the call does nothing.
        if(!apply)
            return;

        // Build.VERSION_CODES.R is API 30; older devices take the system UI flag path below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Window window = activity.getWindow();
                final WindowInsetsController windowInsetsController = window.getInsetsController();

                if (fullscreen) {
                    // With decor fitting turned off, content is laid out behind the system bars,
                    // so hiding them gives the full screen area. Bars revealed by a swipe appear
                    // only temporarily.
                    window.setDecorFitsSystemWindows(false);

                    if (windowInsetsController != null) {
                        windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                        windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                } else {
                    window.setDecorFitsSystemWindows(true);

                    if (windowInsetsController != null)
                        windowInsetsController.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                }
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        else {

            View decorView;

            try {
                decorView = activity.getWindow().getDecorView();
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            if (fullscreen) {

                // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing the hide
                // flags. The LAYOUT_ flags lay content out as if the bars were already gone.
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;

                decorView.setSystemUiVisibility(uiOptions);
            } else {
                // Keeping only LAYOUT_STABLE drops the hide and immersive flags, which shows the
                // bars again.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }
}
