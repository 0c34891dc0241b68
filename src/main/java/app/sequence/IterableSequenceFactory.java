/*
 * Holds one static factory and cannot be instantiated; the returned sequence keeps a reference to
 * the Iterable and copies nothing.
 */
package app.sequence;

import java.util.Iterator;

/**
 * Views an Iterable as a sequence; every walk asks the Iterable for a new iterator.
 */
final class IterableSequenceFactory {

    private IterableSequenceFactory() {
    }

    static Sequence fromIterable(final Iterable iterable) {
        return new Sequence() {
            public Iterator iterator() {
                return iterable.iterator();
            }
        };
    }
}
