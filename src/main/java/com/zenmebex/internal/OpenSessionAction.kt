/*
 * Opens a capture session on a CameraDevice when invoked as a no-argument function:
 * Camera2Controller.dispatch turns the owner and texture into the output surfaces, callback
 * receives the session events, and the owner's handler delivers them.
 */
package com.zenmebex.internal

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.view.Surface
import kotlin.jvm.internal.Lambda

internal class OpenSessionAction(
    private val device: CameraDevice,
    private val owner: Camera2Controller,
    private val texture: SurfaceTexture,
    private val callback: CaptureStateCallback,
) : Lambda<Unit>(0), () -> Unit {
    private fun openSession() {
        val values = arrayOf<Any?>(owner, texture)
        val keyA = DispatchKeys.next()
        val keyB = DispatchKeys.next()
        val keyC = DispatchKeys.next()
        device.createCaptureSession(
            Camera2Controller.dispatch(DispatchKeys.next(), values, keyC, keyA, keyB, -956657477, 956657478) as List<Surface>,
            callback,
            Camera2Controller.handlerOf(owner)
        )
    }

    override fun invoke() {
        openSession()
    }
}
