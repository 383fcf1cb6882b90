/*
 * Builds a CheckOutcome in one of two ways: awaiting a scoped dispatch and pairing its hash with
 * the action's integer result, or handing everything to the executor's worker.
 */
package unnamed

// Produces a CheckOutcome. When [async] is true the executor's work runs in its own
// scope and [action] supplies the second value; otherwise the executor's worker
// produces the whole outcome.
suspend fun resultCollector(
    async: Boolean,
    executor: ExecutorProvider,
    action: suspend (Boolean) -> Number,
): CheckOutcome {
    return if (async) {
        val result = ScopeRunner.awaitInScope(DispatchCallback(executor, null, 1))
        // A null result gives hash 0, and the outcome is still built with that null result.
        val hash = result?.hashCode() ?: 0
        val value = action(async).toInt()
        CheckOutcome(hash, value, result)
    } else {
        // sync path: hand the work to the executor's worker
        executor.worker().execute(DispatchLambda(executor, action, null)) as CheckOutcome
    }
}
