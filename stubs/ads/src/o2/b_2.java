/*
 * Stand-in for the consent SDK's ConsentForm (obfuscated name o2.b_2) and its
 * OnConsentFormDismissedListener (a_2). Part of the plain consent stand-in.
 */
package o2;

public interface b_2 {

    interface a_2 {
        /** The form was dismissed; the error is null when all went well. */
        void a(e_2 formError);
    }
}
