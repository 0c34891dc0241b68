/*
 * Stand-in for the ads SDK's AdSize (obfuscated name g0.g_2); a = the anchored adaptive banner
 * size for a width in dp. Part of the plain ads stand-in.
 */
package g0;

import android.content.Context;

public final class g_2 {
    /** Height in dp of an anchored banner. */
    private static final int BANNER_HEIGHT = 50;
    private final int width;
    private final int height;

    private g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The banner size for the given width in dp, in the current orientation. */
    public static g_2 a(Context context, int widthDp) {
        return new g_2(widthDp, BANNER_HEIGHT);
    }
}
