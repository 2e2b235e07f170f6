/*
 * A key-event handler that reports its outcome through the passed callback, not a return value.
 */
package unnamed;

import android.view.KeyEvent;

/**
 * A component that handles key events, given a callback for the result.
 */
public interface KeyEventHandler {
    void handleKeyEvent(KeyEvent event, KeyHandledCallback callback);
}
