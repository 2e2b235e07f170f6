/*
 * A pair of two values, g first and h second.
 */
package unnamed;

public final class j90 {
    public final Object g;
    public final Object h;

    public j90(Object g, Object h) {
        this.g = g;
        this.h = h;
    }
}
