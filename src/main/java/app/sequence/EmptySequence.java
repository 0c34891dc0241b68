/*
 * Singleton sequence with no elements; every iterator() call returns the same shared
 * NoElementIterator, and the private constructor keeps INSTANCE the only instance.
 */
package app.sequence;

import java.util.Iterator;

import app.collections.NoElementIterator;

final class EmptySequence implements Sequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    public Iterator iterator() {
        return NoElementIterator.INSTANCE;
    }

    private EmptySequence() {
    }
}
