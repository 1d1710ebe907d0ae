/*
 * Checks that a camera reports every one of a fixed set of sensor characteristics and returns the
 * names of those it lacks.
 */
package com.zenmebex.internal

import android.hardware.camera2.CameraCharacteristics

object CameraCharacteristicsChecker {
    @JvmStatic
    fun checkCharacteristics(received: CameraCharacteristics): Pair<Boolean, List<String>> {
        val required = listOf(
            CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN,
            CameraCharacteristics.SENSOR_COLOR_TRANSFORM1,
            CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE,
            CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION,
            CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE,
            CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL,
            CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY,
            CameraCharacteristics.SENSOR_ORIENTATION
        )
        // A key counts as missed when the lookup returns null, and the names keep the order of the
        // list above.
        val missed = required.filter { received[it] == null }
            .map { it.name }

        // For example, if only SENSOR_ORIENTATION is absent the result is (true, [its name]), and
        // if all are present it is (false, []).
        return missed.isNotEmpty() to missed
    }
}
