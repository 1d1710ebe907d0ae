package com.zenmebex.internal

import com.zenmebex.internal.CameraController.ControllerCallbacks
import com.zenmebex.internal.FrameSource as AnalysisEvent

internal class DataForwardAction(
    private val controllerCallbacks: ControllerCallbacks,
    private val container: CameraController,
) : (AnalysisEvent) -> Unit {
    override fun invoke(analysis: AnalysisEvent) {
        controllerCallbacks.onFrame(analysis)
        container.onFrameRead(analysis)
    }
}
