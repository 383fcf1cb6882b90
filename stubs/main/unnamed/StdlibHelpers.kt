/*
 * Stand-in for small kotlin-stdlib helpers (kotlin.Lazy, kotlin.io line sequences, collection,
 * string and range functions, kotlin.jvm.internal.Intrinsics, JvmClassMapping) under the names the
 * decompiled code calls them by, as static members for the Java callers.
 */
package unnamed

import java.io.BufferedReader
import java.nio.charset.Charset
import kotlin.reflect.KClass

/** kotlin's synchronized `lazy`; the initializer's result is cast to T on first access. */
@Suppress("UNCHECKED_CAST")
open class LazyValue<T>(initializer: () -> Any?) : kotlin.Lazy<T> by lazy({ initializer() as T })

/** The untyped form Room's generated code holds. */
class Lazy(initializer: () -> Any?) : LazyValue<Any?>(initializer)

object CharsetConstants {
    @JvmField
    val UTF_8: Charset = Charsets.UTF_8
}

/** kotlin.io's LinesSequence: one element per readLine() until it returns null. */
class LineReader(private val reader: BufferedReader, kind: Byte) : Sequence<String> {
    override fun iterator(): Iterator<String> = generateSequence { reader.readLine() }.iterator()
}

/** kotlin's constrainOnce(): a second iteration throws IllegalStateException. */
class LineSequence(source: Sequence<String>) : Sequence<String> by source.constrainOnce()

object SetBuilders {
    @JvmStatic
    fun <T> toHashSet(sequence: Sequence<T>): HashSet<T> = sequence.toHashSet()
}

object EmptySets {
    /** Typed for the string sets its Java callers fill their rule sets with. */
    @JvmField
    val EMPTY: Set<String> = emptySet()
}

object EmptyLists {
    @JvmField
    val EMPTY: List<Nothing> = emptyList()
}

class EmptyItems {
    companion object {
        @JvmField
        val INSTANCE: Set<Nothing> = emptySet()
    }
}

object SetUtils {
    /** kotlin's listOf(element): a one-element list, whatever the name says. */
    @JvmStatic
    fun <T> toSet(element: T): List<T> = listOf(element)
}

object ListUtils {
    @JvmStatic
    fun <T> plus(first: Collection<T>, second: Iterable<T>): List<T> = first + second
}

object CollectionUtils {
    @JvmStatic
    fun sizeOrDefault(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10

    @JvmStatic
    fun listOfInts(items: Array<Int>): List<Int> = items.asList()

    @JvmStatic
    fun <T> listOf(items: Array<T>): List<T> = items.asList()
}

object Lists {
    @JvmStatic
    fun collectionSize(items: Iterable<*>): Int = CollectionUtils.sizeOrDefault(items)
}

object StringUtils {
    @JvmStatic
    fun trimEnd(text: String, vararg chars: Char): String = text.trimEnd(*chars)
}

object Strings {
    @JvmStatic
    fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic
    fun indexOf(text: CharSequence, ch: Char, from: Int, mask: Int): Int = text.indexOf(ch, from)

    /** Called where kotlin's contains(other, ignoreCase) is meant. */
    @JvmStatic
    fun startsWith(text: CharSequence, other: CharSequence, ignoreCase: Boolean): Boolean =
        text.contains(other, ignoreCase)

    /** Called where kotlin's substringAfter(delimiter, missingDelimiterValue) is meant. */
    @JvmStatic
    fun replace(text: String, delimiter: String, missing: String): String = text.substringAfter(delimiter, missing)
}

object Intrinsics {
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun throwUninitializedPropertyAccessException(name: String) {
        throw UninitializedPropertyAccessException("lateinit property $name has not been initialized")
    }
}

object ObjectUtils {
    @JvmStatic
    fun equal(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic
    fun compare(first: Int, second: Int): Int = first.compareTo(second)
}

object Util {
    @JvmStatic
    fun combineHash(acc: Int, multiplier: Int, value: Long): Int = (acc + value.hashCode()) * multiplier

    @JvmStatic
    fun stateError(message: String): IllegalStateException = IllegalStateException(message)
}

object KClasses {
    @JvmStatic
    fun <T : Any> getKotlinClass(type: Class<T>): KClass<T> = type.kotlin
}

object Ranges {
    @JvmStatic
    fun coerceIn(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)
}

typealias Tuple = kotlin.Pair<Any?, Any?>
