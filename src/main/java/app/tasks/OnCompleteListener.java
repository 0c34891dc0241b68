/*
 * Public callback that receives the finished task whether it succeeded or failed.
 */
package app.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
