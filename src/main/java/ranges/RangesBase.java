package ranges;

/**
 * Root of the ranges facade chain: RangesKt extends RangesCore extends RangesBase.
 */
abstract class RangesBase {
}
