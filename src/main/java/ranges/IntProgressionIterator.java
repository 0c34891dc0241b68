/*
 * Steps an int from first toward last by step and returns last as the final value. It stops only
 * when next equals end, so last must lie a whole number of steps from first; for example, (1, 7,
 * 3) gives 1, 4, 7.
 */
package ranges;

import java.util.NoSuchElementException;

import collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
   private boolean hasMore;
   private final int step;
   private int next;
   private final int end;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      // An empty range such as (5, 1, 1) starts with next at last and hasMore false, so the first
      // nextInt throws NoSuchElementException.
      boolean notEmpty = step > 0 ? first <= last : first >= last;
      this.hasMore = notEmpty;
      this.next = !notEmpty ? last : first;
   }

   @Override
   public boolean hasNext() {
      return this.hasMore;
   }

   @Override
   public int nextInt() {
      int value = next;
      if (next == this.end) {
         if (!this.hasMore) {
            throw new NoSuchElementException();
         }

         this.hasMore = false;
      } else {
         next += this.step;
      }

      return value;
   }
}
