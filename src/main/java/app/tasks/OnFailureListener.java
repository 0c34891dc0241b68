/*
 * Has one method, so a lambda or method reference can implement it.
 */
package app.tasks;

/**
 * Called with the task's exception once the task fails.
 */
public interface OnFailureListener {
    void onFailure(Exception exc);
}
