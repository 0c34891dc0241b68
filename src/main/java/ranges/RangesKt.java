package ranges;

/**
 * Public entry points; each method only forwards to the same-named method in RangesCore, so
 * behaviour changes belong there.
 */
public abstract class RangesKt extends RangesCore {


   public static IntRange untilInt(int $this$until, int to) {
      return RangesCore.untilInt($this$until, to);
   }

   public static IntProgression downToInt(int $this$downTo, int to) {
      return RangesCore.downToInt($this$downTo, to);
   }

   /**
    * Throws IllegalArgumentException when minimumValue is greater than maximumValue.
    */
   public static int coerceInInt(int $this$coerceIn, int minimumValue, int maximumValue) {
      return RangesCore.coerceInInt($this$coerceIn, minimumValue, maximumValue);
   }

   public static long coerceInLong(long $this$coerceIn, long minimumValue, long maximumValue) {
      return RangesCore.coerceInLong($this$coerceIn, minimumValue, maximumValue);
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
