package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Range
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ErrorListener
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.widgets.AutoFitTextureView
import errors.SdkError
import android.hardware.camera2.CameraCharacteristics
import android.view.WindowManager
import java.lang.reflect.Method
import kotlin.math.sign
import camera.pigeon.CollectionJoiner

/**
 * Owns the Camera2 objects for one capture screen. Every SdkError built here goes to listener
 * through onError. The logger is handed to FrameCaptureProcessor and used as slot 0 of each
 * CallDispatcher log call. localizationCode's marked flag can force frame mode on, and config
 * decides the lens facing, the frameCapture override and the ImageAnalyzer setup. callback goes to
 * the base class and to the FrameCallback that links analyzer output back to the caller.
 */
internal class Camera2Controller(
    context: Context,
    callback: CameraController.ControllerCallbacks,
    private val listener: ErrorListener,
    private val logger: EventJournalUploader,
    private val localizationCode: OzLocalizationCode,
    private val config: OzConfig,
) : CameraController(callback, logger) {

    /**
     * Written only through setDevice: DeviceStateCallback.onOpened stores it, and stop,
     * ReleaseDeviceStep and the camera-in-use error path clear it. Readers go through routeDevice
     * (deviceOf and stop), and each of them skips close when it is null, so a repeated teardown is
     * harmless.
     */
    private var cameraDevice: CameraDevice? = null
    /**
     * Non-null only between startBackgroundThread and stopBackgroundThread. openCamera and
     * setRepeatingRequest pass it to the framework so device and capture callbacks run on that
     * thread. If it is null at that moment, Camera2 uses the calling thread's Looper instead.
     */
    private var backgroundHandler: Handler? = null
    private var backgroundThread: HandlerThread? = null
    /**
     * Set by buildSurfaces from the TextureView's SurfaceTexture. startCaptureRequest dereferences
     * it with !!, so buildSurfaces must have run before any capture request is built, or the
     * request fails with a NullPointerException that runCatching passes to handleCameraError.
     */
    private var previewSurface: Surface? = null

    /**
     * Volatile because stop, the device callbacks and the nested tasks write or read it on the
     * background thread, while cameraState and other callers read it elsewhere. onOpened sets it
     * false; stop and onClosed set it true. startCaptureRequest refuses to touch the session while
     * it is true.
     */
    @Volatile
    private var closed = false

    /**
     * The inverse of closed. closed starts false, so this is already true before any camera has
     * been opened.
     */
    override val cameraState: Boolean
        get() = !closed
    /**
     * Written only through setSession, and release sets it to null before its other steps. stop
     * aborts the session's captures but keeps the reference, so after stop sessionOf can still
     * return that aborted session. ResultTask and RecordingStartTask check for null before issuing
     * requests.
     */
    private var captureSession: CameraCaptureSession? = null
    /**
     * Fixed for the controller's lifetime. When no camera with the wanted facing exists it is the
     * profile from ProfileInfo.getEmpty(). attachPreview and buildSurfaces both handle a null
     * getFirstSize by skipping their sizing step.
     */
    private val cameraParams: ProfileInfo
    private val cameraManager: CameraManager
    /**
     * Chosen once in init. Each place that needs a recorder surface checks `is VideoRecorder2` at
     * the point of use, so with a FrameCaptureProcessor neither the session surface list nor the
     * recording request ever gains a third output.
     */
    private val captureProcessor: CaptureProcessor
    /**
     * Forced on the first frameReader() call, made by buildSurfaces or startCaptureRequest. Its
     * initializer reads the profile's getSize, so the analyzer's dimensions match the chosen
     * camera profile, and configOf supplies the same config the controller holds.
     */
    private val frameReaderLazy: Lazy<ImageAnalyzer>

    /**
     * Order matters here. cameraParams must be assigned before captureProcessor, because both
     * processor constructors read getCameraParams(), and createCameraParams runs before
     * cameraManager is set. The Boolean passed in comes from the same key pair frameModeEnabled
     * uses, which is dispatch's inline frame-mode rule.
     */
    init {
        val paramsArgs = arrayOf<Any?>(this)
        val paramsKeyA = DispatchKeys.next()
        val paramsKeyB = DispatchKeys.next()
        val paramsKeyC = DispatchKeys.next()
        cameraParams = createCameraParams(
            context,
            dispatch(DispatchKeys.next(), paramsArgs, paramsKeyC, paramsKeyA, paramsKeyB, 1651484264, -1651484262) as Boolean
        )
        val serviceSeed = -ExpandableListView.getPackedPositionChild(0L)
        val serviceName = arrayOfNulls<Any>(1)
        decodeXor("", serviceSeed, serviceName)
        // decodeXor writes its result into slot 0 of the one-element array. That string names the
        // system service, and the service is cast straight to CameraManager, so a wrong service
        // type fails here with a ClassCastException during construction.
        cameraManager = context.getSystemService((serviceName[0] as String).intern()) as CameraManager
        val modeArgs = arrayOf<Any?>(this)
        val modeKeyA = DispatchKeys.next()
        val modeKeyB = DispatchKeys.next()
        val modeKeyC = DispatchKeys.next()
        // This is the same frame-mode rule evaluated a second time. A true result keeps capture
        // inside FrameCaptureProcessor, which reads frames and takes the localization code and
        // logger. A false result records through VideoRecorder2, whose surface then joins the
        // session in buildSurfaces and the request in startCaptureRequest.
        captureProcessor = if (dispatch(DispatchKeys.next(), modeArgs, modeKeyC, modeKeyA, modeKeyB, 1651484264, -1651484262) as Boolean) {
            FrameCaptureProcessor(config, getCameraParams(), localizationCode, listener, logger)
        } else {
            VideoRecorder2(getCameraParams(), config, listener)
        }
        // Kotlin's lazy defaults to synchronized initialization. Even if buildSurfaces and a
        // capture request race on first access, only one ImageAnalyzer is built, and both get the
        // same surface.
        frameReaderLazy = lazy {
            val size = getCameraParams().getSize()
            ImageAnalyzer(size.width, size.height, configOf(this), FrameCallback(callback, this))
        }
    }

    /**
     * quitSafely lets messages that are already due finish, and join then blocks the caller until
     * the looper thread has ended. Clearing both fields afterwards turns a second call into a
     * no-op, which matters because stop and release's ThreadReleaseStep can both reach this
     * method.
     */
    private fun stopBackgroundThread() {
        val step = flowStep + 59
        flowState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val thread = backgroundThread
        if (thread != null) {
            thread.quitSafely()
            flowStep = (flowState + 125) % 128
        }
        // join must follow the quit request. Joining a HandlerThread whose looper is still running
        // would block forever, because such a thread never ends on its own.
        val joinedThread: Thread? = backgroundThread
        if (joinedThread != null) {
            joinedThread.join()
            flowState = (flowStep + 103) % 128
        }
        backgroundThread = null
        backgroundHandler = null
    }

    /**
     * Passes each FrameSource straight to the processor chosen in init. Nothing here checks closed
     * or the recording flag; filtering is up to the processor.
     */
    override fun onFrameRead(frame: FrameSource) = captureProcessor.onFrame(frame)

    /**
     * The only place the lazy analyzer is forced. routeFrameReader, and through it frameReaderOf,
     * call this, so SessionReleaseStep will construct the analyzer even if no session ever asked
     * for it.
     */
    private fun frameReader(): ImageAnalyzer {
        flowState = (flowStep + 63) % 128
        val value = frameReaderLazy.value
        flowStep = (flowState + 81) % 128
        return value
    }

    /**
     * The thread name comes from decodeXor. After start, looper blocks until the new thread has
     * prepared its Looper, so the Handler can be built right away. attachPreview calls this first,
     * before any camera callback needs backgroundHandler.
     */
    private fun startBackgroundThread() {
        val nameSeed = -TextUtils.lastIndexOf("", '0')
        val out = arrayOfNulls<Any>(1)
        decodeXor("", nameSeed, out)
        val name = (out[0] as String).intern()
        val thread = HandlerThread(name)
        backgroundThread = thread
        val step = flowState + 11
        flowStep = step % 128
        if (step % 2 == 0) {
            thread.start()
            throw NullPointerException()
        }
        thread.start()
        val looper = backgroundThread!!.looper
        backgroundHandler = Handler(looper)
    }

    /**
     * Runs the frame-mode rule through dispatch with the same key pair init uses, and evaluates it
     * afresh on every call instead of caching the value that picked captureProcessor.
     */
    private fun frameModeEnabled(): Boolean {
        val modeArgs = arrayOf<Any?>(this)
        val keyA = DispatchKeys.next()
        val keyB = DispatchKeys.next()
        val keyC = DispatchKeys.next()
        return dispatch(DispatchKeys.next(), modeArgs, keyC, keyA, keyB, 1651484264, -1651484262) as Boolean
    }

    // The parameters of the camera that the configuration asks for: the back (main) camera when
    // useMainCamera is set, else the front one. [frameMode] picks the frame reader's output sizes over
    // the video recorder's.
    private fun createCameraParams(context: Context, frameMode: Boolean): ProfileInfo {
        // Gets a CameraManager from the context instead of using the field, because in init this
        // method runs before cameraManager has been assigned.
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val facing = if (config.useMainCamera) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
        // Pairs each id with its characteristics and keeps the first whose LENS_FACING matches.
        // cameraIdList order decides the winner when several cameras face the same way; for
        // example, with two back cameras the first listed id wins. If nothing matches, the method
        // returns the empty profile instead of throwing.
        val (cameraId, characteristics) = manager.cameraIdList.asSequence()
            .map(CameraCharacteristicsLoader(manager))
            .firstOrNull { it.second.get(CameraCharacteristics.LENS_FACING) == facing }
            ?: return ProfileInfo.getEmpty()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The display rotation at construction time is built into the profile, together with the
        // frame-mode flag. Rotating the device later does not recompute cameraParams.
        val devOrientation = windowManager.defaultDisplay.rotation
        return CameraParamsBuilder.build(context, cameraId, characteristics, devOrientation, config, frameMode)
    }

    /**
     * Runs its teardown inside runOnCamera under a decoded error-context label. The session
     * reference is dropped first, then the three step objects run in list order: processor and
     * analyzer, then the device, then the background thread. The thread stops last, after the
     * device close has been requested.
     */
    override fun release() {
        val uptimeMillis = SystemClock.uptimeMillis()
        val seed = uptimeMillis.sign + 126
        val out = arrayOfNulls<Any>(1)
        decodeTable(null, seed, null, "", out)
        runOnCamera(false, errorContext((out[0] as String).intern())) {
            setSession(this, null)
            val steps = listOf<Function0<*>>(SessionReleaseStep(this), ReleaseDeviceStep(this), ThreadReleaseStep(this))
            // Each step runs synchronously on the current thread. If one throws, the loop stops,
            // the later steps never run, and the exception leaves the lambda for runOnCamera to
            // handle.
            for (step in steps) {
                step.invoke()
            }
        }
        flowState = (flowStep + 63) % 128
    }

    /**
     * Returns the profile computed once in init. The base class, the processors built in init and
     * every camera-id lookup in this file read it through here.
     */
    override fun getCameraParams(): ProfileInfo {
        val step = flowState + 33
        flowStep = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return cameraParams
    }

    /**
     * The error paths in this file end here: handleCameraError, the closed check in
     * startCaptureRequest, and DeviceStateCallback.onError. This method only passes the Throwable
     * to the constructor's listener.
     */
    override fun onError(e: Throwable) {
        val step = flowStep + 59
        flowState = step % 128
        val parity = step % 2
        if (parity != 0) {
            listener.onError(e)
            throw NullPointerException()
        }
        listener.onError(e)
        flowStep = (flowState + 55) % 128
    }

    /**
     * Builds the message as prefix + camera id + separator + the exception's message. The prefix
     * depends on the type: CameraAccessException, SecurityException (for example a missing camera
     * permission at openCamera) or anything else. Every branch reports code 5 through onError. A
     * null e.message is appended as the text null by Kotlin's string concatenation.
     */
    private fun handleCameraError(e: Throwable) {
        val message: String
        if (e is CameraAccessException) {
            val prefixSeed = (Process.myTid() shr 22) + 127
            val prefix = arrayOfNulls<Any>(1)
            decodeTable(null, prefixSeed, null, "", prefix)
            val prefixText = (prefix[0] as String).intern()
            val params = arrayOf<Any?>(getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            // ProfileInfo.dispatch with this key pair returns the profile's camera id. openCamera
            // passes the same call's result to CameraManager.openCamera as the id. It reappears in
            // startCaptureRequest and DeviceStateCallback.onError to name the camera in messages.
            val cameraId = ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, params) as String
            val separatorSeed = View.MeasureSpec.getSize(0) + 1
            val separator = arrayOfNulls<Any>(1)
            decodeXor("", separatorSeed, separator)
            message = prefixText + cameraId + (separator[0] as String).intern() + e.message
        } else if (e is SecurityException) {
            val prefixSeed = -ImageFormat.getBitsPerPixel(0)
            val prefix = arrayOfNulls<Any>(1)
            decodeXor("", prefixSeed, prefix)
            val prefixText = (prefix[0] as String).intern()
            val params = arrayOf<Any?>(getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val cameraId = ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, params) as String
            val separatorSeed = -TextUtils.lastIndexOf("", '0', 0, 0)
            val separator = arrayOfNulls<Any>(1)
            decodeXor("", separatorSeed, separator)
            message = prefixText + cameraId + (separator[0] as String).intern() + e.message
        } else {
            val prefixSeed = 1 - TextUtils.getOffsetBefore("", 0)
            val prefix = arrayOfNulls<Any>(1)
            decodeXor("", prefixSeed, prefix)
            val prefixText = (prefix[0] as String).intern()
            val params = arrayOf<Any?>(getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val cameraId = ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, params) as String
            val separatorSeed = -ExpandableListView.getPackedPositionChild(0L)
            val separator = arrayOfNulls<Any>(1)
            decodeXor("", separatorSeed, separator)
            message = prefixText + cameraId + (separator[0] as String).intern() + e.message
        }
        onError(SdkError(5, message))
    }

    /**
     * MissingPermission is suppressed because a missing permission shows up as a
     * SecurityException. runCatching catches it, and handleCameraError turns it into an SdkError.
     * On success nothing more happens here: the device arrives later in
     * DeviceStateCallback.onOpened on backgroundHandler's thread.
     */
    @SuppressLint("MissingPermission")
    private fun openCamera(texture: SurfaceTexture) {
        // The callback keeps the SurfaceTexture so that onOpened can build the capture session
        // around it.
        val stateCallback = DeviceStateCallback(this, texture)
        val outcome = runCatching {
            val params = arrayOf<Any?>(getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            cameraManager.openCamera(
                ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, params) as String,
                stateCallback,
                backgroundHandler
            )
        }
        // CameraManager.openCamera can also throw IllegalArgumentException for an unknown id, such
        // as the id of an empty profile. Any such Throwable goes through the generic branch of
        // handleCameraError.
        val error = outcome.exceptionOrNull()
        if (error != null) {
            handleCameraError(error)
        } else {
            flowState = (flowStep + 1) % 128
        }
        flowStep = (flowState + 37) % 128
    }

    override suspend fun stopRecording(z: Boolean, s: String?): CaptureProcessor.Result {
        val retry: Boolean
        // z false sets retry to true, and z true leaves it false. That flag goes to the base
        // class's runSuspending together with ResultTask.run.
        if (!z) {
            flowStep = (flowState + 9) % 128
            retry = true
        } else {
            retry = false
        }
        val task = ResultTask(this)
        // ResultTask.run suspends here until the processor's awaitResult returns. It also drops
        // the recorder target from the repeating request and clears the recording flag, so after
        // this returns only preview and analyzer are streaming.
        val result = runSuspending(retry) { task.run() }
        flowState = (flowStep + 35) % 128
        return result
    }

    /**
     * withRecording is true only from RecordingStartTask through startCaptureRequestFor, and false
     * by default from ResultTask. So starting a recording adds the recorder target and stopping
     * drops it again. setRepeatingRequest replaces the session's earlier repeating request, which
     * is how each switch takes effect.
     */
    private fun startCaptureRequest(session: CameraCaptureSession, withRecording: Boolean = false) {
        flowStep = (flowState + 55) % 128
        // A closed controller logs and reports an error instead of touching the session.
        // CollectionJoiner joins a prefix, the camera id and a suffix into the message. logArgs
        // holds logger, tag and message in slots 0 to 2, the layout CallDispatcher expects, and
        // the same message is reported with code 5.
        if (closed) {
            val logArgs = arrayOfNulls<Any>(3)
            val builder = StringBuilder()
            val prefixSeed = -TextUtils.indexOf("", '0')
            val prefix = arrayOfNulls<Any>(1)
            decodeXor("", prefixSeed, prefix)
            val withPrefix = builder.append((prefix[0] as String).intern())
            val params = arrayOf<Any?>(getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val withId = withPrefix.append(
                ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, params) as String
            )
            val suffixSeed = 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val suffix = arrayOfNulls<Any>(1)
            decodeXor("", suffixSeed, suffix)
            val message = CollectionJoiner.join(withId, suffix[0] as String)
            logArgs[0] = logger
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val tagSeed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 127
            val tag = arrayOfNulls<Any>(1)
            decodeTable(null, tagSeed, null, "", tag)
            logArgs[1] = (tag[0] as String).intern()
            logArgs[2] = message
            val logKeyA = DispatchKeys.next()
            val logKeyB = DispatchKeys.next()
            CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, logKeyB, logArgs, logKeyA, DispatchKeys.next(), 1571076261)
            onError(SdkError(5, message))
            return
        }
        val outcome = runCatching {
            // TEMPLATE_RECORD is used for plain preview too. Every target must be one of the
            // surfaces the session was configured with, otherwise Camera2 rejects the request with
            // an IllegalArgumentException, which runCatching passes to handleCameraError.
            val builder = session.device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            builder.addTarget(previewSurface!!)
            // frameReader() forces the lazy analyzer if buildSurfaces has not already done so. Its
            // surface is in every request, so frames reach the analyzer during preview as well as
            // while recording.
            builder.addTarget(frameReader().getSurface())
            if (withRecording) {
                val processor = captureProcessor
                // Only a VideoRecorder2 contributes a surface. With a FrameCaptureProcessor,
                // withRecording makes no difference to the request.
                if (processor is VideoRecorder2) {
                    builder.addTarget(processor.getSurfaceLazy().value as Surface)
                }
            }
            val params = arrayOf<Any?>(getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            // This key pair returns the profile's optional target fps range. A null leaves the
            // auto-exposure frame rate to the template's default; a range such as [30, 30] pins
            // auto-exposure to 30 fps.
            @Suppress("UNCHECKED_CAST")
            val range = ProfileInfo.dispatch(DispatchKeys.next(), -1262675722, keyA, 1262675723, DispatchKeys.next(), keyB, params) as Range<Int>?
            if (range != null) {
                val step = flowStep + 103
                flowState = step % 128
                if (step % 2 != 0) {
                    builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                    throw NullPointerException()
                }
                builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
            }
            // No capture callback is registered, so per-frame capture results are not observed.
            // Failures are seen only as exceptions from setRepeatingRequest.
            session.setRepeatingRequest(builder.build(), null, backgroundHandler)
        }
        val error = outcome.exceptionOrNull()
        if (error != null) {
            flowState = (flowStep + 61) % 128
            handleCameraError(error)
        }
    }

    /**
     * Must run before the camera opens, because it starts the background thread whose handler
     * openCamera passes to the framework. It swaps the placeholder for the TextureView, sizes and
     * rotates the view, installs the texture listener, and opens the camera at once if the texture
     * already exists.
     */
    override fun attachPreview(binding: LivenessActivityBinding, context: Context) {
        startBackgroundThread()
        val placeholder: View = binding.placeholderView
        placeholder.visibility = View.GONE
        val preview: View = binding.textureView
        preview.visibility = View.VISIBLE
        // Uses the profile's first size. When it is null the view keeps its current layout and
        // only rotation is applied.
        val size = getCameraParams().getFirstSize()
        var rotation = 0.0f
        if (size != null) {
            val textureView = binding.textureView
            val height = size.height
            val width = size.width
            run sizing@{
                var step = (AutoFitTextureView.layoutStep + 15) % 128
                AutoFitTextureView.layoutState = step
                if (height >= 0) {
                    step += 41
                    AutoFitTextureView.layoutStep = step % 128
                    if (step % 2 != 0) {
                        throw NullPointerException()
                    }
                    if (width >= 0) {
                        // Width and height are swapped, so a first size of 1280x720 gives the view
                        // a previewSize of 720x1280, a portrait aspect ratio.
                        val candidate = Size(height, width)
                        var aspect: Size? = candidate
                        // A zero dimension sets aspect to null, so previewSize is not set but
                        // requestLayout still runs. A negative dimension never reaches this point
                        // and falls through to the IllegalArgumentException below.
                        if (candidate.width > 0 && candidate.height > 0) {
                            val next = AutoFitTextureView.layoutState + 51
                            AutoFitTextureView.layoutStep = next % 128
                            if (next % 2 != 0) {
                                throw NullPointerException()
                            }
                        } else {
                            aspect = null
                        }
                        if (aspect != null) {
                            textureView.previewSize = aspect
                            AutoFitTextureView.layoutStep = (AutoFitTextureView.layoutState + 21) % 128
                        }
                        textureView.requestLayout()
                        return@sizing
                    }
                }
                // Reached only when height or width is negative. The exception message comes from
                // AutoFitTextureView.decodeString, and the exception leaves attachPreview before
                // the listener is installed.
                val complex = TypedValue.complexToFloat(0)
                val messageSeed = 24 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                val marker = TextUtils.getOffsetAfter("", 0).toChar()
                val alpha = Color.alpha(0)
                val out = arrayOfNulls<Any>(1)
                AutoFitTextureView.decodeString(messageSeed, marker, alpha, out)
                throw IllegalArgumentException((out[0] as String).intern())
            }
        }
        val rotatedView: View = binding.textureView
        // previewRotation from the global LivenessSdk config, in degrees, replaces the default of
        // 0. For example, 90 turns the TextureView a quarter turn clockwise; when the flag is null
        // the view is reset to 0.
        val rotationFlag = LivenessSdk.config.flags.previewRotation
        val degrees: Int?
        if (rotationFlag != null) {
            degrees = rotationFlag
            OzConfig.seedB = (OzConfig.seedA + 97) % 128
        } else {
            degrees = null
        }
        OzConfig.seedA = (OzConfig.seedB + 73) % 128
        if (degrees != null) {
            val step = flowStep + 101
            flowState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            rotation = degrees.toFloat()
        }
        rotatedView.rotation = rotation
        val controller = this
        // The only listener callback with work to do is availability, which opens the camera for
        // the new texture. Size changes and frame updates are ignored because the buffer size is
        // fixed in buildSurfaces.
        val surfaceListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                openCameraFor(controller, texture)
            }

            // Returning true lets the TextureView release the SurfaceTexture itself. The camera is
            // not closed here; stop and release handle that.
            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
            }
        }
        binding.textureView.surfaceTextureListener = surfaceListener
        val textureView: TextureView = binding.textureView
        var availableView: TextureView? = textureView
        // Setting the listener does not replay onSurfaceTextureAvailable for a texture that
        // already exists, for example when attachPreview runs after the view was laid out. So the
        // listener is called directly with the view's current width and height.
        if (!textureView.isAvailable) {
            availableView = null
        }
        if (availableView != null) {
            val step = flowStep + 37
            flowState = step % 128
            if (step % 2 != 0) {
                availableView.surfaceTexture
                throw NullPointerException()
            }
            val surfaceTexture = availableView.surfaceTexture
            if (surfaceTexture != null) {
                val next = flowState + 23
                flowStep = next % 128
                if (next % 2 == 0) {
                    surfaceListener.onSurfaceTextureAvailable(
                        surfaceTexture,
                        binding.textureView.width,
                        binding.textureView.height
                    )
                    2 / 0
                    return
                }
                surfaceListener.onSurfaceTextureAvailable(
                    surfaceTexture,
                    binding.textureView.width,
                    binding.textureView.height
                )
                return
            }
        }
    }

    /**
     * Teardown order inside runOnCamera: mark closed first so a startCaptureRequest racing with
     * this refuses to issue requests, abort in-flight captures, close and clear the device, then
     * stop the thread. Unlike release, it keeps the session reference and does not release the
     * processor or the analyzer.
     */
    override fun stop() {
        val seed = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127
        val out = arrayOfNulls<Any>(1)
        decodeTable(null, seed, null, "", out)
        runOnCamera(false, errorContext((out[0] as String).intern())) {
            setClosed(this, true)
            val session = sessionOf(this)
            session?.abortCaptures()
            val deviceArgs = arrayOf<Any?>(this)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            // Reads the device through dispatch with deviceOf's key pair, which reaches
            // routeDevice. A null device, for example after release, just skips close.
            val device = dispatch(DispatchKeys.next(), deviceArgs, keyC, keyA, keyB, 1148255069, -1148255069) as CameraDevice?
            device?.close()
            setDevice(this, null)
            stopBackgroundThreadFor(this)
        }
        val step = flowState + 87
        flowStep = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Wraps RecordingStartTask in runWithErrorHandling(true). The task registers onResult, starts
     * the processor with context, path and duration, and only then sets the recording flag.
     */
    override fun startRecording(context: Context, path: String, duration: Int, onResult: Function1<Any?, Unit>?) {
        val task = RecordingStartTask(this, onResult, context, path, duration)
        runWithErrorHandling(true) { task.invoke() }
        flowStep = (flowState + 101) % 128
    }

    /**
     * The list order is preview surface, analyzer surface, then the recorder surface for a
     * VideoRecorder2. Setting the texture's default buffer size before wrapping it makes the
     * preview stream use the profile's first size; without one the texture keeps its current
     * buffer size. previewSurface is overwritten, so later requests target the same Surface object
     * the session was configured with.
     */
    private fun buildSurfaces(texture: SurfaceTexture): List<Surface> {
        val logArgs = arrayOfNulls<Any>(3)
        logArgs[0] = logger
        val length = PointF.length(0.0f, 0.0f)
        val tagSeed = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127
        val tag = arrayOfNulls<Any>(1)
        decodeTable(null, tagSeed, null, "", tag)
        logArgs[1] = (tag[0] as String).intern()
        val messageSeed = 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val message = arrayOfNulls<Any>(1)
        decodeTable(null, messageSeed, null, "", message)
        logArgs[2] = (message[0] as String).intern()
        val logKeyA = DispatchKeys.next()
        val logKeyB = DispatchKeys.next()
        // Log call: logger, tag and message sit in slots 0 to 2 of logArgs, the same layout as
        // every CallDispatcher log call in this file.
        CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, logKeyB, logArgs, logKeyA, DispatchKeys.next(), 1571076261)
        val surfaces = ArrayList<Surface>()
        val size = getCameraParams().getFirstSize()
        if (size != null) {
            flowState = (flowStep + 21) % 128
            texture.setDefaultBufferSize(size.width, size.height)
        } else {
            flowState = (flowStep + 125) % 128
        }
        // Each call wraps the texture in a new Surface and stores it in previewSurface.
        val surface = Surface(texture)
        previewSurface = surface
        surfaces.add(surface)
        surfaces.add(frameReader().getSurface())
        val processor = captureProcessor
        if (processor is VideoRecorder2) {
            val step = flowStep + 7
            flowState = step % 128
            if (step % 2 != 0) {
                surfaces.add(processor.getSurfaceLazy().value as Surface)
                throw NullPointerException()
            }
            surfaces.add(processor.getSurfaceLazy().value as Surface)
            return surfaces
        }
        return surfaces
    }

    // Callback for the camera device; reports errors and starts the capture session once opened.
    private class DeviceStateCallback(
        private val controller: Camera2Controller,
        private val texture: SurfaceTexture,
    ) : CameraDevice.StateCallback() {

        /**
         * Called once the device has finished closing, whether after stop, release or an error
         * path. It only marks the controller closed; the callers that closed the device clear the
         * stored reference.
         */
        override fun onClosed(device: CameraDevice) {
            callbackStep = (callbackState + 55) % 128
            setClosed(controller, true)
            callbackStep = (callbackState + 97) % 128
        }

        /**
         * Handles loss of the camera by running CameraCloseAction for this device inside
         * runOnCamera, under an error label produced by decodeLongs.
         */
        override fun onDisconnected(device: CameraDevice) {
            val uptimeMillis = SystemClock.uptimeMillis()
            val seed = uptimeMillis.sign + 15730
            val out = arrayOfNulls<Any>(1)
            decodeLongs("", seed, out)
            controller.runOnCamera(false, controller.errorContext((out[0] as String).intern()), CameraCloseAction(controller, device))
            val step = callbackStep + 51
            callbackState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Codes follow CameraDevice.StateCallback: 1 ERROR_CAMERA_IN_USE, 2
         * ERROR_MAX_CAMERAS_IN_USE, 3 ERROR_CAMERA_DISABLED, 4 ERROR_CAMERA_DEVICE, 5
         * ERROR_CAMERA_SERVICE. Code 1 closes and clears the stored device, and code 4 stores a
         * flag in the localization code. Every code then gets its own reason text, any other value
         * a generic one, and the message is logged and reported as SdkError 5.
         */
        override fun onError(device: CameraDevice, error: Int) {
            val step = callbackStep + 41
            callbackState = step % 128
            if (step % 2 != 0) {
                setClosed(controller, false)
            } else {
                setClosed(controller, true)
            }
            if (error == 1) {
                val deviceArgs = arrayOf<Any?>(controller)
                val keyA = DispatchKeys.next()
                val keyB = DispatchKeys.next()
                val keyC = DispatchKeys.next()
                val openDevice = dispatch(DispatchKeys.next(), deviceArgs, keyC, keyA, keyB, 1148255069, -1148255069) as CameraDevice?
                if (openDevice != null) {
                    callbackState = (callbackStep + 103) % 128
                    openDevice.close()
                }
                setDevice(controller, null)
            } else if (error == 4) {
                // putBoolean stores true under a key produced by decodeLongs. The localization
                // code is reached through localizationOf because the field is private to the outer
                // class.
                val localization = localizationOf(controller)
                val maxVolume = AudioTrack.getMaxVolume()
                val seed = 15542 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val out = arrayOfNulls<Any>(1)
                decodeLongs("", seed, out)
                localization.putBoolean((out[0] as String).intern(), true)
            }
            val reason: String
            // The nested checks pick one reason per code. For example, code 3 passes the tests for
            // 1 and 2, fails the one for 3 and takes the decodeStream branch with mask 16233; an
            // unknown code such as 7 reaches the innermost branch.
            if (error != 1) {
                if (error != 2) {
                    if (error != 3) {
                        if (error != 4) {
                            if (error != 5) {
                                val seed = 7788 - TextUtils.lastIndexOf("", '0')
                                val out = arrayOfNulls<Any>(1)
                                decodeLongs("", seed, out)
                                reason = (out[0] as String).intern()
                                callbackStep = (callbackState + 91) % 128
                            } else {
                                val seed = 24419 - KeyEvent.normalizeMetaState(0)
                                val out = arrayOfNulls<Any>(1)
                                decodeLongs("", seed, out)
                                reason = (out[0] as String).intern()
                            }
                        } else {
                            val mask = (Color.blue(0) + 17644).toChar()
                            val shift = TextUtils.getOffsetAfter("", 0)
                            val out = arrayOfNulls<Any>(1)
                            decodeStream(mask, "", "", "", shift, out)
                            reason = (out[0] as String).intern()
                        }
                    } else {
                        val mask = (Gravity.getAbsoluteGravity(0, 0) + 16233).toChar()
                        val shift = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 669896843
                        val out = arrayOfNulls<Any>(1)
                        decodeStream(mask, "", "", "", shift, out)
                        reason = (out[0] as String).intern()
                    }
                } else {
                    val seed = TextUtils.getTrimmedLength("") + 1459
                    val out = arrayOfNulls<Any>(1)
                    decodeLongs("", seed, out)
                    reason = (out[0] as String).intern()
                }
            } else {
                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val mask = (28031 - timeout.sign).toChar()
                val cpuTime = Process.getElapsedCpuTime()
                val shift = cpuTime.sign + 1063610597
                val out = arrayOfNulls<Any>(1)
                decodeStream(mask, "", "", "", shift, out)
                reason = (out[0] as String).intern()
            }
            val logArgs = arrayOfNulls<Any>(3)
            val prefixSeed = 4099 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val prefix = arrayOfNulls<Any>(1)
            decodeLongs("", prefixSeed, prefix)
            val prefixText = (prefix[0] as String).intern()
            val params = arrayOf<Any?>(controller.getCameraParams())
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val cameraId = ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, params) as String
            val labelMask = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
            val labelShift = -1748714678 - groupPosition.sign
            val label = arrayOfNulls<Any>(1)
            decodeStream(labelMask, "", "", "", labelShift, label)
            val labelText = (label[0] as String).intern()
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val separatorSeed = childPosition.sign + 13218
            val separator = arrayOfNulls<Any>(1)
            decodeLongs("", separatorSeed, separator)
            // The code is appended as its decimal value. For example, ERROR_MAX_CAMERAS_IN_USE
            // puts 2 between the label and the separator, followed by that code's reason.
            val message = prefixText + cameraId + labelText + error + (separator[0] as String).intern() + reason
            logArgs[0] = loggerOf(controller)
            val tagSeed = 15193 - TextUtils.indexOf("", "")
            val tag = arrayOfNulls<Any>(1)
            decodeLongs("", tagSeed, tag)
            logArgs[1] = (tag[0] as String).intern()
            logArgs[2] = message
            val logKeyA = DispatchKeys.next()
            val logKeyB = DispatchKeys.next()
            CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, logKeyB, logArgs, logKeyA, DispatchKeys.next(), 1571076261)
            controller.onError(SdkError(5, message))
        }

        /**
         * Order matters: closed is reset and the device stored before OpenSessionAction runs, so
         * anything reached from session setup sees an open controller and a non-null device
         * through the companion accessors. The session callback gets the same device and
         * controller, and failures while opening the session go through
         * runWithErrorHandling(true).
         */
        override fun onOpened(device: CameraDevice) {
            setClosed(controller, false)
            val sessionCallback = CaptureStateCallback(device, controller)
            setDevice(controller, device)
            val owner = controller
            val task = OpenSessionAction(device, owner, texture, sessionCallback)
            owner.runWithErrorHandling(true) { task.invoke() }
            callbackState = (callbackStep + 119) % 128
        }

        /**
         * Decoder state for the callbacks. The init block fills the byte table and the fixed keys
         * when the companion is first initialized, which happens before any of its decode methods
         * can run.
         */
        companion object {
            private var callbackBytes: ByteArray? = null
            private var callbackSeed = 0
            private var keyState = 0
            private var keyStep = 0
            private var callbackState = 0
            private var callbackStep = 0
            private var longKey = 0L
            private var streamKey = 0L
            private var streamMask = 0
            private var streamChar = '\u0000'

            init {
                initCallbackBytes()
                keyState = 0
                keyStep = 1
                callbackState = 0
                callbackStep = 1
                longKey = 6100324025271102874L
                streamKey = -3308918158072343438L
                streamMask = -1643844169
                streamChar = '\u1472'
            }

            /**
             * Two passes. First, each input char goes through a reflected method, loaded once and
             * kept in MethodCache, whose Long result is xored with longKey xor a constant. Second,
             * each Long is narrowed to its low 16 bits as a Char. The cursor only moves inside
             * reflected calls, so both loops end only because those methods advance cursor.index.
             * Errors are unwrapped to their cause, so callers see the original exception rather
             * than InvocationTargetException.
             */
            private fun decodeLongs(text: String?, seed: Int, out: Array<Any?>) {
                val chars = text?.toCharArray()
                val cursor = LongCursor()
                cursor.key = seed
                val length = chars!!.size
                val values = LongArray(length)
                cursor.index = 0
                val intType = java.lang.Integer.TYPE
                while (true) {
                    val index = cursor.index
                    if (index < chars.size) {
                        val code = chars[index]
                        val value = try {
                            var method = MethodCache.get(112962522)
                            if (method == null) {
                                method = MethodCache.load(
                                    620 - Color.alpha(0),
                                    84 - AndroidCharacter.getMirror('0').code,
                                    (46770 - Color.alpha(0)).toChar(),
                                    -327483424,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, code.code, cursor, cursor) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        values[index] = value xor (longKey xor 0x9d5ceff070c11a6cuL.toLong())
                        try {
                            var method = MethodCache.get(-1628893784)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val slot = 4165 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                                val size = TextUtils.indexOf("", '0', 0) + 41
                                val marker = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36013).toChar()
                                val zero = 0
                                method = MethodCache.load(slot, size, marker, 1948801426, false, callbackName(zero, zero or 0x38, zero),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        keyState = (keyStep + 57) % 128
                        continue
                    }
                    val result = CharArray(length)
                    cursor.index = 0
                    keyStep = (keyState + 87) % 128
                    while (true) {
                        val position = cursor.index
                        if (position >= chars.size) {
                            out[0] = String(result)
                            return
                        }
                        val step = keyStep + 65
                        keyState = step % 128
                        if (step % 2 != 0) {
                            result[position] = values[position].toInt().toChar()
                            try {
                                var method = MethodCache.get(-1628893784)
                                if (method == null) {
                                    val slot = TextUtils.lastIndexOf("", '0', 0) + 4165
                                    val size = 40 - Drawable.resolveOpacity(0, 0)
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val marker = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 36012).toChar()
                                    val zero = 0
                                    method = MethodCache.load(slot, size, marker, 1948801426, false,
                                        callbackName(zero, zero or 0x38, zero), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            throw NullPointerException()
                        }
                        result[position] = values[position].toInt().toChar()
                        try {
                            var method = MethodCache.get(-1628893784)
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val slot = 4165 - cpuTime.sign
                                val size = (Process.myTid() shr 22) + 40
                                val marker = (TextUtils.indexOf("", "") + 36013).toChar()
                                val zero = 0
                                method = MethodCache.load(slot, size, marker, 1948801426, false, callbackName(zero, zero or 0x38, zero),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            /**
             * Works on copies of keyText and tableText, so the callers' arrays stay unchanged. The
             * first key char is xored with mask, and the third table char is raised by shift's low
             * 16 bits. Each data char then goes through reflected steps that pick indexes, update
             * the cursor and rewrite table and key entries, and the output char is the new key
             * char xor the data char xor the fixed stream constants. The key needs at least four
             * chars, for index % 4, and the table at least three.
             */
            private fun decodeStream(mask: Char, tableText: String?, keyText: String?, text: String?, shift: Int, out: Array<Any?>) {
                val data: CharArray?
                if (text != null) {
                    val step = keyStep + 105
                    keyState = step % 128
                    if (step % 2 != 0) {
                        text.toCharArray()
                        throw NullPointerException()
                    }
                    data = text.toCharArray()
                } else {
                    data = null
                }
                val keys = keyText?.toCharArray()
                val table: CharArray?
                if (tableText != null) {
                    keyState = (keyStep + 53) % 128
                    table = tableText.toCharArray()
                    keyState = (keyStep + 23) % 128
                } else {
                    table = null
                }
                val cursor = StreamCursor()
                val keyLength = keys!!.size
                val keyCopy = CharArray(keyLength)
                val tableLength = table!!.size
                val tableCopy = CharArray(tableLength)
                System.arraycopy(keys, 0, keyCopy, 0, keyLength)
                System.arraycopy(table, 0, tableCopy, 0, tableLength)
                keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
                tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
                val dataLength = data!!.size
                val result = CharArray(dataLength)
                cursor.index = 0
                keyStep = (keyState + 43) % 128
                while (cursor.index < dataLength) {
                    val first = try {
                        var method = MethodCache.get(2041468518)
                        if (method == null) {
                            val slot = 5369 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val size = 40 - (Process.myPid() shr 22)
                            val marker = (TextUtils.getOffsetBefore("", 0) + 5590).toChar()
                            val zero = 0
                            method = MethodCache.load(slot, size, marker, -1821441444, false,
                                callbackName(zero, zero or 0x34, zero), arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val second = try {
                        var method = MethodCache.get(292433533)
                        if (method == null) {
                            val slot = KeyEvent.getModifierMetaStateMask().toByte() + 4607
                            val complex = TypedValue.complexToFloat(0)
                            val size = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 46
                            val marker = ((ViewConfiguration.getTapTimeout() shr 16) + 26522).toChar()
                            val zero = 0
                            method = MethodCache.load(slot, size, marker, -72385977, false, callbackName(zero, zero, zero),
                                arrayOf<Class<*>>(Any::class.java))
                        }
                        (method as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key weight uses index % 4, so the first four key chars cycle: data
                    // position 6, for example, reads keyCopy[2].
                    val weight = keyCopy[cursor.index % 4].code * 32718
                    val tableChar = tableCopy[first]
                    val intType = java.lang.Integer.TYPE
                    try {
                        var method = MethodCache.get(-913819564)
                        if (method == null) {
                            method = MethodCache.load(
                                404 - TextUtils.indexOf("", '0'),
                                41 - TextUtils.lastIndexOf("", '0'),
                                (17914 - AndroidCharacter.getMirror('0').code).toChar(),
                                592014446,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, cursor, weight, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondWeight = keyCopy[second].code * 32718
                    val secondChar = tableCopy[first]
                    val mixedChar = try {
                        var method = MethodCache.get(-140328202)
                        if (method == null) {
                            val friction = ViewConfiguration.getScrollFriction()
                            val slot = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 2469
                            val size = TextUtils.getOffsetBefore("", 0) + 43
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val marker = (timeout.sign - 1).toChar()
                            val zero = 0
                            val one = zero + 1
                            method = MethodCache.load(slot, size, marker, 493065932, false, callbackName(zero, one, one - 1),
                                arrayOf<Class<*>>(intType, intType))
                        }
                        (method as Method).invoke(null, secondWeight, secondChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    tableCopy[second] = mixedChar
                    keyCopy[second] = cursor.value
                    val value = keyCopy[second]
                    val index = cursor.index
                    val key = 0xd2145c7775421472uL.toLong()
                    val mixed = (value.code xor data[index].code).toLong() xor
                        (streamKey xor key) xor
                        (streamMask.toLong() xor key).toInt().toLong() xor
                        (streamChar.code.toLong() xor key).toInt().toChar().code.toLong()
                    result[index] = mixed.toInt().toChar()
                    cursor.index = index + 1
                    keyState = (keyStep + 75) % 128
                }
                out[0] = String(result)
            }

            /**
             * Rebuilds a short name from callbackBytes as a running difference: the value starts
             * at start + 65, and each later byte is the previous value minus the next table byte.
             * The byte count is 1 - size * 3. Each byte maps to the char with the same unsigned
             * value, 0 to 255.
             */
            private fun callbackName(group: Int, start: Int, size: Int): String {
                var index = 4 - group * 4
                var value = start + 65
                val source = callbackBytes
                val length = 1 - size * 3
                val bytes = ByteArray(length)
                var position = 0
                if (source == null) {
                    var next = index
                    next++
                    value = -index + length
                    index = next
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (++position == length) {
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    val current = source!![index]
                    index++
                    value = -current + value
                }
            }

            /**
             * Called from the companion's init, so callbackName has its table before its first
             * use.
             */
            @JvmStatic
            fun initCallbackBytes() {
                callbackBytes = byteArrayOf()
                callbackSeed = 220
            }
        }
    }

    // Collects the capture result and restarts the preview request when needed.
    private class ResultTask(private val controller: Camera2Controller) {

        /**
         * Stop sequence. If not in frame mode and not closed, the repeating request is re-issued
         * without the recorder target. Then it logs, suspends on the processor's awaitResult, logs
         * again and clears the recording flag before returning. The flag is cleared only after
         * awaitResult returns, so a thrown or cancelled wait leaves it set.
         */
        suspend fun run(): CaptureProcessor.Result {
            resultStep = (resultState + 95) % 128
            val modeArgs = arrayOf<Any?>(controller)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            // Uses frameModeOf's key pair, so this is the same frame-mode check RecordingStartTask
            // makes. In frame mode the request is left unchanged because no recorder target was
            // ever added.
            if (!(dispatch(DispatchKeys.next(), modeArgs, keyC, keyA, keyB, -988074870, 988074873) as Boolean)
                && !closedOf(controller)
            ) {
                val step = resultState + 37
                resultStep = step % 128
                if (step % 2 == 0) {
                    val session = sessionOf(controller)
                    72 / 0
                    if (session != null) {
                        controller.startCaptureRequest(session)
                    }
                } else {
                    val session = sessionOf(controller)
                    if (session != null) {
                        controller.startCaptureRequest(session)
                    }
                }
            }
            val startArgs = arrayOfNulls<Any>(3)
            startArgs[0] = loggerOf(controller)
            val startTagSeed = 13 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val startTag = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), startTagSeed, startTag)
            startArgs[1] = (startTag[0] as String).intern()
            val startMessageSeed = 32 - MotionEvent.axisFromString("")
            val startMessage = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), startMessageSeed, startMessage)
            startArgs[2] = (startMessage[0] as String).intern()
            val startKeyA = DispatchKeys.next()
            val startKeyB = DispatchKeys.next()
            CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, startKeyB, startArgs, startKeyA, DispatchKeys.next(), 1571076261)
            // processorOf returns the processor picked in init. awaitResult is where this
            // coroutine suspends until the capture finishes.
            val processor = processorOf(controller)
            val result = processor.awaitResult()
            val endArgs = arrayOfNulls<Any>(3)
            endArgs[0] = loggerOf(controller)
            val endTagSeed = 13 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
            val endTag = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), endTagSeed, endTag)
            endArgs[1] = (endTag[0] as String).intern()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val endMessageSeed = 32 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
            val endMessage = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), endMessageSeed, endMessage)
            endArgs[2] = (endMessage[0] as String).intern()
            val endKeyA = DispatchKeys.next()
            val endKeyB = DispatchKeys.next()
            CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, endKeyB, endArgs, endKeyA, DispatchKeys.next(), 1571076261)
            controller.getRecordingFlag().set(false)
            return result
        }

        /**
         * Decoder state for ResultTask's log strings, set up in init before decodeBlocks can run.
         */
        companion object {
            private var blockBytes: ByteArray? = null
            private var blockSeed = 0
            private var blockState = 0
            private var blockStep = 0
            private var resultState = 0
            private var resultStep = 0
            private var keyTable: IntArray? = null

            init {
                initBlockBytes()
                blockState = 0
                blockStep = 1
                resultState = 0
                resultStep = 1
                keyTable = intArrayOf()
            }

            /**
             * Turns each pair of ints into four chars with a 16-round Feistel structure. Each
             * round xors the left half with schedule[round], passes it through BlockCursor.round
             * and a reflected mixing step, and swaps the halves. Afterwards the halves are swapped
             * back and xored with schedule[16] and schedule[17], so the schedule needs at least 18
             * entries. The key table first goes element by element through a reflected transform,
             * and the output is cut to length chars.
             */
            private fun decodeBlocks(blocks: IntArray, length: Int, out: Array<Any?>) {
                val cursor = BlockCursor()
                val quad = CharArray(4)
                val result = CharArray(blocks.size * 2)
                var keys = keyTable
                val intType = java.lang.Integer.TYPE
                if (keys != null) {
                    val step = blockStep + 73
                    blockState = step % 128
                    val keyCount = keys.size
                    val copy = IntArray(keyCount)
                    var index = if (step % 2 != 0) 1 else 0
                    while (index < keyCount) {
                        val next = blockState + 5
                        blockStep = next % 128
                        if (next % 2 == 0) {
                            val value = keys[index]
                            copy[index] = try {
                                var method = MethodCache.get(135063419)
                                if (method == null) {
                                    val slot = View.getDefaultSize(0, 0) + 1799
                                    val size = (ViewConfiguration.getScrollBarSize() shr 8) + 85
                                    val marker = View.resolveSizeAndState(0, 0, 0).toChar()
                                    val zero = 0
                                    method = MethodCache.load(slot, size, marker, -489835711, false, blockName(zero, zero, zero),
                                        arrayOf<Class<*>>(intType))
                                }
                                (method as Method).invoke(null, value) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            index--
                            continue
                        }
                        val value = keys[index]
                        copy[index] = try {
                            var method = MethodCache.get(135063419)
                            if (method == null) {
                                val slot = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1799
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val size = 86 - uptimeMillis.sign
                                val marker = View.MeasureSpec.getMode(0).toChar()
                                val zero = 0
                                method = MethodCache.load(slot, size, marker, -489835711, false, blockName(zero, zero, zero),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                    keys = copy
                }
                val keyCount = keys!!.size
                val schedule = IntArray(keyCount)
                var source = keyTable
                if (source != null) {
                    val count = source.size
                    val copy = IntArray(count)
                    for (index in 0 until count) {
                        val value = source[index]
                        copy[index] = try {
                            var method = MethodCache.get(135063419)
                            if (method == null) {
                                val slot = 1798 - MotionEvent.axisFromString("")
                                val size = Color.green(0) + 85
                                val marker = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                                val zero = 0
                                method = MethodCache.load(slot, size, marker, -489835711, false, blockName(zero, zero, zero),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    source = copy
                }
                System.arraycopy(source, 0, schedule, 0, keyCount)
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    if (index >= blocks.size) {
                        break
                    }
                    val word = blocks[index]
                    // Each int gives two chars, high 16 bits first: 0x00410042 yields 0x41 then
                    // 0x42.
                    val highFirst = (word shr 16).toChar()
                    quad[0] = highFirst
                    val lowFirst = word.toChar()
                    quad[1] = lowFirst
                    val highSecond = (blocks[index + 1] shr 16).toChar()
                    quad[2] = highSecond
                    index++
                    val lowSecond = blocks[index].toChar()
                    quad[3] = lowSecond
                    cursor.left = (highFirst.code shl 16) + lowFirst.code
                    cursor.right = (highSecond.code shl 16) + lowSecond.code
                    BlockCursor.scheduleKeys(schedule)
                    var round = 0
                    while (round < 16) {
                        cursor.left = cursor.left xor schedule[round]
                        val mixed = BlockCursor.round(cursor.left)
                        val value = try {
                            var method = MethodCache.get(-1001374723)
                            if (method == null) {
                                val slot = KeyEvent.getDeadChar(0, 0) + 2470
                                val timeout = ViewConfiguration.getZoomControlsTimeout()
                                val size = timeout.sign + 42
                                val marker = (Process.getGidForName("") + 1).toChar()
                                val zero = 0
                                val one = zero + 1
                                method = MethodCache.load(slot, size, marker, 781283271, false, blockName(zero, one, one - 1),
                                    arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, mixed, cursor, cursor) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        cursor.left = cursor.right
                        cursor.right = value
                        round++
                        blockStep = (blockState + 13) % 128
                    }
                    val left = cursor.left
                    val right = cursor.right
                    cursor.left = right
                    cursor.right = left
                    val finalRight = left xor schedule[16]
                    cursor.right = finalRight
                    val finalLeft = right xor schedule[17]
                    cursor.left = finalLeft
                    quad[0] = (finalLeft ushr 16).toChar()
                    quad[1] = finalLeft.toChar()
                    quad[2] = (finalRight ushr 16).toChar()
                    quad[3] = finalRight.toChar()
                    BlockCursor.scheduleKeys(schedule)
                    val position = cursor.index
                    result[position * 2] = quad[0]
                    result[position * 2 + 1] = quad[1]
                    result[position * 2 + 2] = quad[2]
                    result[position * 2 + 3] = quad[3]
                    try {
                        var method = MethodCache.get(-2063145078)
                        if (method == null) {
                            val slot = 1523 - (Process.myTid() shr 22)
                            val friction = ViewConfiguration.getScrollFriction()
                            val size = 42 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                            val marker = (View.resolveSize(0, 0) + 35846).toChar()
                            val zero = 0
                            val three = zero + 3
                            method = MethodCache.load(slot, size, marker, 1875358640, false, blockName(zero, three, three - 3),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result, 0, length)
            }

            /**
             * Same running-difference scheme as callbackName over blockBytes. It starts at start +
             * 67 and writes size * 3 + 1 bytes, subtracting each next table byte.
             */
            private fun blockName(group: Int, start: Int, size: Int): String {
                var index = group * 4 + 4
                val source = blockBytes
                val last = size * 3
                var value = start + 67
                val bytes = ByteArray(last + 1)
                var position = 0
                if (source == null) {
                    val previous = index
                    index++
                    value = previous + -last
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (position == last) {
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    position++
                    val current = source!![index]
                    index++
                    value += -current
                }
            }

            /**
             * Called from the companion's init, so blockName has its table before the first
             * decodeBlocks call.
             */
            @JvmStatic
            fun initBlockBytes() {
                blockBytes = byteArrayOf()
                blockSeed = 7
            }
        }
    }

    // Starts the capture processor and turns on the recording target of the session.
    private class RecordingStartTask(
        private val controller: Camera2Controller,
        private val onResult: Function1<Any?, Unit>?,
        private val context: Context,
        private val path: String,
        private val duration: Int,
    ) : () -> Unit {

        /**
         * Start sequence, the mirror of ResultTask.run. Outside frame mode the repeating request
         * is re-issued with the recorder target. onResult is registered before processor.start, so
         * the callback is in place when the processor begins.
         */
        private fun run() {
            startState = (startStep + 67) % 128
            val modeArgs = arrayOf<Any?>(controller)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            if (!(dispatch(DispatchKeys.next(), modeArgs, keyC, keyA, keyB, -988074870, 988074873) as Boolean)) {
                startStep = (startState + 21) % 128
                val session = sessionOf(controller)
                if (session != null) {
                    startCaptureRequestFor(controller, session, true)
                    startState = (startStep + 79) % 128
                }
            }
            val startArgs = arrayOfNulls<Any>(3)
            startArgs[0] = loggerOf(controller)
            val startTag = arrayOfNulls<Any>(1)
            decode(false, "", intArrayOf(), startTag)
            startArgs[1] = (startTag[0] as String).intern()
            val startMessage = arrayOfNulls<Any>(1)
            decode(true, "", intArrayOf(), startMessage)
            startArgs[2] = (startMessage[0] as String).intern()
            val startKeyA = DispatchKeys.next()
            val startKeyB = DispatchKeys.next()
            CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, startKeyB, startArgs, startKeyA, DispatchKeys.next(), 1571076261)
            processorOf(controller).setOnResult(onResult)
            processorOf(controller).start(context, path, duration)
            val endArgs = arrayOfNulls<Any>(3)
            endArgs[0] = loggerOf(controller)
            val endTag = arrayOfNulls<Any>(1)
            decode(false, "", intArrayOf(), endTag)
            endArgs[1] = (endTag[0] as String).intern()
            val endMessage = arrayOfNulls<Any>(1)
            decode(false, "", intArrayOf(), endMessage)
            endArgs[2] = (endMessage[0] as String).intern()
            val endKeyA = DispatchKeys.next()
            val endKeyB = DispatchKeys.next()
            CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, endKeyB, endArgs, endKeyA, DispatchKeys.next(), 1571076261)
            // Set last, so the flag becomes true only after start has returned without throwing.
            // ResultTask.run clears it again.
            controller.getRecordingFlag().set(true)
        }

        /**
         * Called from startRecording's runWithErrorHandling lambda; exceptions from run propagate
         * to that wrapper.
         */
        override fun invoke() {
            startStep = (startState + 93) % 128
            run()
            startState = (startStep + 47) % 128
        }

        companion object {
            private var shiftBytes: ByteArray? = null
            private var shiftSeed = 0
            private var shiftState = 0
            private var shiftStep = 0
            private var startState = 0
            private var startStep = 0
            private var shiftTable: CharArray? = null

            init {
                initShiftBytes()
                shiftState = 0
                shiftStep = 1
                startState = 0
                startStep = 1
                shiftTable = charArrayOf()
            }

            /**
             * layout holds start, length, subtract and rotate in slots 0 to 3. The shift table
             * first passes char by char through a reflected transform, then length chars from
             * start are copied out. With text bytes, each char is mixed with the previous output
             * char by one of two reflected methods, chosen by whether its byte is 1. Then the
             * slice is rotated left by rotate, reversed when reverse is set, and adjusted when
             * subtract is positive.
             */
            private fun decode(reverse: Boolean, text: String?, layout: IntArray, out: Array<Any?>) {
                var bytes: ByteArray? = null
                if (text != null) {
                    shiftStep = (shiftState + 33) % 128
                    bytes = text.toByteArray(charset(""))
                }
                val cursor = ShiftCursor()
                val start = layout[0]
                val length = layout[1]
                val subtract = layout[2]
                val rotate = layout[3]
                var table = shiftTable
                val intType = java.lang.Integer.TYPE
                if (table != null) {
                    val step = shiftState + 9
                    var mod = step % 128
                    shiftStep = mod
                    val tableLength = table.size
                    val copy = CharArray(tableLength)
                    var index = if (step % 2 == 0) 1 else 0
                    mod += 41
                    shiftState = mod % 128
                    while (index < tableLength) {
                        shiftStep = (shiftState + 59) % 128
                        val code = table[index]
                        copy[index] = try {
                            var method = MethodCache.get(-1472096497)
                            if (method == null) {
                                val slot = Color.alpha(0) + 4876
                                val size = 36 - (Process.myTid() shr 22)
                                val marker = Drawable.resolveOpacity(0, 0).toChar()
                                val zero = 0
                                method = MethodCache.load(slot, size, marker, 1115734837, false, shiftName(zero, zero, zero),
                                    arrayOf<Class<*>>(intType))
                            }
                            (method as Method).invoke(null, code.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                    table = copy
                }
                var chars = CharArray(length)
                System.arraycopy(table, start, chars, 0, length)
                if (bytes != null) {
                    val mixed = CharArray(length)
                    cursor.index = 0
                    var previous = '\u0000'
                    while (true) {
                        val index = cursor.index
                        if (index >= length) {
                            chars = mixed
                            break
                        }
                        if (bytes[index].toInt() == 1) {
                            val step = shiftStep + 39
                            shiftState = step % 128
                            if (step % 2 != 0) {
                                val current = chars[index]
                                mixed[index] = try {
                                    var method = MethodCache.get(-1252299814)
                                    if (method == null) {
                                        method = MethodCache.load(
                                            40 - (ViewConfiguration.getTapTimeout() shr 16),
                                            Color.red(0) + 40,
                                            ExpandableListView.getPackedPositionType(0L).toChar(),
                                            1603944416,
                                            false,
                                            "",
                                            arrayOf<Class<*>>(intType, intType)
                                        )
                                    }
                                    (method as Method).invoke(null, current.code, previous.code) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                31 / 0
                            } else {
                                val current = chars[index]
                                mixed[index] = try {
                                    var method = MethodCache.get(-1252299814)
                                    if (method == null) {
                                        method = MethodCache.load(
                                            40 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                            Color.blue(0) + 40,
                                            KeyEvent.getDeadChar(0, 0).toChar(),
                                            1603944416,
                                            false,
                                            "",
                                            arrayOf<Class<*>>(intType, intType)
                                        )
                                    }
                                    (method as Method).invoke(null, current.code, previous.code) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        } else {
                            val current = chars[index]
                            mixed[index] = try {
                                var method = MethodCache.get(-785313474)
                                if (method == null) {
                                    val slot = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3908
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    method = MethodCache.load(
                                        slot,
                                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 51,
                                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                        1005602052,
                                        false,
                                        "",
                                        arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        previous = mixed[cursor.index]
                        try {
                            var method = MethodCache.get(494981385)
                            if (method == null) {
                                val slot = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2893
                                val size = Color.green(0) + 72
                                val marker = ((Process.myPid() shr 22) + 54703).toChar()
                                val zero = 0
                                method = MethodCache.load(slot, size, marker, -146701005, false, shiftName(zero, zero, zero + 1),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Left rotation by rotate: with length 5 and rotate 2, split is 3, so abcde
                // becomes cdeab.
                if (rotate > 0) {
                    shiftStep = (shiftState + 23) % 128
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotate
                    System.arraycopy(copy, 0, chars, split, rotate)
                    System.arraycopy(copy, rotate, chars, 0, split)
                }
                // Reversal reads from the end, so index 0 takes chars[length - 1]; it runs after
                // the rotation, so cdeab becomes baedc.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (true) {
                        var index = cursor.index
                        if (index >= length) {
                            break
                        }
                        reversed[index] = chars[length - index - 1]
                        index++
                        cursor.index = index
                    }
                    chars = reversed
                }
                if (subtract > 0) {
                    cursor.index = 0
                    while (true) {
                        var index = cursor.index
                        if (index >= length) {
                            break
                        }
                        val step = shiftStep + 33
                        shiftState = step % 128
                        if (step % 2 != 0) {
                            chars[index] = (chars[index].code % layout[3]).toChar()
                        } else {
                            chars[index] = (chars[index].code - layout[2]).toChar()
                            index++
                        }
                        cursor.index = index
                    }
                }
                out[0] = String(chars)
            }

            /**
             * Same running-difference scheme over shiftBytes. It starts at size * 2 + 104 and
             * writes start * 4 + 1 bytes, subtracting each next table byte.
             */
            private fun shiftName(group: Int, start: Int, size: Int): String {
                var index = 3 - group * 4
                val source = shiftBytes
                var value = size * 2 + 104
                val last = start * 4
                val bytes = ByteArray(last + 1)
                var position = 0
                if (source == null) {
                    value = index + -value
                }
                while (true) {
                    index++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    }
                    position++
                    value += -source!![index]
                }
            }

            /**
             * Called from the companion's init, so shiftName has its table before decode first
             * runs.
             */
            @JvmStatic
            fun initShiftBytes() {
                shiftBytes = byteArrayOf()
                shiftSeed = 176
            }
        }
    }

    /**
     * Static state shared by every Camera2Controller: decoder tables and keys, plus the flowState
     * and flowStep counters that most methods update, each kept in 0 to 127 by % 128. As companion
     * fields they are shared by all instances and all threads, with no synchronization.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var tableKey = 0
        private var xorKey = 0L
        private var useBytes = false
        private var useChars = false
        private var charTable: CharArray? = null
        private var decodeState = 0
        private var decodeStep = 0
        private var initState = 0
        private var initStep = 0
        private var flowState = 0
        private var flowStep = 0
        private var staticLabel: String? = null

        /**
         * initNameBytes and initKeys must run before the decodeTable call below, because it reads
         * nameBytes, charTable, tableKey, useBytes and useChars. staticLabel is decoded once here
         * and shared by all instances.
         */
        init {
            initNameBytes()
            decodeState = 0
            decodeStep = 1
            initState = 0
            initStep = 1
            flowState = 0
            flowStep = 1
            initKeys()
            val labelSeed = 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val label = arrayOfNulls<Any>(1)
            decodeTable(null, labelSeed, null, "", label)
            staticLabel = (label[0] as String).intern()
            val step = initState + 17
            initStep = step % 128
            if (step % 2 == 0) {
                23 / 0
            }
        }

        /**
         * dispatch's fallback route. It returns the controller's cameraDevice, which may be null;
         * deviceOf and stop reach it with the same key pair.
         */
        private fun routeDevice(args: Array<Any?>): Any? {
            val controller = args[0] as Camera2Controller
            flowState = (flowStep + 101) % 128
            val state = flowState
            val device = controller.cameraDevice
            val step = state + 83
            flowStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return device
        }

        /**
         * XorCursor.expand combines the key (xorKey xor a constant), the input chars and seed into
         * a working array whose first four chars act as a repeating key. From index 4 on, each
         * char is xored with decoded[index % 4] and passed with its offset and xorKey through a
         * reflected method, whose Char result replaces it. The result drops the four key chars, so
         * an expanded array of 10 chars yields a 6-char string.
         */
        private fun decodeXor(text: String?, seed: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (text != null) {
                val step = decodeState + 119
                decodeStep = step % 128
                if (step % 2 == 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                chars = text.toCharArray()
                decodeState = (decodeStep + 11) % 128
            } else {
                chars = null
            }
            val cursor = XorCursor()
            val decoded = XorCursor.expand(xorKey xor 0xece45d975dedad32uL.toLong(), chars, seed)
            cursor.index = 4
            val longType = java.lang.Long.TYPE
            while (true) {
                val index = cursor.index
                if (index >= decoded.size) {
                    break
                }
                decodeStep = (decodeState + 119) % 128
                val offset = index - 4
                cursor.offset = offset
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = offset.toLong()
                val key = xorKey
                decoded[index] = try {
                    var method = MethodCache.get(408957760)
                    if (method == null) {
                        val slot = View.resolveSize(0, 0) + 3402
                        val size = Color.rgb(0, 0, 0) + 16777257
                        val marker = (TextUtils.getOffsetBefore("", 0) + 47621).toChar()
                        val zero = 0
                        val name = buildName(zero, zero, zero or 0x13)
                        method = MethodCache.load(slot, size, marker, -224303238, false, name,
                            arrayOf<Class<*>>(longType, longType, longType))
                    }
                    (method as Method).invoke(null, mixed, position, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    var method = MethodCache.get(359448991)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val slot = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 4203
                        val size = View.MeasureSpec.makeMeasureSpec(0, 0) + 37
                        val marker = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        val zero = 0
                        method = MethodCache.load(slot, size, marker, -5401179, false, buildName(zero, zero, zero or 0x10),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(decoded, 4, decoded.size - 4)
            val step = decodeStep + 87
            decodeState = step % 128
            if (step % 2 != 0) {
                83 / 0
                out[0] = result
                return
            }
            out[0] = result
        }

        /**
         * Maps input through charTable, reading back to front. In byte mode result[p] =
         * table[bytes[n - 1 - p] + base] - delta, and in char mode table[chars[n - 1 - p] - base]
         * - delta; without either mode the same is done over codes. delta is a reflected function
         * of tableKey. useBytes is tested first, so with both flags set, as initKeys does, the
         * byte path decides. Example: with n = 3, position 0 reads bytes[2].
         */
        private fun decodeTable(codes: IntArray?, base: Int, text: String?, byteText: String?, out: Array<Any?>) {
            val bytes = byteText?.toByteArray(charset(""))
            val chars: CharArray?
            if (text != null) {
                val step = decodeStep + 95
                decodeState = step % 128
                if (step % 2 != 0) {
                    chars = text.toCharArray()
                    60 / 0
                } else {
                    chars = text.toCharArray()
                }
            } else {
                chars = null
            }
            val cursor = TableCursor()
            var table = charTable
            val intType = java.lang.Integer.TYPE
            if (table != null) {
                val length = table.size
                val copy = CharArray(length)
                decodeStep = (decodeState + 107) % 128
                for (index in 0 until length) {
                    val code = table[index]
                    copy[index] = try {
                        var method = MethodCache.get(-1689325443)
                        if (method == null) {
                            val slot = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4373
                            val size = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 45
                            val marker = (29075 - KeyEvent.normalizeMetaState(0)).toChar()
                            val zero = 0
                            method = MethodCache.load(slot, size, marker, 1905239111, false, buildName(zero, zero, zero),
                                arrayOf<Class<*>>(intType))
                        }
                        (method as Method).invoke(null, code.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = copy
            }
            val key = tableKey
            val delta = try {
                var method = MethodCache.get(-1695856741)
                if (method == null) {
                    val slot = 2074 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val size = 88 - Drawable.resolveOpacity(0, 0)
                    val marker = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 64399).toChar()
                    val zero = 0
                    method = MethodCache.load(slot, size, marker, 1881805729, false, buildName(zero, zero, zero + 2),
                        arrayOf<Class<*>>(intType))
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useBytes) {
                decodeState = (decodeStep + 71) % 128
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var length = cursor.length
                    if (position >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[position] = (table!![bytes[length - position] + base].code - delta).toChar()
                    try {
                        var method = MethodCache.get(13928228)
                        if (method == null) {
                            val slot = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3188
                            val size = View.MeasureSpec.getMode(0) + 44
                            val marker = (9568 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                            val zero = 0
                            method = MethodCache.load(slot, size, marker, -367668450, false, buildName(zero, zero, zero + 1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (useChars) {
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var length = cursor.length
                    if (position >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[position] = (table!![chars[length - position].code - base].code - delta).toChar()
                    try {
                        var method = MethodCache.get(13928228)
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val slot = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 3188
                            val size = 44 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val marker = (AndroidCharacter.getMirror('0').code + 9520).toChar()
                            val zero = 0
                            method = MethodCache.load(slot, size, marker, -367668450, false, buildName(zero, zero, zero + 1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.position = 0
            decodeStep = (decodeState + 77) % 128
            while (true) {
                var position = cursor.position
                var length = cursor.length
                if (position >= length) {
                    break
                }
                length--
                result[position] = (table!![codes[length - position] - base].code - delta).toChar()
                position++
                cursor.position = position
                decodeState = (decodeStep + 39) % 128
            }
            out[0] = String(result)
        }

        /**
         * Static accessor for captureSession, used by stop, ResultTask and RecordingStartTask. It
         * returns null before any session has been stored and after release.
         */
        @JvmStatic
        fun sessionOf(controller: Camera2Controller): CameraCaptureSession? {
            val step = flowStep
            flowState = (step + 95) % 128
            val session = controller.captureSession
            val next = step + 77
            flowState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return session
        }

        /**
         * dispatch route 4: forces the lazy analyzer and returns it.
         */
        private fun routeFrameReader(args: Array<Any?>): Any? {
            val controller = args[0] as Camera2Controller
            val step = flowState + 71
            flowStep = step % 128
            if (step % 2 == 0) {
                controller.frameReader()
                throw NullPointerException()
            }
            return controller.frameReader()
        }

        /**
         * Static accessor for captureProcessor, used by ResultTask, RecordingStartTask and
         * SessionReleaseStep, which have no access to the private field.
         */
        @JvmStatic
        fun processorOf(controller: Camera2Controller): CaptureProcessor {
            var step = flowStep
            val next = step + 13
            flowState = next % 128
            val parity = next % 2
            val processor = controller.captureProcessor
            if (parity != 0) {
                throw NullPointerException()
            }
            step += 69
            flowState = step % 128
            if (step % 2 != 0) {
                30 / 0
            }
            return processor
        }

        /**
         * Static read of the volatile closed flag; ResultTask uses it to avoid re-issuing a
         * request on a stopped camera.
         */
        @JvmStatic
        fun closedOf(controller: Camera2Controller): Boolean {
            flowState = (flowStep + 19) % 128
            val closed = controller.closed
            flowStep = (flowState + 31) % 128
            return closed
        }

        /**
         * Static accessor for localizationCode, needed by DeviceStateCallback.onError to store its
         * device-error flag.
         */
        @JvmStatic
        fun localizationOf(controller: Camera2Controller): OzLocalizationCode {
            val step = flowState + 27
            flowStep = step % 128
            val parity = step % 2
            val localization = controller.localizationCode
            if (parity == 0) {
                81 / 0
            }
            return localization
        }

        /**
         * dispatch route 3: calls dispatch again with frameModeEnabled's key pair to compute the
         * frame-mode rule, and returns that Boolean.
         */
        private fun routeFrameMode(args: Array<Any?>): Any? {
            val controller = args[0] as Camera2Controller
            val step = flowStep + 65
            flowState = step % 128
            if (step % 2 == 0) {
                val modeArgs = arrayOf<Any?>(controller)
                val keyA = DispatchKeys.next()
                val keyB = DispatchKeys.next()
                val keyC = DispatchKeys.next()
                return dispatch(DispatchKeys.next(), modeArgs, keyC, keyA, keyB, 1651484264, -1651484262) as Boolean
            }
            val modeArgs = arrayOf<Any?>(controller)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            dispatch(DispatchKeys.next(), modeArgs, keyC, keyA, keyB, 1651484264, -1651484262) as Boolean
            throw NullPointerException()
        }

        /**
         * Static accessor for backgroundHandler; it returns null while the background thread is
         * not running.
         */
        @JvmStatic
        fun handlerOf(controller: Camera2Controller): Handler? {
            val state = flowState
            flowStep = (state + 35) % 128
            val handler = controller.backgroundHandler
            flowStep = (state + 9) % 128
            return handler
        }

        /**
         * Lets the frame-reader lazy initializer pass the controller's config into ImageAnalyzer.
         */
        @JvmStatic
        fun configOf(controller: Camera2Controller): OzConfig {
            flowState = (flowStep + 31) % 128
            val state = flowState
            val config = controller.config
            val step = state + 67
            flowStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return config
        }

        // Routes a call by the given keys to one of the private accessors.
        @JvmStatic
        fun dispatch(route: Int, args: Array<Any?>, salt: Int, key: Int, offset: Int, low: Int, high: Int): Any? {
            // target depends only on the five int arguments; args is not read until a route uses
            // it. Routes: 1 builds surfaces, 2 is the inline frame-mode rule, 3 goes to
            // routeFrameMode, 4 to the frame reader, and any other value to the camera device.
            // Every route expects the controller in args[0], and route 1 also expects the
            // SurfaceTexture in args[1].
            val either = high or low
            val notKey = key.inv()
            val maskA = either or notKey
            val maskB = (notKey or high).inv()
            val maskC = either.inv() or maskB
            val maskD = maskB or (high.inv() or low.inv()).inv()
            val mixed = CollectionJoiner.mix(route, 2071835342, 1699743442 * salt + (high + low + offset))
            val target = OpaqueMath.combine(
                mixed,
                -597164032,
                route * -943812730 + (salt * 2119243930 + (offset * -355763899
                    + (maskD * 521 + (maskC * -521 + (maskA * 521 + (low * -355764420 + (high * -355764420 - 259725689))))))),
                58195968,
                1296564224 * mixed + (-1801453568 * route + (-648019968 * salt + (1630535680 * offset + (-2106796043 * maskD
                    + (2106796043 * maskC + (maskA * -2106796043 + (-557635572 * low + (high * -557635572 - 1375207424))))))))
            )
            var result = true
            if (target != 1) {
                if (target != 2) {
                    if (target != 3) {
                        if (target != 4) {
                            return routeDevice(args)
                        }
                        return routeFrameReader(args)
                    }
                    return routeFrameMode(args)
                }
                // Frame mode is config.flags.frameCapture when it is set, else FrameModeSupport's
                // answer for the device. The result is false only when frame mode is off and the
                // localization code is not marked. For example, frameCapture = false with marked =
                // true still returns true, so init picks FrameCaptureProcessor.
                val controller = args[0] as Camera2Controller
                flowState = (flowStep + 3) % 128
                flowStep = (flowState + 91) % 128
                val config = controller.config
                val forced = config.flags.frameCapture
                val frameMode: Boolean
                if (forced != null) {
                    val step = OzConfig.seedA + 123
                    OzConfig.seedB = step % 128
                    if (step % 2 != 0) {
                        throw NullPointerException()
                    }
                    frameMode = forced
                    OzConfig.seedB = (OzConfig.seedA + 77) % 128
                } else {
                    frameMode = FrameModeSupport.isSupported(config.deviceInfo)
                }
                OzConfig.seedB = (OzConfig.seedA + 105) % 128
                if (!frameMode && !controller.localizationCode.marked) {
                    flowStep = (flowState + 47) % 128
                    result = false
                }
                return result
            }
            return routeSurfaces(args)
        }

        /**
         * Reaches routeFrameReader through dispatch. SessionReleaseStep uses it, so releasing a
         * controller whose analyzer was never needed first constructs one and then releases it.
         */
        @JvmStatic
        fun frameReaderOf(controller: Camera2Controller): ImageAnalyzer {
            val readerArgs = arrayOf<Any?>(controller)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            return dispatch(DispatchKeys.next(), readerArgs, keyC, keyA, keyB, 1008750622, -1008750618) as ImageAnalyzer
        }

        /**
         * Static bridge so the anonymous texture listener in attachPreview can call the private
         * openCamera.
         */
        @JvmStatic
        fun openCameraFor(controller: Camera2Controller, texture: SurfaceTexture) {
            val step = flowState + 101
            flowStep = step % 128
            val parity = step % 2
            controller.openCamera(texture)
            if (parity == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Static bridge to the private stopBackgroundThread, used by stop and by
         * ThreadReleaseStep.
         */
        @JvmStatic
        fun stopBackgroundThreadFor(controller: Camera2Controller) {
            flowStep = (flowState + 37) % 128
            controller.stopBackgroundThread()
            val step = flowState + 53
            flowStep = step % 128
            if (step % 2 == 0) {
                0 / 0
            }
        }

        /**
         * The only writer of captureSession in this file; release uses it to drop the reference.
         */
        @JvmStatic
        fun setSession(controller: Camera2Controller, session: CameraCaptureSession?) {
            val state = flowState
            flowStep = (state + 31) % 128
            controller.captureSession = session
            val step = state + 67
            flowStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Writes the volatile flag; stop and the DeviceStateCallback methods are its callers.
         */
        @JvmStatic
        fun setClosed(controller: Camera2Controller, closed: Boolean) {
            val step = flowState + 11
            flowStep = step % 128
            val parity = step % 2
            controller.closed = closed
            if (parity == 0) {
                throw NullPointerException()
            }
            flowState = (flowStep + 93) % 128
        }

        /**
         * Uses the same key pair as ResultTask's and RecordingStartTask's frame-mode checks.
         */
        @JvmStatic
        fun frameModeOf(controller: Camera2Controller): Boolean {
            val modeArgs = arrayOf<Any?>(controller)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            return dispatch(DispatchKeys.next(), modeArgs, keyC, keyA, keyB, -988074870, 988074873) as Boolean
        }

        /**
         * Lets RecordingStartTask pass withRecording = true to the private startCaptureRequest.
         */
        @JvmStatic
        fun startCaptureRequestFor(controller: Camera2Controller, session: CameraCaptureSession, withRecording: Boolean) {
            val step = flowStep + 33
            flowState = step % 128
            val parity = step % 2
            controller.startCaptureRequest(session, withRecording)
            if (parity != 0) {
                throw NullPointerException()
            }
            val next = flowStep + 13
            flowState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Static accessor for the logger, used as slot 0 of the nested classes' log calls.
         */
        @JvmStatic
        fun loggerOf(controller: Camera2Controller): EventJournalUploader {
            flowState = (flowStep + 35) % 128
            val state = flowState
            val logger = controller.logger
            val step = state + 97
            flowStep = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return logger
        }

        /**
         * dispatch route 1. args[1] must be the SurfaceTexture, and the list returned by
         * buildSurfaces comes back unchanged.
         */
        private fun routeSurfaces(args: Array<Any?>): Any? {
            val controller = args[0] as Camera2Controller
            val texture = args[1] as SurfaceTexture
            val step = flowState + 119
            flowStep = step % 128
            val parity = step % 2
            val surfaces = controller.buildSurfaces(texture)
            if (parity == 0) {
                60 / 0
            }
            flowState = (flowStep + 29) % 128
            return surfaces
        }

        /**
         * The only writer of cameraDevice. onOpened stores the device; stop, ReleaseDeviceStep and
         * the camera-in-use error clear it.
         */
        @JvmStatic
        fun setDevice(controller: Camera2Controller, device: CameraDevice?) {
            val step = flowState + 125
            flowStep = step % 128
            val parity = step % 2
            controller.cameraDevice = device
            if (parity == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Static access to the device through dispatch's device route. ReleaseDeviceStep uses it
         * and gets null once the device has been cleared.
         */
        @JvmStatic
        fun deviceOf(controller: Camera2Controller): CameraDevice? {
            val deviceArgs = arrayOf<Any?>(controller)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            return dispatch(DispatchKeys.next(), deviceArgs, keyC, keyA, keyB, 1148255069, -1148255069) as CameraDevice?
        }

        /**
         * args has two slots, the controller and then the texture, as routeSurfaces expects.
         */
        @JvmStatic
        fun surfacesOf(controller: Camera2Controller, texture: SurfaceTexture): List<*> {
            val surfaceArgs = arrayOf<Any?>(controller, texture)
            val keyA = DispatchKeys.next()
            val keyB = DispatchKeys.next()
            val keyC = DispatchKeys.next()
            return dispatch(DispatchKeys.next(), surfaceArgs, keyC, keyA, keyB, -956657477, 956657478) as List<*>
        }

        /**
         * Sets the keys and mode flags read by decodeXor and decodeTable. Both mode flags are
         * true, so decodeTable always takes its byte path. The companion's init calls this before
         * its own decodeTable call.
         */
        @JvmStatic
        fun initKeys() {
            xorKey = -3097990303037673973L
            charTable = charArrayOf()
            tableKey = 1898751141
            useChars = true
            useBytes = true
        }

        /**
         * Builds a name one byte per char from a running value that starts at 116 - bias and adds
         * the next nameBytes entry for each later byte. The byte count is 1 - group * 4.
         */
        private fun buildName(group: Int, start: Int, bias: Int): String {
            val source = nameBytes
            var index = 3 - start * 3
            val scaled = group * 4
            var value = 116 - bias
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = -1
            if (source == null) {
                value += last
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += source!![index]
            }
        }

        /**
         * Called first in the companion's init, so buildName has its table before decodeXor or
         * decodeTable load any reflected method.
         */
        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 22
        }
    }
}

// First step of Camera2Controller.release(): frees what the capture session drew its surfaces from,
// the capture processor and the frame reader.
private class SessionReleaseStep(private val controller: Camera2Controller) : () -> Unit {
    /**
     * The processor is released before the analyzer. frameReaderOf forces the lazy analyzer, so
     * this creates one if it never existed.
     */
    override fun invoke() {
        Camera2Controller.processorOf(controller).release()
        Camera2Controller.frameReaderOf(controller).release()
    }
}

// Second step of Camera2Controller.release(): closes the camera device.
private class ReleaseDeviceStep(private val controller: Camera2Controller) : () -> Unit {
    /**
     * After stop, deviceOf already returns null and close is skipped. Clearing the field keeps
     * later readers from using a closed device.
     */
    override fun invoke() {
        Camera2Controller.deviceOf(controller)?.close()
        Camera2Controller.setDevice(controller, null)
    }
}

// Last step of Camera2Controller.release(): stops the camera's background thread.
private class ThreadReleaseStep(private val controller: Camera2Controller) : () -> Unit {
    /**
     * After stop has run, backgroundThread is already null, so this second stop finds nothing to
     * quit or join.
     */
    override fun invoke() {
        Camera2Controller.stopBackgroundThreadFor(controller)
    }
}
