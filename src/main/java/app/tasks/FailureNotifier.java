/*
 * Runnable that delivers the task's exception to the wrapped failure listener; it calls the
 * listener while holding the wrapper's lock, so calls through one wrapper never overlap.
 */
package app.tasks;

final class FailureNotifier implements Runnable {
    
    final FailureListenerWrapper owner;
    final Task task;
    
    FailureNotifier(FailureListenerWrapper failureListenerWrapper, Task task) {
        this.owner = failureListenerWrapper;
        this.task = task;
    }

    public final void run() {
        synchronized (FailureListenerWrapper.getLock(this.owner)) {
            if (FailureListenerWrapper.getListener(this.owner) != null) {
                FailureListenerWrapper.getListener(this.owner).onFailure(this.task.getException());
            }
        }
    }
}
