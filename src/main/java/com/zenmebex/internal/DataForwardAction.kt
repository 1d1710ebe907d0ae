package com.zenmebex.internal

import com.zenmebex.internal.CameraController.ControllerCallbacks

internal class DataForwardAction(
    private val controllerCallbacks: ControllerCallbacks,
    private val container: CameraController,
) : (FrameSource) -> Unit {
    override fun invoke(analysis: FrameSource) {
        controllerCallbacks.onFrame(analysis)
        container.onFrameRead(analysis)
    }
}
