/*
 * Bundles a KeyEvent with its KeyState, plus mutable remaining and handled fields that start from
 * the state's handler array length and false.
 */
package unnamed;

import android.view.KeyEvent;

public final class KeyEventTracker {
	public final KeyState state;
	public int remaining;
	public boolean handled;
	public final KeyEvent event;

	public KeyEventTracker(KeyState state, KeyEvent event) {
		this.state = state;
		// starts at the number of handlers registered on the state
		this.remaining = state.handlers.length;
		this.handled = false;
		this.event = event;
	}
}
