/*
 * Static helpers for int and long minima and maxima, half-open and descending int ranges, and
 * clamping a value into a closed interval.
 */
package ranges;

 abstract class RangesCore extends RangesBase {

   public static long minOfLong(long a, long b) {
      return a > b?b:a;
   }

   public static int maxOfInt(int a, int b) {
      return a < b?b:a;
   }

   public static int minOfInt(int a, int b) {
      return a > b?b:a;
   }

   public static IntRange untilInt(int from, int to) {
      // The end is excluded, so untilInt(0, 3) gives 0..2. A to of Integer.MIN_VALUE gives the
      // empty range, because to - 1 would wrap to Integer.MAX_VALUE.
      return to <= Integer.MIN_VALUE?IntRange.Companion.getEmpty():new IntRange(from, to - 1);
   }

   public static IntProgression downToInt(int from, int to) {
      // Counts down by one from from to to, including to.
      return IntProgression.Companion.create(from, to, -1);
   }

   /**
    * Clamps into [minimumValue, maximumValue]: (15, 0, 10) gives 10 and (-3, 0, 10) gives 0.
    * Reversed bounds throw IllegalArgumentException.
    */
   public static int coerceInInt(int value, int minimumValue, int maximumValue) {
      if (minimumValue > maximumValue) {
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
      }
      if (value < minimumValue) {
         return minimumValue;
      }
      if (value > maximumValue) {
         return maximumValue;
      }
      return value;
   }

   public static long coerceInLong(long value, long minimumValue, long maximumValue) {
      if (minimumValue > maximumValue) {
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
      }
      if (value < minimumValue) {
         return minimumValue;
      }
      if (value > maximumValue) {
         return maximumValue;
      }
      return value;
   }

}
