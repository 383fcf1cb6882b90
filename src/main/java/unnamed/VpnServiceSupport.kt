/*
 * Small pieces DnsVpnService and its state machines use: the lazy app and repository lookups,
 * tunnel builder helpers, and the names under which the state machines reach the service and the
 * repository.
 */
package unnamed

import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.miverio.maxablock.MaxaBlockApp
import app.miverio.maxablock.vpn.DnsVpnService
import kotlin.coroutines.Continuation

/** Kind 0 gives the service's MaxaBlockApp, kind 1 that app's repository. */
class DependencyInitializer(private val service: DnsVpnService, private val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        val app = service.application as MaxaBlockApp
        return if (kind.toInt() == 0) app else app.getRepository()
    }
}

object PackageUtils {
    /** A copy of [packages] without [pkg], in the same order. */
    @JvmStatic
    fun withoutPackage(packages: Set<String>, pkg: String): LinkedHashSet<String> =
        LinkedHashSet(packages).apply { remove(pkg) }
}

object BuilderCompat {
    /** The tunnel carries only DNS, so it does not make the network metered. */
    @JvmStatic
    fun configureForApi29(builder: VpnService.Builder) {
        builder.setMetered(false)
    }
}

/** The suspend setter in the form a state machine calls it, passing itself as continuation. */
fun BlockSettingsRepository.setProtectionEnabled(enabled: Boolean, c: Continuation<*>): Any? =
    callSuspend(c) { setProtectionEnabled(enabled) }

fun DnsVpnService.statsStore(): BlockSettingsRepository = getState()

/** The settings flow the re-apply step reads its config from. */
val BlockSettingsRepository.configFlow get() = settingsShared

var DnsVpnService.tunnelDescriptor: ParcelFileDescriptor?
    get() = tunnel
    set(value) {
        tunnel = value
    }
