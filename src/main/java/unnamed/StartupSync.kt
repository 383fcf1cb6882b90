/*
 * The sync launched when the app starts (kind 5): when the block lists were never downloaded, it
 * fetches every enabled source once, as the lists work does, stores the update time and raises
 * stateCounter. Failures are logged; it never throws into the app's scope.
 */
package unnamed

import android.util.Log
import app.miverio.maxablock.MaxaBlockApp
import kotlinx.coroutines.CancellationException

class StartupSync(private val app: MaxaBlockApp, completion: SuspendContinuation?, kind: Byte) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as kotlin.coroutines.Continuation<*>) { sync() }

    private suspend fun sync() {
        try {
            val settings = app.repository.settingsFlow.firstValue() as SettingsState
            if (settings.listUpdateTimestamp == 0L) downloadLists(app, settings)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "Startup sync failed", e)
        }
    }
}

private const val TAG = "StartupSync"

/**
 * Downloads every enabled source once, as the lists work does; when any succeeded it stores the
 * update time and raises stateCounter, so running filtering reloads its rules. Failures are logged.
 */
suspend fun downloadLists(app: MaxaBlockApp, settings: SettingsState) {
    var anyUpdated = false
    for (source in settings.sources) {
        try {
            if (app.lists.download(source)) anyUpdated = true
        } catch (e: Exception) {
            Log.w(TAG, "Download of ${source.name} failed", e)
        }
    }
    if (anyUpdated) {
        Coroutines.runWithDispatcher(app.repository.settingsDataStore, TimestampAction(System.currentTimeMillis(), null, 0))
        app.stateCounter.value++
    }
}
