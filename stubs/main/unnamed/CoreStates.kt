/*
 * Stand-in for kotlinx.coroutines StateFlow internals (AbstractSharedFlow slots, the
 * CancellableContinuation a collector parks, FusibleFlow, ChannelFlowOperator) and the
 * MutableStateFlow/StateFlow names around the given StateFlowImpl, plus the small context-element
 * names (CoroutineContext keys, CoroutineName, Mutex) of the same library.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.flow.Flow as KxFlow
import kotlinx.coroutines.flow.FlowCollector as KxCollector
import kotlin.coroutines.Continuation as KCont

@JvmField val NULL_STATE: Any = Any()
@JvmField val SLOT_EMPTY: Any = Any()
@JvmField val SLOT_PENDING: Any = Any()

class StateSlot {
    @JvmField
    val status = AtomicReference<Any?>(null)
}

// AbstractSharedFlow: one slot per collector, reused once freed; the array grows by doubling.
@Suppress("FINAL_UPPER_BOUND")
abstract class SlottedFlow<S : StateSlot> {
    @JvmField
    protected var slots: Array<S?>? = null

    abstract fun createSlot(): S

    abstract fun createSlotArray(): Array<S?>

    fun allocateSlot(): S = synchronized(this) {
        var array = slots ?: createSlotArray().also { slots = it }
        var index = array.indexOfFirst { it == null || it.status.get() == null }
        if (index < 0) {
            index = array.size
            array = array.copyOf(array.size * 2)
            slots = array
        }
        val slot = array[index] ?: createSlot().also { array[index] = it }
        slot.status.set(SLOT_EMPTY)
        slot
    }

    fun freeSlot(slot: S) = synchronized(this) { slot.status.set(null) }
}

typealias Overflow = BufferOverflow

interface Fusible<T> {
    fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: Overflow): ValueStream<T>
}

// ChannelFlowOperator: the source with a buffer and a context of its own.
class OperatorStream<T>(
    @JvmField val source: ValueStream<T>,
    @JvmField val context: CoroutineContext,
    @JvmField val capacity: Int,
    @JvmField val onBufferOverflow: Overflow,
) : ValueStream<T> {
    override suspend fun collect(collector: KxCollector<T>) =
        source.buffer(capacity, onBufferOverflow).flowOn(context).collect(collector)
}

// The StateFlow / MutableStateFlow / cast-target names StateFlowImpl implements.
interface StateSourceImpl {
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun collectInto(source: StateSourceImpl, collector: KxCollector<*>, c: KCont<*>): Any? =
            callSuspend(c) { (source as KxFlow<Any?>).collect(collector as KxCollector<Any?>) }
    }
}

interface StateHolder<T> : ValueStream<T>, StateSourceImpl {
    fun getValue(): T
}

interface MutableStateHolder<T> : StateHolder<T>, KxCollector<T> {
    // compareAndSet; a null expect sets unconditionally.
    fun update(expect: Any?, newValue: Any?): Boolean =
        (this as StateFlowImpl<*>).compareAndSetValue(expect, newValue ?: NULL_STATE)
}

class ReadOnlyState<T>(@JvmField val flow: StateFlowImpl<T>) : StateHolder<T> {
    override fun getValue(): T = flow.getValue()

    override suspend fun collect(collector: KxCollector<T>) = flow.collect(collector)
}

fun <T> mutableState(value: T): StateFlowImpl<T> = StateFlowImpl(value ?: NULL_STATE)

object StateFlows {
    @JvmStatic
    fun <T> MutableStateFlow(value: T): StateFlowImpl<T> = mutableState(value)
}

var <T> StateFlowImpl<T>.value: T
    get() = getValue()
    set(v) = setValue(v)

object ContextKeys {
    @JvmField
    val TASK: CoroutineContext.Key<Job> = Job

    // Compose's MotionDurationScale key.
    @JvmField
    val animationPolicy: CoroutineContext.Key<CoroutineContext.Element> = object : CoroutineContext.Key<CoroutineContext.Element> {}
}

// CoroutineContext.Key, an element base, and Room's CoroutineName key.
interface ContextKey<E : CoroutineContext.Element> : CoroutineContext.Key<E>

abstract class ContextElementBase(key: ContextKey<*>) : AbstractCoroutineContextElement(key)

class CoroutineNameKey(tag: Byte) : ContextKey<ContextElementBase>

// DataStore's initialization lock.
class DataStoreHandle {
    private val mutex = Mutex()

    suspend fun ensureInitialized() = mutex.lock()

    fun release(owner: Any?) = mutex.unlock(owner)
}
