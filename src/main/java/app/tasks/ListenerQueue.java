/*
 * First-in, first-out queue of completion callbacks for one task, created on the first add; drain
 * removes and runs them in insertion order, each exactly once.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue {
    private final Object lock = new Object();
    private boolean draining;
    private Queue listeners;

    ListenerQueue() {
    }

    public final void addListener(CompletionListener completionListener) {
        synchronized (this.lock) {
            if (this.listeners == null) {
                this.listeners = new ArrayDeque();
            }
            this.listeners.add(completionListener);
        }
    }

    public final void drain(Task task) {
        CompletionListener completionListener;
        synchronized (this.lock) {
            // Only one caller drains at a time; listeners run outside the lock.
            if (this.listeners == null || this.draining) {
                return;
            }
            this.draining = true;
        }
        // Polling under the lock until the queue is empty also picks up listeners that other
        // threads add during a drain; a second drain call returns at once and relies on this loop
        // to deliver its entries.
        while (true) {
            synchronized (this.lock) {
                completionListener = (CompletionListener) this.listeners.poll();
                if (completionListener == null) {
                    this.draining = false;
                    return;
                }
            }
            completionListener.onComplete(task);
        }
    }
}
