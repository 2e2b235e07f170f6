/*
 * List building: i starts a list, d finishes it.
 */
package unnamed;

public final class od0 {
    public static o10 i() {
        return new o10();
    }

    public static o10 d(o10 builder) {
        builder.finished = true;
        return builder;
    }
}
