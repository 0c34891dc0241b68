/*
 * Stand-in for the consent SDK's UserMessagingPlatform (obfuscated name o2.f_2): a =
 * getConsentInformation, b = loadAndShowConsentFormIfRequired, c = showPrivacyOptionsForm.
 * Part of the plain consent stand-in: no form is ever required, so none is shown and the listener
 * hears at once that the form was dismissed without error.
 */
package o2;

import android.app.Activity;
import android.content.Context;

public final class f_2 {
    private static c_2 consentInformation;

    private f_2() {
    }

    /** The app's one consent information. */
    public static synchronized c_2 a(Context context) {
        if (consentInformation == null) {
            consentInformation = new c_2();
        }
        return consentInformation;
    }

    public static void b(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }

    public static void c(Activity activity, b_2.a_2 listener) {
        listener.a(null);
    }
}
