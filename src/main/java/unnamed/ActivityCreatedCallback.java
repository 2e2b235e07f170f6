/*
 * On each activity creation, makes sure LifecycleReporter is loaded, then passes the activity to
 * LifecycleReporterInjector.inject.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityCreatedCallback extends ActivityLifecycleAdapter {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Reading the field initializes LifecycleReporter first.
        int version = LifecycleReporter.version;
        LifecycleReporterInjector.inject(activity);
    }
}
