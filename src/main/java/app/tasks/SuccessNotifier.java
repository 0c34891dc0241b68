/*
 * Runnable that passes the task's result to the wrapped success listener under the wrapper's lock;
 * it is only created for successful tasks, so getResult has no exception to rethrow.
 */
package app.tasks;

final class SuccessNotifier implements Runnable {
    
    final SuccessListenerWrapper owner;
    final Task task;

    SuccessNotifier(SuccessListenerWrapper successListenerWrapper, Task task) {
        this.owner = successListenerWrapper;
        this.task = task;
    }

    public final void run() {
        synchronized (SuccessListenerWrapper.getLock(this.owner)) {
            if (SuccessListenerWrapper.getListener(this.owner) != null) {
                SuccessListenerWrapper.getListener(this.owner).onSuccess(this.task.getResult());
            }
        }
    }
}
