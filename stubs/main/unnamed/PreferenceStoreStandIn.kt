/*
 * Stand-in for Jetpack DataStore Preferences: Preferences.Key (PrefKey), Preferences and
 * MutablePreferences (PrefSnapshot, MutablePrefSnapshot), the file-backed store behind a
 * PreferenceDataStore (BackingStore), the preferencesDataStore singleton delegate,
 * PreferenceDataStoreFactory.create, preferencesDataStoreFile and Preferences.edit (editStore and the
 * objects that call it). The file holds one record per key: name, type tag, value.
 */
package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope as KxCoroutineScope

class PrefKey<T>(@JvmField val name: String)

open class PrefSnapshot(@JvmField val values: Map<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: PrefKey<T>): T? = values[key.name] as T?

    fun <T> read(key: PrefKey<T>): T? = get(key)

    override fun equals(other: Any?): Boolean = other is PrefSnapshot && other.values == values

    override fun hashCode(): Int = values.hashCode()
}

class MutablePrefSnapshot(private val entries: MutableMap<String, Any>) : PrefSnapshot(entries) {
    // A null value removes the key.
    operator fun <T> set(key: PrefKey<T>, value: T?) {
        if (value == null) entries.remove(key.name) else entries[key.name] = value
    }
}

class BackingStore(produceFile: () -> File) {
    private val file by lazy(produceFile)
    private val mutex = Mutex()
    private val cache = MutableStateFlow<PrefSnapshot?>(null)

    // The current snapshot, then every later one that differs from it.
    fun data(): Flow<PrefSnapshot> = flow {
        if (cache.value == null) mutex.withLock { if (cache.value == null) cache.value = read() }
        emitAll(cache.filterNotNull())
    }

    // Applies transform under the lock; a changed snapshot is written to the file before it is published.
    suspend fun updateData(transform: suspend (PrefSnapshot) -> PrefSnapshot): PrefSnapshot = mutex.withLock {
        val current = cache.value ?: read()
        val next = transform(current)
        if (next != current) write(next)
        cache.value = next
        next
    }

    private suspend fun read(): PrefSnapshot = withContext(Dispatchers.IO) {
        val values = LinkedHashMap<String, Any>()
        if (file.exists()) {
            DataInputStream(file.inputStream().buffered()).use { input ->
                repeat(input.readInt()) {
                    val name = input.readUTF()
                    values[name] = when (val tag = input.readByte().toInt().toChar()) {
                        'Z' -> input.readBoolean()
                        'J' -> input.readLong()
                        'S' -> input.readUTF()
                        'T' -> List(input.readInt()) { input.readUTF() }.toSet()
                        else -> throw IOException("Unknown value type $tag for $name in $file")
                    }
                }
            }
        }
        PrefSnapshot(values)
    }

    // Writes a temporary file and renames it over the old one, so a crash never leaves half a file.
    private suspend fun write(snapshot: PrefSnapshot) = withContext(Dispatchers.IO) {
        file.parentFile?.mkdirs()
        val scratch = File(file.path + ".tmp")
        DataOutputStream(scratch.outputStream().buffered()).use { out ->
            out.writeInt(snapshot.values.size)
            for ((name, value) in snapshot.values) {
                out.writeUTF(name)
                when (value) {
                    is Boolean -> { out.writeByte('Z'.code); out.writeBoolean(value) }
                    is Long -> { out.writeByte('J'.code); out.writeLong(value) }
                    is String -> { out.writeByte('S'.code); out.writeUTF(value) }
                    is Set<*> -> {
                        out.writeByte('T'.code)
                        out.writeInt(value.size)
                        for (item in value) out.writeUTF(item as String)
                    }
                    else -> throw IllegalArgumentException("Unsupported value type for $name: ${value.javaClass}")
                }
            }
        }
        if (!scratch.renameTo(file)) throw IOException("Cannot replace $file")
    }
}

class PreferenceStore(@JvmField val delegate: Any) {
    fun data(): Flow<PrefSnapshot> = (delegate as BackingStore).data()

    // Reads the store once.
    fun load(c: Continuation<*>): Any? = callSuspend(c) { data().first() }
}

class PreferenceStoreDelegate(
    @JvmField val name: String,
    val produceMigrations: (Context) -> List<Any?>,
    val scope: KxCoroutineScope,
) {
    @Volatile
    var instance: PreferenceStore? = null
    val lock = Any()
}

val settingsStoreDelegate = PreferenceStoreDelegate("settings", { emptyList() }, KxCoroutineScope(Dispatchers.IO + SupervisorJob()))

// The store has no migrations to run and does its writes in the caller's coroutine, so the
// migrations and the scope are taken but not needed.
fun createPreferenceStore(migrations: List<Any?>, scope: KxCoroutineScope, produceFile: () -> File): PreferenceStore =
    PreferenceStore(BackingStore(produceFile))

class StoreFileProducer(private val context: Context, private val delegate: PreferenceStoreDelegate) : () -> File {
    override fun invoke(): File = File(context.filesDir, "datastore/${delegate.name}.preferences_pb")
}

suspend fun editStore(store: PreferenceStore, block: suspend (MutablePrefSnapshot) -> kotlin.Unit): PrefSnapshot =
    (store.delegate as BackingStore).updateData { current ->
        val edited = MutablePrefSnapshot(LinkedHashMap(current.values))
        block(edited)
        PrefSnapshot(LinkedHashMap(edited.values))
    }

object StoreEdits {
    suspend fun edit(store: PreferenceStore, block: suspend (MutablePrefSnapshot) -> kotlin.Unit): PrefSnapshot = editStore(store, block)
}

// Preferences.edit under a second name, merged with the tile library's snapshot-to-error helper.
object Coroutines {
    suspend fun runWithDispatcher(store: PreferenceStore, block: suspend (MutablePrefSnapshot) -> kotlin.Unit): PrefSnapshot =
        editStore(store, block)

    // The snapshot's content as an error when loading it failed.
    fun toError(snapshot: TileSession.Snapshot): TileError? =
        (snapshot.content as? Throwable)?.let { TileError(it.message ?: it.toString()) }
}
