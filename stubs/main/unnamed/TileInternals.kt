/*
 * Stand-in for the tiled-content library internals that DispatchCoroutine's else branch and
 * SwitchFunction use: a tile session (snapshot bounds and content, cache, status, error channel),
 * its status and error types, bounds helpers, and TileHelper (the tile composables add/remove/
 * updateTile, toEvent, and a suspend delay that UnfinishedWorkCheck uses).
 * Compile-level except TileHelper.delay.
 */
package unnamed

import kotlinx.coroutines.channels.SendChannel

interface TileSession {
    fun snapshot(): Snapshot

    val cache: Cache
    val errorChannel: SendChannel<Any?>?

    fun updateStatus(status: TileStatus)

    class Snapshot(val bounds: Bounds, val content: Any?)

    class Bounds(val width: Float, val height: Float, val zoom: Float)

    /** A cached session: the content at a zoom. */
    class Entry(val content: Any?, val zoom: Float)

    interface Cache {
        fun put(entry: Entry)
    }

    companion object {
        fun create(content: Any?, zoom: Float): Entry = Entry(content, zoom)
    }
}

enum class TileStatus { None }

class TileError(val message: String)

object TileUtils {
    fun isEmpty(bounds: TileSession.Bounds): Boolean = bounds.width <= 0f || bounds.height <= 0f

    fun zoomOf(bounds: TileSession.Bounds): Float = bounds.zoom
}

object MathUtils {
    fun pick(a: Float, b: Float): Float = minOf(a, b)
}

object TileHelper {
    // Tile composables: their bodies are not part of this app, so they emit nothing.
    @JvmStatic
    fun addTile(changed: Int, composer: Composer) {}

    @JvmStatic
    fun removeTile(changed: Int, composer: Composer) {}

    @JvmStatic
    fun updateTile(changed: Int, composer: Composer) {}

    /** The event sent on a session's error channel. */
    class ErrorEvent(val error: TileError)

    fun toEvent(error: TileError): Any = ErrorEvent(error)

    suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)
}
