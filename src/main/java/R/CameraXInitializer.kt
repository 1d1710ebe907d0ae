package R

import app.camera.CameraRuntime
import functions.ImageCallback
import android.content.Context
import appcontext.ContextHelper
import kotlin.jvm.internal.Lambda

/** Stores the initialized camera runtime and the application context on the shared holder and returns it. */
class CameraXInitializer(val context: Context) : Lambda<Any?>(1), ImageCallback {

    override fun invoke(value: Any?): Any? {
        // The argument must be a CameraRuntime; any other value fails the cast with
        // ClassCastException.
        val cameraX = value as CameraRuntime
        val holder = CameraXHolder.instance
        holder.cameraX = cameraX
        // Stores the application context taken from the given context, not the given context
        // itself.
        holder.context = ContextHelper.getApplicationContext(context)
        return holder
    }
}
