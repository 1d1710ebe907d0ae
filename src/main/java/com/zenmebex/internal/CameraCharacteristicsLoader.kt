/*
 * Turns a camera id into that id paired with its CameraCharacteristics, and acts as a function
 * object so it can be passed straight to map-style calls.
 */
package com.zenmebex.internal

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

internal class CameraCharacteristicsLoader(
    private val manager: CameraManager
) : (String) -> Pair<String, CameraCharacteristics> {

    override fun invoke(cameraId: String): Pair<String, CameraCharacteristics> =
        cameraId to getCharacteristics(cameraId)

    /**
     * Errors from CameraManager, such as an unknown id, reach the caller uncaught.
     */
    private fun getCharacteristics(cameraId: String): CameraCharacteristics =
        manager.getCameraCharacteristics(
            cameraId
        )
}
