/*
 * Subclasses implement nextInt and hasNext; next is final, so every element is boxed the same way.
 */
package collections;

import java.util.Iterator;

/**
 * Iterator over ints: next() boxes what nextInt() gives.
 */
public abstract class IntIterator implements Iterator {

   @Override
   public final Object next() {
      return Integer.valueOf(nextInt());
   }

   public abstract int nextInt();
}
