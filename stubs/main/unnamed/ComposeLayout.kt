/*
 * Stand-in for Compose UI / foundation layout calls (Modifier, size and padding modifiers,
 * Arrangement, Alignment, Column's measure policy, Updater, Spacer, stringResource,
 * SimpleLayout). The plain renderer lays rows out with Android views, so most modifiers and
 * policies are placeholders it does not read; only a height modifier is read by the Spacer.
 */
package unnamed

import android.widget.Space

/** Modifier: `c` is `then`; the companion is the empty modifier. */
interface Modifier {
    fun c(other: Modifier): Modifier = when {
        other === Modifier -> this
        this === Modifier -> other
        else -> ModifierChain(this, other)
    }

    companion object : Modifier
}

private class ModifierChain(val outer: Modifier, val inner: Modifier) : Modifier

private class HeightModifier(val dp: Float) : Modifier

/** SizeKt: `b` (field) = fillMaxSize, `b(m, dp)` = height, `c` = heightIn. */
object SizeKt {
    @JvmField
    val b: Modifier = object : Modifier {}

    @JvmStatic
    fun b(modifier: Modifier, height: Float): Modifier = modifier.c(HeightModifier(height))

    @JvmStatic
    fun c(modifier: Modifier, min: Float, max: Float): Modifier = modifier
}

/** Arrangement.Top (`g`) and padding(PaddingValues) (`D`). */
object ArrangementAndPadding {
    @JvmField
    val g: Any = Any()

    @JvmStatic
    fun D(modifier: Modifier, padding: PaddingValues): Modifier = modifier
}

/** Alignment.Start (`s`) and ComposeUiNode's setters, which the view renderer does not need. */
object AlignmentAndNodeSetters {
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
class MeasurePolicy

/** columnMeasurePolicy. */
object ColumnKt {
    private val column = MeasurePolicy()

    @JvmStatic
    fun a(arrangement: Any?, alignment: Any?, composer: ComposerImpl, changed: Int): MeasurePolicy = column
}

/** Updater.set and the updater step: the views are built directly, so nothing is applied. */
object Updater {
    @JvmStatic
    fun A(setter: (Any?, Any?) -> Any?, composer: ComposerImpl, value: Any?) {}

    @JvmStatic
    fun z(composer: ComposerImpl) {}
}

/** materialize (`v`) and filterWithValidation (`p`): no transformation, so the text stays as it is. */
object MaterializeAndFilter {
    @JvmStatic
    fun v(composer: ComposerImpl, modifier: Modifier): Modifier = modifier

    @JvmStatic
    fun p(transformation: VisualTransformation, text: AnnotatedString): TransformedText = object : TransformedText {}
}

/** Spacer: an empty view as high as the modifier's height. */
object SpacerKt {
    @JvmStatic
    fun h(composer: ComposerImpl, modifier: Modifier) {
        val space = Space(composer.context)
        val dp = (modifier as? HeightModifier)?.dp ?: 0f
        space.minimumHeight = (dp * composer.context.resources.displayMetrics.density).toInt()
        composer.emit(space)
    }
}

/** stringResource (`A`, `B`) and SimpleLayout (`f`). */
object StringResourceAndLayout {
    @JvmStatic
    fun A(id: Int, composer: ComposerImpl): String = composer.context.getString(id)

    @JvmStatic
    fun B(id: Int, args: Array<Any?>, composer: ComposerImpl): String = composer.context.getString(id, *args)

    @JvmStatic
    fun f(modifier: Modifier, content: Any?, composer: ComposerImpl, changed: Int) {
        (content as (Any?, Any?) -> Any?)(composer, changed)
    }
}

/** Iterator over a list (tag 0). */
class ListItemIterator(list: Any?, tag: Byte) : Iterator<Any?> {
    private val items = (list as Iterable<*>).iterator()

    override fun hasNext(): Boolean = items.hasNext()

    override fun next(): Any? = items.next()
}
