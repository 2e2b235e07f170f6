/*
 * Number helpers.
 */
package unnamed;

public final class li {
    /** The value held within min and max. */
    public static long i(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
