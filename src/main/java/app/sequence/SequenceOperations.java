/*
 * Static helpers that either wrap a sequence in a new lazy one or drain it. The wrappers call the
 * source's iterator() afresh each time their own iterator() is called, so wrapping a sequence from
 * fromIterator still allows only one walk of the result.
 */
package app.sequence;

import app.callback.UnaryFunction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Operations on sequences. filter and map are lazy: they run their function only while the result
 * is iterated; first and toList walk the sequence at once.
 */
abstract class SequenceOperations {

    /**
     * Pulls one element; an empty sequence throws NoSuchElementException rather than returning
     * null.
     */
    public static Object first(Sequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException("Sequence is empty.");
        }
        return it.next();
    }

    public static Sequence filter(final Sequence sequence, final UnaryFunction predicate) {
        return new Sequence() {
            public Iterator iterator() {
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    private Object nextItem;
                    // -1 not looked yet, 0 no more items, 1 nextItem holds the next match
                    private int state = -1;

                    // Anything but Boolean.TRUE from the predicate, null included, rejects the
                    // item. For 1, 2, 3, 4 with an is-even test, the first call skips 1 and stores
                    // 2.
                    private void lookAhead() {
                        while (source.hasNext()) {
                            Object item = source.next();
                            if (Boolean.TRUE.equals(predicate.invoke(item))) {
                                nextItem = item;
                                state = 1;
                                return;
                            }
                        }
                        state = 0;
                    }

                    public boolean hasNext() {
                        // Looking ahead only in state -1 lets hasNext be called repeatedly without
                        // skipping items.
                        if (state == -1) lookAhead();
                        return state == 1;
                    }

                    public Object next() {
                        if (state == -1) lookAhead();
                        if (state == 0) throw new NoSuchElementException();
                        Object result = nextItem;
                        // Resetting to -1 defers the next search until it is asked for, and
                        // clearing nextItem drops the reference to the returned element.
                        nextItem = null;
                        state = -1;
                        return result;
                    }
                };
            }
        };
    }

    public static Sequence map(final Sequence sequence, final UnaryFunction transform) {
        return new Sequence() {
            public Iterator iterator() {
                final Iterator source = sequence.iterator();
                return new Iterator() {
                    public boolean hasNext() {
                        return source.hasNext();
                    }

                    public Object next() {
                        // transform runs once per next(), not in hasNext, so it is never called
                        // for an element that is not taken.
                        return transform.invoke(source.next());
                    }
                };
            }
        };
    }

    public static List toList(Sequence sequence) {
        List list = new ArrayList();
        // Drains eagerly, so an endless sequence, such as iterate with a step that never returns
        // null, never finishes here.
        for (Iterator it = sequence.iterator(); it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }
}
