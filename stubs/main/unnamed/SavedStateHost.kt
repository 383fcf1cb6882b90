/*
 * Stand-in for androidx.savedstate (SavedStateRegistryController, SavedStateRegistry), AppCompat's
 * saved-state provider and context-available hook, and the view-tree owner lookups of
 * androidx.lifecycle / androidx.savedstate (plus Dispatchers.IO under the merged holder name).
 */
package unnamed

import android.os.Bundle
import android.view.View
import app.miverio.maxablock.R
import app.miverio.maxablock.ui.MainActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class SavedStateController {
    @JvmField
    val h = SavedStateRegistry()
}

class SavedStateRegistry {
    private val providers = LinkedHashMap<String, SavedStateProviderHolder>()
    private var restored: Bundle? = null

    fun registerSavedStateProvider(key: String, provider: SavedStateProviderHolder) {
        require(providers.putIfAbsent(key, provider) == null) { "SavedStateProvider with the given key is already registered" }
    }

    fun consumeRestoredStateForKey(key: String): Bundle? {
        val state = restored ?: return null
        val result = state.getBundle(key)
        state.remove(key)
        return result
    }

    fun performRestore(savedState: Bundle?) {
        restored = savedState?.getBundle(SAVED_COMPONENTS_KEY)
    }

    fun performSave(outBundle: Bundle) {
        val components = Bundle()
        restored?.let { components.putAll(it) }
        for ((key, provider) in providers) components.putBundle(key, provider.saveState())
        outBundle.putBundle(SAVED_COMPONENTS_KEY, components)
    }

    private companion object {
        const val SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"
    }
}

/** AppCompat's "androidx:appcompat" provider: the delegate keeps nothing of its own. */
class SavedStateProviderHolder(activity: MainActivity) {
    fun saveState(): Bundle = Bundle()
}

/** AppCompat's delegate set-up when the context becomes available: it takes its restored state. */
class OnContextAvailableListenerImpl(private val activity: MainActivity) {
    fun onContextAvailable() {
        activity.i.h.consumeRestoredStateForKey("androidx:appcompat")
    }
}

// The tag [key] on this view or the nearest parent that has one.
internal fun findTag(view: View, key: Int): Any? {
    var current: View? = view
    while (current != null) {
        current.getTag(key)?.let { return it }
        current = current.parent as? View
    }
    return null
}

object ViewTreeLifecycleOwner {
    @JvmStatic
    fun get(view: View): Any? = findTag(view, R.id.view_tree_lifecycle_owner)
}

object SavedStateOwners {
    @JvmStatic
    fun get(view: View): Any? = findTag(view, R.id.view_tree_saved_state_registry_owner)

    @JvmStatic
    fun getIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
}
