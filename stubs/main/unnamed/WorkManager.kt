/*
 * Stand-in for androidx.work's WorkManager (WorkManagerImpl with its scheduler, the periodic-work
 * builders, WorkSpec and Constraints). Unique periodic works run on one scheduled thread: first
 * after their initial delay, then every interval, each run through the WorkerWrapper with its
 * attempt number; a Retry result runs the work again after an exponential backoff. For tests:
 * names()/request(name) show what is registered, runNow(name) runs a work at once and reset()
 * drops the instance.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkerParameters
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class WorkManager private constructor(private val context: Context) {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { task ->
        Thread(task, "WorkManager").apply { isDaemon = true }
    }
    private val tasks = WorkerWrapper.Tasks(SerialExecutor(executor))
    private val updater = object : ForegroundUpdater {}
    private val works = LinkedHashMap<String, PeriodicWorkRequest>()

    /** Retries in a row per work, which is also the next run's attempt count. */
    private val retries = HashMap<String, Int>()

    /** enqueueUniquePeriodicWork(name, KEEP, request): a work already registered under [name] stays. */
    @Synchronized
    fun a(name: String, request: PeriodicWorkRequest) {
        if (works.containsKey(name)) return
        works[name] = request
        schedule(name, request, request.workSpec.initialDelay)
    }

    @Synchronized
    fun names(): Set<String> = LinkedHashSet(works.keys)

    @Synchronized
    fun request(name: String): PeriodicWorkRequest? = works[name]

    /** Runs the work now on the calling thread, constraints or not, and returns its result. */
    fun runNow(name: String): WorkResult =
        runWork(name, request(name) ?: throw IllegalArgumentException("No work named $name"))

    private fun schedule(name: String, request: PeriodicWorkRequest, delayMillis: Long) {
        if (!executor.isShutdown) executor.schedule({ runDue(name, request) }, delayMillis, TimeUnit.MILLISECONDS)
    }

    private fun runDue(name: String, request: PeriodicWorkRequest) {
        if (request(name) !== request) return
        val spec = request.workSpec
        if (!spec.constraints.isMet(context)) {
            schedule(name, request, BACKOFF_MILLIS)
            return
        }
        val result = try {
            runWork(name, request)
        } catch (e: Exception) {
            Logger.get().log(TAG, "Work $name failed", e)
            Failure()
        }
        if (result is RetryResult) {
            val retry = synchronized(this) { retries[name] ?: 1 }
            schedule(name, request, minOf(BACKOFF_MILLIS shl minOf(retry - 1, 10), MAX_BACKOFF_MILLIS))
        } else {
            schedule(name, request, spec.intervalDuration)
        }
    }

    private fun runWork(name: String, request: PeriodicWorkRequest): WorkResult {
        val spec = request.workSpec
        val attempt = synchronized(this) { retries[name] ?: 0 }
        val worker = Class.forName(spec.c)
            .getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters(attempt)) as ListenableWorker
        val result = WorkerWrapper(spec, context, tasks).runWorker(worker, updater)
        synchronized(this) {
            if (result is RetryResult) retries[name] = attempt + 1 else retries.remove(name)
        }
        return result
    }

    private fun shutdown() {
        executor.shutdownNow()
        synchronized(this) { works.clear() }
    }

    companion object {
        private const val TAG = "WM-WorkManager"
        private const val BACKOFF_MILLIS = 30_000L
        private const val MAX_BACKOFF_MILLIS = 5 * 60 * 60 * 1000L
        private var instance: WorkManager? = null

        /** One instance per application; a new application (a new test) gets a fresh one. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext ?: context
            instance?.let { if (it.context === app) return it else it.shutdown() }
            return WorkManager(app).also { instance = it }
        }

        @JvmStatic
        @Synchronized
        fun reset() {
            instance?.shutdown()
            instance = null
        }
    }
}

/** The worker, its timing and its constraints, shared by the request and the WorkerWrapper. */
class WorkSpec(
    /** Worker class name. */
    @JvmField val c: String,
) {
    @JvmField var constraints = NetworkConstraints(false)
    @JvmField var initialDelay = 0L
    @JvmField var intervalDuration = TimeUnit.DAYS.toMillis(1)

    /** Expedited; these builders never set it. */
    @JvmField var q = false
}

open class WorkRequestBuilder(workerClass: Class<*>) {
    @JvmField val workSpec = WorkSpec(workerClass.name)

    /** The unit was inlined away with the call; the app's delays (1 and 2) are hours. */
    fun setInitialDelay(hours: Long): WorkRequestBuilder {
        workSpec.initialDelay = TimeUnit.HOURS.toMillis(hours)
        return this
    }
}

/** The repeat interval was inlined away as well; it stays at the WorkSpec's one day. */
class PeriodicWorkRequestBuilder(workerClass: Class<*>) : WorkRequestBuilder(workerClass) {
    fun build(): PeriodicWorkRequest = PeriodicWorkRequest(workSpec)
}

class PeriodicWorkRequest(@JvmField val workSpec: WorkSpec)

/** androidx.work.Constraints, reduced to the one the app sets: a connected network. */
class NetworkConstraints(@JvmField val requiresConnectedNetwork: Boolean) {
    fun isMet(context: Context): Boolean {
        if (!requiresConnectedNetwork) return true
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

object ConstraintDefaults {
    @JvmField
    val DEFAULT = NetworkConstraints(true)
}
