/*
 * The periodic "lists" work: runs ListUpdateJob, which downloads every enabled block list.
 */
package app.miverio.maxablock.data

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import unnamed.Continuation
import unnamed.ListUpdateJob
import unnamed.callSuspend

class ListUpdateWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override fun doWork(continuation: Continuation<Any?>): Any? = callSuspend(continuation) { ListUpdateJob(this)() }
}
