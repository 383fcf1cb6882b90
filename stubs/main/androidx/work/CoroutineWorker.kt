/*
 * Stand-in for androidx.work's CoroutineWorker and WorkerParameters. startWork (b) runs doWork in a
 * coroutine on Dispatchers.Default and hands back a future of its result; doWork takes the
 * Java-visible continuation, as UpdateCheckWorker overrides it.
 */
package androidx.work

import android.content.Context
import java.util.concurrent.CompletableFuture
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import unnamed.Continuation
import unnamed.WorkResult
import unnamed.asUnnamed
import unnamed.ListenableWorker

abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract fun doWork(continuation: Continuation<Any?>): Any?

    override fun b(): CompletableFuture<WorkResult> = CoroutineScope(Dispatchers.Default).future {
        suspendCoroutineUninterceptedOrReturn<Any?> { c -> doWork(c.asUnnamed()) } as WorkResult
    }
}

/** [runAttempts] is WorkManager's run attempt count: 0 on the first run, one more after each Retry. */
class WorkerParameters(val runAttempts: Int)
