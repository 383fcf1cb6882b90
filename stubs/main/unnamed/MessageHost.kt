/*
 * Stand-in for Material's SnackbarHostState (MessageHost), SnackbarVisuals (MessageRequest) and
 * SnackbarDuration (MessageDuration): without a Compose host the message is shown as a Toast on
 * the main looper.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.withContext

enum class MessageDuration { Short }

class MessageRequest(val message: String, duration: MessageDuration)

class MessageHost(private val context: Context) {
    /** showSnackbar. */
    suspend fun show(request: MessageRequest) {
        withContext(MainDispatcher.instance) { Toast.makeText(context, request.message, Toast.LENGTH_SHORT).show() }
    }
}
