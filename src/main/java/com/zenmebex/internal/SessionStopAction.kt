/*
 * A no-argument callback that stops the given controller when invoked.
 */
package com.zenmebex.internal

internal class SessionStopAction(
    private val controller: CameraController,
) : () -> Unit {
    override fun invoke() {
        controller.stop()
    }
}
