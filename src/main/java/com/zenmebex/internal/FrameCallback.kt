package com.zenmebex.internal

// Hands each frame that the camera's frame reader copies to the controller's callbacks and to its capture processor.
class FrameCallback(
    private val callbacks: CameraController.ControllerCallbacks,
    private val controller: CameraController,
) : (FrameSource) -> Unit {
    override fun invoke(frame: FrameSource) {
        callbacks.onFrame(frame)
        controller.onFrameRead(frame)
    }
}
