package lifecycle.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Factory that creates a view model through its no-argument constructor.
 */
public object ViewModelFactory: ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The extras are ignored, so modelClass needs a no-argument constructor; the cast to T is
        // unchecked.
        return ViewModelInstantiator.instantiate(modelClass) as T
    }
}
