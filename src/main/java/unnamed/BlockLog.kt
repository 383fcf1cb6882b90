/*
 * The block log database's own pieces: the entry of table `blocked`, its DAO (a "newest first"
 * query that re-runs after every change), the insert and prune blocks the repository runs, the
 * schema of version 1, and the factory that builds the DAO lazily for BlockLogDatabase_Impl.
 */
package unnamed

import kotlinx.coroutines.flow.Flow

// One blocked query; id 0 lets the database pick the next id.
data class LogEntry(val id: Long, val domain: String, val time: Long)

class BlockLogDao(@JvmField val database: RoomDatabase) {
    // The newest [limit] entries, newest first, again after every change to the log.
    fun recent(limit: Int): Flow<List<LogEntry>> = database.invalidationTracker.createFlow { connection ->
        connection.prepare("SELECT `id`,`domain`,`time` FROM `blocked` ORDER BY `time` DESC, `id` DESC LIMIT ?").use { statement ->
            statement.bindLong(1, limit.toLong())
            val rows = ArrayList<LogEntry>()
            while (statement.step()) {
                rows += LogEntry(statement.getLong(0), statement.getText(1), statement.getLong(2))
            }
            rows
        }
    }
}

// Inserts the batch with one prepared statement.
class InsertLogsBlock(dao: BlockLogDao, private val batch: List<LogEntry>, kind: Byte) : (ConnectionStatement) -> kotlin.Unit {
    override fun invoke(connection: ConnectionStatement) {
        connection.prepare("INSERT OR ABORT INTO `blocked` (`id`,`domain`,`time`) VALUES (nullif(?, 0),?,?)").use { statement ->
            for (entry in batch) {
                statement.bindLong(1, entry.id)
                statement.bindText(2, entry.domain)
                statement.bindLong(3, entry.time)
                statement.step()
                statement.reset()
            }
        }
    }
}

// Deletes the entries older than [cutoff] (epoch ms).
class CutoffQuery(private val cutoff: Long, kind: Byte) : (ConnectionStatement) -> kotlin.Unit {
    override fun invoke(connection: ConnectionStatement) {
        connection.prepare("DELETE FROM `blocked` WHERE `time` < ?").use { statement ->
            statement.bindLong(1, cutoff)
            statement.step()
        }
    }
}

// Schema version 1: table `blocked`.
class OpenHelperFactoryImpl(database: RoomDatabase) : OpenHelperFactory(1) {
    override fun createAllTables(connection: ConnectionStatement) {
        connection.prepare(
            "CREATE TABLE IF NOT EXISTS `blocked` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `domain` TEXT NOT NULL, `time` INTEGER NOT NULL)"
        ).use { it.step() }
    }

    override fun dropAllTables(connection: ConnectionStatement) {
        connection.prepare("DROP TABLE IF EXISTS `blocked`").use { it.step() }
    }
}

// Deferred builders of the database's members; kind 5 builds the DAO.
class DatabaseInitializer(val target: Any?, val kind: Byte) : () -> Any? {
    override fun invoke(): Any? = when (kind.toInt()) {
        5 -> BlockLogDao(target as RoomDatabase)
        else -> throw IllegalArgumentException("No initializer of kind $kind")
    }
}
