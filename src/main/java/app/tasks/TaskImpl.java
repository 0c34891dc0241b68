/*
 * Task that completes only once: its state sits behind one lock, and the first setter or
 * try-setter to run fixes it as either a result or an exception. Each added listener is wrapped
 * and queued in a ListenerQueue. The queue is drained on completion and again after every add made
 * once the task is complete, so a listener registered before or after completion is called once.
 * Draining happens outside the task lock, so callbacks can read the task from the same thread.
 */
package app.tasks;

import com.google.android.play.core.tasks.RuntimeExecutionException;

import java.util.concurrent.Executor;

import app.common.Checks;

final class TaskImpl extends Task {
    private final Object lock = new Object();
    private final ListenerQueue listeners = new ListenerQueue();
    private boolean completed;
    private Exception exception;
    private Object result;

    TaskImpl() {
    }

    private final void checkComplete() {
        Checks.checkState(this.completed, "Task is not yet complete");
    }

    private final void checkNotComplete() {
        Checks.checkState(!this.completed, "Task is already complete");
    }

    /**
     * A listener added before completion is drained by the setter, and one added afterwards is
     * drained here. Because completed is set before draining, and the add happens before this
     * check, one of the two paths always sees the new entry.
     */
    private final void notifyIfComplete() {
        synchronized (this.lock) {
            if (!this.completed) {
                return;
            }
        }
        this.listeners.drain(this);
    }

    public final Task addOnCompleteListener(OnCompleteListener onCompleteListener) {
        // Complete listeners always run on the main thread; there is no executor parameter.
        Executor executor = TaskExecutors.mainThreadExecutor;
        this.listeners.addListener(new CompleteListenerWrapper(executor, onCompleteListener));
        notifyIfComplete();
        return this;
    }

    public final Task addOnFailureListener(Executor executor, OnFailureListener onFailureListener) {
        this.listeners.addListener(new FailureListenerWrapper(executor, onFailureListener));
        notifyIfComplete();
        return this;
    }

    public final Task addOnSuccessListener(Executor executor, OnSuccessListener onSuccessListener) {
        this.listeners.addListener(new SuccessListenerWrapper(executor, onSuccessListener));
        notifyIfComplete();
        return this;
    }

    public final Exception getException() {
        Exception exc;
        // Returns null both before completion and after a successful result.
        synchronized (this.lock) {
            exc = this.exception;
        }
        return exc;
    }

    public final Object getResult() {
        Object obj;
        synchronized (this.lock) {
            // Reading the result before completion fails the state check; a stored exception is
            // rethrown wrapped in RuntimeExecutionException.
            checkComplete();
            Exception exc = this.exception;
            if (exc != null) {
                throw new RuntimeExecutionException(exc);
            }
            obj = this.result;
        }
        return obj;
    }

    public final boolean isComplete() {
        boolean complete;
        synchronized (this.lock) {
            complete = this.completed;
        }
        return complete;
    }

    public final boolean isSuccessful() {
        boolean successful;
        synchronized (this.lock) {
            successful = this.completed && this.exception == null;
        }
        return successful;
    }

    /**
     * setException and setResult may complete the task only once: a second call fails the Checks
     * state check, unlike the try variants, which return false.
     */
    public final void setException(Exception exc) {
        synchronized (this.lock) {
            checkNotComplete();
            this.completed = true;
            this.exception = exc;
        }
        this.listeners.drain(this);
    }

    public final void setResult(Object obj) {
        synchronized (this.lock) {
            checkNotComplete();
            this.completed = true;
            this.result = obj;
        }
        this.listeners.drain(this);
    }

    public final boolean trySetException(Exception exc) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.exception = exc;
        }
        this.listeners.drain(this);
        return true;
    }

    public final boolean trySetResult(Object obj) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.result = obj;
        }
        this.listeners.drain(this);
        return true;
    }
}
