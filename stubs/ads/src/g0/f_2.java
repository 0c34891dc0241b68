/*
 * Stand-in for the ads SDK's AdRequest (obfuscated name g0.f_2) and its Builder (a_2, c = build).
 * Part of the plain ads stand-in: a request carries nothing.
 */
package g0;

public final class f_2 {

    private f_2() {
    }

    public static final class a_2 {

        /** Builds the request. */
        public f_2 c() {
            return new f_2();
        }
    }
}
