/*
 * Stand-in for the Compose internals that SuspendTaskRunner types 1 and 5 drive: the text cursor's
 * blink state (type 1) and the press/ripple handler with its event channel (type 5).
 * Compile-level: nothing constructs those runner types.
 */
package unnamed

import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.Continuation as KCont

/** Cursor blink state: the alpha it sets, and whether it blinks at all. */
interface BlinkState {
    val alpha: MutableState
    val blinking: Boolean
}

/** A press or release that the ripple animates to. */
interface PressEvent

/** Ripple press handler: the incoming events, the density, the animated target and its running job. */
abstract class PressHandler {
    abstract val events: Events
    abstract val density: Density
    abstract val target: Any?
    var activeJob: CancellableJob? = null

    abstract fun animateTo(target: Any?, event: PressEvent?, radius: Float, width: Float, c: KCont<*>): Any?

    class Events(private val channel: ReceiveChannel<PressEvent?>) {
        fun receive(c: KCont<*>): Any? = callSuspend(c) { channel.receive() }
    }

    class Density(val density: Float) {
        fun toPx(dp: Float): Float = dp * density
    }
}
