package lifecycle.factory

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Helpers for the [CreationExtras] of a view model owner.
 */
object ViewModelExtras {

    /**
     * Values stored under this key read back as Any, so callers must cast them.
     */
    object ExtrasKey : CreationExtras.Key<Any> {}

    // Owners without default extras get the empty extras.
    internal fun getViewModelExtras(owner: ViewModelStoreOwner): CreationExtras {
        // Only owners implementing HasDefaultViewModelProviderFactory supply their own extras; the
        // type check is the only selection.
        if(owner is HasDefaultViewModelProviderFactory) {
            return owner.defaultViewModelCreationExtras
        }
        return CreationExtras.Empty
    }
}
