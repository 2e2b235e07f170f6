/*
 * A headless fragment that reports the lifecycle events of the activity it is added to, through
 * Logger.
 */
package unnamed;

import android.app.Fragment;

@SuppressWarnings("deprecation")
public final class LifecycleReporter extends Fragment {
    public static int version = 1;

    private void report(String event) {
        Logger.log(getActivity().getClass().getSimpleName() + " " + event);
    }

    @Override
    public void onStart() {
        super.onStart();
        report("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        report("onResume");
    }

    @Override
    public void onPause() {
        report("onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        report("onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        report("onDestroy");
        super.onDestroy();
    }
}
