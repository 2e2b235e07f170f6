/*
 * Writes the app's diagnostic lines to the Android log.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    public static final String TAG = "RALREREN";

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
