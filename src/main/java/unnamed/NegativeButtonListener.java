/*
 * Receives the clicks on a biometric prompt's negative button.
 */
package unnamed;

import android.content.DialogInterface;

public interface NegativeButtonListener extends DialogInterface.OnClickListener {
}
