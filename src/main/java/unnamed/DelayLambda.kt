/*
 * The block LastOpenTimestampUpdater runs when the screen opens (kind 2): the same update check as
 * UpdateCheckWorker, moved to the IO dispatcher because it goes over the network. Called as a
 * Function2 with the scope and the caller's continuation.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelayLambda(arity: Int, completion: kotlin.coroutines.Continuation<*>?, private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(scope: Any?, continuation: Any?): Any? = when (kind) {
        2 -> callSuspend(continuation as kotlin.coroutines.Continuation<*>) {
            withContext(Dispatchers.IO) { UpdateChecker.fetchUpdate() }
        }
        else -> Failures.noBranchMatched()
    }
}
