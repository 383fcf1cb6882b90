/*
 * Stand-in for androidx.work's worker runtime under the names the decompiled code uses:
 * ListenableWorker and its results, the WorkerWrapper that runs a worker through
 * ServiceCoroutine's worker body, ForegroundUpdater, the serial task executor, the
 * workForeground step (WorkForegroundBlock), the wrapper's TAG and future await (WorkerWrapperKt), and the Logger.
 */
package unnamed

import android.content.Context
import android.util.Log
import androidx.work.WorkerParameters
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

/** ListenableWorker: [a] is the application context; b() is startWork. */
abstract class ListenableWorker(@JvmField val a: Context, @JvmField val parameters: WorkerParameters) {
    val appContext: Context get() = a

    abstract fun b(): CompletableFuture<WorkResult>
}

/** ListenableWorker.Result. */
abstract class WorkResult

class Success : WorkResult()

class Failure : WorkResult()

class RetryResult : WorkResult()

typealias SuccessResult = Success

/** WorkerWrapper: [a] the spec, [b] the context, [d] the task executor. */
class WorkerWrapper(@JvmField val a: WorkSpec, @JvmField val b: Context, @JvmField val d: Tasks) {
    /** The task executor; [j] is its serial background executor. */
    class Tasks(@JvmField val serialTaskExecutor: Executor)

    /** Runs [worker] through ServiceCoroutine's worker body and returns the worker's result. */
    fun runWorker(worker: ListenableWorker, updater: ForegroundUpdater): WorkResult = runBlocking {
        invokeBlock(ServiceCoroutine(this@WorkerWrapper, worker, updater, null), ScopeImpl(coroutineContext))
    } as WorkResult
}

/** ForegroundUpdater. */
interface ForegroundUpdater

/** SerialExecutor: runs its tasks one at a time (its backing executor is a single thread). */
class SerialExecutor(private val backing: Executor) : Executor by backing

/**
 * workForeground: moves an expedited worker to the foreground below API 31. No request built here
 * is expedited (WorkSpec.q stays false), so there is no foreground info to set.
 */
class WorkForegroundBlock(worker: ListenableWorker, spec: WorkSpec, updater: ForegroundUpdater, context: Context, completion: SuspendContinuation?) : SuspendAction {
    override fun invoke(a: Any?, b: Any?): Any? = kotlin.Unit
}

object WorkerWrapperKt {
    @JvmField
    val TAG: String = "WM-WorkerWrapper"

    /** Awaits the worker's future; cancelling the caller cancels the future and so the work. */
    @JvmStatic
    fun await(future: CompletableFuture<WorkResult>, worker: ListenableWorker, c: kotlin.coroutines.Continuation<*>): Any? =
        callSuspend(c) { future.await() }
}

/** WorkManager's Logger. */
class Logger {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(tag: String, message: String, error: Throwable) {
        Log.e(tag, message, error)
    }

    companion object {
        private val logger = Logger()

        @JvmStatic
        fun get(): Logger = logger
    }
}

typealias WorkLogger = Logger

/** The unfinished-work listener's log tag and its longest retry delay. */
object RetryConstants {
    const val TAG = "WM-UnfinishedWorkListener"
    const val MAX_DELAY = 60 * 60 * 1000L
}
