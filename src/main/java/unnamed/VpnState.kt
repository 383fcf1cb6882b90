/*
 * The VPN's published state and the block counters. Paused is ON with a pauseUntil in the future.
 */
package unnamed

import java.time.LocalDate

enum class VpnStatus {
    OFF,
    STARTING,
    ON,
}

data class VpnState(@JvmField val status: VpnStatus, @JvmField val pauseUntil: Long) {
    /**
     * The defaults form: the lowest bit of [defaultsMask] (or a null status) gives OFF, and
     * pauseUntil is always 0, so (null, 3) is OFF/0 and (ON, 2) is ON/0.
     */
    constructor(status: VpnStatus?, defaultsMask: Int) :
        this(if (status == null || defaultsMask and 1 != 0) VpnStatus.OFF else status, 0L)

    /** True while a pause set by the PAUSE action is running. */
    fun isPaused(): Boolean = status == VpnStatus.ON && pauseUntil > System.currentTimeMillis()
}

typealias FilterStatus = VpnState

typealias FilterMode = VpnStatus

val VpnState.mode: VpnStatus get() = status

/** The block counters: the total, today's count and the epoch day that count belongs to. */
data class DailyStats(
    @JvmField val totalBlocked: Long,
    @JvmField val blockedToday: Long,
    @JvmField val day: Long,
) {
    companion object {
        /** Today's count; counters stored on an earlier day count as 0. */
        fun todayCount(stats: DailyStats): Long =
            if (stats.day == LocalDate.now().toEpochDay()) stats.blockedToday else 0L

        /** The notification text for today's count. */
        @JvmStatic
        fun format(stats: DailyStats): String = formatCount(todayCount(stats))

        fun formatCount(blockedToday: Long): String = String.format("%,d blocked today", blockedToday)
    }
}

typealias CounterSnapshot = DailyStats
