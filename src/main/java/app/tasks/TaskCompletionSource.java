/*
 * Producer handle for a task: callers complete the owned TaskImpl through it and hand out getTask;
 * setResult and setException go through TaskImpl's state check, while the try variants return
 * false if the task is already complete.
 */
package app.tasks;

public final class TaskCompletionSource {
    private final TaskImpl task = new TaskImpl();

    public final Task getTask() {
        return this.task;
    }

    public final void setException(Exception exc) {
        this.task.setException(exc);
    }

    public final void setResult(Object obj) {
        this.task.setResult(obj);
    }

    public final boolean trySetException(Exception exc) {
        return this.task.trySetException(exc);
    }

    public final boolean trySetResult(Object obj) {
        return this.task.trySetResult(obj);
    }
}
