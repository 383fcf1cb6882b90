/*
 * Stand-in for Kotlin runtime internals (Result checks, ContinuationImpl / SuspendLambda and the
 * intrinsics that throw) under the names the decompiled code uses, plus the two bridges
 * between hand-written state machines and real coroutines.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Failure carrier handed to invokeSuspend by the resume loop (kotlin's internal Result.Failure).
class RawFailure(@JvmField val exception: Throwable)

fun throwIfFailure(result: Any?) {
    if (result is RawFailure) throw result.exception
}

object ResultChecks {
    @JvmStatic
    fun checkResult(result: Any?) = throwIfFailure(result)
}

class NothingValueException : RuntimeException()

object Failures {
    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun noBranchMatched(): Nothing = throw NoWhenBranchMatchedException()

    @JvmStatic
    fun nothingReturned(): Nothing = throw NothingValueException()

    @JvmStatic
    fun unsupported(): Nothing = throw UnsupportedOperationException()

    @JvmStatic
    fun illegalStateFor(value: Any?, prefix: String): Nothing = throw IllegalStateException(prefix + value)
}

typealias SuspendContinuation = kotlin.coroutines.Continuation<Any?>

// The Java-visible continuation type of signatures such as doWork(Continuation).
interface Continuation<in T> : kotlin.coroutines.Continuation<T>

@Suppress("UNCHECKED_CAST")
fun <T> kotlin.coroutines.Continuation<T>.asUnnamed(): Continuation<T> {
    val base = this
    return base as? Continuation<T> ?: object : Continuation<T> {
        override val context: CoroutineContext get() = base.context
        override fun resumeWith(result: Result<T>) = base.resumeWith(result)
    }
}

// ContinuationImpl: runs invokeSuspend on each resume and hands finished results up the chain.
abstract class ContinuationBase(
    @JvmField val completion: kotlin.coroutines.Continuation<Any?>?,
) : Continuation<Any?> {
    override val context: CoroutineContext get() = completion!!.context

    val taskContext: CoroutineContext get() = context

    fun release() {}

    abstract fun invokeSuspend(result: Any?): Any?

    final override fun resumeWith(result: Result<Any?>) {
        var current = this
        var param: Any? = result.getOrElse { RawFailure(it) }
        while (true) {
            val next = current.completion!!
            val outcome: Result<Any?> = try {
                val value = current.invokeSuspend(param)
                if (value === kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) return
                Result.success(value)
            } catch (e: Throwable) {
                Result.failure(e)
            }
            if (next is ContinuationBase) {
                current = next
                param = outcome.getOrElse { RawFailure(it) }
            } else {
                next.resumeWith(outcome)
                return
            }
        }
    }
}

// SuspendLambda: the base of the given lambda classes (given code names it SuspendBlock).
abstract class SuspendLambdaBase(
    arity: Int,
    completion: kotlin.coroutines.Continuation<Any?>?,
) : ContinuationBase(completion) {
    open fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation =
        throw UnsupportedOperationException("create(Any?;Continuation) has not been overridden")

    open fun runStep(result: Any?): Any? = throw UnsupportedOperationException()

    override fun invokeSuspend(result: Any?): Any? = runStep(result)
}

abstract class SuspendLambda(arity: Int, completion: SuspendContinuation?) : SuspendLambdaBase(arity, completion) {
    abstract fun s(o: Any?): Any?

    abstract fun q(completion: SuspendContinuation, value: Any?): SuspendContinuation

    override fun invokeSuspend(result: Any?): Any? = s(result)
}

/**
 * Runs real suspend code for a caller that passes its continuation by hand: returns the result, or
 * COROUTINE_SUSPENDED and later resumes [c] with it.
 */
@Suppress("UNCHECKED_CAST")
fun <T> callSuspend(c: kotlin.coroutines.Continuation<*>, block: suspend () -> T): Any? =
    block.startCoroutineUninterceptedOrReturn(c as kotlin.coroutines.Continuation<T>)

/** Calls a Function2-shaped lambda object as `invoke(receiver, continuation)` from suspend code. */
@Suppress("UNCHECKED_CAST")
suspend fun invokeBlock(block: Any, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { c -> (block as Function2<Any?, Any?, Any?>).invoke(receiver, c) }
