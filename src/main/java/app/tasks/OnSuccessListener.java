/*
 * Has one method; the result arrives as an untyped Object that the listener casts.
 */
package app.tasks;

/**
 * Called with the result once the task succeeds.
 */
public interface OnSuccessListener {
    void onSuccess(Object obj);
}
