/*
 * Stand-in for Room: RoomDatabase (open, create or destructively rebuild the schema),
 * Room.databaseBuilder, the invalidation tracker (a change counter that re-runs observing queries),
 * the generated schema delegate's base (RoomOpenDelegate) and DBUtil.performSuspending. Every SQL
 * statement goes through ConnectionStatement.prepare.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

abstract class RoomDatabase {
    lateinit var connection: ConnectionStatement
    lateinit var invalidationTracker: InvalidationTracker

    abstract fun createAutoMigrations(autoMigrationSpecs: LinkedHashMap<*, *>): List<*>
    abstract fun createInvalidationTracker(): InvalidationTracker
    abstract fun createOpenHelperFactory(): OpenHelperFactory
    abstract fun getRequiredAutoMigrationSpecs(): Set<*>
    abstract fun getDaoDependencies(): Map<*, *>

    // Opens the database file and brings its schema to the version of the open helper: created
    // when new, dropped and re-created when destructive migration is allowed.
    fun init(context: Context, name: String, builder: DatabaseBuilder<*>) {
        val helper = createOpenHelperFactory()
        val db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null)
        connection = ConnectionStatement(SqlConnection(db))
        val old = db.version
        if (old != helper.version) {
            perform(false, true) { conn ->
                if (old != 0) {
                    if (builder.requireMigration || (old > helper.version && !builder.allowDestructiveDowngrade)) {
                        throw IllegalStateException("A migration from $old to ${helper.version} was required but not found.")
                    }
                    helper.dropAllTables(conn)
                }
                helper.createAllTables(conn)
                db.version = helper.version
            }
        }
        invalidationTracker = createInvalidationTracker()
    }

    // Runs block on the calling thread, inside a transaction when asked (rolled back if it throws).
    fun <R> perform(readOnly: Boolean, inTransaction: Boolean, block: (ConnectionStatement) -> R): R {
        val conn = connection
        if (!inTransaction) return block(conn)
        conn.prepare(if (readOnly) "BEGIN DEFERRED TRANSACTION" else "BEGIN IMMEDIATE TRANSACTION").use { it.step() }
        val result = try {
            block(conn)
        } catch (e: Throwable) {
            conn.prepare("ROLLBACK TRANSACTION").use { it.step() }
            throw e
        }
        conn.prepare("END TRANSACTION").use { it.step() }
        return result
    }
}

class DatabaseBuilder<T : RoomDatabase>(private val context: Context, private val klass: Class<T>, private val name: String) {
    var requireMigration = true
    var allowDestructiveDowngrade = false
    var dropAllTables = false

    fun build(): T {
        @Suppress("UNCHECKED_CAST")
        val db = Class.forName(klass.name + "_Impl", true, klass.classLoader).getDeclaredConstructor().newInstance() as T
        db.init(context.applicationContext ?: context, name, this)
        return db
    }
}

fun <T : RoomDatabase> newDatabaseBuilder(context: Context, klass: Class<T>, name: String): DatabaseBuilder<T> =
    DatabaseBuilder(context, klass, name)

class InvalidationTracker(
    private val database: RoomDatabase,
    shadowTablesMap: Map<*, *>,
    viewTables: Map<*, *>,
    vararg tableNames: String,
) {
    private val version = MutableStateFlow(0L)

    fun notifyChanged() {
        synchronized(version) { version.value++ }
    }

    // Runs query now and again after every change to the tracked tables.
    fun <T> createFlow(query: (ConnectionStatement) -> T): Flow<T> = version.map { runDbWork(database, true, false, query) }
}

abstract class OpenHelperFactory(@JvmField val version: Int) {
    abstract fun createAllTables(connection: ConnectionStatement)
    abstract fun dropAllTables(connection: ConnectionStatement)
}

suspend fun <R> runDbWork(db: RoomDatabase, readOnly: Boolean, inTransaction: Boolean, block: (ConnectionStatement) -> R): R {
    val result = withContext(Dispatchers.IO) { db.perform(readOnly, inTransaction, block) }
    if (!readOnly) db.invalidationTracker.notifyChanged()
    return result
}

object DbRunner {
    fun <R> execute(db: RoomDatabase, readOnly: Boolean, inTransaction: Boolean, block: (ConnectionStatement) -> R, c: Continuation<*>): Any? =
        callSuspend(c) { runDbWork(db, readOnly, inTransaction, block) }
}
