/*
 * The edits the app makes to its preference store, one small block per kind, and the repository
 * names the other parts of the code use (stats store, counters, ready signal, log DAO, flush, the
 * counter keys, the store itself).
 */
package unnamed

import kotlin.coroutines.Continuation

typealias TimestampAction = EditBlock
typealias FlagAction = EditBlock
typealias ProtectionEditBlock = EditBlock
typealias StatsWriteBlock = EditBlock
typealias OptionValue = Upstream
typealias SelectionValue = Theme

/**
 * Writes [value] by kind: 0 the list update time, 1 the NXDOMAIN flag, 2 the autostart flag,
 * 3 the protection flag, 5 the three counters of a DailyStats, 6 the key of an Upstream, 7 the
 * key of a Theme.
 */
class EditBlock(private val value: Any?, completion: Continuation<*>?, private val kind: Byte) :
    suspend (MutablePrefSnapshot) -> kotlin.Unit {
    override suspend fun invoke(prefs: MutablePrefSnapshot) {
        when (kind.toInt()) {
            0 -> prefs[BlockSettingsRepository.LIST_UPDATE_KEY] = value as Long
            1 -> prefs[BlockSettingsRepository.NXDOMAIN_KEY] = value as Boolean
            2 -> prefs[BlockSettingsRepository.AUTOSTART_KEY] = value as Boolean
            3 -> prefs[BlockSettingsRepository.PROTECTION_ENABLED_KEY] = value as Boolean
            5 -> {
                val stats = value as DailyStats
                prefs[BlockSettingsRepository.STATS_TOTAL_KEY] = stats.totalBlocked
                prefs[BlockSettingsRepository.STATS_TODAY_KEY] = stats.blockedToday
                prefs[BlockSettingsRepository.STATS_DAY_KEY] = stats.day
            }
            6 -> prefs[BlockSettingsRepository.UPSTREAM_KEY] = (value as Upstream).key
            7 -> prefs[BlockSettingsRepository.THEME_KEY] = (value as Theme).key
            else -> throw IllegalArgumentException("No edit of kind $kind")
        }
    }
}

// Replaces the value of [key] with update(old value), where a missing value reads as null.
class KeyUpdateBlock<T>(
    private val key: PrefKey<T>,
    private val update: (T?) -> T,
    completion: Continuation<*>?,
    private val kind: Byte,
) : suspend (MutablePrefSnapshot) -> kotlin.Unit {
    override suspend fun invoke(prefs: MutablePrefSnapshot) {
        prefs[key] = update(prefs[key])
    }
}

typealias StatsStore = BlockSettingsRepository

// The repository's startup body (load counters, prune the log, flush every 5 s).
typealias StartupTask = SuspendTaskRunner

// The view model the setting pickers edit through: its settings are the repository.
typealias SettingsModel = OwnerHolder

val BlockSettingsRepository.counters get() = statsState
val BlockSettingsRepository.readySignal get() = job
val BlockSettingsRepository.logDao get() = dao
val BlockSettingsRepository.settingsDataStore get() = preferences
val BlockSettingsRepository.store get() = preferences
val BlockSettingsRepository.Companion.totalKey get() = STATS_TOTAL_KEY
val BlockSettingsRepository.Companion.blockedKey get() = STATS_TODAY_KEY
val BlockSettingsRepository.Companion.sinceKey get() = STATS_DAY_KEY

fun BlockSettingsRepository.flush(c: Continuation<*>): Any? = callSuspend(c) { flushPendingLogs() }
