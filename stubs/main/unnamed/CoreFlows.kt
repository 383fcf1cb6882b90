/*
 * Stand-in for kotlinx.coroutines.flow types and operators (Flow, FlowCollector, SafeCollector,
 * onStart, first, map, stateIn, ProducerScope, awaitClose, ...) under the names the decompiled
 * code uses. Every flow here is a real kotlinx Flow; collectTo is the explicit-continuation form
 * of collect.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.Flow as KxFlow
import kotlinx.coroutines.flow.FlowCollector as KxCollector
import kotlin.coroutines.Continuation as KCont

typealias StreamCollector<T> = KxCollector<T>
typealias ValueCollector = KxCollector<Any?>
typealias ChunkCollector = KxCollector<Any?>
typealias SendScope = ProducerScope<Any?>
typealias ConstraintsHolder = ProducerScope<Any?>
typealias FlagRef = Ref.BooleanRef

/** A kotlinx Flow whose implementers give either collect or the explicit form collectTo. */
@Suppress("UNCHECKED_CAST")
interface ValueStream<T> : KxFlow<T> {
    override suspend fun collect(collector: KxCollector<T>) {
        suspendCoroutineUninterceptedOrReturn<Any?> { c -> collectTo(collector as ValueCollector, c) }
    }

    fun collectTo(collector: ValueCollector?, continuation: SuspendContinuation?): Any? =
        callSuspend(continuation!!) { collect(collector as KxCollector<T>) }
}

interface SharedStream : ValueStream<Any?>

/** A flow whose collect is written as invoke(collector) taking the Java-visible collector. */
interface Flow<T> : ValueStream<T> {
    suspend fun invoke(collector: FlowCollector<T>)

    override suspend fun collect(collector: KxCollector<T>) = invoke(collector.asUnnamedCollector())
}

fun <T> KxCollector<T>.asUnnamedCollector(): FlowCollector<T> {
    val base = this
    return base as? FlowCollector<T> ?: object : FlowCollector<T> {
        override fun emit(value: T, continuation: Continuation<in kotlin.Unit>): Any? = callSuspend(continuation) { base.emit(value) }
    }
}

fun ValueCollector.n(value: Any?, c: KCont<*>): Any? = callSuspend(c) { emit(value) }

// kotlinx's ThrowingCollector: a collector that only rethrows its failure.
class ThrowingCollector(@JvmField val f: Throwable) : KxCollector<Any?> {
    override suspend fun emit(value: Any?) = throw f
}

// kotlinx's SafeCollector: emits into the downstream collector; release is the end of its use.
class CheckedCollector(
    @JvmField val collector: ValueCollector?,
    @JvmField val collectContext: CoroutineContext,
) : ContinuationBase(null), KxCollector<Any?> {
    override val context: CoroutineContext get() = collectContext

    override fun invokeSuspend(result: Any?): Any? = result

    override suspend fun emit(value: Any?) = collector!!.emit(value)
}

// onStart's continuation frame for ProducerFlow mode 0.
class OnStartContinuation(
    @JvmField val flow: ProducerFlow,
    completion: SuspendContinuation?,
) : ContinuationBase(completion) {
    @JvmField var label: Int = 0
    @JvmField var result: Any? = null
    @JvmField var owner: ProducerFlow? = null
    @JvmField var collector: ValueCollector? = null
    @JvmField var checkedCollector: CheckedCollector? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return flow.collectTo(null, this)
    }
}

// The collector of a transforming operator: drops values while the action says true, then passes all.
@Suppress("UNCHECKED_CAST")
class TransformCollector(
    @JvmField val flag: FlagRef,
    @JvmField val downstream: ValueCollector?,
    @JvmField val action: SuspendAction,
) : KxCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (!flag.element) {
            if (invokeBlock(action, value) == true) return
            flag.element = true
        }
        downstream!!.emit(value)
    }
}

internal suspend fun firstNonNull(flow: KxFlow<*>): Any = flow.filterNotNull().first()

object FirstNonNull {
    @JvmStatic
    fun first(flow: KxFlow<*>, c: KCont<*>): Any? = callSuspend(c) { firstNonNull(flow) }
}

object StreamOps {
    @JvmStatic
    fun first(flow: KxFlow<*>, c: KCont<*>): Any? = callSuspend(c) { flow.first() }

    @JvmStatic
    fun isActive(scope: TaskScope?): Boolean = scope == null || ContextUtils.isActive(scope.coroutineContext)
}

suspend fun <T> firstValue(flow: KxFlow<T>): T = flow.first()

// Settings read from the raw preference data (kind 4).
@Suppress("UNCHECKED_CAST")
class MappedStream(
    @JvmField val source: KxFlow<*>,
    owner: Any?,
    kind: Byte,
) : ValueStream<Any?> {
    override suspend fun collect(collector: KxCollector<Any?>) =
        (source as KxFlow<Any?>).map<Any?, Any?> { BlockSettingsRepository.fromPreferences(it as PrefSnapshot) }.collect(collector)
}

enum class SharingModes(@JvmField val started: SharingStarted) {
    EAGER(SharingStarted.Eagerly),
}

fun <T> shareAsState(flow: KxFlow<T>, scope: TaskScope, mode: SharingModes, initial: T): StateFlow<T> =
    flow.stateIn(scope, mode.started, initial)

object EventFlow {
    suspend fun <T> collect(flow: KxFlow<T>, collector: KxCollector<T>) = flow.collect(collector)
}

object ProducerSupport {
    suspend fun awaitClose(scope: ProducerScope<*>, onClose: () -> Any?) = scope.awaitClose { onClose() }
}

// Function2-shaped lambda kinds as interfaces.
interface ItemHandler : SuspendAction

interface RefreshTask : SuspendAction

interface SuspendRunner {
    suspend fun run(action: Any?)
}

typealias UpdateTransform = suspend (Any?) -> Any?

// Hands the runner's items to the wrapped collector (tag 1 and 2 emit alike).
@Suppress("UNCHECKED_CAST")
class CollectorAction(
    @JvmField val collector: FlowCollector<Any?>,
    tag: Byte,
) : SuspendAction {
    override fun invoke(value: Any?, continuation: Any?): Any? =
        collector.emit(value, (continuation as KCont<Any?>).asUnnamed())
}

object Streams {
    @Suppress("UNCHECKED_CAST")
    suspend fun consume(source: Any?, task: Any): Any? {
        (source as KxFlow<Any?>).collect { invokeBlock(task, it) }
        return kotlin.Unit
    }
}
