/*
 * The producers MainActivity's `viewModels()` lazy is built from, told apart by tag: 1 the
 * view-model store, 0 the default factory, 2 the default creation extras.
 */
package unnamed

import app.miverio.maxablock.ui.MainActivity

class OwnerSupplier(private val activity: MainActivity, private val tag: Byte) : () -> Any? {
    override fun invoke(): Any? = when (tag.toInt()) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        2 -> activity.defaultViewModelCreationExtras
        else -> Failures.noBranchMatched()
    }
}
