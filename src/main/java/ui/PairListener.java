/*
 * Callback that receives a row and a day as integers.
 */
package ui;

public interface PairListener {
    void notifyPair(int row, int day);
}
