/*
 * Stand-in for Compose foundation/material internals that the UI kinds of SuspendBlock use
 * (0/1/2/3/6/9/10/11/17/25 and the else branch): MutableInteractionSource and its press
 * interactions, the platform text-input session, the popup position watcher and the frame clock,
 * swipe-to-dismiss state, the text-field selection manager and bring-into-view, pointer-input
 * tasks, collectIsPressedAsState, the scrollable state and the indication host.
 * Compile-level: nothing in the app constructs those SuspendBlock kinds.
 */
package unnamed

import android.graphics.RectF
import android.view.View
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.Flow as KxFlow
import kotlinx.coroutines.flow.FlowCollector as KxCollector

/** MutableInteractionSource: the interactions flow and emit. */
interface InteractionEmitter {
    val interactions: KxFlow<Any>

    suspend fun emit(interaction: Any)
}

/** PressInteraction.Press. */
interface InteractionStart

/** PressInteraction.Release. */
interface InteractionEnd

/** The target of an interaction forwarding collector (the interaction's state). */
interface InteractionState

/** The indication host whose interactions the else branch collects. */
interface InteractionHost {
    val interactionSource: InteractionEmitter
}

/** PlatformTextInputSession scope: the receiver of an input session. */
interface InputSessionScope

/** The owner of the text input service. */
interface TextInputOwner {
    val inputService: Service

    interface Service {
        val platformService: Platform
        val currentSession: AtomicReference<InputSession?>
    }

    interface Platform {
        fun startInput()
    }
}

/** A started text-input session. */
class InputSession(val service: TextInputOwner.Service, val platform: TextInputOwner.Platform)

/** Runs when an input session's coroutine is cancelled: the owner's current session is cleared. */
class CancelHandler(val session: InputSessionScope, val owner: TextInputOwner, val tag: Int) : (Throwable?) -> kotlin.Unit {
    override fun invoke(cause: Throwable?) {
        owner.inputService.currentSession.set(null)
    }
}

/** MonotonicFrameClock lookup. */
object FrameClocks {
    fun of(context: CoroutineContext): Clock =
        context[Clock] ?: throw IllegalStateException("A MonotonicFrameClock is not available in this CoroutineContext.")

    interface Clock : CoroutineContext.Element {
        override val key: CoroutineContext.Key<*> get() = Clock

        suspend fun withFrameNanos(onFrame: (Long) -> Any?): Any?

        companion object Key : CoroutineContext.Key<Clock>
    }
}

/** The empty per-frame callback of the popup watcher. */
class FrameCallback(val tag: Int) : (Long) -> Any? {
    override fun invoke(frameTimeNanos: Long): Any? = kotlin.Unit
}

/** The popup layout: its last known position, its anchor and repositioning. */
interface PopupView {
    val locationOnScreen: IntArray
    val isAttachedToWindow: Boolean
    val anchorView: View

    fun updatePosition()
}

/** Swipe-to-dismiss state: the animated offset and the visibility flag. */
interface DismissState {
    val offset: Offset
    val visibility: Visibility

    interface Offset {
        val value: Float

        suspend fun animateBy(delta: Float)
    }

    interface Visibility {
        val visible: MutableState
    }
}

/** TextFieldSelectionManager: the offset mapping, the current value and the layout state. */
interface TextFieldManager {
    val offsetMapping: OffsetMapping
    val layoutState: LayoutState?

    fun value(): FieldValue

    interface OffsetMapping {
        fun originalToTransformed(offset: Int): Int
    }

    /** TextFieldValue: selection packs start in the high and end in the low 32 bits. */
    interface FieldValue {
        val selection: Long
    }

    interface LayoutState {
        fun current(): LayoutHolder?
    }

    interface LayoutHolder {
        val value: LayoutResult
    }

    interface LayoutResult {
        val layoutInput: LayoutInput

        fun cursorRect(offset: Int): RectF
    }

    interface LayoutInput {
        val text: Text
    }

    interface Text {
        val text: String
    }
}

/** BringIntoViewRequester. */
interface ViewRequester {
    suspend fun bringIntoView(rect: RectF)
}

/** The pointer-input handler of a text field. */
interface InputHandler

enum class InputDefaults { DEFAULT }

/** The callback a text field's gesture task reports to: its manager, by tag. */
class ManagerCallback(val manager: TextFieldManager, val tag: Int)

/**
 * A gesture task run in a scope (pointerInput's block): the handler, its options, the callback and
 * an extra argument. No pointer events exist here, so running it ends at once.
 */
class ScopedTask(val handler: Any?, val options: Any?, val callback: Any?, val extra: Any?, val tag: Int) :
    suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? = kotlin.Unit
}

/**
 * Collects interactions. Tag 4 (collectIsPressedAsState): target is the list of open presses and
 * state the Boolean state set to whether any press is open. Tag 5 (indication): target is the host
 * and state its scope; nothing is drawn here.
 */
class StateCollector(val target: Any?, val state: Any?, val tag: Int) : KxCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (tag != 4) return
        @Suppress("UNCHECKED_CAST")
        val presses = target as MutableList<Any?>
        when (value) {
            is InteractionStart -> presses.add(value)
            is InteractionEnd -> presses.removeLastOrNull()
        }
        (state as MutableState).setValue(presses.isNotEmpty())
    }
}

/** ScrollableState: scroll runs a block at a priority. */
interface ScrollHost {
    val scrollable: Scrollable

    interface Scrollable {
        suspend fun scroll(priority: ScrollPriority, block: suspend (Any?) -> Any?)
    }
}

/** MutatePriority. */
enum class ScrollPriority { UserInput }
