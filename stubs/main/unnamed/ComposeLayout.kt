/*
 * Stand-in for Compose UI / foundation layout calls (Modifier, size and padding modifiers,
 * Arrangement, Alignment, Column's measure policy, Updater, Spacer, stringResource,
 * SimpleLayout). The plain renderer lays rows out with Android views, so most modifiers and
 * policies are placeholders it does not read; only a height modifier is read by the Spacer.
 */
package unnamed

import android.widget.Space

/** Modifier: `c` is `then`. */
interface e11 {
    fun c(other: e11): e11 = when {
        other === b11.a -> this
        this === b11.a -> other
        else -> ModifierChain(this, other)
    }
}

private class ModifierChain(val outer: e11, val inner: e11) : e11

private class HeightModifier(val dp: Float) : e11

/** The Modifier companion (the empty modifier). */
object b11 {
    @JvmField
    val a: e11 = object : e11 {}
}

/** SizeKt: `b` (field) = fillMaxSize, `b(m, dp)` = height, `c` = heightIn. */
object du1 {
    @JvmField
    val b: e11 = object : e11 {}

    @JvmStatic
    fun b(modifier: e11, height: Float): e11 = modifier.c(HeightModifier(height))

    @JvmStatic
    fun c(modifier: e11, min: Float, max: Float): e11 = modifier
}

/** Arrangement.Top (`g`) and padding(PaddingValues) (`D`). */
object s6 {
    @JvmField
    val g: Any = Any()

    @JvmStatic
    fun D(modifier: e11, padding: sa1): e11 = modifier
}

/** Alignment.Start (`s`) and ComposeUiNode's setters, which the view renderer does not need. */
object f4 {
    @JvmField
    val s: Any = Any()

    private val none: (Any?, Any?) -> Any? = object : (Any?, Any?) -> Any? {
        override fun invoke(a: Any?, b: Any?): Any? = Unit
    }

    @JvmField
    val A: (Any?, Any?) -> Any? = none

    @JvmField
    val B: (Any?, Any?) -> Any? = none

    @JvmField
    val C: (Any?, Any?) -> Any? = none

    @JvmField
    val D: (Any?, Any?) -> Any? = none
}

/** MeasurePolicy. */
class jp

/** columnMeasurePolicy. */
object hp {
    private val column = jp()

    @JvmStatic
    fun a(arrangement: Any?, alignment: Any?, composer: dg0, changed: Int): jp = column
}

/** Updater.set and the updater step: the views are built directly, so nothing is applied. */
object za0 {
    @JvmStatic
    fun A(setter: (Any?, Any?) -> Any?, composer: dg0, value: Any?) {}

    @JvmStatic
    fun z(composer: dg0) {}
}

/** materialize (`v`) and filterWithValidation (`p`): no transformation, so the text stays as it is. */
object vy0 {
    @JvmStatic
    fun v(composer: dg0, modifier: e11): e11 = modifier

    @JvmStatic
    fun p(transformation: lq1, text: vb): y62 = object : y62 {}
}

/** Spacer: an empty view as high as the modifier's height. */
object lb0 {
    @JvmStatic
    fun h(composer: dg0, modifier: e11) {
        val space = Space(composer.context)
        val dp = (modifier as? HeightModifier)?.dp ?: 0f
        space.minimumHeight = (dp * composer.context.resources.displayMetrics.density).toInt()
        composer.emit(space)
    }
}

/** stringResource (`A`, `B`) and SimpleLayout (`f`). */
object yf0 {
    @JvmStatic
    fun A(id: Int, composer: dg0): String = composer.context.getString(id)

    @JvmStatic
    fun B(id: Int, args: Array<Any?>, composer: dg0): String = composer.context.getString(id, *args)

    @JvmStatic
    fun f(modifier: e11, content: Any?, composer: dg0, changed: Int) {
        (content as (Any?, Any?) -> Any?)(composer, changed)
    }
}

/** Iterator over a list (tag 0). */
class w(list: Any?, tag: Byte) : Iterator<Any?> {
    private val items = (list as Iterable<*>).iterator()

    override fun hasNext(): Boolean = items.hasNext()

    override fun next(): Any? = items.next()
}
