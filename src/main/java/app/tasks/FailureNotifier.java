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
            FailureListenerWrapper failureListenerWrapper = this.owner;
            if (FailureListenerWrapper.getListener(failureListenerWrapper) != null) {
                // The task is already complete and completion is one-way, so the exception read
                // here cannot change.
                FailureListenerWrapper.getListener(failureListenerWrapper).onFailure(this.task.getException());
            }
        }
    }
}
