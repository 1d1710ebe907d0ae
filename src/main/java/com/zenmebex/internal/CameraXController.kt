/*
 * Drives the device camera for a liveness capture session through CameraX. The preview is shown
 * and then bound through a provider value that is cached once under a lock; the bind step runs on
 * a single-thread executor. Each analyzed image is wrapped as a FrameSource and passed to the
 * frame processor and then to the recorder. Recording is started and stopped through the
 * VideoRecorder, and a shared recording flag tracks its state. Release and reset launch coroutine
 * jobs in the supplied scope, labelled by strings that decryptString builds at call time. Errors
 * go to the ErrorListener.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.camera.view.PreviewView
import androidx.lifecycle.w_2
import com.zenmebex.liveness.sdk.core.ErrorListener
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CameraXController(
    context: Context,
    callbacks: CameraController.ControllerCallbacks,
    private val errorListener: ErrorListener,
    options: CaptureOptions,
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val localization: OzLocalizationCode,
    private val lifecycleOwner: w_2,
) : CameraController(callbacks, options) {

    private var recordingObserver: RecordingObserver? = null
    /**
     * This must be declared before recorder, because the recorder's initializer calls
     * cameraSession(), which reads this field. Moving it below would hand the recorder an unset
     * session.
     */
    private val session: CameraSession = getCameraInfo(context)
    /**
     * A single thread, so the bind block queued in bindPreview runs off the caller's thread, one
     * task at a time.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val recorder: VideoRecorder = VideoRecorder(
        config,
        cameraSession(),
        localization,
        this,
        options,
    )

    override fun onError(e: Throwable) {
        errorListener.onError(e)
    }

    override fun release() {
        // These platform calls only yield the shift, offset and length arguments for
        // decryptString. The decoded text is interned and used as the error context for
        // runGuarded.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val shift = 6 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val offset = View.combineMeasuredStates(0, 0) + 227
        val length = KeyEvent.normalizeMetaState(0) + 7
        val decrypted = arrayOfNulls<Any>(1)
        decryptString(shift, false, offset, length, "", decrypted)
        runGuarded(false, errorContext((decrypted[0] as String).intern())) {
            scope.launch(block = ReleaseJob(this@CameraXController, null))
        }
    }

    /**
     * The recorder is stopped before the recording flag is cleared, and the recorder's result is
     * returned. The guard receives the inverse of flag.
     */
    override suspend fun stopRecording(flag: Boolean, reason: String?): RecordingObserver.Result =
        runGuardedSuspend(!flag) {
            val result = recorder.stop()
            recordingFlag().set(false)
            result
        }

    override fun cameraSession(): CameraSession = session

    override fun attachPreview(views: LivenessActivityBinding, context: Context) {
        // The placeholder is hidden and the preview made visible before binding, so the camera
        // output has a visible surface.
        views.placeholderView.visibility = View.GONE
        views.previewView.visibility = View.VISIBLE
        bindPreview(views.previewView, context)
    }

    override fun reset() {
        val shift = 5 - ImageFormat.getBitsPerPixel(0)
        val offset = KeyEvent.keyCodeFromString("") + 230
        val length = 11 - View.MeasureSpec.getMode(0)
        val decrypted = arrayOfNulls<Any>(1)
        decryptString(shift, false, offset, length, "", decrypted)
        runGuarded(false, errorContext((decrypted[0] as String).intern())) {
            scope.launch(block = ResetJob(this@CameraXController, null))
        }
    }

    override fun startRecording(context: Context, name: String, index: Int, callback: ((Any?) -> Unit)?) {
        // The callback is set before start so it is in place when recording begins. The flag is
        // set only after start returns.
        runWithErrorHandling(true) {
            recorder.setCallback(callback)
            recorder.start(context, name, index)
            recordingFlag().set(true)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun bindPreview(view: PreviewView, context: Context) {
        val provider = R.f_2.i
        var cameraXFuture: Y.i_2? = null
        // Under the lock on provider.a, the value held in provider.b is reused. When it is null,
        // it is built from a C.w_2 wrapping the context and stored back, so later calls share one
        // instance.
        synchronized(provider.a) {
            cameraXFuture = provider.b
            if (cameraXFuture == null) {
                val cameraX = C.w_2(context)
                cameraXFuture = Y.f_2.a(B.f_2(provider, cameraX, 15))
                provider.b = cameraXFuture
            }
        }
        val contextHolder = R.e_2(context)
        val initializer = B7.b_2(contextHolder, 28)
        val callbackExecutor = G.a_2.a()
        // The cached value is combined with a context-based initializer on callbackExecutor. The
        // block handed to future.a runs CameraBindAction on this class's single-thread executor,
        // wrapped in runWithErrorHandling.
        val future = H.k_2.f(cameraXFuture, s2.d_2(initializer, 21), callbackExecutor)
        future.a({
            runWithErrorHandling(true) {
                CameraBindAction(this, view, future).invoke()
            }
        }, executor)
    }

    /**
     * The bufferPool is created once per analyzer and reused by every FrameSource it builds.
     */
    inner class FrameAnalyzer {
        private val bufferPool = FrameSource.BufferPool()

        fun analyze(proxy: C.b0_2) {
            // When the proxy yields no image, nothing is processed. The proxy is still closed
            // after both consumers have handled the frame, or straight away when there is no
            // image.
            val image = proxy.x()
            if (image != null) {
                val frame = FrameSource(image, config, bufferPool)
                frameProcessor().process(frame)
                recorder.onFrame(frame)
            }
            proxy.close()
        }

        fun getDefaultTargetResolution(): Size? = null

        fun getTargetCoordinateSystem(): Int = 0

        fun updateTransform(matrix: Matrix?) {}
    }

    companion object {
        private var cipherBytes: ByteArray? = null
        private var cipherSeed = 0
        private var charKey = 1255640660

        /**
         * This runs when the companion is first loaded, so cipherBytes and cipherSeed are set
         * before decodeName reads them.
         */
        init {
            initCipherData()
        }

        /**
         * These static accessors expose private state of a controller to code outside the class,
         * such as the launched jobs and bind actions.
         */
        @JvmStatic
        fun recorderOf(controller: CameraXController): VideoRecorder = controller.recorder

        @JvmStatic
        fun recordingObserverOf(controller: CameraXController): RecordingObserver? = controller.recordingObserver

        @JvmStatic
        fun scopeOf(controller: CameraXController): CoroutineScope = controller.scope

        @JvmStatic
        fun configOf(controller: CameraXController): OzConfig = controller.config

        @JvmStatic
        fun lifecycleOwnerOf(controller: CameraXController): w_2 = controller.lifecycleOwner

        @JvmStatic
        fun executorOf(controller: CameraXController): ExecutorService = controller.executor

        @JvmStatic
        fun initCipherData() {
            cipherBytes = byteArrayOf()
            cipherSeed = 173
        }

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decryptString(
            shift: Int,
            reverse: Boolean,
            offset: Int,
            length: Int,
            source: String?,
            out: Array<Any?>,
        ) {
            val chars = source?.toCharArray()
            val state = CharShiftState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = chars!![position]
                // Each output char starts as the source char raised by offset and is stored
                // provisionally, then overwritten by the reflected result below.
                val shifted = (offset + state.current.code).toChar()
                result[position] = shifted
                val decoded = try {
                    // The reflected method is looked up by a cache key and resolved only on a
                    // miss, with two Int parameters. It is invoked statically with the shifted
                    // code and charKey, and its Char result replaces the provisional char.
                    var method = ReflectionCache.cached(2116983379)
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = ReflectionCache.resolve(
                            5325 - MotionEvent.axisFromString(""),
                            View.MeasureSpec.getSize(0) + 43,
                            ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 29028).toChar(),
                            -1796223383,
                            false,
                            decodeName(-1, 0, 1),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java),
                        )
                    }
                    (method as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown inside the target, so the cause is
                    // rethrown to surface the original error.
                    throw e.cause ?: e
                }
                result[position] = decoded
                // This loop never increments state.index itself. Its progress depends on the
                // reflected call that receives state.
                try {
                    var method = ReflectionCache.cached(97372616)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val friction = ViewConfiguration.getScrollFriction()
                        method = ReflectionCache.resolve(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1219,
                            57 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            -284385806,
                            false,
                            decodeName(-1, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This rotates left by shift. For example, with length 5, shift 2 and "abcde", the
            // first two chars move to the end and give "cdeab".
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // The string is reversed after any rotation, so the two steps combine in that order.
            // Progress again relies on the reflected call advancing state.index.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = result[length - position - 1]
                    try {
                        var method = ReflectionCache.cached(97372616)
                        if (method == null) {
                            method = ReflectionCache.resolve(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1219,
                                TextUtils.getCapsMode("", 0, 0) + 56,
                                View.resolveSize(0, 0).toChar(),
                                -284385806,
                                false,
                                decodeName(-1, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The decoded text is returned through out[0] instead of a return value. Callers read
            // it back and cast it to String.
            out[0] = String(result)
        }

        // Builds a reflective member name from the cipher bytes.
        private fun decodeName(b: Byte, s: Short, s1: Short): String {
            val data = cipherBytes
            // s1 sets the starting byte value, b sets where reads from cipherBytes begin, and s
            // sets the output size as 1 - 2s. With s = 0, one byte is written and the method
            // returns before reading data.
            var value = 108 - s1 * 6
            var index = b + 4
            val doubled = s * 2
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = 0
            // When cipherBytes is null, the start value is raised by last.
            if (data == null) {
                value += -last
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                // The loop ends when position reaches last, the final index of bytes. Each byte
                // maps to one char with a zero high byte.
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // index is incremented before this read. With b = -1 the first read is data[4],
                // and each byte read is subtracted from value for the next output byte.
                val next = data!![index]
                position++
                value += -next
            }
        }
    }
}
