/*
 * Tests for the ranges helpers: RangesKt's until, downTo and coerceIn functions,
 * IntProgression.Companion.create, and the int and long progression iterators, each checked at its
 * bounds, on empty input and at integer overflow.
 */
package ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class RangesTest {

    /**
     * The raw Iterable accepts any progression. Its values come out boxed, so expected lists must
     * hold Integer for ints and Long for longs, or equals fails.
     */
    private static List<Object> values(Iterable progression) {
        List<Object> list = new ArrayList<>();
        for (Object value : progression) list.add(value);
        return list;
    }

    @Test
    public void untilAndDownToWalkTheirBounds() {
        assertEquals(Arrays.asList(0, 1, 2), values(RangesKt.untilInt(0, 3)));
        // until leaves out the upper bound, so equal bounds give nothing; downTo below keeps both
        // ends.
        assertEquals(Arrays.asList(), values(RangesKt.untilInt(5, 5)));
        // to - 1 would wrap: the empty range instead
        assertEquals(Arrays.asList(), values(RangesKt.untilInt(0, Integer.MIN_VALUE)));
        assertEquals(Arrays.asList(3, 2, 1, 0), values(RangesKt.downToInt(3, 0)));
    }

    @Test
    public void progressionLastIsTheLastValueTheStepsReach() {
        // Stepping from 0 by 2 never hits 5, so last is 4, the largest value reached; going down
        // from 5 by -2, last is 1.
        IntProgression up = IntProgression.Companion.create(0, 5, 2);
        assertEquals(4, up.getLast());
        assertEquals(Arrays.asList(0, 2, 4), values(up));
        IntProgression down = IntProgression.Companion.create(5, 0, -2);
        assertEquals(1, down.getLast());
        assertEquals(Arrays.asList(5, 3, 1), values(down));
        // stepping up to Integer.MAX_VALUE stops there without overflowing
        assertEquals(Arrays.asList(Integer.MAX_VALUE - 1, Integer.MAX_VALUE),
                values(IntProgression.Companion.create(Integer.MAX_VALUE - 1, Integer.MAX_VALUE, 1)));
        assertThrows(IllegalArgumentException.class, () -> IntProgression.Companion.create(0, 5, 0));
    }

    @Test
    public void iteratorsThrowPastTheEnd() {
        // Start 3 lies above end 0 with a positive step, so the iterator is empty from the outset.
        IntProgressionIterator empty = new IntProgressionIterator(3, 0, 1);
        assertFalse(empty.hasNext());
        assertThrows(NoSuchElementException.class, empty::nextInt);

        LongProgressionIterator longs = new LongProgressionIterator(0L, 6L, 3L);
        assertEquals(0L, longs.nextLong());
        assertEquals(3L, longs.nextLong());
        // next() boxes from the same position as nextLong(), and the end value 6 is included.
        assertEquals(6L, longs.next());
        assertFalse(longs.hasNext());
        assertThrows(NoSuchElementException.class, longs::nextLong);
    }

    @Test
    public void coerceInClampsAndRefusesInvertedBounds() {
        assertEquals(3, RangesKt.coerceInInt(1, 3, 8));
        assertEquals(8, RangesKt.coerceInInt(9, 3, 8));
        assertEquals(5, RangesKt.coerceInInt(5, 3, 8));
        // The bounds may be equal, which gives that bound; a minimum above the maximum is refused
        // for ints and longs alike.
        assertEquals(3, RangesKt.coerceInInt(7, 3, 3));
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceInInt(5, 8, 3));
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceInLong(5L, 8L, 3L));
    }
}
