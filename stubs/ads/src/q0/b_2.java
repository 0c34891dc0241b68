/*
 * Stand-in for the ads SDK's InterstitialAdLoadCallback (obfuscated name q0.b_2): a = failed to
 * load, b = loaded (the ad, an a_2). Part of the plain ads stand-in.
 */
package q0;

import g0.l_2;

public abstract class b_2 {

    public void a(l_2 error) {
    }

    public void b(Object ad) {
    }
}
