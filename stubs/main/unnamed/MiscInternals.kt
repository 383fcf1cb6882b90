/*
 * Stand-ins for the library internals behind DelayedUpdateCoroutine (a channel send and the
 * fields it records on), ScopeLambda's variant 1 (a closable scope's context) and SuspendInvoker
 * (the event and its processing block). No job reaches them; they hold only the called members.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/** A channel's send with an explicit continuation. */
interface ChannelSender {
    fun a(value: Any?, continuation: SuspendContinuation): Any?
}

interface DelayedValue

abstract class DelayedValueOwner {
    @JvmField
    var L: DelayedValue? = null

    @JvmField
    var H: DelayedValue? = null
}

class ClosableContext(@JvmField val context: CoroutineContext) {
    @JvmField
    val closed = AtomicBoolean(false)
}

class InContextBlock(closable: ClosableContext, completion: SuspendContinuation?) : SuspendAction {
    override fun invoke(receiver: Any?, completion: Any?): Any? = kotlin.Unit
}

interface Event

class ProcessingBlock(event: Event, completion: SuspendContinuation?, kind: Byte) : SuspendAction {
    override fun invoke(receiver: Any?, completion: Any?): Any? = kotlin.Unit
}

/* SuspendBlock kind 5: a request applied to its target. */
interface ApplyRequest

interface ApplyTarget {
    fun apply(request: ApplyRequest)
}

fun Operations.execute(target: ApplyTarget, request: ApplyRequest) = target.apply(request)

/* SuspendBlock kind 18: the event flow that Streams.consume collects. */
typealias EventSource = ValueStream<Any?>
