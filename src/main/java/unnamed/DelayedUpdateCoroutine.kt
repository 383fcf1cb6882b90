/*
 * Sends a value after a delay and only then records it on the owner. The coroutine suspends in
 * Delays.delayMillis with the delay UpdateDelay.MILLIS, sends [value] through [emitter].a, and afterwards writes [value] to
 * owner.L for variant 0 or owner.H for any other variant. f creates a fresh copy through q for the
 * given continuation and starts it with s, and [label] records whether the coroutine resumes after
 * the wait or after the send.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Waits, emits [value] through [emitter] and then stores it on [owner];
 * [variant] selects which field of [owner] receives it.
 */
class DelayedUpdateCoroutine(
    @JvmField val emitter: ChannelSender,
    @JvmField val value: DelayedValue,
    @JvmField val owner: DelayedValueOwner,
    completion: SuspendContinuation?,
    @JvmField val variant: Byte
) : SuspendLambda(2, completion), SuspendAction {
    /**
     * 0 before start, 1 after the wait, 2 after the send. Any other value ends in the
     * resume-before-invoke message and a null return.
     */
    @JvmField
    var label: Byte = 0

    /**
     * Both branches do the same thing: a fresh copy from q runs with the unit value, so this
     * instance never advances itself.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val variant = this.variant
        val unit = Unit
        val scope = receiver as TaskScope
        val continuation = completion as SuspendContinuation
        when (variant.toInt()) {
            0 -> return (q(continuation, scope) as DelayedUpdateCoroutine).s(unit)
            else -> return (q(continuation, scope) as DelayedUpdateCoroutine).s(unit)
        }
    }

    /**
     * Copies emitter, value and owner into a new instance for [completion]. The receiver value is
     * ignored, and any variant other than 0 becomes 1.
     */
    override fun q(completion: SuspendContinuation, value: Any?): SuspendContinuation {
        when (variant.toInt()) {
            0 -> {
                val owner = this.owner
                return DelayedUpdateCoroutine(emitter, this.value, owner, completion, 0)
            }
            else -> {
                val owner = this.owner
                return DelayedUpdateCoroutine(emitter, this.value, owner, completion, 1)
            }
        }
    }

    override fun s(o: Any?): Any? {
        val variant = this.variant
        var result: Any = Unit
        val owner = this.owner
        val emitter = this.emitter
        val suspended: Any = COROUTINE_SUSPENDED
        val value = this.value
        when (variant.toInt()) {
            0 -> {
                val state = label.toInt()
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            throwIfFailure(o)
                            // A resume at label 2 means the send finished, so the field is written
                            // only once the value has been sent.
                            owner.L = value
                            return result
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwIfFailure(o)
                } else {
                    throwIfFailure(o)
                    val delay = UpdateDelay.MILLIS
                    label = 1
                    if (Delays.delayMillis(delay, this) === suspended) {
                        return suspended
                    }
                }
                // If the send completes inline, the field is set at once. Otherwise it is set on
                // the label 2 resume, so owner.L never changes before the send succeeds.
                label = 2
                if (emitter.a(value, this) !== suspended) {
                    owner.L = value
                    return result
                }
                result = suspended
                return result
            }
            else -> {
                val state = label.toInt()
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            throwIfFailure(o)
                            owner.H = value
                            return result
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwIfFailure(o)
                } else {
                    throwIfFailure(o)
                    val delay = UpdateDelay.MILLIS
                    label = 1
                    if (Delays.delayMillis(delay, this) === suspended) {
                        return suspended
                    }
                }
                label = 2
                if (emitter.a(value, this) !== suspended) {
                    // Same order as variant 0, with owner.H as the destination: if the send
                    // throws, H keeps its old value.
                    owner.H = value
                    return result
                }
                result = suspended
                return result
            }
        }
    }
}
