/*
 * Two suspend lambdas share one class, and variant picks the body. Variant 0 runs a stored
 * SuspendAction, and variant 1 runs InContextBlock in a ClosableContext's context. invoke builds a
 * fresh instance for each call, with the third argument as its continuation, and then starts it.
 * After a suspension invokeSuspend is entered again with started set, and then it only rethrows a
 * failure or returns the result.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Two suspend lambdas sharing one class; variant selects which body runs.
@Suppress("UNCHECKED_CAST")
class ScopeLambda : SuspendLambdaBase, Function3<Any?, Any?, Any?, Any?> {
    @JvmField
    var started: Boolean = false

    @JvmField
    val variant: Byte

    @JvmField
    var target: Any? = null

    constructor(action: SuspendAction, completion: Continuation<Any?>?) : super(3, completion) {
        variant = 0
        target = action
    }

    constructor(arity: Int, completion: Continuation<Any?>?) : super(arity, completion) {
        variant = 1
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val completion = p3 as Continuation<Any?>
        when (variant.toInt()) {
            // A new instance per call keeps started and target separate between invocations.
            0 -> return ScopeLambda(target as SuspendAction, completion).invokeSuspend(Unit)
            else -> {
                val lambda = ScopeLambda(3, completion)
                // Variant 1 takes its ClosableContext from the first argument.
                lambda.target = p1
                return lambda.invokeSuspend(Unit)
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (variant.toInt()) {
            0 -> {
                // A resumption after suspension means the action has finished, so only a failure
                // is propagated.
                if (started) {
                    throwIfFailure(result)
                } else {
                    throwIfFailure(result)
                    val action = target as SuspendAction
                    // started is set before run, so a later resumption takes the other branch.
                    started = true
                    if (action.run(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }
            else -> {
                val closable = target as ClosableContext?
                if (started) {
                    throwIfFailure(result)
                    return result
                }
                throwIfFailure(result)
                // target is cleared before running, so this lambda no longer references the
                // context.
                target = null
                started = true
                // A closed scope throws IllegalStateException instead of running the block.
                if (!closable!!.closed.get()) {
                    return runInContext(closable.context, InContextBlock(closable, null), this)
                }
                throw IllegalStateException("This scope has already been closed.")
            }
        }
    }
}
