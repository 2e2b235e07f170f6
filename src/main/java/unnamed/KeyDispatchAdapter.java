/*
 * Adapts a KeyDispatcher to KeyEventDelegate, passing each superDispatchKeyEvent call through and
 * returning the dispatcher's handled result.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyDispatchAdapter implements KeyEventDelegate {
    public final KeyDispatcher dispatcher;

    public KeyDispatchAdapter(KeyDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return dispatcher.dispatchKeyEvent(event);
    }
}
