/*
 * Implements several suspend bodies as one resumable state machine. A constructor fixes [variant].
 * f then makes a fresh copy through q, bound to its receiver and continuation, and starts it by
 * calling s. s dispatches on [variant] and resumes at [label]. Before a body raises [label] and
 * suspends, it parks the locals it will need later in [argument] and [extra], and it restores them
 * from there on re-entry. The bodies are: emit the current value read from [target] and then
 * collect its updates; start the DNS VPN tunnel; wait on a job before running a block; run an
 * action between optional hooks; sync per-index observer flags on a connection; and launch a
 * worker after an optional foreground step.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.util.Log

import app.miverio.maxablock.vpn.DnsVpnService

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.Dispatchers

/**
 * Suspend lambda shared by several coroutine bodies; [variant] selects the body
 * and [label] holds the point at which it resumes.
 */
class ServiceCoroutine : SuspendLambda, SuspendAction {
    /**
     * Resume point of the running body. 0 means it has not started yet. Any value past a body's
     * last suspension point ends in the resume-before-invoke message and a null return.
     */
    @JvmField
    var label: Byte = 0

    /**
     * Chooses the body that f, q and s run. Values 0 to 4 are matched explicitly. Every other
     * value, including the 5 set by the four-argument constructor, falls to the worker body.
     */
    @JvmField
    val variant: Byte

    /**
     * Holds the body's input (collector, database, connection, scope or worker) and, across
     * suspensions, a saved local. For variants 0, 2 and 4, q stores the receiver here.
     */
    @JvmField
    var argument: Any? = null

    /**
     * The fixed object the body acts on, cast per variant: DataStoreImpl for 0, DnsVpnService for 1, SuspendAction
     * block for 2, DatabaseAction action for 3, ChangeTracker tracker for 4, and ForegroundUpdater updater otherwise.
     */
    @JvmField
    val target: Any?

    @JvmField
    var extra: Any? = null

    /**
     * Builds the worker body. q copies the wrapper, worker and updater into every new instance and
     * ignores the receiver value it is given.
     */
    constructor(wrapper: WorkerWrapper, worker: ListenableWorker, updater: ForegroundUpdater, completion: SuspendContinuation?) : super(2, completion) {
        variant = 5
        extra = wrapper
        argument = worker
        target = updater
    }

    /**
     * Builds variant 3. q reads the database back from [argument], so for this variant that field
     * is only ever set here.
     */
    constructor(database: HookedDatabase, action: DatabaseAction, completion: SuspendContinuation?) : super(2, completion) {
        variant = 3
        argument = database
        target = action
    }

    /**
     * Builds variant 2. The job goes to [extra] and the block to [target]; the scope arrives later
     * through q as [argument].
     */
    constructor(job: CancellableJob, block: SuspendAction, completion: SuspendContinuation?) : super(2, completion) {
        variant = 2
        extra = job
        target = block
    }

    /**
     * Used by q for variants 0, 1 and 4, where [target] is the only object fixed at construction.
     */
    constructor(target: Any?, completion: SuspendContinuation?, variant: Byte) : super(2, completion) {
        this.variant = variant
        this.target = target
    }

    /**
     * Every branch creates a fresh instance through q and runs its s with the unit value, so this
     * instance itself is never advanced. The branches differ only in the receiver type they cast
     * to. A receiver of the wrong type therefore fails with ClassCastException before any body
     * code runs.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val variant = this.variant
        val unit = Unit
        when (variant.toInt()) {
            0 -> {
                val collector = receiver as ValueCollector
                return (q(completion as SuspendContinuation, collector) as ServiceCoroutine).s(unit)
            }
            1 -> {
                val scope = receiver as TaskScope
                return (q(completion as SuspendContinuation, scope) as ServiceCoroutine).s(unit)
            }
            2 -> {
                val scope = receiver as TaskScope
                return (q(completion as SuspendContinuation, scope) as ServiceCoroutine).s(unit)
            }
            3 -> {
                val scope = receiver as TaskScope
                return (q(completion as SuspendContinuation, scope) as ServiceCoroutine).s(unit)
            }
            4 -> {
                val connection = receiver as PooledConnection
                return (q(completion as SuspendContinuation, connection) as ServiceCoroutine).s(unit)
            }
            else -> {
                val scope = receiver as TaskScope
                return (q(completion as SuspendContinuation, scope) as ServiceCoroutine).s(unit)
            }
        }
    }

    /**
     * Returns a new instance of the same variant bound to [completion]. Variants 0, 2 and 4 keep
     * [value] as [argument]. Variants 1, 3 and the worker body ignore it and carry over only their
     * constructor fields.
     */
    override fun q(completion: SuspendContinuation, value: Any?): SuspendContinuation {
        val variant = this.variant
        val target = this.target
        when (variant.toInt()) {
            0 -> {
                val coroutine = ServiceCoroutine(target as DataStoreImpl, completion, 0.toByte())
                coroutine.argument = value
                return coroutine
            }
            1 -> return ServiceCoroutine(target as DnsVpnService, completion, 1.toByte())
            2 -> {
                val coroutine = ServiceCoroutine(extra as CancellableJob, target as SuspendAction, completion)
                coroutine.argument = value
                return coroutine
            }
            3 -> return ServiceCoroutine(argument as HookedDatabase, target as DatabaseAction, completion)
            4 -> {
                val coroutine = ServiceCoroutine(target as ChangeTracker, completion, 4.toByte())
                coroutine.argument = value
                return coroutine
            }
            else -> return ServiceCoroutine(extra as WorkerWrapper, argument as ListenableWorker, target as ForegroundUpdater, completion)
        }
    }

    /**
     * Resumes the body chosen by [variant], with [o] as the result of the last suspension. It
     * returns the COROUTINE_SUSPENDED marker when the body suspends again; otherwise it returns
     * the body's own result.
     */
    override fun s(o: Any?): Any? {
        val variant = this.variant
        when (variant.toInt()) {
            0 -> {
                val unit: Any = Unit
                val store = target as DataStoreImpl
                val collector = argument as ValueCollector
                val suspended: Any = COROUTINE_SUSPENDED
                // The nested do-while(false) blocks with labelled breaks act as jumps. Resuming at
                // label 2 skips straight to inspecting the read result, and label 3 skips ahead to
                // building the update flow.
                val state = label.toInt()
                lateinit var current: DataStoreState
                collected@ do {
                    var readResult: Any? = null
                    read@ do {
                        if (state != 0) {
                            if (state != 1) {
                                if (state != 2) {
                                    if (state != 3) {
                                        if (state == 4) {
                                            throwIfFailure(o)
                                            return unit
                                        }
                                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                                        return null
                                    }
                                    current = extra as ReadyState
                                    throwIfFailure(o)
                                    break@collected
                                }
                                throwIfFailure(o)
                                readResult = o
                                break@read
                            }
                            throwIfFailure(o)
                        } else {
                            throwIfFailure(o)
                            StoreGuardCheck.check(store.g.f)
                            argument = collector
                            // Label 1 is set without suspending, so a resume at label 1 simply
                            // falls through and repeats the read below.
                            label = 1
                        }
                        argument = collector
                        label = 2
                        // Label 2 is set before the read, so a suspended read resumes with its
                        // result delivered as [o].
                        readResult = store.g(this)
                        if (readResult === suspended) {
                            return suspended
                        }
                    } while (false)
                    current = readResult as DataStoreState
                    // Only a ReadyState result carries a value to emit. FailedReadState rethrows its stored b, ClosedState
                    // ends the body with unit, InvalidState and UnreadState end with null after a bug message, and
                    // any other type ends with null after Failures.noBranchMatched.
                    if (current !is ReadyState) {
                        if (current !is UnreadState) {
                            if (current is FailedReadState) {
                                throw (current as FailedReadState).b
                            }
                            if (current !is ClosedState) {
                                if (current is InvalidState) {
                                    Failures.illegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                                    return null
                                }
                                Failures.noBranchMatched()
                                return null
                            }
                            return unit
                        }
                        Failures.illegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                        return null
                    }
                    val data = current as ReadyState
                    val value = data.b
                    argument = collector
                    // The ReadyState is kept in [extra] so that resuming at label 3 can restore it as
                    // current before building the update flow.
                    extra = data
                    label = 3
                    if (collector.n(value, this) === suspended) {
                        return suspended
                    }
                } while (false)
                // Once the first value has been emitted, builds the follow-up flow from store.l.a.
                // Each stage wraps the previous one in this order: reader, NotFinalPredicate filter, a
                // ScopedLambda given the value already emitted, DataValueFlow, then the DataOnCompletionAction finisher.
                val source = store.l.a
                val reader = DataOnStartAction(store, null, 1.toByte())
                val readFlow = ProducerFlow(reader, source)
                val filter = NotFinalPredicate(2, null, 0.toByte())
                val filteredFlow = TakeWhileFlow(readFlow, filter, 1.toByte())
                val data = current as ReadyState
                val mapper = ScopedLambda(data, null, 1.toByte())
                val mappedFlow = ProducerFlow(filteredFlow, mapper)
                val wrappedFlow = DataValueFlow(mappedFlow, 0.toByte())
                val finisher = DataOnCompletionAction(store, null)
                val updates = OnCompletionFlow(wrappedFlow, finisher)
                // Saved locals are cleared before the final suspension, because label 4 needs
                // nothing but [o] on resume.
                argument = null
                extra = null
                label = 4
                // For a ThrowingCollector, its f is thrown instead of collecting.
                if (collector is ThrowingCollector) {
                    throw collector.f
                }
                val collectResult = updates.a(collector, this)
                // Any collect result other than the marker maps to unit, so the body finishes as
                // soon as collection completes without suspending.
                if ((if (collectResult !== suspended) unit else collectResult) !== suspended) {
                    return unit
                }
                return suspended
            }
            1 -> {
                // Starts the VPN tunnel once permission and settings are available.
                val unit: Any = Unit
                val suspended: Any = COROUTINE_SUSPENDED
                // Labels: 1 loaded preferences, 2 turned protection off after missing consent, 3
                // read settings, 4 built the rule set, 5 turned protection on.
                val state = label.toInt()
                started@ do {
                    lateinit var service: DnsVpnService
                    lateinit var settings: SettingsState
                    var ruleSet: Any? = null
                    loaded@ do {
                        var settingsResult: Any? = null
                        prepared@ do {
                            if (state != 0) {
                                if (state != 1) {
                                    if (state != 2) {
                                        if (state != 3) {
                                            if (state != 4) {
                                                if (state == 5) {
                                                    throwIfFailure(o)
                                                    break@started
                                                }
                                                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                                                return null
                                            }
                                            service = argument as DnsVpnService
                                            settings = extra as SettingsState
                                            throwIfFailure(o)
                                            ruleSet = o
                                            break@loaded
                                        }
                                        throwIfFailure(o)
                                        settingsResult = o
                                        break@prepared
                                    }
                                    // A resume at label 2 means VPN consent was missing and
                                    // protection has already been switched off. Filtering stops
                                    // and nothing further runs.
                                    throwIfFailure(o)
                                    val stopped = target as DnsVpnService
                                    stopped.stopFiltering()
                                    return unit
                                }
                                throwIfFailure(o)
                            } else {
                                throwIfFailure(o)
                                val owner = target as DnsVpnService
                                val stateHolder = owner.getState()
                                label = 1
                                // Preferences are loaded first. Any non-marker result counts as
                                // done and falls through to the consent check.
                                val loadResult = stateHolder.preferences.load(this)
                                if ((if (loadResult !== suspended) unit else loadResult) === suspended) {
                                    return suspended
                                }
                            }
                            // VpnService.prepare returns an intent while the user has not granted
                            // VPN consent, and null when the service may establish a tunnel. With
                            // an intent, protection is stored as off and filtering stops instead.
                            val prepareIntent: Intent? = VpnService.prepare(target as DnsVpnService)
                            val owner = target as DnsVpnService
                            if (prepareIntent != null) {
                                val stateHolder = owner.getState()
                                label = 2
                                if (stateHolder.setProtectionEnabled(false, this) === suspended) {
                                    return suspended
                                }
                                val stopped = target as DnsVpnService
                                stopped.stopFiltering()
                                return unit
                            }
                            val stateHolder = owner.getState()
                            label = 3
                            // Gets the settings through FirstNonNull.first from settingsShared. A resume at
                            // label 3 delivers them as [o].
                            settingsResult = FirstNonNull.first(stateHolder.settingsShared, this)
                            if (settingsResult === suspended) {
                                return suspended
                            }
                        } while (false)
                        settings = settingsResult as SettingsState
                        val configured = target as DnsVpnService
                        configured.applyConfig(settings)
                        service = target as DnsVpnService
                        val dispatcher = Dispatchers.IO
                        // The rule set is built by ServiceLambda on Dispatchers.IO. The service and settings
                        // are saved first because the label 4 resume restores both from [argument]
                        // and [extra].
                        val loader = ServiceLambda(service, settings, null, 1.toByte())
                        extra = settings
                        argument = service
                        label = 4
                        ruleSet = CoroutineBuilders.withContext(dispatcher, loader, this)
                        if (ruleSet === suspended) {
                            return suspended
                        }
                    } while (false)
                    // The rule set is assigned before the tunnel thread starts, so Thread.start
                    // makes it visible to that thread.
                    service.ruleSet = ruleSet as RuleSet
                    val tunnelService = target as DnsVpnService
                    var descriptor: ParcelFileDescriptor?
                    try {
                        descriptor = tunnelService.establishTunnel(settings)
                    } catch (e: Exception) {
                        Log.e("DnsVpnService", "Cannot establish the tunnel", e)
                        descriptor = null
                    }
                    val owner = target as DnsVpnService
                    if (descriptor == null) {
                        owner.stopFiltering()
                        return unit
                    }
                    // Fixed pool of 16 threads with a 512-slot queue. DiscardPolicy silently drops
                    // work once both are full: with 16 busy threads and 512 queued tasks, a 529th
                    // concurrent task is dropped. allowCoreThreadTimeOut lets even core threads
                    // exit after 30 idle seconds.
                    val queue = LinkedBlockingQueue<Runnable>(512)
                    val policy = ThreadPoolExecutor.DiscardPolicy()
                    val timeUnit = TimeUnit.SECONDS
                    val executor = ThreadPoolExecutor(16, 16, 30L, timeUnit, queue, policy)
                    executor.allowCoreThreadTimeOut(true)
                    owner.executor = executor
                    val tunnelOwner = target as DnsVpnService
                    // The descriptor is stored on the service and also handed to ServiceRunnable
                    // variant 5. That runnable runs on its own thread named dns-tunnel rather than
                    // inside this coroutine.
                    tunnelOwner.tunnel = descriptor
                    val runnable = ServiceRunnable(tunnelOwner, descriptor, 5.toByte())
                    Thread(runnable, "dns-tunnel").start()
                    val stateHolder = (target as DnsVpnService).getState()
                    extra = null
                    argument = null
                    label = 5
                    // Protection is recorded as enabled only after the executor, tunnel and thread
                    // are all in place.
                    if (stateHolder.setProtectionEnabled(true, this) === suspended) {
                        return suspended
                    }
                } while (false)
                val service = target as DnsVpnService
                val status = VpnStatus.ON
                val pauseUntil = service.pauseUntil
                // Publishes ON together with the current pauseUntil. Any earlier startJob gets
                // a(null) before a new one is launched in serviceScope with ScopedLambda variant
                // 2, so at most one such job is referenced.
                service.publishState(VpnState(status, pauseUntil))
                val owner = target as DnsVpnService
                val job = owner.startJob
                if (job != null) {
                    job.a(null)
                }
                owner.startJob = CoroutineBuilders.launch(owner.serviceScope, null, null, ScopedLambda(owner, null, 2.toByte()), 3)
                return unit
            }
            2 -> {
                // Waits for the job, then runs the block in the same scope.
                val suspended: Any = COROUTINE_SUSPENDED
                // Label 1 means the job wait finished. Label 2 means the block finished, and its
                // result is replaced by unit.
                val state = label.toInt()
                val scope: TaskScope
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            throwIfFailure(o)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    scope = argument as TaskScope
                    throwIfFailure(o)
                } else {
                    throwIfFailure(o)
                    scope = argument as TaskScope
                    val job = extra as CancellableJob
                    argument = scope
                    label = 1
                    // The scope is saved in [argument] before waiting, so the label 1 resume can
                    // run the block in that same scope.
                    if (job.y(this) === suspended) {
                        return suspended
                    }
                }
                val block = target as SuspendAction
                // [argument] is cleared before the block runs because nothing is needed after it
                // returns.
                argument = null
                label = 2
                if (block.invoke(scope, this) !== suspended) {
                    return Unit
                }
                return suspended
            }
            3 -> {
                val unit: Any = Unit
                val database = argument as HookedDatabase
                val suspended: Any = COROUTINE_SUSPENDED
                // Labels: 1 waited on the w hook, 2 ran the action, 3 ran the x hook after
                // success, 4 ran the x hook after a failure and rethrows it.
                val state = label.toInt()
                paused@ do {
                    finished@ do {
                        lateinit var failure: Throwable
                        failed@ do {
                            if (state != 0) {
                                if (state != 1) {
                                    if (state != 2) {
                                        if (state != 3) {
                                            if (state == 4) {
                                                failure = extra as Throwable
                                                throwIfFailure(o)
                                                throw failure
                                            }
                                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                                            return null
                                        }
                                        throwIfFailure(o)
                                        return unit
                                    }
                                    try {
                                        throwIfFailure(o)
                                        break@finished
                                    } catch (e: Throwable) {
                                        failure = e
                                        break@failed
                                    }
                                }
                                try {
                                    throwIfFailure(o)
                                } catch (e: Throwable) {
                                    failure = e
                                    break@failed
                                }
                            } else {
                                throwIfFailure(o)
                                try {
                                    // The database's w hook runs first when present. A throw from
                                    // it skips the action, but x still runs before the failure is
                                    // rethrown.
                                    val before = database.w
                                    if (before != null) {
                                        label = 1
                                        if (before(this) === suspended) {
                                            break@paused
                                        }
                                    }
                                } catch (e: Throwable) {
                                    failure = e
                                    break@failed
                                }
                            }
                            try {
                                val action = target as DatabaseAction
                                label = 2
                                // A non-marker result means the action finished inline, so control
                                // goes straight to the success path.
                                if (action.a(database, this) !== suspended) {
                                    break@finished
                                }
                                break@paused
                            } catch (e: Throwable) {
                                failure = e
                            }
                        } while (false)
                        // The failure is kept in [extra] so that the label 4 resume can rethrow it
                        // after x has run.
                        val after = database.x
                        if (after != null) {
                            extra = failure
                            label = 4
                            if (after(this) === suspended) {
                                break@paused
                            }
                        }
                        throw failure
                    } while (false)
                    // On success, x runs when present and the body ends with unit. Without x, the
                    // result is unit immediately.
                    val after = database.x
                    if (after == null) {
                        return unit
                    }
                    label = 3
                    if (after(this) !== suspended) {
                        return unit
                    }
                } while (false)
                return suspended
            }
            4 -> {
                // Syncs the observed table states and applies the changes on the connection.
                val unit: Any = Unit
                val suspended: Any = COROUTINE_SUSPENDED
                // Labels: 1 checked the connection with c, 2 applied the operations. At label 2,
                // the state object and lock are restored from [argument] and [extra] so they can
                // be reset and released.
                val state = label.toInt()
                lateinit var lock: ReentrantLock
                lateinit var states: ObservedTableStates
                synced@ do {
                    applied@ do {
                        lateinit var failure: Throwable
                        failed@ do {
                            lateinit var connection: PooledConnection
                            var result: Any?
                            if (state != 0) {
                                if (state != 1) {
                                    if (state == 2) {
                                        lock = extra as ReentrantLock
                                        states = argument as ObservedTableStates
                                        try {
                                            throwIfFailure(o)
                                            break@applied
                                        } catch (e: Throwable) {
                                            failure = e
                                            break@failed
                                        }
                                    }
                                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                                    return null
                                }
                                connection = argument as PooledConnection
                                throwIfFailure(o)
                                result = o
                            } else {
                                throwIfFailure(o)
                                connection = argument as PooledConnection
                                argument = connection
                                label = 1
                                result = connection.c(this)
                                if (result === suspended) {
                                    return suspended
                                }
                            }
                            // A true result from c ends the body without syncing anything.
                            if (result as Boolean) {
                                return unit
                            }
                            val tracker = target as ChangeTracker
                            // The outer lock states.e stays held across the suspending apply and
                            // is released only at the end, on every path. f is true for as long as
                            // the sync runs.
                            states = tracker.h
                            lock = states.e
                            lock.lock()
                            var ops: Array<ObserveOp?>?
                            try {
                                states.f = true
                                val innerLock = states.a
                                // The inner lock states.a is held only while the counts b, flags c
                                // and flag d are read and updated into an operation list.
                                innerLock.lock()
                                try {
                                    // Nothing is computed unless d is set. Clearing it here means
                                    // the same pending change is not turned into operations twice.
                                    if (states.d) {
                                        states.d = false
                                        val length = states.b.size
                                        ops = arrayOfNulls<ObserveOp>(length)
                                        var changed = 0
                                        for (index in 0 until length) {
                                            val active: Boolean
                                            // An index is active when its count in b is positive.
                                            // Comparing that with flag c gives ADD or REMOVE on a
                                            // change and NO_OP otherwise, and the flag is updated.
                                            // For example, b = [2, 0] with c = [false, true]
                                            // yields [ADD, REMOVE] and c becomes [true, false].
                                            if (states.b[index] > 0L) {
                                                active = true
                                            } else {
                                                active = false
                                            }
                                            val flags = states.c
                                            val op: ObserveOp
                                            if (active != flags[index]) {
                                                flags[index] = active
                                                op = if (active) ObserveOp.ADD else ObserveOp.REMOVE
                                                changed = 1
                                            } else {
                                                op = ObserveOp.NO_OP
                                            }
                                            ops[index] = op
                                        }
                                        // If no index changed, the list is dropped and the body
                                        // finishes without calling the connection.
                                        if (changed == 0) {
                                            ops = null
                                        }
                                    } else {
                                        ops = null
                                    }
                                } finally {
                                    innerLock.unlock()
                                }
                                if (ops == null) {
                                    break@synced
                                }
                            } catch (e: Throwable) {
                                // Any throw while the outer lock is held releases it before
                                // propagating.
                                lock.unlock()
                                throw e
                            }
                            val applyResult: Any?
                            try {
                                if (ops!!.size == 0) {
                                    break@synced
                                }
                                val type = TransactionType.IMMEDIATE
                                // Applies the operations through TriggerSyncBlock on the connection with
                                // IMMEDIATE. The state object and lock are saved first because the
                                // resume must reset f and unlock.
                                val block = TriggerSyncBlock(ops, tracker, connection, null)
                                argument = states
                                extra = lock
                                label = 2
                                applyResult = connection.e(type, block, this)
                            } catch (e: Throwable) {
                                failure = e
                                break@failed
                            }
                            if (applyResult === suspended) {
                                return suspended
                            }
                            break@applied
                        } while (false)
                        // On failure, f is reset and the outer lock released before the failure
                        // propagates.
                        try {
                            states.f = false
                            throw failure
                        } catch (e: Throwable) {
                            lock.unlock()
                            throw e
                        }
                    } while (false)
                } while (false)
                try {
                    // Normal completion, including both no-change exits, resets f and then
                    // releases the outer lock.
                    states.f = false
                } catch (e: Throwable) {
                    lock.unlock()
                    throw e
                }
                lock.unlock()
                return unit
            }
            else -> {
                // Runs the foreground step when needed, then starts the work.
                val worker = argument as ListenableWorker
                val wrapper = extra as WorkerWrapper
                // spec is wrapper.a. q rebuilds each instance from the same wrapper, worker and
                // updater, so spec is the same on every resume.
                val spec = wrapper.a
                val suspended: Any = COROUTINE_SUSPENDED
                val state = label.toInt()
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            throwIfFailure(o)
                            return o
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    throwIfFailure(o)
                } else {
                    throwIfFailure(o)
                    val context: Context = wrapper.b
                    val updater = target as ForegroundUpdater
                    val taskExecutor = wrapper.d
                    label = 1
                    // Starts as unit, so a skipped or inline-completed foreground step falls
                    // through to starting the work.
                    var foregroundResult: Any? = Unit
                    // The WorkForegroundBlock step runs only when spec.q is set and the device is below API 31. It
                    // runs on the dispatcher CoroutineBuilders.dispatcherOf makes from the task executor's serial executor.
                    // On API 31 and above the step is skipped entirely.
                    if (spec.q && Build.VERSION.SDK_INT < 31) {
                        val serialExecutor = taskExecutor.serialTaskExecutor as SerialExecutor
                        val result = CoroutineBuilders.withContext(CoroutineBuilders.dispatcherOf(serialExecutor), WorkForegroundBlock(worker, spec, updater, context, null), this)
                        if (result === suspended) {
                            foregroundResult = result
                        }
                    }
                    if (foregroundResult === suspended) {
                        return suspended
                    }
                }
                val tag = WorkerWrapperKt.TAG
                // Logs the start with spec.c, then passes worker.b() and the worker to WorkerWrapperKt.TAG. Its
                // result, or the value delivered at label 2, becomes the body's result.
                Logger.get().debug(tag, "Starting work for " + spec.c)
                val work = worker.b()
                label = 2
                val result = WorkerWrapperKt.await(work, worker, this)
                if (result !== suspended) {
                    return result
                }
                return suspended
            }
        }
    }
}
