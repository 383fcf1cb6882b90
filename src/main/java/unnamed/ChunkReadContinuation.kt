/*
 * Walks the store's chunk table as a linked list from its head, emitting each chunk in order and
 * recording its index on the writer just before each emit.
 */
package unnamed

class ChunkReadContinuation(val store: ChunkStore, val collector: ChunkWriter) {

    suspend operator fun invoke(flowCollector: ChunkCollector) {
        val target = collector
        val table = store.table
        val next = table.offsets
        var current = table.head
        // Integer.MAX_VALUE marks the end of the chain.
        while (current != Integer.MAX_VALUE) {
            // The index of the following entry is packed into 31 bits starting at bit 31.
            val nextIdx = (next[current] shr 31 and 0x7fffffffL).toInt()
            target.index = current
            flowCollector.emit(store.table.chunks[current])
            current = nextIdx
        }
    }
}
