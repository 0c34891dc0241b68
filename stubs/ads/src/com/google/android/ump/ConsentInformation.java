/*
 * Stand-in for the consent SDK's ConsentInformation, with the update's failure and success
 * listeners and the privacy options requirement status. Part of the plain consent stand-in:
 * consent is never required, so an update succeeds at once, ads may be requested and no privacy
 * options are required.
 */
package com.google.android.ump;

import android.app.Activity;

public final class ConsentInformation {

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    private boolean updated;

    ConsentInformation() {
    }

    /** Updates the consent information: none is required, so it succeeds at once. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // The parameters and the failure listener are ignored, and success is reported before
        // returning; the SDK updates asynchronously.
        updated = true;
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** UNKNOWN until the first update, then NOT_REQUIRED. */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return updated ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.UNKNOWN;
    }

    /** Ads may be requested: consent is not required. */
    public boolean canRequestAds() {
        // This is always true here; the SDK answers from the consent status.
        return true;
    }

    /** Forgets the consent information, back to before the first update. */
    public void reset() {
        updated = false;
    }
}
