/*
 * Builds the service's ongoing notification (channel "protection", id 1): the state as title,
 * today's count as text, a tap opens the app, and the actions that fit the state (pause or resume,
 * stop) send the service its control intents.
 */
package unnamed

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import app.miverio.maxablock.R
import app.miverio.maxablock.ui.MainActivity
import app.miverio.maxablock.vpn.DnsVpnService

object NotificationFactory {
    /**
     * Prefix of the service's control actions; action() appends the name, so "STOP" becomes
     * "app.miverio.maxablock.action.STOP".
     */
    private const val ACTIONS = "app.miverio.maxablock.action."

    @JvmStatic
    fun build(service: DnsVpnService, text: String, state: VpnState): Notification {
        // OFF and STARTING are tested before isPaused(), so a state shows as paused only when it
        // is neither off nor starting.
        val title = when {
            state.status == VpnStatus.OFF -> R.string.status_off
            state.status == VpnStatus.STARTING -> R.string.status_starting
            state.isPaused() -> R.string.status_paused
            else -> R.string.status_protected
        }
        // NEW_TASK lets this intent start the activity from a service context, which has no task
        // of its own.
        val open = Intent(service, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val builder = Notification.Builder(service, "protection")
            .setSmallIcon(R.drawable.ic_stat_shield)
            .setContentTitle(service.getString(title))
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(PendingIntent.getActivity(service, 0, open, PendingIntent.FLAG_IMMUTABLE))
        // Pause or resume is offered only while ON, one of the two depending on isPaused(); STOP
        // is added in every state but OFF, so a STARTING notification carries only STOP.
        if (state.status == VpnStatus.ON) {
            if (state.isPaused()) {
                builder.addAction(action(service, "RESUME", R.string.action_resume, 1))
            } else {
                builder.addAction(action(service, "PAUSE", R.string.action_pause, 2))
            }
        }
        if (state.status != VpnStatus.OFF) builder.addAction(action(service, "STOP", R.string.action_stop, 3))
        return builder.build()
    }

    /** The same notification with today's count given as a number. */
    fun build(service: DnsVpnService, blockedToday: Long, state: VpnState): Notification =
        build(service, DailyStats.formatCount(blockedToday), state)

    /**
     * Builds one control action whose PendingIntent starts the service with the named action;
     * callers pass their own request code (1 resume, 2 pause, 3 stop).
     */
    private fun action(context: Context, name: String, label: Int, requestCode: Int): Notification.Action {
        val intent = Intent(context, DnsVpnService::class.java).setAction(ACTIONS + name)
        val pending = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        return Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_stat_shield), context.getString(label), pending)
            .build()
    }
}

/**
 * Another name for NotificationFactory, so calls through StatusNotifications reach the same build
 * methods.
 */
typealias StatusNotifications = NotificationFactory
