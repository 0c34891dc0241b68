/*
 * Builds sequences from a single Iterator or from a seed and a step function, through static
 * factories on a class that cannot be instantiated. fromIterator hands its iterator out once,
 * while iterate makes a new iterator on each walk that restarts from the seed.
 */
package app.sequence;

import app.callback.UnaryFunction;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IteratorSequenceFactory {

    private IteratorSequenceFactory() {
    }

    /**
     * An iterator can be walked only once, so the sequence hands it out once and then throws
     * IllegalStateException.
     */
    static Sequence fromIterator(final Iterator it) {
        return new Sequence() {
            private boolean consumed;

            // synchronized makes the check and the set one step, so two threads calling at once
            // cannot both receive the iterator.
            public synchronized Iterator iterator() {
                if (consumed) {
                    throw new IllegalStateException("This sequence can be consumed only once.");
                }
                consumed = true;
                return it;
            }
        };
    }

    /**
     * seed, next(seed), next(next(seed)) ... up to the first null, which ends the sequence; a
     * null seed gives the empty sequence.
     */
    static Sequence iterate(final Object seed, final UnaryFunction nextFunction) {
        if (seed == null) {
            return EmptySequence.INSTANCE;
        }
        return new Sequence() {
            public Iterator iterator() {
                return new Iterator() {
                    private Object nextItem = seed;

                    public boolean hasNext() {
                        return nextItem != null;
                    }

                    public Object next() {
                        if (nextItem == null) throw new NoSuchElementException();
                        Object result = nextItem;
                        // The step runs as soon as an item is returned. With seed 1 and a step
                        // giving x+1 below 3 and null otherwise, the walk yields 1, 2, 3, and
                        // returning 3 already gets the null that ends it.
                        nextItem = nextFunction.invoke(result);
                        return result;
                    }
                };
            }
        };
    }
}
