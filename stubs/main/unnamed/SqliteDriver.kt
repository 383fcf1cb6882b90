/*
 * Stand-in for androidx.sqlite's Android driver (AndroidSQLiteConnection and its statements, plus
 * the error helper throwSQLiteException), over the framework's android.database.sqlite. The merged
 * ResultUtils also holds ViewTreeViewModelStoreOwner.get(View).
 */
package unnamed

import android.database.SQLException
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.view.View
import app.miverio.maxablock.R

class SqlConnection(@JvmField val db: SQLiteDatabase) {
    fun isOpen(): Boolean = db.isOpen

    fun close() = db.close()
}

// androidx SQLiteStatement: binds are 1-based, column reads 0-based.
interface Statement : AutoCloseable {
    fun bindLong(index: Int, value: Long)
    fun bindText(index: Int, value: String)
    fun step(): Boolean
    fun getLong(index: Int): Long
    fun getText(index: Int): String
    fun reset()
    override fun close()
}

enum class TransactionMode { BEGIN_EXCLUSIVE, BEGIN_IMMEDIATE, BEGIN_DEFERRED, END, ROLLBACK }

enum class JournalMode { WAL }

// A statement that returns no rows: a transaction command (mode), a delegating wrapper (inner), or
// any other SQL compiled once and executed on each step.
class GeneralStatement private constructor(
    private val connection: SqlConnection,
    private val sql: String,
    private val mode: TransactionMode?,
    private val inner: Statement?,
) : Statement {
    private var compiled: SQLiteStatement? = null

    constructor(connection: SqlConnection, sql: String) : this(connection, sql, null, null)
    constructor(connection: SqlConnection, sql: String, mode: TransactionMode) : this(connection, sql, mode, null)
    constructor(connection: SqlConnection, sql: String, inner: Statement) : this(connection, sql, null, inner)

    private fun statement(): SQLiteStatement = compiled ?: connection.db.compileStatement(sql).also { compiled = it }

    override fun bindLong(index: Int, value: Long) = inner?.bindLong(index, value) ?: statement().bindLong(index, value)

    override fun bindText(index: Int, value: String) = inner?.bindText(index, value) ?: statement().bindString(index, value)

    override fun step(): Boolean {
        if (inner != null) return inner.step()
        val db = connection.db
        when (mode) {
            TransactionMode.BEGIN_EXCLUSIVE -> db.beginTransaction()
            TransactionMode.BEGIN_IMMEDIATE, TransactionMode.BEGIN_DEFERRED -> db.beginTransactionNonExclusive()
            TransactionMode.END -> {
                db.setTransactionSuccessful()
                db.endTransaction()
            }
            TransactionMode.ROLLBACK -> db.endTransaction()
            null -> statement().execute()
        }
        return false
    }

    override fun getLong(index: Int): Long = inner?.getLong(index) ?: throw SQLException("no row")

    override fun getText(index: Int): String = inner?.getText(index) ?: throw SQLException("no row")

    override fun reset() {
        inner?.reset()
    }

    override fun close() {
        inner?.close()
        compiled?.close()
        compiled = null
    }
}

// A statement that returns rows (SELECT, PRAGMA, WITH): the query runs on the first step with the
// bound arguments, and each step moves to the next row.
class PragmaStatement(private val connection: SqlConnection, private val sql: String) : Statement {
    private val args = ArrayList<Any?>()
    private var cursor: SQLiteCursor? = null

    private fun bind(index: Int, value: Any) {
        while (args.size < index) args.add(null)
        args[index - 1] = value
    }

    override fun bindLong(index: Int, value: Long) = bind(index, value)

    override fun bindText(index: Int, value: String) = bind(index, value)

    override fun step(): Boolean {
        val rows = cursor ?: (connection.db.rawQueryWithFactory({ _, driver, table, query ->
            args.forEachIndexed { i, value ->
                when (value) {
                    null -> query.bindNull(i + 1)
                    is Long -> query.bindLong(i + 1, value)
                    else -> query.bindString(i + 1, value as String)
                }
            }
            SQLiteCursor(driver, table, query)
        }, sql, null, "") as SQLiteCursor).also { cursor = it }
        return rows.moveToNext()
    }

    override fun getLong(index: Int): Long = cursor!!.getLong(index)

    override fun getText(index: Int): String = cursor!!.getString(index)

    override fun reset() {
        cursor?.close()
        cursor = null
    }

    override fun close() = reset()
}

object ResultUtils {
    // SQLITE_MISUSE (21) and friends, as androidx throws them.
    @JvmStatic
    fun throwClosed(message: String, code: Int): Nothing = throw SQLException("Error code: $code, message: $message")

    // The view model store owner set on this view or the nearest parent that has one.
    @JvmStatic
    fun get(view: View): Any? = findTag(view, R.id.view_tree_view_model_store_owner)
}
