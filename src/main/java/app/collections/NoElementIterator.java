/*
 * Stateless empty iterator: the private constructor leaves INSTANCE as the only instance, so every
 * caller reuses that one shared object.
 */
package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The iterator of an empty collection: hasNext is always false and next always throws.
 */
public final class NoElementIterator implements Iterator {
    public static final NoElementIterator INSTANCE = new NoElementIterator();

    private NoElementIterator() {
    }

    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new NoSuchElementException();
    }
}
