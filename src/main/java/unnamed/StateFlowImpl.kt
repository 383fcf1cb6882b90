/*
 * A single state value is replaced under a lock, and collectors are woken through slots, one per
 * collector. Null is stored as NULL_STATE so that null can be a real value. A collector emits
 * whenever the state differs from its last emission, then suspends by parking a waiter in its
 * slot, and an updater either marks the slot pending or resumes that waiter. An odd sequence means
 * one updater is walking the slots, and concurrent updates add two so that walker loops again
 * instead of starting a second walk.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// Holds one value; each collector owns a slot through which updates wake it.
@Suppress("UNCHECKED_CAST")
class StateFlowImpl<T>(initialState: Any?) : SlottedFlow<StateSlot>(), ValueStream<T>, Fusible<T>, StateHolder<T>, MutableStateHolder<T> {
    var sequence: Int = 0

    @Volatile
    private var state: Any? = initialState

    override fun getValue(): T {
        val current = state
        // Turns the sentinel back into null for callers.
        return (if (current === NULL_STATE) null else current) as T
    }

    fun setValue(value: T) {
        // A null expect makes the set unconditional.
        compareAndSetValue(null, value ?: NULL_STATE)
    }

    fun compareAndSetValue(expect: Any?, newState: Any?): Boolean {
        var curSequence: Int
        var curSlots: Array<StateSlot?>?
        synchronized(this) {
            val oldState = state
            if (expect != null && oldState != expect) {
                return false
            }
            // Setting an equal value changes nothing and wakes no collector.
            if (oldState == newState) {
                return true
            }
            state = newState
            val sequenceNow = sequence
            if ((sequenceNow and 1) != 0) {
                // another caller is already notifying the slots; make it run one more round
                sequence = sequenceNow + 2
                return true
            }
            // Example: sequence 4 becomes 5 while slots are walked. If a concurrent update raises
            // it to 7, the check below sees 7 ≠ 5 and walks again with 7. Once no update
            // intervenes, it stores 8 and returns.
            curSequence = sequenceNow + 1
            sequence = curSequence
            curSlots = slots
        }
        while (true) {
            val slotsNow = curSlots
            if (slotsNow != null) {
                for (slot in slotsNow) {
                    if (slot == null) continue
                    // mark the slot pending, or wake the collector suspended on it
                    val status = slot.status
                    pending@ while (true) {
                        // A null status means the slot has no collector, so it is skipped.
                        val current = status.get() ?: break
                        if (current === SLOT_PENDING) break
                        // An idle collector gets PENDING, so its next check consumes the update
                        // without suspending.
                        if (current === SLOT_EMPTY) {
                            while (!status.compareAndSet(current, SLOT_PENDING)) {
                                if (status.get() !== current) continue@pending
                            }
                            break
                        }
                        // Any other value is a parked waiter. Swapping it back to EMPTY before
                        // resuming lets only one updater resume it.
                        do {
                            if (status.compareAndSet(current, SLOT_EMPTY)) {
                                (current as CancellableWaiter<Unit>).resumeWith(Result.success(Unit))
                                break@pending
                            }
                        } while (status.get() === current)
                    }
                }
            }
            synchronized(this) {
                val sequenceNow = sequence
                if (sequenceNow == curSequence) {
                    sequence = curSequence + 1
                    return true
                }
                // Slots are re-read because collectors may have joined during the walk.
                curSlots = slots
                curSequence = sequenceNow
            }
        }
    }

    override fun createSlot(): StateSlot {
        return StateSlot()
    }

    override fun createSlotArray(): Array<StateSlot?> {
        return arrayOfNulls(2)
    }

    override suspend fun emit(value: T) {
        setValue(value)
    }

    override fun fuse(context: CoroutineContext, capacity: Int, onBufferOverflow: Overflow): ValueStream<T> {
        // For these capacity and overflow pairs fusion returns this same flow; any other pair
        // wraps it in an OperatorStream.
        if (((capacity >= 0 && capacity < 2) || capacity == -2) && onBufferOverflow == Overflow.DROP_OLDEST) {
            return this
        }
        if ((capacity == 0 || capacity == -3) && onBufferOverflow == Overflow.SUSPEND) {
            return this
        }
        return OperatorStream(this, context, capacity, onBufferOverflow)
    }

    override suspend fun collect(collector: StreamCollector<T>): Nothing {
        val slot = allocateSlot()
        try {
            val task = coroutineContext[ContextKeys.TASK]
            var oldState: Any? = null
            while (true) {
                val newState = state
                // Cancellation is checked on every pass, so a cancelled task stops even while
                // updates keep arriving.
                if (task != null && !task.isActive()) {
                    throw task.cancellationException()
                }
                // The first pass always emits, and later passes emit only a changed state, so
                // values set between two checks can be skipped.
                if (oldState == null || oldState != newState) {
                    collector.emit((if (newState === NULL_STATE) null else newState) as T)
                    oldState = newState
                }
                // consume a pending update, or suspend until one is marked
                if (slot.status.getAndSet(SLOT_EMPTY)!! !== SLOT_PENDING) {
                    suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
                        val waiter = CancellableWaiter<Unit>(1, uCont.intercepted())
                        waiter.prepareCancellation()
                        val status = slot.status
                        // If the status left EMPTY before the waiter could be parked, an update
                        // arrived, so the waiter is resumed at once instead of sleeping.
                        while (!status.compareAndSet(SLOT_EMPTY, waiter)) {
                            if (status.get() !== SLOT_EMPTY) {
                                waiter.resumeWith(Result.success(Unit))
                                break
                            }
                        }
                        waiter.resultOrSuspend()
                    }
                }
            }
        } finally {
            // The slot is released on cancellation or on an exception from the collector.
            freeSlot(slot)
        }
    }
}
