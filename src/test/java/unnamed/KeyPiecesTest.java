/*
 * Checks two key-handling pieces. KeyDispatchAdapter hands each key event to the dispatcher it
 * wraps and returns that dispatcher's boolean. A new KeyEventTracker counts one outstanding
 * handler for each handler in its KeyState and starts out not handled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyPiecesTest {
    private final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void adapterHandsTheEventToItsDispatcherAndReturnsItsAnswer() {
        List<KeyEvent> seen = new ArrayList<>();
        // add on an ArrayList returns true, so the dispatcher's answer depends on the key code
        // alone: true for Back, false for A.
        KeyDispatchAdapter adapter = new KeyDispatchAdapter(event -> seen.add(event) && event.getKeyCode() == KeyEvent.KEYCODE_BACK);

        assertTrue(adapter.superDispatchKeyEvent(back));
        assertFalse(adapter.superDispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertSame(back, seen.get(0));
    }

    @Test
    public void trackerWaitsForEveryHandlerOfItsState() {
        KeyEventHandler ignore = (event, callback) -> callback.onKeyHandled(false);
        // Nothing is dispatched, so remaining keeps the full count of three handlers.
        KeyEventTracker tracker = new KeyEventTracker(new KeyState(new KeyEventHandler[]{ignore, ignore, ignore}), back);
        assertEquals(3, tracker.remaining);
        assertFalse(tracker.handled);
    }
}
