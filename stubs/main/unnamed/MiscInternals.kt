/*
 * Stand-ins for the library internals behind DelayedUpdateCoroutine (a channel send and the
 * fields it records on), ScopeLambda's variant 1 (a closable scope's context) and SuspendInvoker
 * (the event and its processing block). No job reaches them; they hold only the called members.
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/** A channel's send with an explicit continuation. */
interface p21 {
    fun a(value: Any?, continuation: lu): Any?
}

interface ah1

abstract class tn {
    @JvmField
    var L: ah1? = null

    @JvmField
    var H: ah1? = null
}

class ClosableContext(@JvmField val context: CoroutineContext) {
    @JvmField
    val closed = AtomicBoolean(false)
}

class InContextBlock(closable: ClosableContext, completion: lu?) : SuspendAction {
    override fun invoke(receiver: Any?, completion: Any?): Any? = kotlin.Unit
}

interface Event

class ProcessingBlock(event: Event, completion: lu?, kind: Byte) : SuspendAction {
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
