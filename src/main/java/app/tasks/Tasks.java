/*
 * Static helpers for tasks: forResult and forException build tasks that are already complete, and
 * await blocks the calling thread until a task finishes, then returns its result or throws an
 * ExecutionException carrying its exception.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import app.common.Checks;

public abstract class Tasks {

    public static Object await(Task task) throws InterruptedException, ExecutionException {
        Checks.checkNotNull(task, "Task must not be null");
        if (task.isComplete()) {
            return getResult(task);
        }
        // One latch object is added as both success and failure listener on the direct executor,
        // so whichever fires releases await from the thread that completes the task.
        BlockingListener blockingListener = new BlockingListener(null);
        attachBlockingListener(task, blockingListener);
        blockingListener.await();
        return getResult(task);
    }

    public static Task forException(Exception exc) {
        TaskImpl taskImpl = new TaskImpl();
        taskImpl.setException(exc);
        return taskImpl;
    }

    public static Task forResult(Object obj) {
        TaskImpl taskImpl = new TaskImpl();
        taskImpl.setResult(obj);
        return taskImpl;
    }

    private static Object getResult(Task task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    private static void attachBlockingListener(Task task, SuccessFailureListener successFailureListener) {
        Executor executor = TaskExecutors.directExecutor;
        task.addOnSuccessListener(executor, successFailureListener);
        task.addOnFailureListener(executor, successFailureListener);
    }
}
