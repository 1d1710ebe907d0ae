package com.zenmebex.internal

import android.util.Log

// Debug notes about the camera's frames: the plane layout of the first frame analysed and who
// opened the frame reader.
object FrameMetrics {
    private const val TAG = "FrameMetrics"

    @JvmStatic
    fun reportPlaneSizes(pixels: Int, ySize: Int, uSize: Int, vSize: Int, rowStride: Int) {
        Log.d(TAG, "pixels=$pixels y=$ySize u=$uSize v=$vSize rowStride=$rowStride")
    }

    @JvmStatic
    fun logStackTrace(trace: String) {
        Log.d(TAG, trace)
    }
}
