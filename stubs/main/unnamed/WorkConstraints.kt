/*
 * Stand-in for androidx.work's constraint tracking as SuspendBlock kinds 4, 7, 8 and 24 use it
 * (ConstraintTracker, BaseConstraintController, its listener, ConstraintsNotMet/ConstraintsMet and
 * the callbackFlow glue), and for the two kotlinx shapes kinds 26 and 27 cast to.
 */
package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.Flow as KxFlow
import kotlinx.coroutines.flow.FlowCollector as KxCollector

/** ConstraintTracker: [lock] guards [listeners] and [currentState]. */
abstract class ConstraintTracker {
    @JvmField val lock = Any()
    @JvmField val listeners = LinkedHashSet<TrackingListener>()
    @JvmField var currentState: Any? = null

    abstract fun readSystemState(): Any?

    abstract fun startTracking()

    abstract fun stopTracking()
}

/** BaseConstraintController. */
abstract class ConstraintWatcher(@JvmField val tracker: ConstraintTracker) {
    abstract fun isConstrained(state: Any?): Boolean

    /** The stop reason sent with ConstraintsNotMet. */
    abstract fun reason(): Int
}

/** The tracker listener of one watcher's callbackFlow. */
class TrackingListener(watcher: ConstraintWatcher, producer: ConstraintsHolder)

/** ConstraintsNotMet(reason). */
class ConstraintState(reason: Int)

/** ConstraintsMet. */
class ConstraintsSatisfied private constructor() {
    companion object {
        @JvmField
        val INSTANCE = ConstraintsSatisfied()
    }
}

/** The awaitClose block: removes the listener and stops tracking after the last one. */
class ListenerRemoval(
    private val watcher: ConstraintWatcher,
    private val listener: TrackingListener,
    kind: Byte,
) : () -> kotlin.Unit {
    override fun invoke() {
        val tracker = watcher.tracker
        synchronized(tracker.lock) {
            if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) tracker.stopTracking()
        }
    }
}

object TrackerTags {
    const val TAG = "WM-ConstraintTracker"
}

object NetworkTags {
    const val TAG = "WM-NetworkRequestConstraintController"
}

/** A flow forwarded into a callbackFlow's channel. */
typealias ChannelSource = KxFlow<Any?>

suspend fun ChannelSource.collectTo(producer: ConstraintsHolder) = collect { producer.send(it) }

/** A flow emitted into a downstream collector. */
typealias FlowSource = KxFlow<Any?>

typealias Collector = KxCollector<Any?>

suspend fun FlowSource.collectInto(collector: Collector) = collector.emitAll(this)

/** An awaited async result. */
typealias PendingResult = Deferred<Any?>

typealias InvocationInput = Any?
