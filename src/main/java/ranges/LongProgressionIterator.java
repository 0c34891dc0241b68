/*
 * Steps a long from first toward last by step, including last, and ends only on an exact match
 * with last. After the last value, or at once for an empty range such as (3, 5, -1), hasMore is
 * false and nextLong throws NoSuchElementException.
 */
package ranges;

import java.util.NoSuchElementException;

import collections.LongIterator;

public final class LongProgressionIterator extends LongIterator {
   private final long step;
   private long next;
   private final long end;
   private boolean hasMore;



   public LongProgressionIterator(long first, long last, long step) {
      this.step = step;
      this.end = last;
      boolean notEmpty;
      if(step > 0L) {
         notEmpty = first <= last;
      } else {
         notEmpty = first >= last;
      }

      this.hasMore = notEmpty;
      this.next = !notEmpty?last:first;
   }

   @Override
   public boolean hasNext() {
      return this.hasMore;
   }

   @Override
   public long nextLong() {
      long value = next;
      if(next == this.end) {
         if(!this.hasMore) {
            throw new NoSuchElementException();
         }

         this.hasMore = false;
      } else {
         next += this.step;
      }

      return value;
   }
}
