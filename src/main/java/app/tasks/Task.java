/*
 * Declares the read side of a task: registering completion, failure and success listeners, and
 * querying its exception, result, completion and success. Failure and success listeners run
 * through a given Executor. Each add method returns a Task, so registrations can be chained.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * The consumer side of an asynchronous result: its state, its outcome and the listeners that run
 * once it completes. TaskCompletionSource makes and completes the one implementation, TaskImpl.
 */
public abstract class Task {

    public abstract Task addOnCompleteListener(OnCompleteListener onCompleteListener);

    public abstract Task addOnFailureListener(Executor executor, OnFailureListener onFailureListener);

    public abstract Task addOnSuccessListener(Executor executor, OnSuccessListener onSuccessListener);

    public abstract Exception getException();

    public abstract Object getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
