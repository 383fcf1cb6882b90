/*
 * Stand-in for androidx.core's ServiceCompat.startForeground (its Api34Impl and Api29Impl): starts
 * the service in the foreground with notification id 1 and the given service type.
 */
package unnamed

import android.app.Notification
import android.app.Service

object ForegroundCompat {
    @JvmStatic
    fun startTyped(service: Service, notification: Notification, type: Int) =
        service.startForeground(1, notification, type)

    @JvmStatic
    fun startCompat(service: Service, notification: Notification, type: Int) = startTyped(service, notification, type)
}
