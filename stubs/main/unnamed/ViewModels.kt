/*
 * Stand-in for androidx.lifecycle's ViewModel (yb2, onCleared = d), the default
 * ViewModelProvider.Factory (he0) and the `viewModels()` lazy (ViewModelLazy).
 */
package unnamed

import android.app.Application
import kotlin.reflect.KClass

abstract class yb2 {
    /** onCleared: called once when the owner's store is cleared. */
    protected open fun d() {}
}

/** The default factory: the view model's `(Application)` constructor, given the application the extras carry. */
class he0(tag: Byte) {
    fun create(modelClass: Class<*>, extras: Any?): yb2 =
        modelClass.getConstructor(Application::class.java).newInstance(extras as Application) as yb2
}

/** Resolves the view model on first use: from the owner's store, or created by the factory and stored. */
class ViewModelLazy(
    private val viewModelClass: KClass<*>,
    private val storeProducer: () -> Any?,
    private val factoryProducer: () -> Any?,
    private val extrasProducer: () -> Any?,
) {
    private var cached: yb2? = null

    @Suppress("UNCHECKED_CAST")
    fun getValue(): yb2 {
        cached?.let { return it }
        val store = storeProducer.invoke() as MutableMap<String, yb2>
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + viewModelClass.java.canonicalName
        val model = store[key]
            ?: (factoryProducer.invoke() as he0).create(viewModelClass.java, extrasProducer.invoke()).also { store[key] = it }
        cached = model
        return model
    }
}
