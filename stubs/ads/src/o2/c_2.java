/*
 * Stand-in for the consent SDK's ConsentInformation (obfuscated name o2.c_2): a =
 * requestConsentInfoUpdate, b = getPrivacyOptionsRequirementStatus, c = canRequestAds, d = reset;
 * a_2 / b_2 are the update's failure / success listeners, c_3 the privacy options requirement
 * status. Part of the plain consent stand-in: consent is never required, so an update succeeds at
 * once, ads may be requested and no privacy options are required.
 */
package o2;

import android.app.Activity;

public final class c_2 {

    public interface a_2 {
        void a(e_2 formError);
    }

    public interface b_2 {
        void a();
    }

    public enum c_3 {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    private boolean updated;

    c_2() {
    }

    /** Updates the consent information: none is required, so it succeeds at once. */
    public void a(Activity activity, d_2 parameters, b_2 onSuccess, a_2 onFailure) {
        updated = true;
        onSuccess.a();
    }

    /** UNKNOWN until the first update, then NOT_REQUIRED. */
    public c_3 b() {
        return updated ? c_3.NOT_REQUIRED : c_3.UNKNOWN;
    }

    /** Ads may be requested: consent is not required. */
    public boolean c() {
        return true;
    }

    /** Forgets the consent information, back to before the first update. */
    public void d() {
        updated = false;
    }
}
