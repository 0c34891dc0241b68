/*
 * Stand-in for the ads SDK's AdListener (obfuscated name g0.c_2): e = onAdFailedToLoad,
 * i = onAdLoaded. Part of the plain ads stand-in.
 */
package g0;

public abstract class c_2 {

    /** The ad failed to load. */
    public void e(l_2 error) {
    }

    /** The ad loaded. */
    public void i() {
    }
}
