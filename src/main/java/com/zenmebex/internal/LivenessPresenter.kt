package com.zenmebex.internal

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.zenmebex.liveness.sdk.core.ErrorListener
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.OzAction
import errors.SdkError
import analysis.request.UploadStatus
import input.ActionListInput
import input.LaunchInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

// The capture screen's presenter and its session: it takes the launch input once the camera
// permission is granted, records the device's motion while the capture runs, shows the camera's
// preview in the screen's views and follows the screen's life until it ends; an error of the camera
// ends the screen with it.
class LivenessPresenter(
    private val view: LivenessView,
    private val owner: LifecycleOwner,
    private val scope: CoroutineScope,
    private val mode: CaptureMode,
) : LivenessContract.Presenter, CameraController.ControllerCallbacks, ErrorListener {

    private var input: LaunchInput? = null
    private var motionRecorder: MotionSensorRecorder? = null
    private var camera: CameraController? = null
    private var stoppedAt: Long? = null
    private var destroyed = false
    private var analysisStatus: UploadStatus? = null

    override fun start(view: LivenessView, input: LaunchInput) {
        this.input = input
        motionRecorder = MotionSensorRecorder(view.getUiContext(), LivenessSdk.journal).also { it.start() }
        val config = LivenessSdk.config
        camera = Camera2Controller(view.getUiContext(), this, this, LivenessSdk.journal, config.internalLocalization, config)
    }

    override fun attachPreview(binding: LivenessActivityBinding, context: Context) {
        if (destroyed || input == null) {
            return
        }
        camera?.attachPreview(binding, context)
    }

    override fun restart() {
        stoppedAt = null
        motionRecorder?.start()
        view.getBinding()?.let { attachPreview(it, view.getUiContext()) }
    }

    override fun stop() {
        motionRecorder?.stop()
        camera?.stop()
        view.getBinding()?.let { view.setupViews(it) }
    }

    override fun markStopped(time: Long) {
        stoppedAt = time
    }

    override fun destroy() {
        destroyed = true
        motionRecorder?.stop()
        motionRecorder = null
        camera?.release()
        camera = null
        scope.cancel()
    }

    // The frames the camera reads go to its capture processor; the screen draws nothing from them.
    override fun onFrame(frame: FrameSource) {
    }

    override fun onError(throwable: Throwable) {
        view.getActivity().runOnUiThread {
            view.shutDown((throwable as? SdkError)?.code ?: 0, null, null, throwable.message)
        }
    }

    companion object {
        // The screen that the session ends with its result.
        @JvmStatic
        fun getController(session: LivenessPresenter): LivenessView = session.view

        // The recorder of the device's motion; a recording's start time bounds the motion it keeps.
        @JvmStatic
        internal fun getMotionRecorder(session: LivenessPresenter): MotionSensorRecorder? = session.motionRecorder

        // Where the analysis of the session's capture stands; none before one is started.
        @JvmStatic
        fun getAnalysisStatus(session: LivenessPresenter): UploadStatus? = session.analysisStatus

        // The action the session captures: the first of the launch input's actions.
        @JvmStatic
        fun getRunningAction(session: LivenessPresenter): OzAction? = (session.input as? ActionListInput)?.actions?.firstOrNull()
    }
}
