/*
 * The DNS path's data and byte helpers: a parsed IPv4/UDP datagram, the first question of a query,
 * big-endian 16-bit reads and writes, the IPv4/UDP reply builder with its checksums, and the rule
 * set that decides which names are blocked.
 */
package unnamed

/** One IPv4/UDP datagram read from the tunnel: addresses, ports and the UDP payload. */
class DnsPacket {
    @JvmField var sourceAddress: ByteArray? = null
    @JvmField var destAddress: ByteArray? = null
    @JvmField var sourcePort: Int = 0
    @JvmField var destPort: Int = 0
    @JvmField var payload: ByteArray? = null
}

/** The first question of a query; [end] is the offset just after its QTYPE and QCLASS. */
class DnsQuestion(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val type: Int,
    @JvmField val end: Int,
)

object DnsCodec {
    @JvmStatic
    fun readUInt16(offset: Int, buf: ByteArray): Int =
        ((buf[offset].toInt() and 0xFF) shl 8) or (buf[offset + 1].toInt() and 0xFF)

    @JvmStatic
    fun writeUInt16(buf: ByteArray, offset: Int, value: Int) {
        buf[offset] = (value ushr 8).toByte()
        buf[offset + 1] = value.toByte()
    }
}

object PacketUtils {
    @JvmStatic
    fun readUInt16(offset: Int, buf: ByteArray): Int = DnsCodec.readUInt16(offset, buf)

    /**
     * Wraps [dns] in an IPv4/UDP datagram going back to the sender of [query]: the addresses and
     * the ports are swapped, and both the IP header checksum and the UDP checksum are filled in.
     */
    @JvmStatic
    fun buildResponse(query: DnsPacket, dns: ByteArray): ByteArray {
        val udpLength = 8 + dns.size
        val out = ByteArray(20 + udpLength)
        out[0] = 0x45
        DnsCodec.writeUInt16(out, 2, out.size)
        DnsCodec.writeUInt16(out, 6, 0x4000) // don't fragment
        out[8] = 64 // TTL
        out[9] = 17 // UDP
        query.destAddress!!.copyInto(out, 12)
        query.sourceAddress!!.copyInto(out, 16)
        DnsCodec.writeUInt16(out, 10, checksum(out, 0, 20, 0))

        DnsCodec.writeUInt16(out, 20, query.destPort)
        DnsCodec.writeUInt16(out, 22, query.sourcePort)
        DnsCodec.writeUInt16(out, 24, udpLength)
        dns.copyInto(out, 28)
        // The pseudo-header: both addresses, the protocol and the UDP length.
        val pseudo = onesSum(out, 12, 8, 17 + udpLength)
        val udpSum = checksum(out, 20, udpLength, pseudo)
        DnsCodec.writeUInt16(out, 26, if (udpSum == 0) 0xFFFF else udpSum)
        return out
    }

    private fun checksum(buf: ByteArray, offset: Int, length: Int, initial: Int): Int =
        onesSum(buf, offset, length, initial).inv() and 0xFFFF

    // Ones'-complement sum of 16-bit big-endian words; an odd last byte is padded with zero.
    private fun onesSum(buf: ByteArray, offset: Int, length: Int, initial: Int): Int {
        var sum = initial
        var i = offset
        val end = offset + length
        while (i + 1 < end) {
            sum += DnsCodec.readUInt16(i, buf)
            i += 2
        }
        if (i < end) sum += (buf[i].toInt() and 0xFF) shl 8
        while (sum ushr 16 != 0) sum = (sum and 0xFFFF) + (sum ushr 16)
        return sum
    }
}

/** The block lists to check a name against, and the allowed names that override them. */
class RuleSet(
    @JvmField val blocklists: List<Set<String>>,
    @JvmField val allowlist: Set<String>,
) {
    companion object {
        /** True when [name] or any of its parent domains is in [set]. */
        @JvmStatic
        fun contains(set: Set<String>, name: String): Boolean {
            var candidate = name
            while (true) {
                if (candidate in set) return true
                val dot = candidate.indexOf('.')
                if (dot < 0) return false
                candidate = candidate.substring(dot + 1)
            }
        }
    }
}
