/*
 * Static checks that compare the running SDK level with a fixed release; the private constructor
 * prevents instances.
 */
package app.platform;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public final class AndroidVersion {

    private AndroidVersion() {
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
