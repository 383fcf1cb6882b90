/*
 * Wraps a source stream with a suspending action in one of two modes, chosen by constructor
 * argument order. Mode 0 runs the action once against the downstream collector, then collects the
 * upstream into that same collector. Mode 1 collects the upstream through a TransformCollector
 * that applies the action. Mode 0 is a state machine whose frame keeps the owner, collector and
 * checked collector across suspension, using label 1 after the action and label 2 after the
 * upstream collection.
 */
package unnamed

import java.util.Objects
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class ProducerFlow : ValueStream<Any?> {
    val type: Byte
    val action: SuspendAction
    val upstream: ValueStream<Any?>

    /**
     * Passing the upstream first selects mode 1.
     */
    constructor(upstream: ValueStream<Any?>, action: SuspendAction) {
        type = 0x1
        this.upstream = upstream
        this.action = action
    }

    /**
     * Passing the action first selects mode 0.
     */
    constructor(action: SuspendAction, upstream: ValueStream<Any?>) {
        type = 0x0
        this.action = action
        this.upstream = upstream
    }

    override fun collectTo(collector: ValueCollector?, continuation: SuspendContinuation?): Any? {
        val type = this.type
        val unit = Unit
        val suspended = COROUTINE_SUSPENDED
        val action = this.action
        when (type.toInt()) {
            0x0 -> {
                // reuse the frame when this call is a resumption
                var frame: OnStartContinuation? = null
                // A frame whose label has the sign bit set is a resumption, so the bit is cleared
                // and the frame reused; for example, Int.MIN_VALUE + 1 becomes label 1. Otherwise
                // a new frame wraps the caller's continuation.
                if (continuation is OnStartContinuation) {
                    val flags = continuation.label
                    if ((flags and Int.MIN_VALUE) != 0) {
                        continuation.label = flags - Int.MIN_VALUE
                        frame = continuation
                    }
                }
                if (frame == null) {
                    frame = OnStartContinuation(this, continuation)
                }
                val result = frame.result
                val state = frame.label
                var target = collector
                val owner: ProducerFlow?
                val checked: ContinuationBase?
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            ResultChecks.checkResult(result)
                            return unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    checked = frame.checkedCollector
                    target = frame.collector
                    owner = frame.owner
                    try {
                        ResultChecks.checkResult(result)
                    } catch (e: Throwable) {
                        checked!!.release()
                        throw e
                    }
                } else {
                    ResultChecks.checkResult(result)
                    // The action emits through a CheckedCollector bound to the frame's context,
                    // not the raw collector. It is released whether the action fails or finishes.
                    val safe = CheckedCollector(target, Objects.requireNonNull(frame.taskContext))
                    var started: Any? = null
                    try {
                        frame.owner = this
                        frame.collector = target
                        frame.checkedCollector = safe
                        frame.label = 1
                        started = action.invoke(safe, frame)
                    } catch (e: Throwable) {
                        safe.release()
                        throw e
                    }
                    if (started === suspended) {
                        return suspended
                    }
                    owner = this
                    checked = safe
                }
                checked!!.release()
                val next = owner!!.upstream
                // Frame fields are cleared before collecting upstream, so the label 2 resumption
                // holds no stale references; it only returns Unit.
                frame.owner = null
                frame.collector = null
                frame.checkedCollector = null
                frame.label = 2
                if (next.collectTo(target, frame) !== suspended) {
                    return unit
                }
                return suspended
            }

            else -> {
                // Each collection gets its own FlagRef, so nothing in it is shared between
                // collections.
                val flag = FlagRef()
                val wrapper = TransformCollector(flag, collector, action)
                val outcome = upstream.collectTo(wrapper, continuation)
                return if (outcome === suspended) outcome else unit
            }
        }
    }
}
