/*
 * Stand-in for the ads SDK's FullScreenContentCallback (obfuscated name g0.k_2): a = clicked,
 * b = dismissed, c = failed to show, d = impression, e = showed. Part of the plain ads stand-in.
 */
package g0;

public abstract class k_2 {

    public void a() {
    }

    public void b() {
    }

    public void c(a_2 error) {
    }

    public void d() {
    }

    public void e() {
    }
}
