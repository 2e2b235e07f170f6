/*
 * Drives GenerationService the way the UI layer does, through the companion's startLease and
 * releaseLease, and checks its foreground notification, wake lock, lease expiry and self-stop. The
 * lease flags and counters are static, so each test resets them first. start captures the intent
 * the companion just sent, deliver creates the service and hands it each intent with a rising
 * start id, and pass advances the main-looper clock so that timed expiries fire. The cases cover
 * renewal by later starts, a stop deferred while starts are outstanding, and dropping both leases
 * on timeout, task removal or refused promotion.
 */
package dev.ralreren.ralreren_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GenerationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private int startId;

    /**
     * These statics outlive a single test, so a lease, an outstanding count or a stale instance
     * left by an earlier test would change the next test's result.
     */
    @Before
    public void clearLeases() {
        GenerationService.genWanted = false;
        GenerationService.taskWanted = false;
        GenerationService.outstandingStarts = 0;
        GenerationService.stopRequested = false;
        GenerationService.instance = null;
    }

    /** Asks for a lease as the UI layer does and returns the intent that the companion sent. */
    private Intent start(boolean task) {
        GenerationService.Companion.startLease(app, task);
        // startForegroundService queues the intent on the shadow application; popping it here
        // means each call returns exactly the intent that startLease just sent.
        return shadowOf(app).getNextStartedService();
    }

    /** Creates the service and delivers the intents to it, as Android does. */
    private ServiceController<GenerationService> deliver(Intent... intents) {
        // The first intent is used both to build the service and as the first start command, so
        // every intent, including the first, goes through onStartCommand.
        ServiceController<GenerationService> controller =
                Robolectric.buildService(GenerationService.class, intents[0]).create();
        for (Intent intent : intents) deliver(controller, intent);
        return controller;
    }

    private void deliver(ServiceController<GenerationService> controller, Intent intent) {
        // startId is pre-incremented, so the ids run 1, 2, 3 across a test; the timeout test
        // reuses the last one.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private static void pass(int minutes) {
        // idleFor moves the looper clock forward and runs every delayed task that falls due within
        // the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private static boolean stopped(GenerationService service) {
        return shadowOf(service).isStoppedBySelf();
    }

    @Test
    public void generationLeaseRunsInTheForegroundUntilTwentyMinutesAfterTheLatestStart() {
        // Trace: the first start comes at minute 0 and the second at minute 10. At minute 29 the
        // service still runs; at minute 30 it has stopped. The lease therefore ends 20 minutes
        // after the latest start, not the first.
        ServiceController<GenerationService> controller = deliver(start(false));
        GenerationService service = controller.get();
        assertEquals(GenerationService.ONGOING_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());
        assertEquals("正在生成回复", text(shadowOf(service).getLastForegroundNotification()));
        // The generation lease takes a wake lock when the service starts in the foreground.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        pass(10);
        deliver(controller, start(false));
        pass(19);
        assertFalse(stopped(service));
        pass(1);
        assertFalse(GenerationService.genWanted);
        assertTrue(stopped(service));
    }

    @Test
    public void taskLeaseIsRenewedByEachTaskStartAndItsEndLeavesAGenerationRunning() {
        ServiceController<GenerationService> controller = deliver(start(false), start(true));
        GenerationService service = controller.get();
        assertEquals("正在生成回复，后台任务进行中", text(shadowOf(service).getLastForegroundNotification()));

        // Trace: the task starts at minute 0 and is renewed at minute 7. At 16 it is still wanted;
        // at 17 it is dropped, 10 minutes after the renewal. The generation lease from minute 0
        // has not yet run out, so the service keeps running.
        pass(7);
        deliver(controller, start(true));
        pass(9);
        assertTrue(GenerationService.taskWanted);
        pass(1);
        assertFalse(GenerationService.taskWanted);
        assertFalse(stopped(service));
        // The task starts fell inside the generation's 20 minutes and left its wake lock as it was.
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Dropping the task lease refreshes the posted notification to the generation-only text
        // without stopping the service.
        assertEquals("正在生成回复", text(shadowOf(nm).getNotification(GenerationService.ONGOING_ID)));

        // With no lease wanted and no start outstanding, stopIfIdle calls stopSelf at once.
        GenerationService.Companion.releaseLease(false);
        assertTrue(stopped(service));
    }

    @Test
    public void releaseWithStartsOutstandingDefersTheStopToTheLastStart() {
        Intent first = start(false);
        Intent second = start(false);
        // Two starts are still outstanding, so stopIfIdle only sets stopRequested instead of
        // stopping a service that has not yet received them.
        GenerationService.Companion.releaseLease(false);
        assertTrue(GenerationService.stopRequested);

        ServiceController<GenerationService> controller = deliver(first);
        // One start is still outstanding after the first delivery; only the second delivery
        // carries out the deferred stop and clears the flag.
        assertFalse(stopped(controller.get()));
        deliver(controller, second);
        assertTrue(stopped(controller.get()));
        assertFalse(GenerationService.stopRequested);
    }

    @Test
    public void leaseAskedForAgainWinsOverTheDeferredStop() {
        Intent generation = start(false);
        GenerationService.Companion.releaseLease(false);
        // Asking for a lease again after the deferred release means the pending stop must not take
        // effect.
        Intent task = start(true);

        GenerationService service = deliver(generation, task).get();
        assertFalse(stopped(service));
        assertFalse(GenerationService.stopRequested);
        assertTrue(GenerationService.taskWanted);
    }

    @Test
    public void timeoutTaskRemovalAndRefusedPromotionDropBothLeasesAndStop() {
        GenerationService timedOut = deliver(start(false), start(true)).get();
        // Calls the timeout with the last start id and the data-sync type the service was promoted
        // with.
        timedOut.onTimeout(startId, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        assertFalse(GenerationService.genWanted || GenerationService.taskWanted);
        assertTrue(stopped(timedOut));

        GenerationService removed = deliver(start(false), start(true)).get();
        removed.onTaskRemoved(null);
        assertFalse(GenerationService.genWanted || GenerationService.taskWanted);
        assertTrue(stopped(removed));

        Intent generation = start(false);
        // This task start is sent but never delivered, yet outstandingStarts is expected to end at
        // 0, so a refused promotion must clear the count rather than wait for that start.
        start(true);
        ServiceController<GenerationService> refused =
                Robolectric.buildService(GenerationService.class, generation).create();
        // Makes startForeground throw, as the system does when it refuses the promotion.
        shadowOf(refused.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        deliver(refused, generation);
        assertFalse(GenerationService.genWanted || GenerationService.taskWanted);
        assertEquals(0, GenerationService.outstandingStarts);
        assertTrue(stopped(refused.get()));
    }
}
