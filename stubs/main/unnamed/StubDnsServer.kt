/*
 * Stand-in for an upstream DNS resolver: a UDP server on 127.0.0.1 that answers A queries from a
 * small zone given to it (name -> IPv4 text), answers other types of a known name with no records,
 * and gives NXDOMAIN for every other name. Point the app at it with maxablock.upstream=127.0.0.1
 * and maxablock.upstream.port=<port>.
 */
package unnamed

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException

class StubDnsServer(zone: Map<String, String>) {
    private val zone: Map<String, String> = zone.mapKeys { it.key.lowercase().trimEnd('.') }
    private val socket = DatagramSocket(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 0))
    private val thread = Thread(::serve, "stub-dns")

    /** The UDP port it listens on. */
    val port: Int get() = socket.localPort

    fun start(): StubDnsServer {
        thread.isDaemon = true
        thread.start()
        return this
    }

    fun stop() {
        socket.close()
        thread.join(1000)
    }

    private fun serve() {
        val buffer = ByteArray(512)
        while (!socket.isClosed) {
            val request = DatagramPacket(buffer, buffer.size)
            try {
                socket.receive(request)
            } catch (e: SocketException) {
                return
            }
            val reply = answer(buffer.copyOf(request.length)) ?: continue
            socket.send(DatagramPacket(reply, reply.size, request.socketAddress))
        }
    }

    // Builds the reply to a one-question query; anything it cannot read gets no reply.
    private fun answer(query: ByteArray): ByteArray? {
        if (query.size < 12 || query[2].toInt() and 0x80 != 0) return null
        val name = StringBuilder()
        var pos = 12
        while (true) {
            if (pos >= query.size) return null
            val length = query[pos].toInt() and 0xFF
            if (length == 0) break
            if (length and 0xC0 != 0 || pos + 1 + length > query.size) return null
            if (name.isNotEmpty()) name.append('.')
            name.append(String(query, pos + 1, length, Charsets.US_ASCII).lowercase())
            pos += 1 + length
        }
        val end = pos + 5
        if (end > query.size) return null
        val type = read16(pos + 1, query)
        val address = zone[name.toString()]
        val record = if (address != null && type == 1) address.split('.').map { it.toInt().toByte() }.toByteArray() else null

        val reply = ByteArray(end + if (record != null) 16 else 0)
        query.copyInto(reply, 0, 0, end)
        // QR and RA set, RD copied, NXDOMAIN for an unknown name.
        val flags = 0x8080 or (read16(2, query) and 0x0100) or (if (address == null) 3 else 0)
        write16(reply, 2, flags)
        write16(reply, 4, 1)
        write16(reply, 6, if (record != null) 1 else 0)
        write16(reply, 8, 0)
        write16(reply, 10, 0)
        if (record != null) {
            write16(reply, end, 0xC00C)
            write16(reply, end + 2, 1)
            write16(reply, end + 4, 1)
            write16(reply, end + 8, 60)
            write16(reply, end + 10, 4)
            record.copyInto(reply, end + 12)
        }
        return reply
    }

    private fun read16(offset: Int, buf: ByteArray): Int =
        ((buf[offset].toInt() and 0xFF) shl 8) or (buf[offset + 1].toInt() and 0xFF)

    private fun write16(buf: ByteArray, offset: Int, value: Int) {
        buf[offset] = (value shr 8).toByte()
        buf[offset + 1] = value.toByte()
    }
}
