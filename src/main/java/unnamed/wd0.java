/*
 * A mutable boolean box, g, shared by the callbacks of one request.
 */
package unnamed;

public final class wd0 {
    public boolean g;
}
