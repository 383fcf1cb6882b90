/*
 * Stand-in for small kotlin-stdlib helpers (kotlin.Lazy, kotlin.io line sequences, the empty set, a
 * hash step and a state error) under the names the decompiled code calls them by, as static
 * members for the Java callers.
 */
package unnamed

import java.io.BufferedReader

/** kotlin's synchronized `lazy`; the initializer's result is cast to T on first access. */
@Suppress("UNCHECKED_CAST")
open class LazyValue<T>(initializer: () -> Any?) : kotlin.Lazy<T> by lazy({ initializer() as T })

/** The untyped form Room's generated code holds. */
class Lazy(initializer: () -> Any?) : LazyValue<Any?>(initializer)

/** kotlin.io's LinesSequence: one element per readLine() until it returns null. */
class LineReader(private val reader: BufferedReader, kind: Byte) : Sequence<String> {
    override fun iterator(): Iterator<String> = generateSequence { reader.readLine() }.iterator()
}

/** kotlin's constrainOnce(): a second iteration throws IllegalStateException. */
class LineSequence(source: Sequence<String>) : Sequence<String> by source.constrainOnce()

class EmptyItems {
    companion object {
        @JvmField
        val INSTANCE: Set<Nothing> = emptySet()
    }
}

object Util {
    @JvmStatic
    fun combineHash(acc: Int, multiplier: Int, value: Long): Int = (acc + value.hashCode()) * multiplier

    @JvmStatic
    fun stateError(message: String): IllegalStateException = IllegalStateException(message)
}

typealias Tuple = kotlin.Pair<Any?, Any?>
