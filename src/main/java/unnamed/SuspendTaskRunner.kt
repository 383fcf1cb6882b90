/*
 * Runs one of eleven suspendable bodies, chosen by the type byte, as a state machine. create makes
 * a fresh copy for each invoke, and runStep is re-entered with the resumed result after every
 * suspension. The label field records the last suspension point passed. param doubles as saved
 * local state, so after resuming a body can find its scope, handler or service again. The bodies
 * cover: waiting and then collecting a state source, a blink loop, a store update request,
 * starting the VPN worker, forwarding streams, a press-animation loop, periodic stats flushing,
 * draining a serial queue, ordered refresh and a change-tracker transaction.
 */
package unnamed

import android.database.SQLException
import app.miverio.maxablock.vpn.DnsVpnService
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class SuspendTaskRunner : SuspendLambdaBase, SuspendAction {
    /**
     * Position in the current body's state machine. It is 0 on first entry, then the number set
     * just before each suspending call, so a resumed runStep continues after that call. Any value
     * a body does not expect makes it fail with the resume-before-invoke error.
     */
    var label: Byte = 0x0
    /**
     * Selects the body in invoke, create and runStep. Values 0x0 to 0x9 have their own branch;
     * every other value, in practice 10 from create, runs the transaction body.
     */
    val type: Byte
    /**
     * Holds one of three things. It may be a bound input (a job, store, stream or state owner).
     * For types 5, 6, 8 and 10 it is the receiver passed to invoke. Otherwise it is a value saved
     * across a suspension, such as the scope, item handler or service. Bodies reassign it before
     * suspending and clear it when it is no longer read.
     */
    var param: Any? = null
    /**
     * The fixed object the body works on, such as the blink state, update request, service,
     * handler or worker. create passes it unchanged to each fresh copy.
     */
    val func: Any?

    constructor(
        store: StoreEngine?,
        request: UpdateRequest?,
        signal: CompletionSignal?,
        completion: SuspendContinuation?
    ) : super(2, completion) {
        type = 0x2
        param = store
        func = request
    }

    /**
     * Used for bodies that only need func. param starts null and is filled later by create or by
     * the body itself.
     */
    constructor(target: Any?, completion: SuspendContinuation?, type: Byte) : super(2, completion) {
        this.type = type
        func = target
    }

    constructor(param: Any?, target: Any?, completion: SuspendContinuation?, type: Byte) : super(2, completion) {
        this.type = type
        this.param = param
        func = target
    }

    /**
     * Starts a run, with p1 as the receiver and p2 as the completion. A fresh runner from create
     * is stepped once with Unit, so this instance's own label never advances. The receiver cast
     * differs by type only to match what create stores.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (type.toInt()) {
            // The blink body only leaves by suspending or throwing, because its loop restarts
            // after every delay that completes at once. So the suspension marker is returned
            // whatever the first step yields.
            0x1 -> {
                val scope = p1 as TaskScope?
                (create(p2 as SuspendContinuation?, scope) as SuspendTaskRunner).runStep(unit)
                return COROUTINE_SUSPENDED
            }

            0x3 -> {
                val value = p1 as Unit?
                return (create(p2 as SuspendContinuation?, value) as SuspendTaskRunner).runStep(unit)
            }

            0x8 -> {
                val scope = p1 as SendScope?
                return (create(p2 as SuspendContinuation?, scope) as SuspendTaskRunner).runStep(unit)
            }

            0x0, 0x2, 0x4, 0x5, 0x6, 0x7, 0x9 -> {
                val scope = p1 as TaskScope?
                return (create(p2 as SuspendContinuation?, scope) as SuspendTaskRunner).runStep(unit)
            }

            else -> {
                val transactor = p1 as Transactor?
                return (create(p2 as SuspendContinuation?, transactor) as SuspendTaskRunner).runStep(unit)
            }
        }
    }

    /**
     * Copies this runner into a new one of the same type with label 0, carrying func and, where
     * set at construction, param. For types 5, 6, 8 and 10 the invoke receiver becomes the copy's
     * param instead; for the rest the receiver is dropped.
     */
    override fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation {
        val func = this.func
        when (type.toInt()) {
            0x0 -> return SuspendTaskRunner(param as StateOwner?, func as StateSink?, completion, 0.toByte())
            0x1 -> return SuspendTaskRunner(param as TaskJob?, func as BlinkState?, completion, 1.toByte())
            0x2 -> return SuspendTaskRunner(param as StoreEngine?, func as UpdateRequest?, null, completion)
            0x3 -> return SuspendTaskRunner(func as DnsVpnService?, completion, 3.toByte())
            0x4 -> return SuspendTaskRunner(param as SharedStream?, func as SendScope?, completion, 4.toByte())
            0x5 -> {
                val runner = SuspendTaskRunner(func as PressHandler?, completion, 5.toByte())
                runner.param = value
                return runner
            }

            0x6 -> {
                val runner = SuspendTaskRunner(func as StatsStore?, completion, 6.toByte())
                runner.param = value
                return runner
            }

            0x7 -> return SuspendTaskRunner(func as SerialWorker?, completion, 7.toByte())
            0x8 -> {
                val runner = SuspendTaskRunner(func as ValueStream<*>?, completion, 8.toByte())
                runner.param = value
                return runner
            }

            0x9 -> return SuspendTaskRunner(param as TaskJob?, func as RefreshTask?, completion, 9.toByte())
            else -> {
                val runner = SuspendTaskRunner(func as ChangeTracker?, completion, 10.toByte())
                runner.param = value
                return runner
            }
        }
    }

    /**
     * Every branch follows one pattern: check the resumed result, set label to the next point,
     * then call the suspending function. If that call returns the suspension marker, the branch
     * returns it and waits to be re-entered. Otherwise it falls through to the code after that
     * point, as if resumed.
     */
    override fun runStep(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (type.toInt()) {
            // Type 0 first awaits a context element with a wrapped callback (label 1), then
            // collects the owner's state source into the sink (label 2). A null source ends the
            // run with Unit.
            0x0 -> {
                val state = this.label.toInt()
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultChecks.checkResult(result)
                        // Collection is not expected to finish normally, so a resumption at label
                        // 2 is treated as an error.
                        Failures.nothingReturned()
                        return null
                    }
                    ResultChecks.checkResult(result)
                } else {
                    ResultChecks.checkResult(result)
                    val callback = SimpleCallback(8.toByte())
                    this.label = 1
                    val context = taskContext
                    if (ContextUtils.lookupElement(context).await(CallbackWrapper(callback, 1.toByte()), this) === suspended) {
                        return suspended
                    }
                }
                val source = (param as StateOwner).stateSource() ?: return Unit
                val collector = SinkCollector(func as StateSink?, 0.toByte())
                this.label = 2
                // The marker is returned whatever collectInto yields, so this body only moves on
                // through resumption at label 2.
                StateSourceImpl.collectInto(source as StateSourceImpl, collector, this)
                return suspended
            }

            // Type 1 drives blink.alpha. It first cancels and joins any earlier job in param, then
            // shows the element. If not blinking, it waits for cancellation. Otherwise it
            // alternates 500 ms visible and 500 ms hidden, a 1000 ms cycle, until cancelled.
            0x1 -> {
                val blink = func as BlinkState
                val state = this.label.toInt()
                if (state == 0) {
                    ResultChecks.checkResult(result)
                    val job = param as TaskJob?
                    if (job != null) {
                        this.label = 1
                        job.cancel(null)
                        val joined = job.join(this)
                        // A join result other than the marker counts as done and is mapped to
                        // Unit.
                        val outcome = if (joined !== suspended) Unit else joined
                        if (outcome === suspended) {
                            return suspended
                        }
                    }
                } else if (state == 1) {
                    ResultChecks.checkResult(result)
                } else if (state != 2 && state != 3 && state != 4) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                try {
                    // Resuming after awaitCancellation is never a normal outcome, so it throws.
                    if (state == 2) {
                        ResultChecks.checkResult(result)
                        throw NothingValueException()
                    }
                    if (state == 3) {
                        ResultChecks.checkResult(result)
                    }
                    // Label 4 means the hidden phase just ended, so the element is shown and the
                    // flow falls into the visible delay below.
                    if (state == 4) {
                        ResultChecks.checkResult(result)
                        blink.alpha.setValue(1.0f)
                    }
                    if (state == 0 || state == 1) {
                        blink.alpha.setValue(1.0f)
                        if (!blink.blinking) {
                            // stay visible until cancelled
                            this.label = 2
                            Delays.awaitCancellation(this)
                            return suspended
                        }
                    }
                    // Label 3 means a visible delay just ended, so that delay is skipped and the
                    // loop goes straight to hiding.
                    if (state != 3) {
                        this.label = 3
                        if (Delays.delayMillis(500L, this) === suspended) {
                            return suspended
                        }
                    }
                    // Hide, wait 500 ms at label 4, show, wait 500 ms at label 3. The loop only
                    // leaves when a delay suspends, and resumption re-enters at the matching
                    // label.
                    do {
                        blink.alpha.setValue(0.0f)
                        this.label = 4
                        if (Delays.delayMillis(500L, this) === suspended) {
                            break
                        }
                        blink.alpha.setValue(1.0f)
                        this.label = 3
                    } while (Delays.delayMillis(500L, this) !== suspended)
                    return suspended
                } catch (e: Throwable) {
                    blink.alpha.setValue(0.0f)
                    throw e
                }
            }

            // Type 2 applies request.transform to the store under the coordinator lock, choosing
            // by the store's current state. A ready state runs the update at once (label 1). A
            // failed or unread state identical to request.lastState is first read again (label 2)
            // and then updated (label 3). A closed state rethrows its cause, and anything else
            // fails.
            0x2 -> {
                val request = func as UpdateRequest
                val store = param as StoreEngine
                val state = this.label.toInt()
                if (state != 0) {
                    // Labels 1 and 3 both resume from the locked update, whose result becomes the
                    // run's result.
                    if (state == 1) {
                        ResultChecks.checkResult(result)
                        return result
                    }
                    if (state != 2) {
                        if (state != 3) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultChecks.checkResult(result)
                        return result
                    }
                    ResultChecks.checkResult(result)
                } else {
                    ResultChecks.checkResult(result)
                    val current = store.stateHolder.current()
                    if (current is ReadyState) {
                        val transform = request.transform
                        val callerContext = request.callerContext
                        this.label = 1
                        val updated = store.coordinator().runLocked(UpdateBlock(store, null, callerContext, transform, null), this)
                        if (updated === suspended) {
                            return suspended
                        }
                        return updated
                    }
                    if (current !is FailedReadState && current !is UnreadState) {
                        if (current is ClosedState) {
                            throw current.cause
                        }
                        if (current is InvalidState) {
                            Failures.illegalState("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                            return null
                        }
                        Failures.noBranchMatched()
                        return null
                    }
                    // Because of the identity check, a failed state other than the one the request
                    // recorded is not retried; its error is thrown instead.
                    if (current !== request.lastState) {
                        throw (current as FailedReadState).error
                    }
                    // read the data again before applying the update
                    this.label = 2
                    val read = Scopes.runScoped(ReadBlock(store, null), this)
                    // Any completed read counts as success; only the marker suspends.
                    if ((if (read !== suspended) Unit else read) === suspended) {
                        return suspended
                    }
                }
                // Reached both by falling through from the re-read and by resuming at label 2.
                val transform = request.transform
                val callerContext = request.callerContext
                this.label = 3
                val updated = store.coordinator().runLocked(UpdateBlock(store, null, callerContext, transform, null), this)
                if (updated !== suspended) {
                    return updated
                }
                return suspended
            }

            // Type 3 reads the first VpnConfig from the service's stats configFlow (label 1). It
            // then runs VpnStartBlock on WorkDispatcher through ContextSwitch.runIn (label 2) and
            // stores what that returns as service.workerJob. A null config is passed through to
            // the block.
            0x3 -> {
                val state = this.label.toInt()
                val config: Any?
                if (state != 0) {
                    if (state != 1) {
                        // On resuming at label 2, the service is taken from param, where it was
                        // saved before suspending.
                        if (state == 2) {
                            val service = param as DnsVpnService
                            ResultChecks.checkResult(result)
                            service.workerJob = result as BackgroundJob?
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.checkResult(result)
                    config = result
                } else {
                    ResultChecks.checkResult(result)
                    val owner = func as DnsVpnService
                    val sharedBytes = DnsVpnService.sharedBytes
                    val stats = owner.statsStore()
                    this.label = 1
                    config = StreamOps.first(stats.configFlow, this)
                    if (config === suspended) {
                        return suspended
                    }
                }
                val vpnConfig = config as VpnConfig?
                val service = func as DnsVpnService
                val defaultDispatcher = DispatcherRegistry.defaultDispatcher
                val dispatcher = WorkDispatcher.INSTANCE
                val block = VpnStartBlock(service, vpnConfig, null, 0.toByte())
                // Saved so the label 2 resumption can assign workerJob.
                this.param = service
                this.label = 2
                val job = ContextSwitch.runIn(dispatcher, block, this)
                if (job !== suspended) {
                    service.workerJob = job as BackgroundJob?
                    return Unit
                }
                return suspended
            }

            // Type 4 collects the shared stream in param into a mode 0 ForwardingCollector aimed
            // at the SendScope in func, and returns Unit once collection ends. Label 2 is accepted
            // as a resumption point, the same as label 1.
            0x4 -> {
                val scope = func as SendScope?
                val stream: ValueStream<*> = param as SharedStream
                val state = this.label.toInt()
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.checkResult(result)
                } else {
                    ResultChecks.checkResult(result)
                    val forwarder = ForwardingCollector(scope, 0.toByte())
                    this.label = 1
                    if (stream.collectTo(forwarder, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Type 5 loops while the scope in param is active: it receives a PressEvent from
            // handler.events (label 1), then animates handler.target with it (label 2). On
            // leaving, normally or by exception, handler.activeJob is cleared.
            0x5 -> {
                val handler = func as PressHandler
                val state = this.label.toInt()
                if (state != 0 && state != 1 && state != 2) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                if (state == 0) {
                    ResultChecks.checkResult(result)
                }
                val scope = param as TaskScope
                try {
                    var received: Any?
                    if (state == 1) {
                        ResultChecks.checkResult(result)
                        received = result
                    } else {
                        if (state == 2) {
                            ResultChecks.checkResult(result)
                        }
                        // Checked before each receive, so a cancelled scope ends the loop with
                        // Unit instead of waiting for another event.
                        if (!ContextUtils.isActive(scope.scopeContext())) {
                            handler.activeJob = null
                            return Unit
                        }
                        this.param = scope
                        this.label = 1
                        received = handler.events.receive(this)
                        if (received === suspended) {
                            return suspended
                        }
                    }
                    while (true) {
                        val event = received as PressEvent?
                        val radius = handler.density.toPx(6.0f)
                        val width = handler.density.toPx(1.0f)
                        val target = handler.target
                        // The scope is written back to param before each suspension so the resumed
                        // step can read it at the top.
                        this.param = scope
                        this.label = 2
                        if (handler.animateTo(target, event, radius, width, this) === suspended) {
                            return suspended
                        }
                        if (!ContextUtils.isActive(scope.scopeContext())) {
                            handler.activeJob = null
                            return Unit
                        }
                        this.param = scope
                        this.label = 1
                        received = handler.events.receive(this)
                        if (received === suspended) {
                            return suspended
                        }
                    }
                } catch (e: Throwable) {
                    handler.activeJob = null
                    throw e
                }
            }

            // Type 6 loads the persisted counters once, publishes them and completes readySignal.
            // It then prunes old log rows and flushes stats every 5000 ms while the scope in param
            // is active.
            0x6 -> {
                val unit = Unit
                val stats = func as StatsStore
                val scope = param as TaskScope?
                val state = this.label.toInt()
                if (state == 0 || state == 1) {
                    val loaded: Any?
                    if (state == 0) {
                        ResultChecks.checkResult(result)
                        val data = (stats.preferences as PreferenceStore).data()
                        this.param = scope
                        this.label = 1
                        loaded = StreamOps.first(data, this)
                        if (loaded === suspended) {
                            return suspended
                        }
                    } else {
                        ResultChecks.checkResult(result)
                        loaded = result
                    }
                    // Missing keys default to 0 for total and blocked and to -1 for the since
                    // value, so a fresh store yields the snapshot (0, 0, -1).
                    val prefs = loaded as PrefSnapshot
                    val counters = stats.counters
                    val snapshot = CounterSnapshot(
                        (prefs.read(StatsStore.totalKey) as Long?) ?: 0L,
                        (prefs.read(StatsStore.blockedKey) as Long?) ?: 0L,
                        (prefs.read(StatsStore.sinceKey) as Long?) ?: -1L
                    )
                    counters.update(null, snapshot)
                    // readySignal is completed only after counters hold the loaded values, so
                    // anything awaiting it sees them.
                    stats.readySignal.complete(unit)
                    val logDao = stats.logDao
                    // drop entries older than 30 days
                    val cutoff = System.currentTimeMillis() - 2592000000L
                    this.param = scope
                    this.label = 2
                    val pruned = DbRunner.execute(logDao.database, false, true, CutoffQuery(cutoff, 1.toByte()), this)
                    if ((if (pruned !== suspended) unit else pruned) === suspended) {
                        return suspended
                    }
                } else if (state == 3) {
                    ResultChecks.checkResult(result)
                    this.param = scope
                    this.label = 4
                    if (stats.flush(this) === suspended) {
                        return suspended
                    }
                } else if (state == 2 || state == 4) {
                    ResultChecks.checkResult(result)
                } else {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                // Each round checks the scope, waits 5000 ms at label 3, then flushes at label 4.
                // A delay or flush that suspends leaves the loop, and resumption re-enters at the
                // matching label.
                do {
                    if (!StreamOps.isActive(scope)) {
                        return unit
                    }
                    this.param = scope
                    this.label = 3
                    if (Delays.delayMillis(5000L, this) === suspended) {
                        break
                    }
                    this.param = scope
                    this.label = 4
                } while (stats.flush(this) !== suspended)
                return suspended
            }

            // Type 7 drains worker.queue one item at a time through worker.handler. worker.counter
            // holds an AtomicInteger count of pending items. The count must be positive on entry
            // and is decremented after each handled item; the run returns Unit when it reaches
            // zero.
            0x7 -> {
                val worker = func as SerialWorker
                val state = this.label.toInt()
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultChecks.checkResult(result)
                    } else {
                        // The handler was saved in param before the receive suspended, so the
                        // received item goes to that same handler.
                        val handler: SuspendAction = param as ItemHandler
                        ResultChecks.checkResult(result)
                        this.param = null
                        this.label = 2
                        if (handler.invoke(result, this) === suspended) {
                            return suspended
                        }
                    }
                    // Resuming at label 1 or 2 counts the finished item here; if others remain,
                    // the loop below continues.
                    if (((worker.counter as ValueBox).value as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                } else {
                    ResultChecks.checkResult(result)
                    // A count of zero or less on entry fails with Check failed.
                    if (((worker.counter as ValueBox).value as AtomicInteger).get() <= 0) {
                        Failures.illegalState("Check failed.")
                        return null
                    }
                }
                // handle queued items until the pending count drops to zero
                do {
                    // Throws if the worker's scope is no longer active, stopping the drain before
                    // the next receive.
                    ContextUtils.ensureActive((worker.scopeHolder as ScopeHolder).context)
                    val handler: SuspendAction = worker.handler as ItemHandler
                    val queue = worker.queue as EventChannel
                    this.param = handler
                    this.label = 1
                    val item = queue.receive(this)
                    if (item === suspended) {
                        return suspended
                    }
                    // param is cleared once the handler has its item, since only the label 1
                    // resumption reads it.
                    this.param = null
                    this.label = 2
                    if (handler.invoke(item, this) === suspended) {
                        return suspended
                    }
                } while (((worker.counter as ValueBox).value as AtomicInteger).decrementAndGet() != 0)
                return Unit
            }

            // Type 8 collects the stream in func into a mode 1 ForwardingCollector aimed at the
            // SendScope from param, and returns Unit when collection ends.
            0x8 -> {
                val stream = func as ValueStream<*>
                val state = this.label.toInt()
                if (state != 0) {
                    if (state != 1 && state != 2) {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.checkResult(result)
                } else {
                    ResultChecks.checkResult(result)
                    val scope = param as SendScope?
                    val forwarder = ForwardingCollector(scope, 1.toByte())
                    this.label = 1
                    if (stream.collectTo(forwarder, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            // Type 9 waits for the earlier job in param to finish (label 1) before running the
            // refresh task (label 2). So a new refresh never overlaps the one before it.
            0x9 -> {
                val state = this.label.toInt()
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            ResultChecks.checkResult(result)
                            return Unit
                        }
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.checkResult(result)
                } else {
                    ResultChecks.checkResult(result)
                    val job = param as TaskJob
                    this.label = 1
                    if (job.join(this) === suspended) {
                        return suspended
                    }
                }
                val task = func as RefreshTask
                this.label = 2
                if (task.run(this) !== suspended) {
                    return Unit
                }
                return suspended
            }

            else -> {
                // The remaining type opens an IMMEDIATE transaction on the transactor from param,
                // runs a TrackerQuery for the change tracker inside it and returns the resulting
                // set. It returns the empty set instead if a transaction is already open, or if an
                // SQLException is thrown when starting or resuming the transaction.
                val empty = EmptyItems.INSTANCE
                val state = this.label.toInt()
                var outcome: Any? = null
                // Label 2 resumes after the transaction; a failure surfacing here as SQLException
                // still yields the empty set.
                if (state == 2) {
                    try {
                        ResultChecks.checkResult(result)
                        outcome = result
                    } catch (e: SQLException) {
                        return empty
                    }
                } else {
                    val transactor: Transactor
                    val inside: Any?
                    if (state != 0) {
                        if (state != 1) {
                            Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        transactor = param as Transactor
                        ResultChecks.checkResult(result)
                        inside = result
                    } else {
                        ResultChecks.checkResult(result)
                        transactor = param as Transactor
                        this.param = transactor
                        this.label = 1
                        // Asked first so the tracker query is never started inside a caller's
                        // transaction.
                        inside = transactor.inTransaction(this)
                        if (inside === suspended) {
                            return suspended
                        }
                    }
                    // nothing to do when already inside a transaction
                    if (inside as Boolean) {
                        return empty
                    }
                    try {
                        val mode = TransactionType.IMMEDIATE
                        val query = TrackerQuery(func as ChangeTracker?, null, 5.toByte())
                        // param is cleared before the transaction, since the label 2 resumption
                        // does not read it.
                        this.param = null
                        this.label = 2
                        outcome = transactor.withTransaction(mode, query, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (e: SQLException) {
                        return empty
                    }
                }
                return outcome as Set<*>?
            }
        }
    }
}
