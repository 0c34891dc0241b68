/*
 * Adapts an OnCompleteListener to the internal queue: onComplete fires for both success and
 * failure and hands a CompleteNotifier to the chosen executor; the static accessors let
 * CompleteNotifier read the private lock and listener, and both sides check the listener under
 * that same lock.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class CompleteListenerWrapper implements CompletionListener {
    private final Object lock = new Object();
    private final Executor executor;
    private final OnCompleteListener listener;

    public CompleteListenerWrapper(Executor executor, OnCompleteListener onCompleteListener) {
        this.executor = executor;
        this.listener = onCompleteListener;
    }

    static OnCompleteListener getListener(CompleteListenerWrapper completeListenerWrapper) {
        return completeListenerWrapper.listener;
    }

    static Object getLock(CompleteListenerWrapper completeListenerWrapper) {
        return completeListenerWrapper.lock;
    }

    public final void onComplete(Task task) {
        synchronized (this.lock) {
            if (this.listener == null) {
                return;
            }
        }
        this.executor.execute(new CompleteNotifier(this, task));
    }
}
