/*
 * Stand-in for the block-list and update servers: an HTTP server on 127.0.0.1 (a free port) that
 * serves the files of a folder, e.g. GET /lists/ads.txt gives <folder>/lists/ads.txt, and 404 for
 * anything missing or outside the folder.
 */
package unnamed

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class StubHttpServer(folder: File) {
    private val root = folder.canonicalFile
    private var server: HttpServer? = null

    val port: Int get() = server!!.address.port

    fun start(): StubHttpServer {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange ->
            try {
                serve(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun serve(exchange: HttpExchange) {
        val file = File(root, exchange.requestURI.path).canonicalFile
        if (!file.isFile || !file.path.startsWith(root.path + File.separator)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val body = file.readBytes()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
