/*
 * Receives the outcome of a location request: the fix, or null when none came.
 */
package unnamed;

import android.location.Location;

public interface LocationFixCallback {
    void onFix(Location location);
}
