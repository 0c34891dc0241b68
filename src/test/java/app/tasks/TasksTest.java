/*
 * Tests Tasks and TaskCompletionSource. A task completes only once, with either a result or an
 * exception, and later attempts throw or return false. Listeners given an executor run on it when
 * the task completes, or at once if it already has, while the complete listener added without an
 * executor is posted to the main looper. Tasks.await blocks its caller until another thread
 * completes the task.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * Runs each listener on the calling thread, so success and failure listeners fire inside
     * setResult and their effect is visible on the next line.
     */
    private final Executor inline = Runnable::run;

    @Test
    public void completesOnceWithResultOrException() {
        Task done = Tasks.forResult("ok");
        assertTrue(done.isComplete() && done.isSuccessful());
        assertEquals("ok", done.getResult());
        assertNull(done.getException());

        IllegalStateException cause = new IllegalStateException("boom");
        Task failed = Tasks.forException(cause);
        assertTrue(failed.isComplete());
        assertFalse(failed.isSuccessful());
        assertSame(cause, failed.getException());
        // getResult on a failed task wraps the original exception in RuntimeExecutionException.
        assertSame(cause, assertThrows(RuntimeExecutionException.class, failed::getResult).getCause());

        TaskCompletionSource source = new TaskCompletionSource();
        // A task not yet completed throws from getResult instead of returning null.
        assertThrows(IllegalStateException.class, source.getTask()::getResult);
        source.setResult(1);
        // A second setResult throws, while the try variants return false and leave the first
        // result, 1, in place.
        assertThrows(IllegalStateException.class, () -> source.setResult(2));
        assertFalse(source.trySetException(new Exception()));
        assertFalse(source.trySetResult(3));
        assertEquals(1, source.getTask().getResult());
    }

    @Test
    public void listenersHearTheirOutcomeOnce() {
        List<Object> heard = new ArrayList<>();
        TaskCompletionSource source = new TaskCompletionSource();
        source.getTask()
                .addOnSuccessListener(inline, result -> heard.add("success " + result))
                .addOnFailureListener(inline, e -> heard.add("failure"))
                .addOnCompleteListener(task -> heard.add("complete " + task.getResult()));
        assertTrue(heard.isEmpty());

        source.setResult(7);
        // After setResult only the success listener has run; the failure listener is skipped and
        // the complete listener is still queued.
        assertEquals(List.of("success 7"), heard);
        // complete listeners always run later, on the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success 7", "complete 7"), heard);

        // added after completion: runs at once; only the failure listener hears a failure
        Exception cause = new Exception("late");
        // Listeners added to a task that has already failed run at once on the inline executor.
        Tasks.forException(cause)
                .addOnSuccessListener(inline, result -> heard.add("success again"))
                .addOnFailureListener(inline, e -> heard.add("failure " + e.getMessage()));
        assertEquals(List.of("success 7", "complete 7", "failure late"), heard);
    }

    @Test
    public void awaitBlocksUntilAnotherThreadCompletes() throws Exception {
        TaskCompletionSource source = new TaskCompletionSource();
        new Thread(() -> source.setResult("later")).start();
        // await blocks the test thread until the other thread's setResult.
        assertEquals("later", Tasks.await(source.getTask()));

        TaskCompletionSource failing = new TaskCompletionSource();
        Exception cause = new Exception("no");
        new Thread(() -> failing.setException(cause)).start();
        // A failed task makes await throw ExecutionException that carries the original exception.
        assertSame(cause, assertThrows(ExecutionException.class, () -> Tasks.await(failing.getTask())).getCause());

        // A null task is rejected with NullPointerException and this message.
        assertEquals("Task must not be null",
                assertThrows(NullPointerException.class, () -> Tasks.await(null)).getMessage());
    }
}
