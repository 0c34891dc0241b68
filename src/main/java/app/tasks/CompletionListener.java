/*
 * Internal callback that ListenerQueue calls once for each queued entry after completion.
 */
package app.tasks;

interface CompletionListener {
    void onComplete(Task task);
}
