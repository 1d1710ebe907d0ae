package com.zenmebex.internal

internal class SessionStopAction(
    private val container: CameraController,
) : () -> Unit {
    override fun invoke() {
        container.stop()
    }
}
