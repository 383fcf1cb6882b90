/*
 * The main screen's view model. It mirrors the repository into UI states (the settings, the update
 * info, the main screen's protection state, counts and recent blocked domains), keeps the open
 * sub-screen and choice, watches for Private DNS on other networks, runs the update check when the
 * screen opens, and carries out what the rows ask for. Work runs in its own scope, which ends with
 * the view model.
 */
package unnamed

import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.util.Log
import app.miverio.maxablock.MaxaBlockApp
import kotlinx.coroutines.CoroutineScope as KxScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class OwnerHolder(application: Application) : ViewModel() {
    val app: MaxaBlockApp = application as MaxaBlockApp

    val repository: BlockSettingsRepository = app.getRepository()

    /** The settings model that the choice edits (SuspendBlock kinds 21/22) write through: its store. */
    val settings: BlockSettingsRepository = repository

    val owner: OwnerHolder = this

    val scope: KxScope = KxScope(SupervisorJob() + Dispatchers.Default)

    /** The pending update (PendingCheck or null): the repository's tickState, which post writes. */
    val checkState: MutableState = object : MutableState(repository.ticks.getValue()) {
        override fun post(value: Any?) {
            repository.tickState.setValue(value)
            setValue(value)
        }
    }

    val updateState = MutableState(UpdateStatus.IDLE)

    /** The current SettingsState, or null until the store has been read. */
    val settingsState = MutableState(
        repository.settingsShared.value
            ?: runBlocking { withTimeoutOrNull(SETTINGS_WAIT_MS) { repository.settingsShared.filterNotNull().first() } },
    )

    /** The open choice (DIALOG_*), or null. */
    val dialog = MutableState(null)

    /** The open sub-screen (ROUTE_*), or null for the main screen. */
    val route = MutableState(null)

    val navigator: (Any?) -> Any? = object : (Any?) -> Any? {
        override fun invoke(a: Any?): Any? {
            route.setValue(a)
            return Unit
        }
    }

    val uiState = MutableState(mainState(repository.status.getValue(), repository.stats.getValue(), emptyList<LogEntry>()))

    /** Whether a network other than the VPN uses Private DNS. */
    val privateDns = MutableState(false)

    private var appliedTheme: Theme? = null

    init {
        Languages.attach(app)
        scope.launch {
            repository.settingsShared.filterNotNull().collect { value ->
                settingsState.setValue(value)
                applyTheme((value as SettingsState).theme)
            }
        }
        scope.launch { repository.ticks.collect { checkState.setValue(it) } }
        scope.launch {
            combine(repository.status, repository.stats, repository.dao.recent(RECENT_LIMIT)) { status, stats, recent ->
                mainState(status, stats, recent)
            }.collect { uiState.setValue(it) }
        }
        scope.launch { SuspendBlock(app, privateDns, 19.toByte()).invoke(null) }
        val prefs = app.getSharedPreferences(UI_PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        if (now - prefs.getLong("last_open_check", 0L) >= OPEN_CHECK_INTERVAL_MS) {
            scope.launch { lastOpenTimestampUpdater(prefs, now, this@OwnerHolder) }
        }
    }

    private fun mainState(status: VpnState, stats: DailyStats, recent: List<LogEntry>): MainUiState =
        MainUiState(status, DailyStats.todayCount(stats), stats.totalBlocked, recent)

    private fun applyTheme(theme: Theme) {
        if (theme == appliedTheme || Build.VERSION.SDK_INT < 31) return
        appliedTheme = theme
        val mode = when (theme) {
            Theme.SYSTEM -> UiModeManager.MODE_NIGHT_AUTO
            Theme.LIGHT -> UiModeManager.MODE_NIGHT_NO
            Theme.DARK -> UiModeManager.MODE_NIGHT_YES
        }
        app.getSystemService(UiModeManager::class.java)?.setApplicationNightMode(mode)
    }

    /** Kind 0 writes the NXDOMAIN flag, kind 1 the start-on-boot flag. */
    fun setFlag(kind: Int, value: Boolean) {
        scope.launch { DispatchCoroutine(this@OwnerHolder, value, kind.toByte()).invoke() }
    }

    /** Turns [entry] on or off, starting from the enabled set shown in [state]. */
    fun toggleSource(entry: BlocklistSource, state: SettingsState) {
        val enabled = state.enabledSources.toMutableSet()
        if (!enabled.remove(entry)) enabled.add(entry)
        val keys = enabled.map { it.key }.toSet()
        scope.launch { repository.unifiedUpdatePreference(BlockSettingsRepository.CATEGORIES_KEY) { keys } }
    }

    /** Downloads every enabled list now; as the periodic update does, a success stores the time and reloads the rules. */
    fun refreshLists(context: Context) {
        val application = context.applicationContext as MaxaBlockApp
        scope.launch(Dispatchers.IO) {
            downloadLists(application, repository.settingsShared.filterNotNull().first() as SettingsState)
        }
    }

    /** The update check of the "check for update" row: checking, then the new version, up to date or failed. */
    fun checkForUpdate() {
        updateState.setValue(UpdateStatus.CHECKING)
        scope.launch {
            try {
                val info = withContext(Dispatchers.IO) { UpdateChecker.fetchUpdate() }
                checkState.post(info)
                updateState.setValue(if (info == null) UpdateStatus.UP_TO_DATE else UpdateStatus.IDLE)
            } catch (e: Exception) {
                Log.w(TAG, "Update check failed", e)
                updateState.setValue(UpdateStatus.FAILED)
            }
        }
    }

    fun chooseUpstream(upstream: Upstream) {
        scope.launch { SuspendBlock(this@OwnerHolder, upstream, 21.toByte()).invoke(null) }
    }

    fun chooseTheme(theme: Theme) {
        scope.launch { SuspendBlock(this@OwnerHolder, theme, 22.toByte()).invoke(null) }
    }

    /** Applies a language tag; null returns to the system language. */
    fun chooseLanguage(tag: String?) {
        Languages.apply(tag)
        UiRecomposer.invalidate()
    }

    /** Adds [domain] to, or removes it from, the domain set under [key] (allowed or custom blocked). */
    fun editDomains(key: PrefKey<Set<String>>, domain: String, add: Boolean) {
        val name = domain.trim().trimEnd('.').lowercase()
        if (name.isEmpty()) return
        scope.launch {
            repository.unifiedUpdatePreference(key) { old -> if (add) (old ?: emptySet()) + name else (old ?: emptySet()) - name }
        }
    }

    /** Excludes the app [packageName] from filtering, or includes it again. */
    fun toggleExcluded(packageName: String) {
        scope.launch {
            repository.unifiedUpdatePreference(BlockSettingsRepository.EXCLUDED_APPS_KEY) { old ->
                val current = old ?: emptySet()
                if (packageName in current) current - packageName else current + packageName
            }
        }
    }

    override fun d() {
        scope.cancel()
    }

    companion object {
        const val ROUTE_ABOUT = "about"
        const val ROUTE_ALLOWED = "allowed"
        const val ROUTE_CUSTOM = "custom"
        const val ROUTE_EXCLUDED = "excluded"
        const val DIALOG_LANGUAGE = "language"
        const val DIALOG_THEME = "theme"
        const val DIALOG_UPSTREAM = "upstream"
        const val DIALOG_ADD_DOMAIN = "add_domain"
        const val RECENT_LIMIT = 20
        private const val TAG = "MaxaBlock"
        private const val UI_PREFS = "ui"
        private const val SETTINGS_WAIT_MS = 2000L
        private const val OPEN_CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000
    }
}
