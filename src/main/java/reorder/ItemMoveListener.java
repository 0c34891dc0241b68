/*
 * Receives each drag step with the source and destination positions.
 */
package reorder;

/**
 * Receives a drag of one row from fromPosition to toPosition.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
