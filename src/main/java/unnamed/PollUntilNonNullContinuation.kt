/*
 * Emits each polled item in turn, stopping at the first null poll result.
 */
package unnamed

class PollUntilNonNullContinuation(val source: PollSource) {
    suspend operator fun invoke(flowCollector: ChunkCollector) {
        while (true) {
            val next = source.poll() ?: break
            flowCollector.emit(next)
        }
    }
}
