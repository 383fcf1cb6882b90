/*
 * The block lists on disk: files/lists/<id>.txt in [directory] (a downloaded copy wins over the
 * bundled asset), and the parsed set of each source in [cache]; DnsVpnService.loadBlocklists reads
 * both under this object's lock. download fetches one source from Endpoints.listUrl, keeps one
 * lower-case domain a line (the loader takes each line as it is), replaces the file atomically and
 * drops the cached set, so the next rule load reads the new file.
 */
package unnamed

import app.miverio.maxablock.MaxaBlockApp
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption

open class BlocklistStore {
    @JvmField var app: MaxaBlockApp? = null
    @JvmField var directory: File? = null
    @JvmField var cache: HashMap<BlocklistSource, Set<String>>? = null

    /** True when the list was fetched and stored; false when the server had no usable list. */
    fun download(source: BlocklistSource): Boolean {
        val address = Endpoints.listUrl(source) ?: return false
        val connection = URL(address).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        val domains = LinkedHashSet<String>()
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return false
            connection.inputStream.bufferedReader(Charsets.UTF_8).useLines { lines ->
                lines.forEach { domainsOf(it, domains) }
            }
        } finally {
            connection.disconnect()
        }
        if (domains.isEmpty()) return false
        val dir = directory!!
        val partial = File(dir, source.id + ".txt.tmp")
        partial.writeText(domains.joinToString("\n", postfix = "\n"), Charsets.UTF_8)
        Files.move(
            partial.toPath(), File(dir, source.id + ".txt").toPath(),
            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE,
        )
        synchronized(this) { cache?.remove(source) }
        return true
    }

    private companion object {
        val SPACE = Regex("\\s+")
        val DOMAIN = Regex("[a-z0-9_-]+(\\.[a-z0-9_-]+)*")
        val NOT_DOMAINS = setOf("localhost", "localhost.localdomain", "local", "broadcasthost", "ip6-localhost", "ip6-loopback", "0.0.0.0")

        /** Plain lines hold a domain, hosts lines an address and then names; # and ! start comments. */
        fun domainsOf(line: String, into: MutableSet<String>) {
            val text = line.substringBefore('#').trim()
            if (text.isEmpty() || text.startsWith("!")) return
            val fields = text.split(SPACE)
            for (field in if (fields.size > 1) fields.drop(1) else fields) {
                val name = field.lowercase().trimEnd('.')
                if (DOMAIN.matches(name) && name !in NOT_DOMAINS) into.add(name)
            }
        }
    }
}

/** The store as MaxaBlockApp builds it; [entries] is the map it also sets as [cache]. */
class BlocklistCache : BlocklistStore() {
    @JvmField var entries: HashMap<BlocklistSource, Set<String>>? = null
}
