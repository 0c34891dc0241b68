/*
 * Stand-in for the ads SDK's LoadAdError (obfuscated name g0.l_2): why an ad did not load.
 * Part of the plain ads stand-in: every load ends with "no fill".
 */
package g0;

public final class l_2 extends a_2 {
    /** No ad is available for the request. */
    public static final int NO_FILL = 3;

    public l_2(int code, String message) {
        super(code, message);
    }
}
