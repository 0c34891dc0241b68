/*
 * Stand-in for Google Play services' BaseGmsClient callback holder (play-services-basement
 * internals): a callback queued on the client's handler, delivered once or cancelled.
 */
package service.client;

abstract class CallbackHolder {
    private boolean cancelled;

    /** Runs the callback. */
    protected abstract void deliverCallback();

    /** Runs the callback unless it was cancelled, then releases the holder. */
    final void deliver() {
        boolean run;
        synchronized (this) {
            run = !cancelled;
        }
        if (run) {
            deliverCallback();
        }
        release();
    }

    /** From now on deliver() does nothing. */
    final synchronized void cancel() {
        cancelled = true;
    }

    /** Drops the holder for good: it is cancelled and never delivered. */
    final void release() {
        cancel();
    }
}
