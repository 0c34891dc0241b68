/*
 * Runs the in-app review flow in two asynchronous steps. requestReviewFlow yields a ReviewInfo,
 * and launchReviewFlow is called with it and the activity only if that first task succeeds. A
 * failed request is logged and reported to Crashlytics as a newly created exception, not the
 * task's own error.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class ReviewPrompter {

    public static void requestReview(Activity activity) {

        ReviewManager manager = new FakeReviewManager(activity);

        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    Log.d("TEST", "inizio gestione recensione in-app");
                    // The first task's result is cast to ReviewInfo and passed to launchReviewFlow
                    // together with the activity.
                    ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                    manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task flowTask) {
                            // The flow's outcome is only logged; flowTask's result is never
                            // inspected.
                            Log.d("TEST", "fine gestione recensione in-app");
                        }
                    });
                } else {
                    Log.d("TEST", "Errore in fase di recensione");
                    // task.getException() is not passed on, so the recorded exception carries only
                    // this fixed message.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Errore in fase di gestione recensione in-app"));
                }
            }
        });
    }
}
