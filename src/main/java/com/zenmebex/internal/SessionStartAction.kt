/*
 * A no-argument callback that starts the controller's pipeline when invoked.
 */
package com.zenmebex.internal

internal class SessionStartAction(
    private val controller: CameraController,
) : () -> Unit {
    override fun invoke() {
        controller.pipeline.start()
    }
}
