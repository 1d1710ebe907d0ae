package com.zenmebex.internal

import android.util.Range
import android.util.Size

// What CameraParamsBuilder found out about the chosen camera: its id, how it is turned, the sizes of
// the preview and of the frames that are shot, and the exposure, focus and white-balance ranges.
class CameraParams(
    val cameraId: String?,
    val cameraFacing: CameraSetup.Orientation,
    val generalSize: Size?,
    val focalInfo: FocalInfo?,
    val liveViewSize: Size?,
    val windowSize: Size?,
    val devOrientation: Int,
    val availableOutputSizes: List<Size>?,
    val aeRange: Range<Int>?,
    val availableAfModes: List<Int>?,
    val availableAeFpsRanges: List<Range<Int>>?,
    val availableAeCompensationRange: Range<Int>?,
    val availableAeCompensationStepSize: Float?,
    val availableExposureTimeRange: Range<Long>?,
    val availableAwbModes: List<Int>?,
) {

    // Size of the frames the camera delivers for capture and analysis.
    fun getFrameSize(): Size = generalSize ?: Size(0, 0)

    // Size of the live preview shown on screen.
    fun getPreviewSize(): Size? = liveViewSize

    companion object {
        // Parameters of no camera: used when no camera id or characteristics were found.
        @JvmStatic
        fun empty(): CameraParams = CameraParams(
            null, CameraSetup.Orientation.DEFAULT, null, null, null, null, 0,
            null, null, null, null, null, null, null, null,
        )

        // Reads a value of the parameters through a method chosen by hidden strings.
        @JvmStatic
        fun query(vararg args: Any?): Any? = throw HiddenStringsNotDecoded()
    }
}
