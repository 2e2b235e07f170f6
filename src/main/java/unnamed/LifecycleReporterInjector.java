/*
 * Adds one LifecycleReporter to an activity, under a fixed tag so it is added only once.
 */
package unnamed;

import android.app.Activity;
import android.app.FragmentManager;

@SuppressWarnings("deprecation")
public final class LifecycleReporterInjector {
    public static final String TAG = "unnamed.LifecycleReporter";

    public static void inject(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            fm.beginTransaction().add(new LifecycleReporter(), TAG).commit();
            fm.executePendingTransactions();
        }
    }
}
