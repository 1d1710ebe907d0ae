package com.zenmebex.internal

internal class SessionStartAction(
    private val container: CameraController,
) : () -> Unit {
    override fun invoke() {
        container.pipeline.start()
    }
}
