/*
 * Static entry points for building and processing sequences: fromIterable, fromIterator and
 * iterate delegate to the sequence factories, and first, filter, map and toList forward to
 * SequenceOperations.
 */
package app.sequence;

import app.callback.UnaryFunction;

import java.util.Iterator;
import java.util.List;

public abstract class Sequences extends SequenceOperations {

    public static Sequence fromIterable(Iterable iterable) {
        return IterableSequenceFactory.fromIterable(iterable);
    }

    public static Sequence fromIterator(Iterator it) {
        return IteratorSequenceFactory.fromIterator(it);
    }

    public static Sequence iterate(Object seed, UnaryFunction nextFunction) {
        return IteratorSequenceFactory.iterate(seed, nextFunction);
    }

    /**
     * Each of these four passes its arguments unchanged to SequenceOperations, so its handling of
     * empty or null input is whatever that class does.
     */
    public static Object first(Sequence sequence) {
        return SequenceOperations.first(sequence);
    }

    public static Sequence filter(Sequence sequence, UnaryFunction predicate) {
        return SequenceOperations.filter(sequence, predicate);
    }

    public static Sequence map(Sequence sequence, UnaryFunction transform) {
        return SequenceOperations.map(sequence, transform);
    }

    public static List toList(Sequence sequence) {
        return SequenceOperations.toList(sequence);
    }
}
