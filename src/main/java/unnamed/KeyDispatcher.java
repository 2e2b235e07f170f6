/*
 * Dispatches a key event, answering whether it was handled.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);
}
