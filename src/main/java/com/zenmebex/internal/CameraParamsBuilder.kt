/*
 * Builds a camera profile for one camera from its CameraCharacteristics, the display and the SDK
 * config. build is the entry point. It returns an empty profile when the id or the characteristics
 * are missing. Otherwise it works out facing and rotation, calls the private selectors for the
 * live-view size, the shot size, the frame-rate range and the focal data, and packs their results
 * into a ProfileInfo. The window service name and the log texts are produced at run time by unmask
 * and decode. These read the tables and key that loadTables sets from the init block, call helper
 * methods reflectively through MethodCache, and pass their cursors to those calls.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.AudioTrack
import android.media.ImageReader
import android.media.MediaRecorder
import android.text.TextUtils
import android.util.Range
import android.util.Size
import android.util.SizeF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.atan

/**
 * Holds mutable state shared by unmask, decode and lookupName. Those methods only read the private
 * fields and never assign them, so the init block must fill them before anything else runs.
 */
internal object CameraParamsBuilder {
    /**
     * Deltas that lookupName adds between successive output bytes. When this is null, lookupName
     * adds the result size to the first byte instead.
     */
    private var lookupNameBytes: ByteArray? = null
    private var lookupNameSeed = 0
    /**
     * Source chars for unmask. Each call maps every entry through a reflective helper into a fresh
     * array and takes its slice from that copy, so this field keeps its original chars.
     */
    private var maskTable: CharArray? = null
    /**
     * Lookup table for decode, mapped per call in the same way. Inputs index into it after base
     * has been applied.
     */
    private var codeTable: CharArray? = null
    /**
     * Passed through a reflective helper on every decode call; the helper's result is subtracted
     * from each table char.
     */
    private var codeKey = 0
    /**
     * Together with decodeBytes, picks decode's input. decodeBytes is checked first and reads the
     * bytes string; otherwise decodeChars reads the chars string; otherwise the int codes array is
     * used.
     */
    private var decodeChars = false
    private var decodeBytes = false

    /**
     * Runs on first access to the object. The tables must be loaded here because the first call to
     * build already reaches unmask and decode.
     */
    init {
        lookupNameBytes = byteArrayOf()
        lookupNameSeed = 48
        loadTables()
    }

    /**
     * Base 4:3 ratio. Every size filter in this object keeps only exact multiples of it, and
     * scaleToWidth derives from it the caps 1280x960 and 960x720 and the 640x480 fallback.
     */
    val DEFAULT_SIZE = Size(4, 3)

    // Decodes an obfuscated string literal into out[0].
    private fun unmask(reverse: Boolean, key: String?, params: IntArray, out: Array<Any?>) {
        // If a key is given, it needs at least length bytes. A byte of 1 selects the first mixing
        // helper for that position and any other value selects the second. A null key skips mixing
        // entirely.
        val keyBytes = key?.toByteArray(charset(""))
        val cursor = CipherIndex()
        // params holds offset, length, shift and rotation, in that order. offset and length select
        // the slice of the mapped table to work on, so offset + length must not exceed the table
        // size.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = maskTable
        val intClass: Class<*> = Int::class.javaPrimitiveType!!
        if (table != null) {
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                decoded[i] = try {
                    // The Method is read from MethodCache under a fixed key and resolved only when
                    // the lookup returns null.
                    var method = MethodCache.lookup(-1472096497)
                    if (method == null) {
                        method = MethodCache.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 4876,
                            36 - KeyEvent.normalizeMetaState(0),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            1115734837,
                            false,
                            lookupName(0, 0, -1),
                            arrayOf(intClass),
                        )
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's failure in InvocationTargetException.
                    // Rethrowing the cause lets callers see the helper's own exception instead of
                    // the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            // From here on, table refers to the mapped copy; maskTable itself is left as it was.
            table = decoded
        }
        var chars = CharArray(length)
        var previous = '\u0000'
        // Takes the length chars starting at offset; every later step works on this slice alone.
        System.arraycopy(table, offset, chars, 0, length)
        if (keyBytes != null) {
            val mixed = CharArray(length)
            cursor.position = 0
            // Nothing in this loop changes cursor.position except the reflective call at its end,
            // so the loop ends only if that call moves the position forward.
            while (cursor.position < length) {
                val position = cursor.position
                if (keyBytes[position].toInt() == 1) {
                    // Both helpers receive the sliced char and the previous output char, so each
                    // position's result can depend on everything produced before it.
                    mixed[position] = try {
                        var method = MethodCache.lookup(-1252299814)
                        if (method == null) {
                            method = MethodCache.resolve(
                                View.resolveSizeAndState(0, 0, 0) + 40,
                                39 - TextUtils.lastIndexOf("", '0'),
                                TextUtils.getCapsMode("", 0, 0).toChar(),
                                1603944416,
                                false,
                                "",
                                arrayOf(intClass, intClass),
                            )
                        }
                        (method as Method).invoke(null, chars[position].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    mixed[position] = try {
                        var method = MethodCache.lookup(-785313474)
                        if (method == null) {
                            method = MethodCache.resolve(
                                3908 - (KeyEvent.getMaxKeyCode() shr 16),
                                51 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                1005602052,
                                false,
                                "",
                                arrayOf(intClass, intClass),
                            )
                        }
                        (method as Method).invoke(null, chars[position].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // previous starts as char code 0 for position 0, then carries each output char
                // into the next step.
                previous = mixed[cursor.position]
                // Advances the cursor.
                try {
                    var method = MethodCache.lookup(494981385)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = MethodCache.resolve(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2893,
                            (android.os.Process.myPid() shr 22) + 72,
                            (TextUtils.lastIndexOf("", '0') + 54704).toChar(),
                            -146701005,
                            false,
                            lookupName(0, 2, -1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = mixed
        }
        // Rotates left by rotation. For example, with length 5 and rotation 2, abcde becomes
        // cdeab: the first two chars move to the end and the remaining three move to the front.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - rotation, rotation)
            System.arraycopy(copy, rotation, chars, 0, length - rotation)
        }
        // Reversal happens after rotation, so the two steps cannot be swapped without changing the
        // result.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversed[cursor.position] = chars[length - cursor.position - 1]
                cursor.position++
            }
            chars = reversed
        }
        // Lowers every char by params[2], the same value as shift. A shift of 0 or less leaves the
        // chars unchanged.
        if (shift > 0) {
            cursor.position = 0
            while (cursor.position < length) {
                chars[cursor.position] = chars[cursor.position] - params[2]
                cursor.position++
            }
        }
        // The result is returned through out[0] instead of a return value; callers cast it to
        // String and intern it.
        out[0] = String(chars)
    }

    // Decodes an obfuscated string literal into out[0].
    private fun decode(codes: IntArray?, base: Int, chars: String?, bytes: String?, out: Array<Any?>) {
        // byteCodes and charCodes are alternative inputs. Only the one selected by decodeBytes and
        // decodeChars is used, and it is unwrapped with !!, so it must not be null.
        val byteCodes = bytes?.toByteArray(charset(""))
        val charCodes = chars?.toCharArray()
        val cursor = CipherCursor()
        // Mapped through a reflective helper into a fresh array, as in unmask; codeTable itself is
        // not replaced.
        var table = codeTable
        val intClass: Class<*> = Int::class.javaPrimitiveType!!
        if (table != null) {
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                decoded[i] = try {
                    var method = MethodCache.lookup(-1689325443)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = MethodCache.resolve(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 4372,
                            45 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            (29075 - Color.red(0)).toChar(),
                            1905239111,
                            false,
                            lookupName(0, 0xc, -1),
                            arrayOf(intClass),
                        )
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = decoded
        }
        // The subtraction key is computed anew on each call from codeKey rather than being stored.
        val key = try {
            var method = MethodCache.lookup(-1695856741)
            if (method == null) {
                method = MethodCache.resolve(
                    TextUtils.indexOf("", "") + 2074,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 88,
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 64399).toChar(),
                    1881805729,
                    false,
                    lookupName(0, 0xa, -1),
                    arrayOf(intClass),
                )
            }
            (method as Method).invoke(null, codeKey) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The mode flags are read on every call, so a later loadTables changes which input every
        // following call decodes.
        if (!decodeBytes) {
            if (decodeChars) {
                cursor.length = charCodes!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    // Input is read back to front. Output position p takes input index length - 1
                    // - p, so for input x, y, z the first output char comes from z. The table char
                    // at (input code minus base), lowered by the key, becomes the output char.
                    result[cursor.position] =
                        (table!![charCodes[cursor.length - 1 - cursor.position].code - base].code - key).toChar()
                    // Advances the cursor.
                    try {
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            method = MethodCache.resolve(
                                3188 - TextUtils.indexOf("", ""),
                                TextUtils.getCapsMode("", 0, 0) + 44,
                                (View.resolveSizeAndState(0, 0, 0) + 9568).toChar(),
                                -367668450,
                                false,
                                lookupName(0, 0xb, -1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // The int path advances its own position and copies it into cursor.position on every
            // pass, with no helper call.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            var position = 0
            while (true) {
                cursor.position = position
                if (position >= cursor.length) {
                    break
                }
                // For example, with base 100 and 103 as the last code, output position 0 uses
                // table[3] minus the key.
                result[position] = (table!![codes[cursor.length - 1 - position] - base].code - key).toChar()
                position++
            }
            out[0] = String(result)
            return
        }
        cursor.length = byteCodes!!.size
        val result = CharArray(cursor.length)
        cursor.position = 0
        while (cursor.position < cursor.length) {
            // The byte path adds base instead of subtracting it. Otherwise it reads the input back
            // to front, like the other two paths.
            result[cursor.position] =
                (table!![byteCodes[cursor.length - 1 - cursor.position] + base].code - key).toChar()
            // Advances the cursor.
            try {
                var method = MethodCache.lookup(13928228)
                if (method == null) {
                    method = MethodCache.resolve(
                        Color.green(0) + 3188,
                        44 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (9568 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                        -367668450,
                        false,
                        lookupName(0, 0xb, -1),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(result)
    }

    internal fun build(
        context: Context,
        cameraId: String?,
        characteristics: CameraCharacteristics?,
        devOrientation: Int,
        config: OzConfig,
        isRestrictedLevel2: Boolean = true,
    ): ProfileInfo {
        // Without an id or characteristics nothing can be read, so an empty profile is returned
        // instead of throwing.
        if (cameraId == null || characteristics == null) {
            return ProfileInfo.getEmpty()
        }
        val serviceName = arrayOfNulls<Any>(1)
        unmask(true, "", intArrayOf(), serviceName)
        // The unmasked name is passed to getSystemService and the result is cast to WindowManager,
        // so the cast fails unless that name yields the window service.
        val windowManager = context.getSystemService((serviceName[0] as String).intern()) as WindowManager
        val scaleMap =
            characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // Falls back to 90 degrees when the camera reports no sensor orientation.
        val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90

        // An orientation set in the config's camera flags overrides the sensor's. It must match an
        // Orientation's degrees exactly, otherwise DEFAULT is used; for example, 45 maps to
        // DEFAULT.
        val resolvedCameraFacing =
            CameraSetup.Orientation.values()
                .find { it.degrees == (config.flags.camera?.orientation ?: sensorOrientation) }
                ?: CameraSetup.Orientation.DEFAULT
        val isRotationDegreesSwapped =
            isRotationDegreesSwapped(sensorOrientation, windowManager.defaultDisplay.rotation)
        val focalInfo = buildFocalInfo(characteristics, isRotationDegreesSwapped)
        val allowedOutputClass =
            if (isRestrictedLevel2) ImageReader::class.java else MediaRecorder::class.java
        // Uses the sizes for the chosen output class when that list exists and is non-empty.
        // Otherwise it falls back to the YUV_420_888 list, which is itself null when the map is
        // missing.
        val allowedOutputSizes = scaleMap?.getOutputSizes(allowedOutputClass)
            ?.takeIf { it.isNotEmpty() }
            ?: scaleMap?.getOutputSizes(ImageFormat.YUV_420_888)

        val metrics = context.resources.displayMetrics
        // Puts the window size into the sensor's frame. For example, a 1080x2340 display with a
        // 90-degree sensor at rotation 0 becomes 2340x1080.
        val windowSize = if (!isRotationDegreesSwapped) Size(
            metrics.widthPixels,
            metrics.heightPixels
        ) else Size(
            metrics.heightPixels,
            metrics.widthPixels
        )
        val liveViewSize =
            selectLiveViewSize(scaleMap, resolvedCameraFacing, windowSize)
        // A configured resolution is made landscape first, so 720x1280 becomes 1280x720 before the
        // exact match against the output sizes. With no resolution, null is passed and the
        // fallback choice applies.
        val shotSize = config.flags.recordSettings?.resolution?.let {
            if (it.width > it.height) Size(it.width, it.height) else Size(it.height, it.width)
        }
            .let { selectGeneralSize(allowedOutputSizes, it) }
        val aeRange = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            ?.let { selectAeRange(it) }
        val availableAfModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
            ?.toList()
        // Unlike aeRange, this keeps every advertised fps range unfiltered.
        val availableAeFpsRanges =
            characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                ?.toList()
        val availableAeCompensationRange =
            characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
        val availableAeCompensationStepSize =
            characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP)?.toFloat()
        val availableExposureTimeRange =
            characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
        val availableAwbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)
            ?.toList()
        val availableOutputSizes = allowedOutputSizes?.toList()
        // secondSize gets the oriented window size, and number gets devOrientation exactly as
        // passed in.
        return ProfileInfo(
            id = cameraId,
            kind = resolvedCameraFacing,
            size = shotSize,
            details = focalInfo,
            firstSize = liveViewSize,
            secondSize = windowSize,
            number = devOrientation,
            sizes = availableOutputSizes,
            range = aeRange,
            values = availableAfModes,
            ranges = availableAeFpsRanges,
            secondRange = availableAeCompensationRange,
            scalar = availableAeCompensationStepSize,
            longRange = availableExposureTimeRange,
            otherValues = availableAwbModes,
        )
    }

    private fun buildFocalInfo(
        cameraCharacteristics: CameraCharacteristics,
        isOrientationSwapped: Boolean,
    ): FocalInfo {
        // A missing focal-length list becomes an empty one. With a known sensor size, aovs is then
        // an empty list rather than null.
        val focalLengths =
            cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.toList().orEmpty()
        // Swapped to match the window size's frame, so angles line up with the oriented width and
        // height.
        val physicalSize =
            cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
                ?.run { if (isOrientationSwapped) SizeF(height, width) else SizeF(width, height) }
        // aovs is null when the sensor size is unknown. Otherwise it holds one horizontal and
        // vertical pair per focal length, in the same order.
        val aovs = physicalSize?.let { psize ->
            focalLengths.map { focal ->
                CameraSpecs.Optics.Lens.AngleOfView(
                    horizontal = angleOfView(focal * 2, psize.width),
                    vertical = angleOfView(focal * 2, psize.height),
                )
            }
        }
        return FocalInfo(
            physicalSize = physicalSize,
            focalLengths = focalLengths,
            angleOfViews = aovs,
        )
    }

    private fun angleOfView(focalLength: Float, sensorSize: Float): Float {
        // The caller passes twice the focal length, so this computes 2*atan(sensor/(2*focal)). For
        // example, a 6.4 mm wide sensor with a 4 mm lens gives 2*atan(0.8), about 1.35 rad, which
        // is about 77.3 degrees.
        val angle = 2 * atan(sensorSize / focalLength)
        return (angle * 180f / Math.PI).toFloat()
    }

    private fun selectAeRange(fpsRanges: Array<Range<Int>>): Range<Int>? {
        // Keeps ranges whose upper bound is at most 30 and lower bound at most 20, then takes the
        // highest upper bound. From [15,30], [30,30] and [7,24], [30,30] fails the lower-bound
        // test and [15,30] wins. Ties go to the earlier range; no survivors gives null.
        return fpsRanges
            .filter { it: Range<Int> -> it.upper <= 30 && it.lower <= 20 }
            .maxByOrNull { it.upper }
    }

    private fun scaleToWidth(size: Size, scaleSize: Int): Size {
        // Integer division truncates the height: 4x3 at width 1280 gives 1280x960 and at 640 gives
        // 640x480. A zero width throws ArithmeticException.
        return Size(scaleSize, size.height * scaleSize / size.width)
    }

    private fun selectLiveViewSize(
        scaleMap: StreamConfigurationMap?,
        cameraFacing: CameraSetup.Orientation,
        target: Size,
    ): Size {
        // Preview candidates are the SurfaceTexture output sizes; a null map leaves none, which
        // leads to the fallback below.
        val sizeToUse = scaleMap?.getOutputSizes(SurfaceTexture::class.java)
        val targetPixelCount = target.width * target.height
        val largeOutputSize = scaleToWidth(
            DEFAULT_SIZE,
            1280
        )
        val strippedSizes = sizeToUse
            ?.filter {
                // Cross-multiplication checks for an exact 4:3 ratio without floating point.
                // 1280x720 fails (1280*3 = 3840, 4*720 = 2880). 1920x1440 passes the ratio test
                // but exceeds the 1280x960 cap.
                it.width * DEFAULT_SIZE.height == DEFAULT_SIZE.width * it.height &&
                    it.width <= largeOutputSize.width &&
                    it.height <= largeOutputSize.height
            }
        val largeOutputSizeStripped =
            strippedSizes?.minByOrNull { abs(targetPixelCount - it.width * it.height) }

        return when (cameraFacing) {
            // For ROTATED the chosen or fallback size is passed through swapDimensions; every
            // other orientation returns it as is.
            CameraSetup.Orientation.ROTATED ->
                (largeOutputSizeStripped ?: scaleToWidth(DEFAULT_SIZE, 640))
                    .let(::swapDimensions)

            else -> largeOutputSizeStripped ?: scaleToWidth(DEFAULT_SIZE, 640)
        }
    }

    private fun selectGeneralSize(
        outputSizes: Array<Size>?,
        orientedWindowSize: Size?,
    ): Size {
        // Every log entry is a three-element array of this journal and two texts from decode or
        // unmask. It is handed to CallDispatcher.dispatch with fixed constants and four CallSalt
        // values.
        val logger = LivenessSdk.journal
        val startArgs = arrayOfNulls<Any>(3)
        startArgs[0] = logger
        val startFirst = arrayOfNulls<Any>(1)
        decode(null, 126 - KeyEvent.getModifierMetaStateMask().toByte(), null, "", startFirst)
        startArgs[1] = (startFirst[0] as String).intern()
        val startSecond = arrayOfNulls<Any>(1)
        decode(null, TextUtils.indexOf("", '0', 0, 0) + 128, null, "", startSecond)
        startArgs[2] = (startSecond[0] as String).intern()
        val startSaltA = CallSalt.Source.next()
        val startSaltB = CallSalt.Source.next()
        CallDispatcher.dispatch(
            CallSalt.Source.next(), -1571076259, startSaltB, startArgs, startSaltA,
            CallSalt.Source.next(), 1571076261
        )
        // Writes one entry per candidate size, with the Size's text appended to the second string.
        if (outputSizes != null) {
            for (size in outputSizes) {
                val sizeArgs = arrayOfNulls<Any>(3)
                sizeArgs[0] = logger
                val sizeFirst = arrayOfNulls<Any>(1)
                decode(null, 127 - View.combineMeasuredStates(0, 0), null, "", sizeFirst)
                sizeArgs[1] = (sizeFirst[0] as String).intern()
                val maxVolume = AudioTrack.getMaxVolume()
                val sizeSecond = arrayOfNulls<Any>(1)
                decode(
                    null,
                    128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    null,
                    "",
                    sizeSecond
                )
                sizeArgs[2] = (sizeSecond[0] as String).intern() + size
                val sizeSaltA = CallSalt.Source.next()
                val sizeSaltB = CallSalt.Source.next()
                CallDispatcher.dispatch(
                    CallSalt.Source.next(), -1571076259, sizeSaltB, sizeArgs, sizeSaltA,
                    CallSalt.Source.next(), 1571076261
                )
            }
        }
        when {
            // Size equality compares width and height, so the requested size is returned only on
            // an exact match with a listed output size.
            orientedWindowSize != null && outputSizes != null
                    && orientedWindowSize in outputSizes -> {
                val matchArgs = arrayOfNulls<Any>(3)
                matchArgs[0] = logger
                val matchFirst = arrayOfNulls<Any>(1)
                decode(null, 126 - android.os.Process.getGidForName(""), null, "", matchFirst)
                matchArgs[1] = (matchFirst[0] as String).intern()
                val matchSecond = arrayOfNulls<Any>(1)
                decode(null, 127 - (ViewConfiguration.getDoubleTapTimeout() shr 16), null, "", matchSecond)
                matchArgs[2] = (matchSecond[0] as String).intern() + orientedWindowSize
                val matchSaltA = CallSalt.Source.next()
                val matchSaltB = CallSalt.Source.next()
                CallDispatcher.dispatch(
                    CallSalt.Source.next(), -1571076259, matchSaltB, matchArgs, matchSaltA,
                    CallSalt.Source.next(), 1571076261
                )
                return orientedWindowSize
            }

            else -> {
                val fallbackArgs = arrayOfNulls<Any>(3)
                fallbackArgs[0] = logger
                val fallbackFirst = arrayOfNulls<Any>(1)
                decode(null, -16777089 - Color.rgb(0, 0, 0), null, "", fallbackFirst)
                fallbackArgs[1] = (fallbackFirst[0] as String).intern()
                val fallbackSecond = arrayOfNulls<Any>(1)
                unmask(true, "", intArrayOf(), fallbackSecond)
                fallbackArgs[2] = (fallbackSecond[0] as String).intern()
                val fallbackSaltA = CallSalt.Source.next()
                val fallbackSaltB = CallSalt.Source.next()
                CallDispatcher.dispatch(
                    CallSalt.Source.next(), -1571076259, fallbackSaltB, fallbackArgs, fallbackSaltA,
                    CallSalt.Source.next(), 1571076261
                )
                val recommendedDefaultSize =
                    scaleToWidth(DEFAULT_SIZE, 960)
                // Returns the widest 4:3 size within the cap. For example, from 1280x960, 960x720
                // and 640x480 it picks 960x720. An empty result or a null list gives 640x480.
                return outputSizes
                    ?.filter {
                        it.width * DEFAULT_SIZE.height == DEFAULT_SIZE.width * it.height &&
                            it.width <= recommendedDefaultSize.width &&
                            it.height <= recommendedDefaultSize.height
                    }
                    ?.maxByOrNull { it.width }
                    ?: scaleToWidth(DEFAULT_SIZE, 640)
            }
        }
    }

    private fun isRotationDegreesSwapped(
        sensorOrientation: Int,
        displayRotation: Int,
    ): Boolean {
        // True only when display and sensor are a quarter turn apart, such as rotation 0 with
        // sensor 90 or rotation 90 with sensor 0. Any other pair, or an unknown rotation value,
        // falls through to false.
        when (displayRotation) {
            Surface.ROTATION_0, Surface.ROTATION_180 ->
                if (sensorOrientation == 90 || sensorOrientation == 270) return true

            Surface.ROTATION_90, Surface.ROTATION_270 -> {
                return sensorOrientation == 0 || sensorOrientation == 180
            }

            else -> {}
        }
        return false
    }

    /**
     * This is public, so calling it again resets both tables, the key and both mode flags for
     * every later unmask and decode call.
     */
    fun loadTables() {
        maskTable = charArrayOf()
        codeTable = charArrayOf()
        codeKey = 1898751173
        decodeChars = true
        decodeBytes = true
    }

    // Builds a lookup name from the byte table.
    private fun lookupName(count: Int, start: Int, offset: Int): String {
        var value = start + 104
        // count 0 gives a one-byte result, returned before any delta is read. count -1 gives five
        // bytes.
        val size = 1 - count * 4
        val table = lookupNameBytes
        // position is incremented before each use, so the first delta is read at offset + 5; with
        // offset -1 that is index 4.
        var position = offset + 4
        val result = ByteArray(size)
        var index = 0
        // With no delta table, the size is folded into the first byte, so the single-byte case
        // still returns without reading a table.
        if (table == null) {
            value += size
        }
        while (true) {
            position++
            result[index] = value.toByte()
            if (++index == size) {
                // Each byte maps to the char with the same unsigned code.
                return String(result, Charsets.ISO_8859_1)
            }
            // value accumulates as an Int and is truncated to a byte only when stored, so each
            // stored byte reflects the full running sum so far.
            value += table!![position]
        }
    }
}
