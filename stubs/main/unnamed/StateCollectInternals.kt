/*
 * Stand-in for the kotlinx/Compose pieces around collecting flows into states and channels that
 * SuspendTaskRunner types 0/4/8 and SuspendBlock kinds 12/23 name: the frame callbacks, the state
 * owner and sink, the forwarding collector (SendingCollector / collectAsState's setter) and the
 * shared batcher. Compile-level: nothing in the app constructs those runner types or block kinds.
 */
package unnamed

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector as KxCollector

/** An owner of an observable state source (null when it has none). */
interface StateOwner {
    fun stateSource(): Any?
}

/** The states values are collected into. */
typealias StateSink = MutableState
typealias StateObserver = MutableState
typealias StateStream = ValueStream<Any?>

// Frame callback that only marks the frame.
class SimpleCallback(kind: Byte) : (Long) -> kotlin.Unit {
    override fun invoke(frameTimeNanos: Long) {}
}

class CallbackWrapper(val callback: (Long) -> Any?, kind: Byte) : (Long) -> Any? {
    override fun invoke(frameTimeNanos: Long): Any? = callback(frameTimeNanos)
}

// Sets each collected value on the sink.
class SinkCollector(val sink: StateSink?, kind: Byte) : KxCollector<Any?> {
    override suspend fun emit(value: Any?) {
        sink?.setValue(value)
    }
}

/**
 * Forwards each value: into a producer's channel (kinds 0 and 1 of the runners) or onto a state
 * (kind 5). An interaction state target (kind 1 of SuspendBlock 6) has no member to take a value.
 */
class ForwardingCollector(val target: Any?, kind: Byte) : KxCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (target) {
            is ProducerScope<*> -> (target as SendScope).send(value)
            is MutableState -> target.setValue(value)
        }
    }
}

/** The shared batcher that takes lists of work with their context. */
object Operations {
    lateinit var batcher: Batcher

    interface Batcher {
        suspend fun submit(items: List<*>, context: BatchContext)
    }
}

interface BatchContext
