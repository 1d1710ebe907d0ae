package com.zenmebex.internal

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.LivenessSdk
import input.LaunchInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

// The capture screen's presenter and its session: it takes the launch input once the camera
// permission is granted, records the device's motion while the capture runs, shows the camera's
// preview in the screen's views and follows the screen's life until it ends.
class LivenessPresenter(
    private val view: LivenessView,
    private val owner: LifecycleOwner,
    private val scope: CoroutineScope,
    private val mode: CaptureMode,
) : LivenessContract.Presenter {

    private var input: LaunchInput? = null
    private var frameRecorder: MotionSensorRecorder? = null
    private var stoppedAt: Long? = null
    private var destroyed = false

    override fun start(view: LivenessView, input: LaunchInput) {
        this.input = input
        frameRecorder = MotionSensorRecorder(view.getUiContext(), LivenessSdk.journal).also { it.start() }
    }

    override fun attachPreview(binding: LivenessActivityBinding, context: Context) {
        if (destroyed || input == null) {
            return
        }
        binding.placeholderView.visibility = View.GONE
        binding.textureView.visibility = View.VISIBLE
    }

    override fun restart() {
        stoppedAt = null
        frameRecorder?.start()
        view.getBinding()?.let { attachPreview(it, view.getUiContext()) }
    }

    override fun stop() {
        frameRecorder?.stop()
        view.getBinding()?.let { view.setupViews(it) }
    }

    override fun markStopped(time: Long) {
        stoppedAt = time
    }

    override fun destroy() {
        destroyed = true
        frameRecorder?.stop()
        frameRecorder = null
        scope.cancel()
    }

    companion object {
        // The screen that the session ends with its result.
        @JvmStatic
        fun getController(session: LivenessPresenter): LivenessView = session.view

        // The recorder of the device's motion; a recording's start time bounds the motion it keeps.
        @JvmStatic
        internal fun getFrameRecorder(session: LivenessPresenter): MotionSensorRecorder? = session.frameRecorder
    }
}
