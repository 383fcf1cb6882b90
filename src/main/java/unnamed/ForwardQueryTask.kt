/*
 * The service's two runnables, picked by kind: 5 reads packets from the tunnel on its own thread
 * and hands them to handleOutgoingPacket, 6 forwards one DNS query to the upstream servers and
 * writes the answer back through the tunnel.
 */
package unnamed

import android.os.ParcelFileDescriptor
import android.util.Log
import app.miverio.maxablock.vpn.DnsVpnService
import java.io.FileInputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket

class ForwardQueryTask(
    private val service: DnsVpnService,
    private val arg: Any?,
    private val kind: Byte,
) : Runnable {

    override fun run() {
        if (kind.toInt() == 5) readTunnel(arg as ParcelFileDescriptor) else forward(arg as DnsPacket)
    }

    /**
     * Reads while [fd] is the service's tunnel; the service only drops its reference on stop or
     * rebuild, so closing the descriptor is left to this loop. A tunnel that fails while it is
     * still the service's tunnel stops filtering.
     */
    private fun readTunnel(fd: ParcelFileDescriptor) {
        val input = FileInputStream(fd.fileDescriptor)
        val buffer = ByteArray(32767)
        var ended = false
        try {
            while (service.tunnel === fd) {
                val length = input.read(buffer)
                // Nothing to read gives 0 on a non-blocking tunnel and -1 at the end of what was
                // written so far; either way the tunnel is read again shortly.
                if (length <= 0) Thread.sleep(10) else service.handleOutgoingPacket(length, buffer)
            }
        } catch (e: IOException) {
            Log.d(TAG, "Tunnel read failed: ${e.message}")
            ended = true
        } catch (e: InterruptedException) {
            ended = true
        }
        try {
            fd.close()
        } catch (e: IOException) {
            Log.d(TAG, "Tunnel close failed: ${e.message}")
        }
        if (ended && service.tunnel === fd) service.stopFiltering()
    }

    /** Tries each upstream server in order until one answers with the query's id. */
    private fun forward(packet: DnsPacket) {
        val query = packet.payload ?: return
        val port = Endpoints.upstreamPort()
        for (server in service.upstreamServers) {
            try {
                DatagramSocket().use { socket ->
                    try {
                        service.protect(socket)
                    } catch (t: Throwable) {
                        Log.d(TAG, "Cannot protect the upstream socket: $t")
                    }
                    socket.soTimeout = 5000
                    socket.connect(server, port)
                    socket.send(DatagramPacket(query, query.size))
                    val buffer = ByteArray(65535)
                    val reply = DatagramPacket(buffer, buffer.size)
                    socket.receive(reply)
                    if (reply.length >= 12 && DnsCodec.readUInt16(0, buffer) == DnsCodec.readUInt16(0, query)) {
                        service.writeToTunnel(PacketUtils.buildResponse(packet, buffer.copyOf(reply.length)))
                        return
                    }
                }
            } catch (e: IOException) {
                Log.d(TAG, "Upstream $server failed: ${e.message}")
            }
        }
    }

    private companion object {
        const val TAG = "DnsVpnService"
    }
}

typealias ServiceRunnable = ForwardQueryTask

typealias ServiceTask = ForwardQueryTask
