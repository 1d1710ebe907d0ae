/*
 * Declares the two sides of a capture screen. Screen is the lifecycle-bound view that shows hints,
 * progress, scale and loading state and is closed through shutDown. Controller drives the capture:
 * it is attached to a LivenessPresenter, prepared with a context and an action, then started,
 * paused, resumed or stopped.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.OzAction

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.zenmebex.liveness.sdk.customization.HintCustomization

interface CaptureContract {
    interface Screen : LifecycleOwner {
        override val lifecycle: Lifecycle
        fun show()
        fun updateHint(hintRes: Int, hint: HintCustomization? = null)
        fun setProgress(progress: Float)
        /**
         * Only mediaIndex is required; the media list, the data container and the string default
         * to null, so the screen can be closed without results.
         */
        fun shutDown(
            mediaIndex: Int,
            mediaList: List<com.zenmebex.liveness.sdk.core.model.OzAbstractMedia>? = null,
            container: com.zenmebex.liveness.sdk.core.model.DataContainer? = null,
            s: String? = null,
        )

        fun hide()
        fun setScale(scale: Float)
        fun reset()
        fun setLoading(loading: Boolean)
        fun getUiContext(): Context
    }

    interface Controller {
        fun pause()
        fun start()
        fun resume()
        fun stop()
        fun isActive(): Boolean
        fun setActive(active: Boolean)
        fun prepare(context: Context, action: OzAction)
        fun setTimeout(timeout: Long)
        fun attach(session: LivenessPresenter, context: Context)
    }
}
