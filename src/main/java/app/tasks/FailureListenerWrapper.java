/*
 * Adapts an OnFailureListener to the internal queue; it acts only when the finished task is not
 * successful and otherwise does nothing, and it delivers through a FailureNotifier on the given
 * executor, whose static accessors reach the private lock and listener.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class FailureListenerWrapper implements CompletionListener {
    private final Object lock = new Object();
    private final Executor executor;
    private final OnFailureListener listener;

    public FailureListenerWrapper(Executor executor, OnFailureListener onFailureListener) {
        this.executor = executor;
        this.listener = onFailureListener;
    }

    static OnFailureListener getListener(FailureListenerWrapper failureListenerWrapper) {
        return failureListenerWrapper.listener;
    }

    static Object getLock(FailureListenerWrapper failureListenerWrapper) {
        return failureListenerWrapper.lock;
    }

    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new FailureNotifier(this, task));
        }
    }
}
