/*
 * Stand-in for the consent SDK's ConsentRequestParameters (obfuscated name o2.d_2) and its Builder
 * (a_2: b = setTagForUnderAgeOfConsent, a = build). Part of the plain consent stand-in.
 */
package o2;

public final class d_2 {
    private final boolean underAgeOfConsent;

    private d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static final class a_2 {
        private boolean underAgeOfConsent;

        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}
