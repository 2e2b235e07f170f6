/*
 * Keeps the process alive as a foreground service with a partial wake lock while either of two
 * leases is wanted. Each lease is a public static flag with its own runnable on a main-looper
 * handler. Each start first promotes the service to the foreground. It then uses up one pending
 * start, honors a deferred stop once none remain, and renews the timer picked by the intent's
 * mode. Expiry clears one flag and defers to GenerationServiceCompanion.stopIfIdle. A failed
 * promotion, onTimeout and onTaskRemoved clear both flags and stop at once.
 */
package dev.ralreren.ralreren_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import unnamed.GenerationServiceCompanion;
import unnamed.ServiceForegroundCompat;

/**
 * Foreground service that keeps the RALREREN process running while a reply
 * is being generated or a task lease is held.
 *
 * Each lease has its own expiry timer: a task lease lasts TASK_LEASE_MS
 * and is renewed by every task-mode start. A generation has no known
 * duration, so SAFETY_TIMEOUT_MS is only an upper bound.
 *
 * Both leases can be held at once. Each timer clears only its own flag,
 * so one lease expiring does not end the other.
 */
public final class GenerationService extends Service {

    public static final String CHANNEL_ONGOING = "ralreren.generating";
    private static final String CHANNEL_DONE = "ralreren.reply_done";
    private static final String CHANNEL_CONFIRM = "ralreren.need_confirm";
    public static final int ONGOING_ID = 7401;
    private static final int DONE_ID_BASE = 7500;
    private static final int CONFIRM_ID_BASE = 7600;
    /**
     * Every non-task start reposts the safety timer, so the 20 minutes count from the most recent
     * generation start.
     */
    private static final long SAFETY_TIMEOUT_MS = 20 * 60 * 1000L; // 20 min
    /**
     * Every task-mode start reposts the timer: starts at t=0 and t=7 min end the lease at t=17
     * min.
     */
    private static final long TASK_LEASE_MS = 10 * 60 * 1000L;     // 10 min
    public static final String EXTRA_MODE = "dev.ralreren.keepalive_mode";
    /**
     * Any other value, a missing extra or a null intent makes a start count as a generation.
     */
    public static final String MODE_TASK = "task";
    public static final String EXTRA_CONVERSATION = "dev.ralreren.conversation_id";

    // Per-lease state so the two leases expire independently.
    public static boolean genWanted;
    public static boolean taskWanted;

    // Live service instance; null when no service is running.
    public static GenerationService instance;
    // Starts requested but not yet delivered to onStartCommand. A stop
    // marked by stopRequested in the meantime is honored once they arrive.
    public static int outstandingStarts;
    public static boolean stopRequested;

    public static final GenerationServiceCompanion Companion = new GenerationServiceCompanion();

    /**
     * Bound to the main looper, so both expiry runnables run on the same thread as the lifecycle
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields so removeCallbacks matches the exact instances that postDelayed queued, which
     * lets a renewal cancel the pending expiry.
     */
    private final Runnable safetyStop = this::expireSafetyStop;
    private final Runnable taskLeaseOver = this::expireTaskLease;

    private void expireSafetyStop() {
        genWanted = false;
        GenerationServiceCompanion.stopIfIdle(this);
    }

    private void expireTaskLease() {
        taskWanted = false;
        GenerationServiceCompanion.stopIfIdle(this);
    }

    // Partial wake lock held while a lease is active.
    private PowerManager.WakeLock wakeLock;
    // Elapsed-realtime end of the wake lock's current timeout.
    private long wakeLockUntil;

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared in onDestroy only while it still refers to this object.
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Promote first, before reading any lease state.
        Notification n = GenerationServiceCompanion.buildNotification(Companion, this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceForegroundCompat.startForegroundCompat(this, n);
            } else {
                startForeground(ONGOING_ID, n);
            }
        } catch (Exception e) {
            // Foreground start rejected. Clear state so we don't spin
            // in a restart loop, and stop ourselves.
            outstandingStarts = 0;
            genWanted = false;
            taskWanted = false;
            stopSelf();
            return START_NOT_STICKY;
        }
        // Promotion landed. Only now is a deferred stop honored.
        if (outstandingStarts > 0) outstandingStarts--;
        // With outstandingStarts at 2 and stopRequested set, the first start drops the count to 1
        // and carries on, and the second reaches 0 and may stop.
        if (stopRequested && outstandingStarts == 0) {
            stopRequested = false;
            // A lease requested again after the stop request wins: the request is dropped and the
            // service keeps running.
            if (!genWanted && !taskWanted) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }

        // A task lease renews its own timer and wake lock. A generation
        // renews its safety timer and holds a wake lock up to that bound.
        boolean isTask = MODE_TASK.equals(
                intent != null ? intent.getStringExtra(EXTRA_MODE) : null);
        if (isTask) {
            renewLease();
        } else {
            // Removed before reposting so only one safety timer is ever pending.
            handler.removeCallbacks(safetyStop);
            handler.postDelayed(safetyStop, SAFETY_TIMEOUT_MS);
            // The wake lock's timeout matches the safety timer, so neither outlives the 20 minute
            // bound.
            acquireWakeLock(SAFETY_TIMEOUT_MS);
        }
        return START_NOT_STICKY;
    }

    // The system ended the foreground service's allowed time: drop both
    // leases and stop.
    @Override
    public void onTimeout(int startId, int fgsType) {
        genWanted = false;
        taskWanted = false;
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // User swiped the app -> stop keeping it alive.
        genWanted = false;
        taskWanted = false;
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(safetyStop);
        handler.removeCallbacks(taskLeaseOver);
        // The isHeld check is needed because a timed acquire may already have released the lock.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        wakeLock = null;
        // Any deferred stop request is moot once we are gone.
        stopRequested = false;
        // Leaves instance alone if a newer service object has already replaced it.
        if (instance == this) instance = null;
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    /**
     * Re-posts the ongoing notification for the current lease(s).
     */
    public final void refreshNotification() {
        try {
            // Posting under ONGOING_ID, the ID used for foreground promotion before Q, replaces
            // the ongoing notification in place.
            getSystemService(NotificationManager.class)
                    .notify(ONGOING_ID, GenerationServiceCompanion.buildNotification(Companion, this));
        } catch (SecurityException ignored) {
            // Notifications not granted — a no-op is acceptable.
        }
    }

    /** Restarts the task-lease expiry timer and keeps the wake lock for at least the lease. */
    public final void renewLease() {
        handler.removeCallbacks(taskLeaseOver);
        handler.postDelayed(taskLeaseOver, TASK_LEASE_MS);
        acquireWakeLock(TASK_LEASE_MS);
    }

    private void acquireWakeLock(long timeoutMs) {
        // Created once per service object and reused for every renewal.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RALREREN:generation");
            // Not reference counted, so repeated acquires don't stack: one release frees the lock,
            // and each timed acquire replaces the earlier timeout.
            wakeLock.setReferenceCounted(false);
        }
        // Re-acquire to renew the expiry timer for this renewal, unless the lock already runs
        // longer: a task start must not cut short a generation's 20 minutes.
        long until = SystemClock.elapsedRealtime() + timeoutMs;
        if (until <= wakeLockUntil) return;
        wakeLockUntil = until;
        wakeLock.acquire(timeoutMs);
    }
}
