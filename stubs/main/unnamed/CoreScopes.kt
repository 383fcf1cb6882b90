/*
 * Stand-in for kotlinx.coroutines scopes, jobs, builders (launch, withContext, coroutineScope),
 * dispatchers and delays under the names the decompiled code uses. Every launched or switched
 * block is a Function2-shaped lambda object called with a ScopeImpl receiver.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope as KxScope
import kotlin.coroutines.Continuation as KCont

// CoroutineScope under the Java-visible names the code uses; ScopeImpl is all of them.
interface TaskScope : KxScope {
    fun scopeContext(): CoroutineContext = coroutineContext
}

interface CoroutineScope : TaskScope

interface Scope : TaskScope

class ScopeImpl(override val coroutineContext: CoroutineContext) : CoroutineScope, Scope

val ScopeHolder.context: CoroutineContext get() = scope.coroutineContext

private fun newScope(context: CoroutineContext): ScopeImpl =
    ScopeImpl(if (context[Job] != null) context else context + Job())

object ScopeUtils {
    @JvmStatic
    fun create(context: CoroutineContext): TaskScope = newScope(context)

    @JvmStatic
    fun cancel(scope: TaskScope, cause: CancellationException?) = scope.cancel(cause)
}

object CoroutineScopes {
    @JvmStatic
    fun create(context: CoroutineContext): CoroutineScope = newScope(context)
}

object CoroutineContexts {
    @JvmStatic
    fun plus(a: CoroutineContext, b: CoroutineContext): CoroutineContext = a + b
}

object SupervisorJobs {
    @JvmStatic
    fun create(): Job = SupervisorJob()
}

object DefaultClock {
    @JvmField
    val job: Job = SupervisorJob()

    val instance: Dispatchers get() = Dispatchers
}

// Job handles.
open class CancellableJob(@JvmField val job: Job) {
    fun isActive(): Boolean = job.isActive

    fun cancel(cause: CancellationException?) = job.cancel(cause)

    fun a(cause: CancellationException?) = cancel(cause)

    fun join(c: KCont<*>): Any? = callSuspend(c) { job.join() }

    fun y(c: KCont<*>): Any? = join(c)

    // Completes the job; a failure state (kotlinx's CompletedExceptionally) fails it with its cause.
    fun complete(state: Any?): Boolean {
        val j = job as? CompletableJob ?: return false
        return if (state is ResultFailure) j.completeExceptionally(state.cause) else j.complete()
    }
}

class JobHandle(job: Job) : CancellableJob(job)

typealias TaskJob = CancellableJob
typealias WorkJob = CancellableJob
typealias BackgroundJob = CancellableJob

fun newJob(): WorkJob = CancellableJob(Job())

// kotlinx's CompletedExceptionally: a completion state carrying a failure.
class ResultFailure(@JvmField val cause: Throwable, handled: Boolean)

// Builders. Every launch takes the scope's context and the default start: the callers pass null
// for both.
private fun launchBlock(scope: KxScope, block: Any): JobHandle =
    JobHandle(scope.launch { invokeBlock(block, ScopeImpl(coroutineContext)) })

private suspend fun switchContext(context: CoroutineContext, block: Any): Any? =
    withContext(context) { invokeBlock(block, ScopeImpl(coroutineContext)) }

private suspend fun scoped(block: Any): Any? = coroutineScope { invokeBlock(block, ScopeImpl(coroutineContext)) }

fun launchTask(scope: TaskScope, block: Any): JobHandle = launchBlock(scope, block)

fun runInContext(context: CoroutineContext, block: Any, c: KCont<*>): Any? = callSuspend(c) { switchContext(context, block) }

object Launches {
    /**
     * The context, start and mask arguments are dropped here, while kotlinx's launch would add a
     * given context to the scope's and honour a lazy or undispatched start.
     */
    @JvmStatic
    fun launch(scope: TaskScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): JobHandle =
        launchBlock(scope, block)
}

object ContextSwitch {
    @JvmStatic
    fun runIn(context: CoroutineContext, block: Any, c: KCont<*>): Any? = runInContext(context, block, c)
}

object SuspendCall {
    @JvmField
    var edgeToEdgeImpl: EdgeToEdgeImpl? = null

    @JvmStatic
    fun launch(scope: TaskScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): JobHandle =
        launchBlock(scope, block)

    @JvmStatic
    fun call(context: CoroutineContext, block: Any, c: KCont<*>): Any? = runInContext(context, block, c)

    suspend fun runIn(context: CoroutineContext, block: Any): Any? = switchContext(context, block)
}

// Coroutine helpers plus two Compose ones (rememberScrollState, verticalScroll) merged in one class.
object CoroutineBuilders {
    @JvmStatic
    fun launch(scope: TaskScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, mask: Int): JobHandle =
        launchBlock(scope, block)

    @JvmStatic
    fun withContext(context: CoroutineContext, block: Any, c: KCont<*>): Any? = runInContext(context, block, c)

    @JvmStatic
    fun dispatcherOf(executor: Executor): CoroutineContext = executor.asCoroutineDispatcher()

    /**
     * Returns a new plain object on each call, unlike Compose, whose rememberScrollState keeps one
     * ScrollState across recompositions.
     */
    @JvmStatic
    fun rememberScrollState(composer: ComposerImpl): Any = Any()

    /**
     * Gives back the modifier unchanged, so nothing scrolls, unlike Compose's verticalScroll,
     * which adds a scroll modifier.
     */
    @JvmStatic
    fun verticalScroll(modifier: Modifier, state: Any?): Modifier = modifier
}

object Scopes {
    @JvmStatic
    fun runScoped(block: Any, c: KCont<*>): Any? = callSuspend(c) { scoped(block) }

    suspend fun run(block: Any): Any? = scoped(block)
}

object ScopeRunner {
    suspend fun awaitInScope(block: Any): Any? = scoped(block)
}

object CoroutineSupport {
    @JvmStatic
    fun isActive(scope: TaskScope): Boolean = ContextUtils.isActive(scope.coroutineContext)

    suspend fun runInScope(block: Any): Any? = scoped(block)

    suspend fun first(flow: kotlinx.coroutines.flow.Flow<*>): Any? = firstNonNull(flow)
}

// Dispatchers.
class IoDispatcherHolder private constructor() {
    @JvmField
    val io: CoroutineDispatcher = Dispatchers.IO

    companion object {
        @JvmField
        val instance = IoDispatcherHolder()
    }
}

class WorkDispatcher private constructor() {
    companion object {
        @JvmField
        val INSTANCE: CoroutineDispatcher = Dispatchers.IO
    }
}

object DispatcherRegistry {
    val defaultDispatcher: CoroutineDispatcher get() = Dispatchers.Default
}

object DispatcherHolder {
    @JvmField
    val dispatcher: CoroutineDispatcher = Dispatchers.Default
}

// Dispatchers.Main without kotlinx-coroutines-android: posts to the main looper.
object MainDispatcher {
    val instance: CoroutineDispatcher = object : CoroutineDispatcher() {
        private val handler by lazy { Handler(Looper.getMainLooper()) }

        // On the main thread blocks run in place, as with kotlinx's Dispatchers.Main.immediate,
        // while Dispatchers.Main itself posts every block to the looper.
        override fun isDispatchNeeded(context: CoroutineContext): Boolean = Looper.myLooper() != Looper.getMainLooper()

        override fun dispatch(context: CoroutineContext, block: Runnable) {
            handler.post(block)
        }
    }
}

// Delays and activity checks.
object Delays {
    @JvmStatic
    fun delayMillis(millis: Long, c: KCont<*>): Any? = callSuspend(c) { kotlinx.coroutines.delay(millis) }

    @JvmStatic
    fun awaitCancellation(c: KCont<*>): Any? = callSuspend(c) { kotlinx.coroutines.awaitCancellation() }
}

// The delay in ms before DelayedUpdateCoroutine sends its value.
object UpdateDelay {
    @JvmField
    val MILLIS: Long = 300L
}

object ErrorUtils {
    suspend fun delay(millis: Long) = kotlinx.coroutines.delay(millis)
}

object ContextUtils {
    @JvmStatic
    fun isActive(context: CoroutineContext): Boolean = context[Job]?.isActive ?: true

    @JvmStatic
    fun ensureActive(context: CoroutineContext) = context.ensureActive()

    // The frame clock of the context: here a plain 16 ms frame tick.
    @JvmStatic
    fun lookupElement(context: CoroutineContext): FrameClock = FrameClock

    object FrameClock {
        @Suppress("UNCHECKED_CAST")
        fun await(callback: Any, c: KCont<*>): Any? = callSuspend(c) {
            kotlinx.coroutines.delay(16L)
            (callback as (Long) -> Any?)(System.nanoTime())
        }
    }
}

fun Job.isActive(): Boolean = isActive

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
fun Job.cancellationException(): CancellationException = getCancellationException()
