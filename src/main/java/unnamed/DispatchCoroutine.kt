/*
 * Runs one of three actions chosen by kind: kinds 0 and 1 write the boolean into the settings
 * store through a flag action tagged 1 or 2, and any other kind handles a tile session's snapshot.
 */
package unnamed

class DispatchCoroutine(
    val component: Any,
    val value: Boolean,
    val kind: Byte,
) {
    suspend operator fun invoke() {
        when (kind.toInt()) {
            0 -> {
                val outer = component as OwnerHolder
                Coroutines.runWithDispatcher(
                    outer.repository.settingsDataStore,
                    FlagAction(value, null, 1.toByte()),
                )
            }
            1 -> {
                val outer = component as OwnerHolder
                Coroutines.runWithDispatcher(
                    outer.repository.settingsDataStore,
                    FlagAction(value, null, 2.toByte()),
                )
            }
            else -> {
                val tile = component as TileSession
                var error: TileError? = null
                // With empty snapshot bounds the error stays null and nothing is sent.
                if (!TileUtils.isEmpty(tile.snapshot().bounds)) {
                    val candidate = Coroutines.toError(tile.snapshot())
                    // When value is true, a session built from the snapshot content at its current
                    // zoom is cached and the status cleared before the error is sent.
                    if (value) {
                        val zoom = TileUtils.zoomOf(tile.snapshot().bounds)
                        val cached = TileSession.create(
                            tile.snapshot().content,
                            MathUtils.pick(zoom, zoom),
                        )
                        tile.cache.put(cached)
                        tile.updateStatus(TileStatus.None)
                    }
                    error = candidate
                }
                val channel = tile.errorChannel
                // A missing channel also means the event is dropped.
                if (error != null && channel != null) {
                    val event = TileHelper.toEvent(error)
                    channel.send(event)
                }
            }
        }
    }
}
