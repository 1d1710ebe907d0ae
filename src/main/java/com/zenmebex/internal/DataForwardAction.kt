/*
 * Forwards each frame first to the callbacks' onFrame and then to the controller's onFrameRead, in
 * that order.
 */
package com.zenmebex.internal

import com.zenmebex.internal.CameraController.ControllerCallbacks

internal class DataForwardAction(
    private val controllerCallbacks: ControllerCallbacks,
    private val controller: CameraController,
) : (FrameSource) -> Unit {
    override fun invoke(frame: FrameSource) {
        controllerCallbacks.onFrame(frame)
        controller.onFrameRead(frame)
    }
}
