/*
 * Stand-in for androidx.lifecycle's ViewModel (onCleared = d), the default
 * ViewModelProvider.Factory (DefaultViewModelFactory) and the `viewModels()` lazy (ViewModelLazy).
 */
package unnamed

import android.app.Application
import kotlin.reflect.KClass

abstract class ViewModel {
    /** onCleared: called once when the owner's store is cleared. */
    protected open fun d() {}
}

/** The default factory: the view model's `(Application)` constructor, given the application the extras carry. */
class DefaultViewModelFactory(tag: Byte) {
    fun create(modelClass: Class<*>, extras: Any?): ViewModel =
        modelClass.getConstructor(Application::class.java).newInstance(extras as Application) as ViewModel
}

/** Resolves the view model on first use: from the owner's store, or created by the factory and stored. */
class ViewModelLazy(
    private val viewModelClass: KClass<*>,
    private val storeProducer: () -> Any?,
    private val factoryProducer: () -> Any?,
    private val extrasProducer: () -> Any?,
) {
    private var cached: ViewModel? = null

    @Suppress("UNCHECKED_CAST")
    fun getValue(): ViewModel {
        cached?.let { return it }
        val store = storeProducer.invoke() as MutableMap<String, ViewModel>
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + viewModelClass.java.canonicalName
        val model = store[key]
            ?: (factoryProducer.invoke() as DefaultViewModelFactory).create(viewModelClass.java, extrasProducer.invoke()).also { store[key] = it }
        cached = model
        return model
    }
}
