package com.zenmebex.internal

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraDevice
import android.view.Surface
import kotlin.jvm.internal.Lambda

internal class OpenSessionAction(
    private val device: CameraDevice,
    private val owner: CameraController,
    private val texture: SurfaceTexture,
    private val callback: CameraController.DeviceCallback.SessionCallback,
) : Lambda<Unit>(0), () -> Unit {
    private fun openSession() {
        val values = arrayOf<Any?>(owner, texture)
        val keyA = OzLivenessSDKExtra.dispatchKey()
        val keyB = OzLivenessSDKExtra.dispatchKey()
        val keyC = OzLivenessSDKExtra.dispatchKey()
        device.createCaptureSession(
            CameraController.createSurfaces(OzLivenessSDKExtra.dispatchKey(), values, keyC, keyA, keyB, -956657477, 956657478) as List<Surface>,
            callback,
            CameraController.getHandler(owner)
        )
    }

    override fun invoke() {
        openSession()
    }
}
