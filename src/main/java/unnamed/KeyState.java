/*
 * The key-event handlers registered for one dispatch.
 */
package unnamed;

public final class KeyState {
    public final KeyEventHandler[] handlers;

    public KeyState(KeyEventHandler[] handlers) {
        this.handlers = handlers;
    }
}
