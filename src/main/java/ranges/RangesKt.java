/*
 * Public entry point that forwards each static helper unchanged to RangesCore, a class visible
 * only inside package ranges, so code elsewhere reaches the helpers through RangesKt.
 */
package ranges;

public abstract class RangesKt extends RangesCore {


   public static IntRange untilInt(int from, int to) {
      // Keeps the same empty-range result when to is Integer.MIN_VALUE.
      return RangesCore.untilInt(from, to);
   }

   public static IntProgression downToInt(int from, int to) {
      return RangesCore.downToInt(from, to);
   }

   public static int coerceInInt(int value, int minimumValue, int maximumValue) {
      return RangesCore.coerceInInt(value, minimumValue, maximumValue);
   }

   public static long coerceInLong(long value, long minimumValue, long maximumValue) {
      return RangesCore.coerceInLong(value, minimumValue, maximumValue);
   }

   public static long minOfLong(long a, long b) {
      return RangesCore.minOfLong(a, b);
   }

   public static int minOfInt(int a, int b) {
      return RangesCore.minOfInt(a, b);
   }

   public static int maxOfInt(int a, int b) {
      return RangesCore.maxOfInt(a, b);
   }
}
