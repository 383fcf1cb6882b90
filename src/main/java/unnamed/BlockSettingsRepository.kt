/*
 * Keeps the app's settings and daily counters in a process-wide preference store and its block log
 * in a local database, and exposes both as observable states. Every edit goes through editStore
 * with a small block object. Log entries wait in pendingLogs and stats wait in statsState, with
 * dirty marking a change, until flushPendingLogs writes them together. Settings are mapped from
 * the store's raw data and shared eagerly on scope. The init block comes after every property, so
 * the startup task sees a fully built repository.
 */
package unnamed

import app.miverio.maxablock.MaxaBlockApp
import app.miverio.maxablock.data.BlockLogDatabase
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

class BlockSettingsRepository(app: MaxaBlockApp, @JvmField val scope: TaskScope) {
    // The settings store is created once per process and shared through its delegate.
    val preferences: PreferenceStore = run {
        val applicationContext = app.applicationContext
        val delegate = settingsStoreDelegate
        // Double-checked locking: the fast path reads instance without the lock, and the re-check
        // inside the lock means two threads racing on first use still create only one store.
        delegate.instance ?: synchronized(delegate.lock) {
            if (delegate.instance == null) {
                val appContext = applicationContext.applicationContext
                delegate.instance = createPreferenceStore(
                    delegate.produceMigrations(appContext),
                    delegate.scope,
                    StoreFileProducer(appContext, delegate),
                )
            }
            // Not null here, because the branch above assigns instance whenever it was null.
            delegate.instance!!
        }
    }

    val dao: BlockLogDao = run {
        val context = app.applicationContext
        val builder = newDatabaseBuilder(context, BlockLogDatabase::class.java, "block_log.db")
        // The log database is rebuilt instead of migrated.
        builder.requireMigration = false
        builder.allowDestructiveDowngrade = true
        builder.dropAllTables = true
        builder.build().blockLogDao()
    }
    val lock = Any()
    /**
     * flushPendingLogs clears this with getAndSet, so a flush does work only when the flag was set
     * since the last flush.
     */
    @JvmField
    val dirty = AtomicBoolean(false)
    val job: WorkJob = newJob()
    val pendingLogs = ConcurrentLinkedQueue<LogEntry>()
    val settingsState = mutableState(VpnState(null, 3))
    val settings = ReadOnlyState(settingsState)
    val statsState = mutableState(DailyStats(0L, 0L, -1L))
    @JvmField
    val stats = ReadOnlyState(statsState)
    @JvmField
    val tickState = mutableState<Any?>(null)
    val ticks = ReadOnlyState(tickState)
    /**
     * The cast here and in isProtectionEnabled requires the store's delegate to be a BackingStore,
     * or a ClassCastException is thrown.
     */
    val settingsFlow = MappedStream((preferences.delegate as BackingStore).data(), this, 4.toByte())
    val settingsShared = shareAsState(settingsFlow, scope, SharingModes.EAGER, null)

    suspend fun isProtectionEnabled(): Boolean {
        val data = (preferences.delegate as BackingStore).data()
        // A missing key or any value other than true reads as false, so protection counts as off
        // until it is explicitly enabled.
        return firstValue(data).get(PROTECTION_ENABLED_KEY) == true
    }

    suspend fun setProtectionEnabled(enabled: Boolean) {
        editStore(preferences, ProtectionEditBlock(enabled, null, 3.toByte()))
    }

    /**
     * The update function receives null when the key has no stored value.
     */
    suspend fun <T> unifiedUpdatePreference(key: PrefKey<T>, update: (T?) -> T) {
        editStore(preferences, KeyUpdateBlock(key, update, null, 1.toByte()))
    }

    suspend fun flushPendingLogs() {
        // The flag is reset before the stats are read, so a change marked during this flush sets
        // it again and is written by the next flush rather than lost.
        if (!dirty.getAndSet(false)) return
        val stats = statsState.getValue()
        editStore(preferences, StatsWriteBlock(stats, null, 5.toByte()))
        val batch = ArrayList<LogEntry>()
        // Drains the queue until poll returns null; entries queued after the drain stay for a
        // later flush.
        while (true) {
            val entry = pendingLogs.poll() ?: break
            batch += entry
        }
        // Skips the database call when only the stats changed.
        if (batch.isNotEmpty()) {
            runDbWork(dao.database, false, true, InsertLogsBlock(dao, batch, 6.toByte()))
        }
    }

    companion object {
        val PROTECTION_ENABLED_KEY = PrefKey<Boolean>("protection_enabled")
        val STATS_TOTAL_KEY = PrefKey<Long>("stats_total")
        val STATS_TODAY_KEY = PrefKey<Long>("stats_today")
        val STATS_DAY_KEY = PrefKey<Long>("stats_day")
        val ONBOARDING_DONE_KEY = PrefKey<Boolean>("onboarding_done")
        val CATEGORIES_KEY = PrefKey<Set<String>>("categories")
        val ALLOWED_KEY = PrefKey<Set<String>>("allowed")
        val CUSTOM_BLOCKED_KEY = PrefKey<Set<String>>("custom_blocked")
        val EXCLUDED_APPS_KEY = PrefKey<Set<String>>("excluded_apps")
        val UPSTREAM_KEY = PrefKey<String>("upstream")
        val NXDOMAIN_KEY = PrefKey<Boolean>("nxdomain")
        val THEME_KEY = PrefKey<String>("theme")
        val AUTOSTART_KEY = PrefKey<Boolean>("autostart")
        val LIST_UPDATE_KEY = PrefKey<Long>("list_update")

        fun fromPreferences(preferences: PrefSnapshot): ConfigBundle {
            // An absent key enables every source, while a stored empty set enables none. A stored
            // set holding one source's key enables just that source, and unknown keys are ignored.
            val categories = preferences.get(CATEGORIES_KEY)?.let { enabled ->
                BlocklistSource.entries.filter { it.key in enabled }.toSet()
            } ?: BlocklistSource.entries.toSet()
            // Missing or unrecognised values fall back: onboarding and nxdomain to false, upstream
            // to CLOUDFLARE, theme to SYSTEM, autostart to true and the timestamp to 0.
            return SettingsState(
                onboardingDone = preferences.get(ONBOARDING_DONE_KEY) == true,
                blocklist = categories,
                allowed = preferences.get(ALLOWED_KEY) ?: emptySet<String>(),
                customBlocked = preferences.get(CUSTOM_BLOCKED_KEY) ?: emptySet<String>(),
                excludedApps = preferences.get(EXCLUDED_APPS_KEY) ?: emptySet<String>(),
                upstream = Upstream.entries.firstOrNull { it.key == preferences.get(UPSTREAM_KEY) } ?: Upstream.CLOUDFLARE,
                nxdomain = preferences.get(NXDOMAIN_KEY) == true,
                theme = Theme.entries.firstOrNull { it.key == preferences.get(THEME_KEY) } ?: Theme.SYSTEM,
                autostart = preferences.get(AUTOSTART_KEY) ?: true,
                listUpdateTimestamp = preferences.get(LIST_UPDATE_KEY) ?: 0L,
            )
        }
    }

    // The names the Java code reads as fields, each the same object as the member it names.
    @JvmField val statusFlow = settingsState
    @JvmField val status = settings
    @JvmField val statsFlow = statsState
    @JvmField val statsLock = lock
    @JvmField val blockedLog = pendingLogs

    init {
        launchTask(scope, block = StartupTask(this, null, 6.toByte()))
    }
}
