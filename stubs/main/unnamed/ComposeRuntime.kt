/*
 * Stand-in for the Compose runtime and ComposeView, as a plain renderer: a composition runs the
 * content straight into Android views (the Composer keeps the context and a stack of parent view
 * groups), every group is executed on every pass, and a state write schedules a new pass of every
 * live ComposeView on the main looper.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import java.util.Collections
import java.util.WeakHashMap

abstract class Composer {
    companion object {
        @JvmField
        val Empty: Any = Any()
    }
}

class ComposerImpl(val context: Context, root: ViewGroup) : Composer() {
    private val parents = ArrayList<ViewGroup>().apply { add(root) }

    @JvmField
    var compositeKeyHash: Long = 0L

    /** Every pass builds its nodes anew. */
    @JvmField
    var inserting: Boolean = true

    fun changed(value: Any?): Boolean = true

    /** Nothing is skipped. */
    fun shouldExecute(changed: Int, shouldExecute: Boolean): Boolean = true

    fun currentCompositionLocalMap(): PersistentCompositionLocalMap? = null

    fun startReusableNode() {}

    /** A vertical column added to the current parent, which becomes the new parent. */
    fun createNode() {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        emit(column)
        parents.add(column)
    }

    fun useNode() = createNode()

    /** startReplaceGroup. */
    fun V(key: Int) {}

    fun changedInstance(value: Any?): Boolean = true

    fun changed(value: Int): Boolean = true

    /** Nothing is remembered between passes. */
    fun rememberedValue(): Any? = Composer.Empty

    fun updateRememberedValue(value: Any?) {}

    /** endNode (true) or endReplaceGroup (false). */
    fun p(endNode: Boolean) {
        if (endNode) parents.removeAt(parents.size - 1)
    }

    /** skipToGroupEnd. */
    fun Q() {}

    /** Adds [view] to the current parent, full width. */
    fun emit(view: View) {
        parents[parents.size - 1].addView(
            view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        )
    }
}

/** State. */
interface State {
    fun getValue(): Any?
}

/** MutableState: a write of a different value schedules a new composition pass. */
open class MutableState(initial: Any?) : State {
    @Volatile
    private var current: Any? = initial

    override fun getValue(): Any? = current

    fun setValue(value: Any?) {
        if (current != value) {
            current = value
            UiRecomposer.invalidate()
        }
    }

    open fun post(value: Any?) = setValue(value)
}

/** PaddingValues of the content. */
class PaddingValues

/** PersistentCompositionLocalMap. */
class PersistentCompositionLocalMap

object UiRecomposer {
    private val views: MutableSet<ComposeView> = Collections.newSetFromMap(WeakHashMap())
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val pass = Runnable {
        val live = synchronized(views) { views.toList() }
        for (view in live) if (view.isAttachedToWindow) view.compose()
    }

    fun register(view: ComposeView) {
        synchronized(views) { views.add(view) }
    }

    fun unregister(view: ComposeView) {
        synchronized(views) { views.remove(view) }
    }

    /** Safe from any thread: at most one pass is pending at a time. */
    fun invalidate() {
        handler.removeCallbacks(pass)
        handler.post(pass)
    }
}

/** rememberComposableLambda's ComposableLambdaImpl. */
class ComposableLambda(key: Int, tracked: Boolean, private val block: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, changed: Any?): Any? = (block as (Any?, Any?) -> Any?)(composer, changed)
}

class ComposeView(context: Context) : FrameLayout(context) {
    private val root = LinearLayout(context)
    private var content: ((Any?, Any?) -> Any?)? = null

    init {
        root.orientation = LinearLayout.VERTICAL
        val scroll = ScrollView(context)
        scroll.addView(root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setParentCompositionContext(parent: Any?) {}

    fun setContent(content: (Any?, Any?) -> Any?) {
        this.content = content
        UiRecomposer.register(this)
        compose()
    }

    /** Runs the content again into fresh views. */
    fun compose() {
        val content = content ?: return
        root.removeAllViews()
        content(ComposerImpl(context, root), 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (content == null) return
        UiRecomposer.register(this)
        // A pass that ran before the view was attached skipped it.
        compose()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        UiRecomposer.unregister(this)
    }
}
