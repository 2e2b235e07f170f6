/*
 * Gives a value on each call.
 */
package unnamed;

public interface ValueGetter {
    Object get();
}
