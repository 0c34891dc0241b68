package app.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class ReviewPrompter {

    public static void requestReview(Activity activity) {

        j2.a_2 manager = new l2.a_2(activity);

        manager.b().a(new n2.a_2() {
            @Override
            public void a(n2.d_2 task) {
                if (task.g()) {
                    Log.d("TEST", "inizio gestione recensione in-app");
                    // The first task's result is cast to ReviewInfo and passed to manager.a
                    // together with the activity.
                    ReviewInfo reviewInfo = (ReviewInfo) task.e();
                    manager.a(activity, reviewInfo).a(new n2.a_2() {
                        @Override
                        public void a(n2.d_2 flowTask) {
                            Log.d("TEST", "fine gestione recensione in-app");
                        }
                    });
                } else {
                    // Otherwise a generic exception is recorded to Crashlytics and no review flow
                    // starts.
                    Log.d("TEST", "Errore in fase di recensione");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Errore in fase di gestione recensione in-app"));
                }
            }
        });
    }
}
