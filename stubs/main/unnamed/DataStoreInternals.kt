/*
 * Stand-in for DataStore internals that the decompiled library bodies name (ServiceCoroutine
 * variant 0, SuspendTaskRunner types 2 and 7, SuspendBlock kinds 13/14, DataStoreInitializer,
 * resultCollector): DataStoreImpl with its cache, coordinator and states, the flow operators of its
 * data flow, the update and read blocks, the SimpleActor worker, and the ordered-set and queue
 * sources that ChunkReadContinuation and PollUntilNonNullContinuation walk.
 * Compile-level: the app's preference store is BackingStore, so no job reaches these bodies.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector as KxCollector

/** DataStoreImpl, under the names of its other roles too. */
abstract class DataStoreImpl {
    abstract val g: Guard

    /** The in-memory cache: its state flow (a) and current state. */
    abstract val l: Cache

    val stateHolder: Cache get() = l

    /** readState: the current state, reading the file if needed. */
    abstract fun g(c: Continuation<*>): Any?

    /** The inter-process coordinator. */
    abstract fun coordinator(): Coordinator

    fun worker(): Coordinator = coordinator()

    /** writeData. */
    abstract suspend fun persist(value: Any?, updateCache: Boolean)

    /** handleUpdate of one message. */
    abstract suspend fun process(message: StoreMessage)

    interface Guard {
        val f: Any?
    }

    interface Cache {
        val a: ValueStream<Any?>

        fun current(): Any?
    }

    interface Coordinator {
        /** lock { block() } with an explicit continuation. */
        fun runLocked(block: suspend () -> Any?, c: Continuation<*>): Any?

        /** tryLock { locked -> block(locked) }. */
        suspend fun execute(block: suspend (Boolean) -> Any?): Any?
    }
}

typealias StoreEngine = DataStoreImpl
typealias ExecutorProvider = DataStoreImpl
typealias StoreCore = DataStoreImpl
typealias StoreTransform = UpdateTransform

/** A check on the store's guard before the first read; nothing to check here. */
object StoreGuardCheck {
    @JvmStatic
    fun check(value: Any?) {}
}

// The store states: State, Data (value b), ReadException (b), Final (cause), UnInitialized, Invalid.
abstract class DataStoreState

abstract class ReadyState : DataStoreState() {
    abstract val b: Any?
}

abstract class FailedReadState : DataStoreState() {
    abstract val b: Throwable
    val error: Throwable get() = b
}

abstract class ClosedState : DataStoreState() {
    abstract val cause: Throwable
}

abstract class UnreadState : DataStoreState()

abstract class InvalidState : DataStoreState()


/** Message.Update of the store's actor. */
abstract class UpdateRequest {
    abstract val transform: StoreTransform
    abstract val callerContext: CoroutineContext
    abstract val lastState: Any?
}

typealias StoreMessage = UpdateRequest

/** The update's acknowledgement. */
interface CompletionSignal

/** The store options (the completion slot of SuspendBlock kind 13). */
interface StoreOptions

// The operators of the data flow: onStart's action, takeWhile, map and onCompletion.
class DataOnStartAction(store: DataStoreImpl, completion: SuspendContinuation?, kind: Byte) : SuspendAction {
    override fun invoke(collector: Any?, continuation: Any?): Any? = kotlin.Unit
}

class NotFinalPredicate(arity: Int, completion: SuspendContinuation?, kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(state: Any?): Any? = state !is ClosedState
}

class TakeWhileFlow(val upstream: ValueStream<Any?>, val predicate: suspend (Any?) -> Any?, kind: Byte) : ValueStream<Any?> {
    override suspend fun collect(collector: KxCollector<Any?>) = upstream.takeWhile { predicate(it) == true }.collect(collector)
}

class DataValueFlow(val upstream: ValueStream<Any?>, kind: Byte) : ValueStream<Any?> {
    override suspend fun collect(collector: KxCollector<Any?>) = upstream.map { (it as ReadyState).b }.collect(collector)
}

class DataOnCompletionAction(store: DataStoreImpl, completion: SuspendContinuation?) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(collector: Any?, cause: Any?): Any? = kotlin.Unit
}

class OnCompletionFlow(val upstream: ValueStream<Any?>, val action: suspend (Any?, Any?) -> Any?) : ValueStream<Any?> {
    fun a(collector: ValueCollector, c: SuspendContinuation): Any? = collectTo(collector, c)

    override suspend fun collect(collector: KxCollector<Any?>) =
        upstream.onCompletion { cause -> action(this, cause) }.collect(collector)
}


/** The cached data: the value of a Data state, null in any other state. */
private val DataStoreImpl.cachedData: Any? get() = (l.current() as? ReadyState)?.b

// The update body run under the coordinator's lock: transform the cached value, write the result.
class UpdateBlock(
    val store: DataStoreImpl,
    ack: Any?,
    val callerContext: CoroutineContext,
    val transform: StoreTransform,
    completion: SuspendContinuation?,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val next = withContext(callerContext) { transform(store.cachedData) }
        store.persist(next, true)
        return next
    }
}

// Reads the store's state again.
class ReadBlock(val store: DataStoreImpl, completion: SuspendContinuation?) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? = suspendCoroutineUninterceptedOrReturn { c -> store.g(c) }
}

// updateData: transform the cached value and write the result.
class TransformTask(val transform: StoreTransform, val store: DataStoreImpl, completion: SuspendContinuation?) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? {
        val next = transform(store.cachedData)
        store.persist(next, true)
        return next
    }
}

// The init-time lock's flag and the data it guards.
interface MigrationState {
    val initialized: Boolean
}

interface ErrorHolder {
    var value: Any?
}

/** readDataOrHandleCorruption's result: hash, version, value. */
class CheckOutcome(hash: Int, value: Int, result: Any?)

// Reads the cached data.
class DispatchCallback(val executor: DataStoreImpl, completion: SuspendContinuation?, kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? = executor.cachedData
}

// Reads the cached data under the coordinator's try-lock, with the version from the action.
class DispatchLambda(val executor: DataStoreImpl, val action: suspend (Boolean) -> Number, completion: SuspendContinuation?) : suspend (Boolean) -> Any? {
    override suspend fun invoke(locked: Boolean): Any? {
        val data = executor.cachedData
        return CheckOutcome(data?.hashCode() ?: 0, action(locked).toInt(), data)
    }
}

/** SimpleActor: pending count, scope, message handler and queue. */
interface SerialWorker {
    val counter: ValueBox
    val scopeHolder: ScopeHolder
    val handler: ItemHandler
    val queue: EventChannel
}

interface ValueBox {
    val value: AtomicInteger
}

interface EventChannel {
    fun receive(c: Continuation<*>): Any?
}

/** An insertion-ordered set: next links in offsets (bits 31..61), first index head, elements chunks. */
interface ChunkStore {
    val table: Table

    interface Table {
        val offsets: LongArray
        val head: Int
        val chunks: Array<Any?>
    }
}

interface ChunkWriter {
    var index: Int
}

interface PollSource {
    fun poll(): Any?
}
