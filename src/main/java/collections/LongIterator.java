/*
 * Lets a subclass supply primitive longs through nextLong, while callers of the raw Iterator get
 * each value boxed only when they ask for it through next.
 */
package collections;

import java.util.Iterator;

/**
 * Iterator over longs: next() boxes what nextLong() gives.
 */
public abstract class LongIterator implements Iterator {

   @Override
   public final Object next() {
      return Long.valueOf(nextLong());
   }

   public abstract long nextLong();
}
