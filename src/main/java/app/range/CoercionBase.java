package app.range;

/**
 * Base of RangeUtils; the coercions and downTo its callers use are declared in RangeUtils itself.
 */
abstract class CoercionBase {
}
