/*
 * Logs the error, waits attempt times 30000 ms capped at MAX_DELAY, then always returns true;
 * attempt 2 waits 60000 ms.
 */
package unnamed

class UnfinishedWorkCheck {
    suspend operator fun invoke(flow: FlowCollector<*>, error: Throwable, attempt: Long): Boolean {
        Logger.get().log(RetryConstants.TAG, "Cannot check for unfinished work", error)
        val backoff = Math.min(attempt * 30000L, RetryConstants.MAX_DELAY)
        TileHelper.delay(backoff)
        return true
    }
}
