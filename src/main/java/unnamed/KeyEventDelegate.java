/*
 * Something that a key event is handed on to, answering whether it was handled.
 */
package unnamed;

import android.view.KeyEvent;

public interface KeyEventDelegate {
    boolean superDispatchKeyEvent(KeyEvent event);
}
