/*
 * The static side of GenerationService: the ongoing notification, the idle check that stops the
 * service, and the start and release of a lease that the app's UI layer calls.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import dev.ralreren.ralreren_app.GenerationService;

public final class GenerationServiceCompanion {

    /** Asks for a lease: a task lease when task is true, else a generation lease. */
    public final void startLease(Context context, boolean task) {
        if (task) GenerationService.taskWanted = true;
        else GenerationService.genWanted = true;
        GenerationService.outstandingStarts++;
        Intent intent = new Intent(context, GenerationService.class);
        if (task) intent.putExtra(GenerationService.EXTRA_MODE, GenerationService.MODE_TASK);
        ContextCompat.startForegroundService(context, intent);
    }

    /** Gives a lease up; the service stops once neither lease is wanted. */
    public final void releaseLease(boolean task) {
        if (task) GenerationService.taskWanted = false;
        else GenerationService.genWanted = false;
        stopIfIdle(GenerationService.instance);
    }

    /**
     * With a lease still wanted, refreshes the notification. Otherwise stops the service, or,
     * while starts are still on their way, leaves the stop to onStartCommand.
     */
    public static void stopIfIdle(Service service) {
        if (GenerationService.genWanted || GenerationService.taskWanted) {
            if (service instanceof GenerationService) ((GenerationService) service).refreshNotification();
        } else if (GenerationService.outstandingStarts > 0) {
            GenerationService.stopRequested = true;
        } else if (service != null) {
            service.stopSelf();
        }
    }

    /** The ongoing notification, naming the lease(s) now held. */
    public static Notification buildNotification(GenerationServiceCompanion companion, Context context) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm.getNotificationChannel(GenerationService.CHANNEL_ONGOING) == null) {
                nm.createNotificationChannel(new NotificationChannel(GenerationService.CHANNEL_ONGOING,
                        "后台运行", NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, GenerationService.CHANNEL_ONGOING);
        } else {
            builder = new Notification.Builder(context);
        }
        String text;
        if (GenerationService.genWanted && GenerationService.taskWanted) text = "正在生成回复，后台任务进行中";
        else if (GenerationService.genWanted) text = "正在生成回复";
        else if (GenerationService.taskWanted) text = "后台任务进行中";
        else text = "正在后台运行";
        return builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("RALREREN")
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
