/*
 * One method only, so anonymous classes or lambdas can implement it.
 */
package app.sequence;

import java.util.Iterator;

/**
 * A lazily evaluated series of values: each call to iterator() walks it again from the start,
 * unless the sequence says it can be walked only once.
 */
public interface Sequence {
    Iterator iterator();
}
