package com.zenmebex.internal

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A camera as the capture screen drives it (Camera2Controller): it shows its preview in the screen's
 * views, records a video of each step and hands each frame it reads to the callbacks. Errors of its
 * work go to [onError] when they are to be reported, else to the debug log.
 */
abstract class CameraController(
    protected val callbacks: ControllerCallbacks,
    protected val journal: EventJournalUploader,
) {
    // Receives the frames that the camera reads while the preview runs.
    interface ControllerCallbacks {
        fun onFrame(frame: FrameSource)
    }

    val logTag: String
        get() = javaClass.simpleName

    private val recording = AtomicBoolean(false)

    // Tells its listeners whether the camera's capture session runs.
    class SessionObserver {
        private val listeners = ArrayList<(Boolean) -> Unit>()

        fun observe(listener: (Boolean) -> Unit) {
            listeners.add(listener)
        }

        fun update(running: Boolean) {
            listeners.forEach { it(running) }
        }
    }

    val sessionObserver = SessionObserver()

    // The analysis of the running action's frames, handed in with the action; SessionStartAction starts it.
    internal lateinit var pipeline: FrameAnalysisController

    // Whether the camera is open and its session configured.
    open val cameraState: Boolean
        get() = true

    fun getRecordingFlag(): AtomicBoolean = recording

    // Hands a frame the camera read to the capture of the running step, where that is made of frames.
    open fun onFrameRead(frame: FrameSource) {}

    abstract fun onError(e: Throwable)
    abstract fun getCameraParams(): ProfileInfo
    abstract fun attachPreview(binding: LivenessActivityBinding, context: Context)
    abstract fun startRecording(context: Context, path: String, duration: Int, onResult: Function1<Any?, Unit>?)
    abstract suspend fun stopRecording(z: Boolean, s: String?): CaptureProcessor.Result
    abstract fun stop()
    abstract fun release()

    fun errorContext(operation: String): EventLog.Entry.ErrorContext =
        EventLog.Entry.ErrorContext(logTag, operation)

    // Runs a step of the camera's work; a failure is reported when [report] is set, else logged.
    fun runOnCamera(report: Boolean, context: EventLog.Entry.ErrorContext, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            if (report) {
                onError(e)
            } else {
                Log.w(context.className, context.operation, e)
            }
        }
    }

    fun runWithErrorHandling(report: Boolean, block: () -> Unit) =
        runOnCamera(report, errorContext("run"), block)

    // Runs a suspending step; a failure is reported when [report] is set and then rethrown.
    suspend fun <T> runSuspending(report: Boolean, block: suspend () -> T): T {
        try {
            return block()
        } catch (e: Throwable) {
            if (report) {
                onError(e)
            }
            throw e
        }
    }

    companion object {
        // Routes an obfuscated accessor call of a camera (AnalysisStartAction) by its keys: routing math of
        // the hidden-string machinery, not rebuilt.
        @JvmStatic
        fun dispatch(route: Int, args: Array<Any?>, salt: Int, key: Int, offset: Int, low: Int, high: Int): Any? =
            throw HiddenStringsNotDecoded()
    }
}
