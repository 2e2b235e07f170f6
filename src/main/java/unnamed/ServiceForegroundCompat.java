/*
 * Foreground promotion with the service type that Android Q and later ask for.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import dev.ralreren.ralreren_app.GenerationService;

public final class ServiceForegroundCompat {
    /** Q and later only: the caller promotes without a type before Q. */
    public static void startForegroundCompat(Service service, Notification notification) {
        service.startForeground(GenerationService.ONGOING_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }
}
