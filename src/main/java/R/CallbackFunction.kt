/*
 * Maps one argument to a result according to kind: 0 returns the camera provider of a
 * CameraRuntime target, 1 tests whether an entry's view transition name is in a target collection,
 * 2 reports a throwable on a StorageSession and closes its connection, and any other kind builds a
 * FileCoordinator. The target is cast inside each branch, so a kind paired with the wrong target
 * type fails with a ClassCastException only when invoked.
 */
package R

import app.camera.CameraRuntime
import functions.ImageCallback
import dispatch.DispatchQueue
import android.view.View
import java.io.File
import java.util.WeakHashMap
import kotlin.jvm.internal.Lambda
import views.ViewSupport
import collectionutils.CollectionUtils2
import storage.StorageSession
import storage.ErrorMessage
import storage.StorageConnection
import storage.FileCoordinator

/** Single-argument callback whose behaviour is selected by [kind]. */
class CallbackFunction(val target: Any?, val kind: Int) : Lambda<Any?>(1), ImageCallback {
    override fun invoke(value: Any?): Any? {
        val outCamera = target
        // Every kind other than 0, 1 and 2, negatives included, falls to the file branch.
        when (kind) {
            0 -> {
                val inCamera = value as Void?
                outCamera as CameraRuntime
                return outCamera.cameraProvider
            }
            1 -> {
                // Whether the entry's view has a transition name contained in the target collection
                val inCamera = value as Map.Entry<*, *>
                val key = inCamera.value as View
                val viewMap: WeakHashMap<*, *> = ViewSupport.viewMap
                val transitionName = key.transitionName
                return CollectionUtils2.contains(outCamera as Collection<*>, transitionName)
            }
            2 -> {
                val inCamera = value as Throwable?
                outCamera as StorageSession
                if (inCamera != null) {
                    outCamera.events.trySend(ErrorMessage(inCamera))
                }
                // The connection is closed only if the lazy resource was already created, so
                // teardown never builds one just to close it.
                if (outCamera.resource.isInitialized()) {
                    (outCamera.resource.value as StorageConnection).close()
                }
                return Unit
            }
            else -> {
                val file = value as File
                outCamera as DispatchQueue
                return FileCoordinator(outCamera.rootDir(), file)
            }
        }
    }
}
