// Stand-in for the CameraX preview widget (androidx.camera:camera-view, not served by Maven Central
// here): a plain view container that the capture layout inflates. It renders no camera frames; its
// surface provider takes the camera's surface requests and leaves them unanswered.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: Any)
    }

    private val surfaceProvider = SurfaceProvider { }

    fun getSurfaceProvider(): SurfaceProvider = surfaceProvider
}
