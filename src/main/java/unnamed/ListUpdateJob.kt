/*
 * Downloads every configured list source; if any succeeded it stores a timestamp in settings and
 * increments a state counter, and the work retries only while failures remain and fewer than three
 * attempts have run.
 */
package unnamed

import android.util.Log
import app.miverio.maxablock.MaxaBlockApp
import app.miverio.maxablock.data.ListUpdateWorker

class ListUpdateJob(val worker: ListUpdateWorker) {

    suspend operator fun invoke(): Any? {
        val app = worker.appContext as MaxaBlockApp
        val settings = app.repository.settingsFlow.firstValue() as SettingsState
        var anyUpdated = false
        var anyFailure = false

        for (source in settings.sources) {
            try {
                if (app.lists.download(source)) {
                    anyUpdated = true
                    continue
                }
            } catch (e: Exception) {
                Log.w("ListUpdateWorker", "Download of ${source.name} failed", e)
            }
            // Reached when the download threw or reported no success.
            anyFailure = true
        }

        if (anyUpdated) {
            val repo = app.repository
            val now = System.currentTimeMillis()
            // The timestamp is taken once, after all downloads have finished.
            Coroutines.runWithDispatcher(repo.settingsDataStore, TimestampAction(now, null, 0))
            app.stateCounter.value++
        }

        // For example, a failed source on attempt 2 gives a retry, but on attempt 3 the result is
        // success anyway.
        return if (!anyFailure || worker.parameters.runAttempts >= 3) {
            SuccessResult()
        } else {
            RetryResult()
        }
    }
}
