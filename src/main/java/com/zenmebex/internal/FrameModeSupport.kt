package com.zenmebex.internal

import android.os.Build

// Whether the capture is to be recorded from the camera's frames (FrameCaptureProcessor) rather than
// through a recorder's input surface (VideoRecorder2), which the platform offers from Android 6 on.
internal object FrameModeSupport {
    fun isSupported(sdkInt: Int): Boolean = sdkInt < Build.VERSION_CODES.M
}
