/*
 * Stand-in for Room's trigger-based invalidation tracker internals that ServiceCoroutine variant 4
 * (syncTriggers) and SuspendTaskRunner type 10 (checkInvalidatedTables) name: the pooled
 * connection / transactor, the observed table states and their operations, the transaction type,
 * and the two blocks run inside a transaction; plus the hooked action of ServiceCoroutine variant 3.
 * Compile-level: the app's tracker (InvalidationTracker) counts writes instead of using triggers,
 * so no job reaches these bodies.
 */
package unnamed

import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.Continuation

/** The pooled connection: c = inTransaction, e = withTransaction(type, block). */
interface PooledConnection {
    fun c(c: Continuation<*>): Any?

    fun e(type: TransactionType, block: TriggerSyncBlock, c: Continuation<*>): Any?
}

/** The same transactor as type 10 names it. */
interface Transactor {
    fun inTransaction(c: Continuation<*>): Any?

    fun withTransaction(type: TransactionType, block: TrackerQuery, c: Continuation<*>): Any?
}

enum class TransactionType { IMMEDIATE }


/** The tracker; h holds its observed table states. */
interface ChangeTracker {
    val h: ObservedTableStates
}


/** ObservedTableStates: lock a guards observer counts b, trigger flags c and pending flag d; e and f guard a sync. */
interface ObservedTableStates {
    val a: ReentrantLock
    val b: LongArray
    val c: BooleanArray
    var d: Boolean
    val e: ReentrantLock
    var f: Boolean
}

enum class ObserveOp { NO_OP, ADD, REMOVE }

// Applies the trigger operations; this stand-in keeps no triggers, so there is nothing to apply.
class TriggerSyncBlock(ops: Array<ObserveOp?>, tracker: ChangeTracker, connection: PooledConnection, completion: SuspendContinuation?) : suspend (Any?) -> Any? {
    override suspend fun invoke(transactor: Any?): Any? = kotlin.Unit
}

// Reads the tables the triggers marked as changed; without triggers none are marked.
class TrackerQuery(tracker: ChangeTracker?, completion: SuspendContinuation?, kind: Byte) : suspend (Any?) -> Any? {
    override suspend fun invoke(transactor: Any?): Any? = emptySet<Int>()
}

/** An action with optional before (w) and after (x) hooks. */
interface HookedDatabase {
    val w: ((Any?) -> Any?)?
    val x: ((Any?) -> Any?)?
}

interface DatabaseAction {
    fun a(target: HookedDatabase, c: Continuation<*>): Any?
}
