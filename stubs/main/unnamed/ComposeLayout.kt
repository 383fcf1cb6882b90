/*
 * Stand-in for Compose UI / foundation layout calls (Modifier, size and padding modifiers,
 * Arrangement, Alignment, Column's measure policy, Updater, Spacer, stringResource,
 * SimpleLayout). The plain renderer lays rows out with Android views, so most modifiers and
 * policies are placeholders it does not read; only a height modifier is read by the Spacer.
 */
package unnamed

import android.widget.Space

/** Modifier; the companion is the empty modifier. */
interface Modifier {
    fun then(other: Modifier): Modifier = when {
        other === Modifier -> this
        this === Modifier -> other
        else -> ModifierChain(this, other)
    }

    companion object : Modifier
}

private class ModifierChain(val outer: Modifier, val inner: Modifier) : Modifier

private class HeightModifier(val dp: Float) : Modifier

object SizeKt {
    @JvmField
    val fillMaxSize: Modifier = object : Modifier {}

    @JvmStatic
    fun height(modifier: Modifier, height: Float): Modifier = modifier.then(HeightModifier(height))

    @JvmStatic
    fun heightIn(modifier: Modifier, min: Float, max: Float): Modifier = modifier
}

/** Arrangement.Top and padding(PaddingValues). */
object ArrangementAndPadding {
    @JvmField
    val Top: Any = Any()

    @JvmStatic
    fun padding(modifier: Modifier, padding: PaddingValues): Modifier = modifier
}

/** Alignment.Start and ComposeUiNode's setters, which the view renderer does not need. */
object AlignmentAndNodeSetters {
    @JvmField
    val Start: Any = Any()

    private val none: (Any?, Any?) -> Any? = object : (Any?, Any?) -> Any? {
        override fun invoke(a: Any?, b: Any?): Any? = Unit
    }

    @JvmField
    val SetModifier: (Any?, Any?) -> Any? = none

    @JvmField
    val SetResolvedCompositionLocals: (Any?, Any?) -> Any? = none

    @JvmField
    val SetMeasurePolicy: (Any?, Any?) -> Any? = none

    @JvmField
    val SetCompositeKeyHash: (Any?, Any?) -> Any? = none
}

class MeasurePolicy

object ColumnKt {
    private val column = MeasurePolicy()

    @JvmStatic
    fun columnMeasurePolicy(arrangement: Any?, alignment: Any?, composer: ComposerImpl, changed: Int): MeasurePolicy = column
}

/** Updater.set and the updater step: the views are built directly, so nothing is applied. */
object Updater {
    @JvmStatic
    fun set(setter: (Any?, Any?) -> Any?, composer: ComposerImpl, value: Any?) {}

    @JvmStatic
    fun z(composer: ComposerImpl) {}
}

/** materialize and filterWithValidation: no transformation, so the text stays as it is. */
object MaterializeAndFilter {
    @JvmStatic
    fun materialize(composer: ComposerImpl, modifier: Modifier): Modifier = modifier

    @JvmStatic
    fun filterWithValidation(transformation: VisualTransformation, text: AnnotatedString): TransformedText = object : TransformedText {}
}

/** Spacer: an empty view as high as the modifier's height. */
object SpacerKt {
    @JvmStatic
    fun Spacer(composer: ComposerImpl, modifier: Modifier) {
        val space = Space(composer.context)
        val dp = (modifier as? HeightModifier)?.dp ?: 0f
        space.minimumHeight = (dp * composer.context.resources.displayMetrics.density).toInt()
        composer.emit(space)
    }
}

object StringResourceAndLayout {
    @JvmStatic
    fun stringResource(id: Int, composer: ComposerImpl): String = composer.context.getString(id)

    @JvmStatic
    fun stringResource(id: Int, args: Array<Any?>, composer: ComposerImpl): String = composer.context.getString(id, *args)

    @JvmStatic
    fun SimpleLayout(modifier: Modifier, content: Any?, composer: ComposerImpl, changed: Int) {
        (content as (Any?, Any?) -> Any?)(composer, changed)
    }
}

/** Iterator over a list (tag 0). */
class ListItemIterator(list: Any?, tag: Byte) : Iterator<Any?> {
    private val items = (list as Iterable<*>).iterator()

    override fun hasNext(): Boolean = items.hasNext()

    override fun next(): Any? = items.next()
}
