package com.zenmebex.internal

import android.content.Context

/**
 * What records a step's video out of the camera's frames (VideoRecorder2 records it from a surface
 * of the capture session): started with the file's name and the step's length, it hands back the
 * recorded file's facts once stopped.
 */
interface CaptureProcessor {
    // The recorded video: the media made of its file, bitrate, length in ms, the two integer facts of
    // its video track, the listed encoders, and its frame count where the platform tells it.
    class Result(
        val media: Any?,
        val bitrate: Long?,
        val durationMs: Long,
        val firstTrackValue: Int,
        val secondTrackValue: Int,
        val encoders: String?,
        val frameCount: Int?,
    )

    fun onError(error: Throwable)
    // Takes a frame the camera read while the preview runs (kept only where the capture is made of frames).
    fun onFrame(frame: FrameSource)
    fun start(context: Context, path: String, duration: Int)
    fun setOnResult(listener: ((Long) -> Unit)?)
    suspend fun awaitResult(): Result
    fun release()
}
