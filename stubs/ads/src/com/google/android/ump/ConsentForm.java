/*
 * Stand-in for the consent SDK's ConsentForm and its OnConsentFormDismissedListener.
 * Part of the plain consent stand-in.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** The form was dismissed; the error is null when all went well. */
        void onConsentFormDismissed(FormError formError);
    }
}
