/*
 * The settings snapshot mapped from the preference store, with the enums it holds. ConfigBundle
 * is the type the VPN side works with and SettingsState the one the settings screen and the
 * flows use; every snapshot is a SettingsState. Some values are read under more than one name:
 * each alias field holds the same object as its primary field.
 */
package unnamed

/**
 * The ten settings. Equality covers exactly these, so a state flow of snapshots only emits when
 * a setting really changed.
 */
abstract class ConfigBundle protected constructor(
    @JvmField val onboardingDone: Boolean,
    @JvmField val blocklist: Set<BlocklistSource>,
    @JvmField val allowed: Set<String>,
    @JvmField val customBlocked: Set<String>,
    @JvmField val excludedApps: Set<String>,
    @JvmField val upstream: Upstream,
    @JvmField val nxdomain: Boolean,
    @JvmField val theme: Theme,
    @JvmField val autostart: Boolean,
    @JvmField val listUpdateTimestamp: Long,
) {
    /** The enabled block list sources. */
    @JvmField val blocklists: Set<BlocklistSource> = blocklist
    @JvmField val enabledSources: Set<BlocklistSource> = blocklist
    @JvmField val sources: Set<BlocklistSource> = blocklist

    @JvmField val allowlist: Set<String> = allowed
    @JvmField val allowedSites: Set<String> = allowed

    /** The user's own blocked domains, added to the rules as one more domain set. */
    @JvmField val categories: Set<String> = customBlocked

    /** Answer blocked names with NXDOMAIN instead of a zero address. */
    @JvmField val useIpv6Only: Boolean = nxdomain

    @JvmField val lastUpdated: Long = listUpdateTimestamp

    private fun values(): List<Any> = listOf(
        onboardingDone, blocklist, allowed, customBlocked, excludedApps,
        upstream, nxdomain, theme, autostart, listUpdateTimestamp,
    )

    override fun equals(other: Any?): Boolean = other is ConfigBundle && values() == other.values()

    override fun hashCode(): Int = values().hashCode()

    override fun toString(): String = "SettingsState" + values()
}

class SettingsState(
    onboardingDone: Boolean,
    blocklist: Set<BlocklistSource>,
    allowed: Set<String>,
    customBlocked: Set<String>,
    excludedApps: Set<String>,
    upstream: Upstream,
    nxdomain: Boolean,
    theme: Theme,
    autostart: Boolean,
    listUpdateTimestamp: Long,
) : ConfigBundle(
    onboardingDone, blocklist, allowed, customBlocked, excludedApps,
    upstream, nxdomain, theme, autostart, listUpdateTimestamp,
)

typealias VpnConfig = SettingsState

typealias TunnelConfig = SettingsState

/** The upstream resolvers; [servers] is the maxablock.upstream override whenever that is set. */
enum class Upstream(@JvmField val key: String, vararg fixed: ByteArray) {
    CLOUDFLARE("cloudflare", address(1, 1, 1, 1), address(1, 0, 0, 1)),
    QUAD9("quad9", address(9, 9, 9, 9), address(149, 112, 112, 112)),
    GOOGLE("google", address(8, 8, 8, 8), address(8, 8, 4, 4));

    @JvmField
    val servers: List<ByteArray> = ServerList(fixed.asList())

    // Reads the override at each use, so a property set after start-up still applies.
    private class ServerList(private val fixed: List<ByteArray>) : AbstractList<ByteArray>() {
        private fun current(): List<ByteArray> = Endpoints.upstreamOverride() ?: fixed
        override val size: Int get() = current().size
        override fun get(index: Int): ByteArray = current()[index]
        override fun iterator(): Iterator<ByteArray> = current().iterator()
    }
}

private fun address(a: Int, b: Int, c: Int, d: Int): ByteArray = byteArrayOf(a.toByte(), b.toByte(), c.toByte(), d.toByte())

enum class Theme(@JvmField val key: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark"),
}
