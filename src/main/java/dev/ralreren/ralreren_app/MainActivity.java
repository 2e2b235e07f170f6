/*
 * The launcher activity. The screen itself is drawn by the app's UI layer, which is not part of
 * this code.
 */
package dev.ralreren.ralreren_app;

import android.app.Activity;

public final class MainActivity extends Activity {
}
