/*
 * Told by a KeyEventHandler whether it handled the key event.
 */
package unnamed;

public interface KeyHandledCallback {
    void onKeyHandled(boolean handled);
}
