/*
 * Applies a one-off transform to the held data before initialization completes, persisting and
 * storing the result only when it differs; the store's hold is always released afterward, even
 * when the transform throws.
 */
package unnamed

class DataStoreInitializer(
    val store: DataStoreHandle,
    val state: MigrationState,
    val dataHolder: ErrorHolder,
    val scope: ExecutorProvider,
) {
    suspend fun initialize(update: UpdateTransform): Any? {
        store.ensureInitialized()
        try {
            if (state.initialized) {
                throw IllegalStateException("InitializerApi.updateData should not be called after initialization is complete.")
            }
            val current = dataHolder.value
            val transformed = update(current)
            // Comparison uses equals, so an equal but new object skips persisting.
            if (transformed != dataHolder.value) {
                scope.persist(transformed, false)
                dataHolder.value = transformed
            }
            return dataHolder.value
        } finally {
            store.release(null)
        }
    }
}
