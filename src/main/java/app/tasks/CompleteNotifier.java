/*
 * Runnable that the wrapper's executor runs to deliver completion; it takes the wrapper's lock and
 * calls the listener while holding it, so deliveries through one wrapper never overlap.
 */
package app.tasks;

final class CompleteNotifier implements Runnable {
    
    final CompleteListenerWrapper owner;
    final Task task;
    
    CompleteNotifier(CompleteListenerWrapper completeListenerWrapper, Task task) {
        this.owner = completeListenerWrapper;
        this.task = task;
    }

    public final void run() {
        synchronized (CompleteListenerWrapper.getLock(this.owner)) {
            if (CompleteListenerWrapper.getListener(this.owner) != null) {
                CompleteListenerWrapper.getListener(this.owner).onComplete(this.task);
            }
        }
    }
}
