/*
 * Inflates the capture screen's layout and wraps its seven views in one object; a binding can only
 * be made through inflate, which looks each view up by id right after inflating.
 */
package com.zenmebex.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.camera.view.PreviewView
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView

// View binding of res/layout/liveness_activity.xml: the views the capture screen and the camera
// controllers reach. textureView is the layout's AutoFitTextureView.
class LivenessActivityBinding private constructor(
    val root: RelativeLayout,
    val placeholderView: View,
    val textureView: AutoFitTextureView,
    val previewView: PreviewView,
    val statusBarSpacer: View,
    val bottomOverlay: FrameLayout,
    val bottomContent: FrameLayout,
) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LivenessActivityBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LivenessActivityBinding {
            // Passing the parent gives the root that parent's layout params, but attaching is left
            // to the next step; with a null parent, attachToParent does nothing.
            val root = inflater.inflate(R.layout.liveness_activity, parent, false) as RelativeLayout
            if (attachToParent) {
                parent?.addView(root)
            }
            // Each lookup is asserted non-null, so a layout missing one of these ids throws here,
            // not when the view is first used.
            return LivenessActivityBinding(
                root,
                root.findViewById<View>(R.id.placeholderView)!!,
                root.findViewById<AutoFitTextureView>(R.id.textureView)!!,
                root.findViewById<PreviewView>(R.id.previewView)!!,
                root.findViewById<View>(R.id.statusBarSpacer)!!,
                root.findViewById<FrameLayout>(R.id.bottomOverlay)!!,
                root.findViewById<FrameLayout>(R.id.bottomContent)!!,
            )
        }
    }
}
