/*
 * Fetches a pending check on the main dispatcher, then saves the timestamp; a failed fetch returns
 * before anything is written.
 */
package unnamed

import android.content.SharedPreferences

// Writes the last-open timestamp to SharedPreferences and forwards the fetched
// check to [holder]. Any failure is swallowed.
suspend fun lastOpenTimestampUpdater(
    prefs: SharedPreferences,
    timestamp: Long,
    holder: OwnerHolder,
) {
    val edit = try {
        // Value is unused.
        val now = DefaultClock.instance
        val unit = MainDispatcher.instance
        SuspendCall.runIn(unit, DelayLambda(2, null, 2)) as PendingCheck?
    } catch (_: Exception) { return }
    try {
        prefs.edit().putLong("last_open_check", timestamp).apply()
        // A null check is simply not posted, but the timestamp above is still saved.
        edit?.let { holder.owner.checkState.post(it) }
    } catch (_: Exception) {
    }
}
