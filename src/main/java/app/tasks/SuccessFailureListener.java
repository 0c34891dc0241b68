/*
 * Joins both callback types so one object can register for both success and failure.
 */
package app.tasks;

interface SuccessFailureListener extends OnSuccessListener, OnFailureListener {
}
