/*
 * Checks the Sequences helpers: sources built from an iterable, an iterator and a seed function,
 * lazy filter and map chains, first and toList, and SequenceCollector.consume. consume hands the
 * sequence's iterator to emitAll and turns its return into either UnitValue or the suspension
 * marker, so the test collector decides which outcome is seen.
 */
package app.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import app.core.UnitValue;
import app.coroutines.Resumable;
import app.coroutines.SuspendMarkers;

public class SequencesTest {

    @Test
    public void sourcesYieldTheirValues() {
        Sequence fromList = Sequences.fromIterable(Arrays.asList(1, 2, 3));
        assertEquals(Arrays.asList(1, 2, 3), Sequences.toList(fromList));
        // A sequence over an iterable can be traversed again; the second toList gives the same
        // list.
        assertEquals(Arrays.asList(1, 2, 3), Sequences.toList(fromList));

        Sequence once = Sequences.fromIterator(Arrays.asList("a", "b").iterator());
        assertEquals(Arrays.asList("a", "b"), Sequences.toList(once));
        // A sequence over an iterator is single-use: asking it for a second iterator throws.
        assertThrows(IllegalStateException.class, once::iterator);

        // iterate stops at the first null; a null seed is the empty sequence
        Sequence counting = Sequences.iterate(1, x -> (Integer) x < 4 ? (Integer) x + 1 : null);
        // Trace: 1, 2, 3, 4; at 4 the function returns null, so 4 is the last element.
        assertEquals(Arrays.asList(1, 2, 3, 4), Sequences.toList(counting));
        assertEquals(Arrays.asList(), Sequences.toList(Sequences.iterate(null, x -> x)));
    }

    @Test
    public void filterAndMapAreLazy() {
        int[] calls = new int[1];
        Sequence evensDoubled = Sequences.map(
                Sequences.filter(Sequences.fromIterable(Arrays.asList(1, 2, 3, 4, 5, 6)),
                        x -> { calls[0]++; return (Integer) x % 2 == 0; }),
                x -> (Integer) x * 10);
        // Nothing runs until a terminal call pulls elements.
        assertEquals(0, calls[0]);
        assertEquals(20, Sequences.first(evensDoubled));
        // first pulls only until a match: 1 fails, 2 passes, so two predicate calls and 2 × 10 =
        // 20.
        assertEquals(2, calls[0]);
        assertEquals(Arrays.asList(20, 40, 60), Sequences.toList(evensDoubled));
        // A sequence with no elements makes first throw NoSuchElementException.
        assertThrows(NoSuchElementException.class,
                () -> Sequences.first(Sequences.filter(evensDoubled, x -> false)));
    }

    @Test
    public void consumeEmitsAllAndPassesSuspensionOn() {
        StringBuilder seen = new StringBuilder();
        SequenceCollector collector = new SequenceCollector() {
            public Object emit(Object value, Resumable resumable) {
                return null;
            }

            public Object emitAll(Iterator it, Resumable resumable) {
                while (it.hasNext()) seen.append(it.next());
                // More than three characters seen means suspension: the first consume leaves "abc"
                // (3), so null and consume returns UnitValue; the second brings it to "abcabc", so
                // the marker is passed on.
                return seen.length() > 3 ? SuspendMarkers.suspendedMarker() : null;
            }
        };
        List<String> abc = Arrays.asList("a", "b", "c");
        assertSame(UnitValue.INSTANCE, collector.consume(Sequences.fromIterable(abc), null));
        assertEquals("abc", seen.toString());
        assertSame(SuspendMarkers.suspendedMarker(), collector.consume(Sequences.fromIterable(abc), null));
    }
}
