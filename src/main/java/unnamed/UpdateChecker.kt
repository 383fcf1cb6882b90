/*
 * The update check: asks Endpoints.updateUrl for {"version": ..., "url": ...} and reports a version
 * newer than this app's as a PendingCheck; showUpdateNotification posts it on the "updates"
 * channel.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.miverio.maxablock.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** The state of the "check for update" row; after a check that found an update it is IDLE again. */
enum class UpdateStatus { IDLE, CHECKING, UP_TO_DATE, FAILED }

/** A newer version and the page to get it from. */
data class PendingCheck(@JvmField val version: String, @JvmField val url: String?)

object UpdateChecker {
    /** This app's version (the manifest's versionName). */
    const val CURRENT_VERSION = "1.3"

    private const val NOTIFICATION_ID = 2

    /** The newer version on offer, or null when there is none; throws when the check fails. */
    @JvmStatic
    fun fetchUpdate(): PendingCheck? {
        val address = Endpoints.updateUrl() ?: throw IOException("No update address")
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        try {
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw IOException("Update check answered $code")
            val json = JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            val version = json.getString("version")
            val url = if (json.isNull("url")) null else json.getString("url")
            return if (isNewer(version, CURRENT_VERSION)) PendingCheck(version, url) else null
        } finally {
            connection.disconnect()
        }
    }

    @JvmStatic
    fun showUpdateNotification(context: Context, info: PendingCheck) {
        val builder = Notification.Builder(context, "updates")
            .setSmallIcon(R.drawable.ic_stat_shield)
            .setContentTitle(context.getString(R.string.update_available_title, info.version))
            .setAutoCancel(true)
        if (info.url != null) {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(info.url))
            builder.setContentIntent(PendingIntent.getActivity(context, 0, view, PendingIntent.FLAG_IMMUTABLE))
        }
        context.getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, builder.build())
    }

    /** Compares dotted numbers ("v1.4" > "1.3.9"); a missing part counts as 0. */
    private fun isNewer(version: String, current: String): Boolean {
        val offered = parts(version)
        val installed = parts(current)
        for (i in 0 until maxOf(offered.size, installed.size)) {
            val a = offered.getOrElse(i) { 0 }
            val b = installed.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        return false
    }

    private fun parts(version: String): List<Int> =
        version.trim().removePrefix("v").split('.').map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
}
