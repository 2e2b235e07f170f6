/*
 * Starts MainActivity under Robolectric and checks the wiring it gets through its application: the
 * application is a MainApplication, a LifecycleReporter fragment sits under the injector's tag,
 * and resume is logged.
 */
package dev.ralreren.ralreren_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.LifecycleReporter;
import unnamed.LifecycleReporterInjector;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityGetsItsLifecycleReporterThroughTheApplication() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplication() instanceof MainApplication);
        assertTrue(activity.getFragmentManager().findFragmentByTag(LifecycleReporterInjector.TAG)
                instanceof LifecycleReporter);
        // setup() resumes the activity once, so exactly one matching line is expected under that
        // tag.
        assertEquals(1, ShadowLog.getLogsForTag("RALREREN").stream()
                .filter(log -> log.msg.equals("MainActivity onResume")).count());
    }
}
