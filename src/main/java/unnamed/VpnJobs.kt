/*
 * The blocks the service, the tile and the boot receiver launch, and the two the start path runs
 * on other dispatchers. Each is a SuspendAction called as invoke(receiver, continuation) whose body is ordinary
 * suspend code started through callSuspend.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log
import app.miverio.maxablock.MaxaBlockApp
import app.miverio.maxablock.vpn.DnsVpnService
import app.miverio.maxablock.vpn.ProtectionTileService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Kind 0 keeps the notification in step with the counters and the state for the service's life,
 * through SuspendBlock kind 15. Kind 4, after the system revoked the VPN, stores protection off,
 * so neither boot nor a restart brings it back; the write finishes even if the service's scope
 * is cancelled meanwhile.
 */
class VpnJob(private val service: DnsVpnService, completion: Continuation<*>?, private val kind: Byte) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        val repository = service.getState()
        if (kind.toInt() == 4) {
            withContext(NonCancellable) { repository.setProtectionEnabled(false) }
        } else {
            val notifier = SuspendBlock(service, 15.toByte())
            combine(repository.statsState, repository.settingsState) { stats, state ->
                kotlin.Pair(DailyStats.todayCount(stats as DailyStats), state)
            }.conflate().collect { notifier.invoke(it) }
        }
    }
}

/** Ends a pause after [duration] ms. */
class PauseJob(private val duration: Long, private val service: DnsVpnService, completion: Continuation<*>?) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        delay(duration)
        service.resumeFiltering()
    }
}

/**
 * Writes the pending log rows and counters once filtering stops, after the startup task has loaded
 * the stored counters, so an early stop cannot write unloaded counters over them.
 */
class ClearRepositoryJob(
    private val repository: BlockSettingsRepository,
    completion: Continuation<*>?,
    kind: Byte,
) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        repository.job.job.join()
        repository.flushPendingLogs()
    }
}

/** Stores protection off (kind 0) or on (kind 1) after a tap on the tile. */
class TileAction(private val tile: ProtectionTileService, completion: Continuation<*>?, private val kind: Byte) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        tile.getApp().getRepository().setProtectionEnabled(kind.toInt() == 1)
    }
}

/**
 * Starts the service again after boot or an app update when protection was on, consent exists
 * and, at boot, start on boot is set; then finishes the broadcast.
 */
class BootTask(
    private val app: MaxaBlockApp,
    private val isBoot: Boolean,
    private val context: Context,
    private val result: BroadcastReceiver.PendingResult?,
    completion: Continuation<*>?,
) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        try {
            val repository = app.getRepository()
            if (repository.isProtectionEnabled()) {
                val settings = repository.settingsFlow.first() as ConfigBundle
                if ((!isBoot || settings.autostart) && VpnService.prepare(context) == null) {
                    ServiceStarter.startVpn(context)
                }
            }
        } catch (e: Exception) {
            Log.w("BootReceiver", "Cannot restore protection", e)
        } finally {
            result?.finish()
        }
    }
}

/**
 * Kind 1 is the DataStore data flow's dropWhile test: it skips the cached state while that is
 * still the state [owner] that was already emitted. Kind 2 watches, while filtering runs, for changed
 * settings and for updated lists (the app's state counter), and re-applies them through
 * SuspendTaskRunner type 3; a newer change cancels a re-apply still running.
 */
class ScopedLambda(private val owner: Any?, completion: Continuation<*>?, private val kind: Byte) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        if (kind.toInt() == 1) {
            a === owner
        } else {
            val service = owner as DnsVpnService
            val app = service.application as MaxaBlockApp
            combine(service.getState().settingsShared.filterNotNull(), app.stateCounter) { _, _ -> kotlin.Unit }
                .drop(1)
                .collectLatest { invokeBlock(SuspendTaskRunner(service, null, 3.toByte()), kotlin.Unit) }
        }
    }
}

/** Builds the rule set for [settings]; the start path runs it on the IO dispatcher. */
class ServiceLambda(
    private val service: DnsVpnService,
    private val settings: ConfigBundle,
    completion: Continuation<*>?,
    kind: Byte,
) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) { service.loadBlocklists(settings) }
}

/**
 * Re-applies [config] while the tunnel is up: upstream servers, the NXDOMAIN flag and the rule
 * set, then launches SuspendBlock kind 16 to rebuild the tunnel (so excluded apps apply) and
 * returns that job. Without a config or a tunnel there is nothing to do and it returns null.
 */
class VpnStartBlock(
    private val service: DnsVpnService,
    private val config: VpnConfig?,
    completion: Continuation<*>?,
    kind: Byte,
) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) {
        if (config == null || service.tunnel == null) {
            null
        } else {
            service.applyConfig(config)
            service.ruleSet = service.loadBlocklists(config)
            SuspendCall.launch(service.serviceScope, null, null, SuspendBlock(service, 16.toByte()), 3)
        }
    }
}

/** A helper job that only waits until it is cancelled. */
class IdleTask(arity: Int, completion: Continuation<*>?) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = callSuspend(b as Continuation<*>) { awaitCancellation() }
}

object ServiceStarter {
    /** Starts DnsVpnService, which goes foreground as soon as it starts. */
    @JvmStatic
    fun startVpn(context: Context) {
        context.startForegroundService(Intent(context, DnsVpnService::class.java))
    }
}
