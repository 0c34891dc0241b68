/*
 * Stores an integer arithmetic progression whose last value is clamped at construction to the
 * final term actually reached. The iterator can then stop on equality. lastElement does the
 * clamping with overflow-free modular arithmetic, and Companion.create is the public way to build
 * one.
 */
package ranges;

import java.util.Iterator;

/**
 * first, first + step, ... up to last. last is always a value the steps reach (create normalises
 * it), so the iterator stops.
 */
public class IntProgression implements Iterable {
   public static final Companion Companion = new Companion();
   private final int first;
   private final int last;
   private final int step;

   /**
    * Package-private, so code outside the package goes through Companion.create or IntRange.
    */
   IntProgression(int start, int endInclusive, int step) {
      if (step == 0) {
         throw new IllegalArgumentException("Step must be non-zero.");
      }
      this.first = start;
      // last may differ from endInclusive: for example, 1..9 by 3 stores last 7.
      this.last = lastElement(start, endInclusive, step);
      this.step = step;
   }

   public final int getFirst() {
      return first;
   }

   public final int getLast() {
      return last;
   }

   public final int getStep() {
      return step;
   }

   @Override
   public Iterator iterator() {
      return new IntProgressionIterator(first, last, step);
   }

   private static int mod(int a, int b) {
      int m = a % b;
      // Java's % keeps the sign of a, so a negative remainder is shifted into 0..b-1: for example,
      // -1 % 3 is -1, which becomes 2.
      return m >= 0 ? m : m + b;
   }

   // (a - b) mod c, computed without overflow
   private static int differenceModulo(int a, int b, int c) {
      // Both operands are first reduced into 0..c-1, so their difference stays between -(c-1) and
      // c-1 and cannot overflow.
      return mod(mod(a, c) - mod(b, c), c);
   }

   /**
    * The last value reached from start by whole steps without passing end; end itself when the
    * progression is empty.
    */
   private static int lastElement(int start, int end, int step) {
      if (step > 0) {
         // For example, 1 to 9 by 3: mod(9,3) is 0 and mod(1,3) is 1, the difference mod 3 is 2,
         // so last is 7, giving 1, 4, 7. When start equals end, last is that single value.
         return start >= end ? end : end - differenceModulo(end, start, step);
      }
      // Descending mirror: 10 down to 1 by -3 gives a difference of 0, so last is 1, giving 10, 7,
      // 4, 1.
      return start <= end ? end : end + differenceModulo(start, end, -step);
   }

   public static final class Companion {
      private Companion() {
      }

      public IntProgression create(int rangeStart, int rangeEnd, int step) {
         return new IntProgression(rangeStart, rangeEnd, step);
      }
   }
}
