/*
 * Collecting hands the runner the collector wrapped in an action, tagged 1 when kind is 0 and 2
 * otherwise.
 */
package unnamed

class SuspendAdapter(val delegate: SuspendRunner, val kind: Byte) : Flow<Any?> {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        val action = if (kind.toInt() == 0) {
            CollectorAction(collector, 1.toByte())
        } else {
            CollectorAction(collector, 2.toByte())
        }
        delegate.run(action)
    }
}
