/*
 * Adapts an OnSuccessListener to the internal queue; it acts only when the finished task is
 * successful and otherwise does nothing, and it delivers through a SuccessNotifier on the given
 * executor, whose static accessors reach the private lock and listener.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class SuccessListenerWrapper implements CompletionListener {
    private final Object lock = new Object();
    private final Executor executor;
    private final OnSuccessListener listener;

    public SuccessListenerWrapper(Executor executor, OnSuccessListener onSuccessListener) {
        this.executor = executor;
        this.listener = onSuccessListener;
    }

    static OnSuccessListener getListener(SuccessListenerWrapper successListenerWrapper) {
        return successListenerWrapper.listener;
    }

    static Object getLock(SuccessListenerWrapper successListenerWrapper) {
        return successListenerWrapper.lock;
    }

    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new SuccessNotifier(this, task));
        }
    }
}
