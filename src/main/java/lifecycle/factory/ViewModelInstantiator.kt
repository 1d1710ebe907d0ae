/*
 * Reflectively builds a ViewModel from the class's declared parameterless constructor, wrapping a
 * missing constructor, an abstract class or access denial in a RuntimeException that names the
 * class.
 */
package lifecycle.factory

import androidx.lifecycle.ViewModel

/**
 * Creates view model instances through their no-argument constructor.
 */
object ViewModelInstantiator {

    fun instantiate(
        clazz: Class<*>
    ): ViewModel {
        return try {
            // Exceptions thrown by the constructor itself arrive as InvocationTargetException and
            // are not caught here, and neither is a failed cast to ViewModel.
            val constructor = clazz.getDeclaredConstructor()
            constructor.newInstance() as ViewModel
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $clazz", e)
        }
    }
}
