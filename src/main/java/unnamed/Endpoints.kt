/*
 * The addresses the app talks to, read from Java system properties at every call so that a run
 * can point them at servers on this machine: maxablock.upstream (comma-separated IP literals that
 * replace the resolvers of every Upstream), maxablock.upstream.port (default 53),
 * maxablock.lists.url (base URL of the list files, "<id>.txt" is appended) and
 * maxablock.update.url (the update information).
 */
package unnamed

import java.net.InetAddress

object Endpoints {
    /** The override resolvers as 4- or 16-byte addresses, or null when the property is unset. */
    fun upstreamOverride(): List<ByteArray>? {
        val value = System.getProperty("maxablock.upstream") ?: return null
        return value.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map(::parseLiteral).ifEmpty { null }
    }

    fun upstreamPort(): Int = System.getProperty("maxablock.upstream.port")?.trim()?.toIntOrNull() ?: 53

    fun listUrl(source: BlocklistSource): String? =
        System.getProperty("maxablock.lists.url")?.let { it + source.id + ".txt" }

    fun updateUrl(): String? = System.getProperty("maxablock.update.url")

    // Only literals are accepted, so no name lookup can happen here. A text with ':' is an IPv6
    // literal, which InetAddress parses without a lookup.
    private fun parseLiteral(text: String): ByteArray {
        if (':' in text) return InetAddress.getByName(text).address
        val parts = text.split('.')
        val bytes = parts.mapNotNull { it.toIntOrNull()?.takeIf { n -> n in 0..255 }?.toByte() }
        require(parts.size == 4 && bytes.size == 4) { "Not an IP address: $text" }
        return bytes.toByteArray()
    }
}
