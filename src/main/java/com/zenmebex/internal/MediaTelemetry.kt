/*
 * Holds camera, frame-format, sensor and hash telemetry for one media capture as an immutable data
 * class, with Gson @SerializedName keys fixing the JSON field names. A custom toString renders
 * every property after a text label. The labels and the two YUV defaults come from companion
 * helpers: decodeChars and decodeString rebuild strings from numeric arguments and companion
 * arrays, calling helper methods fetched from ReflectionCache by numeric id. Every decode call
 * also updates the shared companion counters roundCounter and roundParity, which choose some
 * branches in decodeString, and each result is interned before use.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.zenmebex.liveness.sdk.customization.ABFlags.VideoSize

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and the
 * generated equals, hashCode and copy cover all 24 properties, comparing lists and maps by
 * content. Only yuvScheme and yuvStorageOrder are non-null; their default expressions run each
 * time the constructor is called without them, so each such call decodes again.
 */
public data class MediaTelemetry(
    @SerializedName("pre_capture_frames_quality_metrics") val analyses: List<Map<String, Any>>? = null,
    @SerializedName("camera_run_stacktrace") val runStacktrace: String? = null,
    @SerializedName("camera_id") val cameraId: String? = null,
    @SerializedName("lens_facing") val lensFacing: String? = null,
    @SerializedName("encoders") val encoders: List<String>? = null,
    @SerializedName("media_resolution") val mediaResolution: VideoSize? = null,
    @SerializedName("preview_resolution") val previewResolution: VideoSize? = null,
    @SerializedName("recording_duration") val recordingDuration: Int? = null,
    @SerializedName("alignment_attempts") val alignmentAttempts: Int? = null,
    @SerializedName("gesture_recording_attempts") val gestureRecordingAttempts: Int? = null,
    @SerializedName("init_camera_time") val initCameraTime: Int? = null,
    @SerializedName("first_gesture_capture_time") val firstGestureCaptureTime: Long? = null,
    @SerializedName("yuv_scheme") val yuvScheme: String = defaultYuvScheme(),
    @SerializedName("yuv_storage_order") val yuvStorageOrder: String = defaultYuvStorageOrder(),
    @SerializedName("y_length_bytes") val yLengthBytes: Int? = null,
    @SerializedName("u_length_bytes") val uLengthBytes: Int? = null,
    @SerializedName("v_length_bytes") val vLengthBytes: Int? = null,
    @SerializedName("bytes_per_row") val bytesPerRow: Int? = null,
    @SerializedName("y_height_bytes") val yHeightBytes: Int? = null,
    @SerializedName("gyroscope_values") val gyroscopeValues: VideoFramesData? = null,
    @SerializedName("accelerometer_values") val accelerometerValues: VideoFramesData? = null,
    @SerializedName("media_hash_md5") val mediaHashMd5: String? = null,
    @SerializedName("media_hash_sha256") val mediaHashSha256: String? = null,
    @SerializedName("media_iat") val mediaIat: Long? = null,
) {

    // The field labels are stored encoded and decoded on every call.
    override fun toString(): String {
        // Each label is built from literals combined with platform calls on empty or zero inputs.
        // The .intern() makes repeated toString calls share one String instance per distinct
        // label.
        val prefix = decodeChars(
            TextUtils.getCapsMode("", 0, 0) + 45, true, 214 - signOf(SystemClock.uptimeMillis()), "",
            2 - TextUtils.indexOf("", '0', 0, 0)
        ).intern()
        // decodeString takes, in order, a byte XORed into each character delta, an argument for
        // the reflected decode call, an argument that yields the length, a short added to each
        // stored value, and an offset into the key arrays; .toByte() and .toShort() truncate
        // before the call.
        val runStacktraceLabel = decodeString(
            View.MeasureSpec.getMode(0).toByte(), 1276394112 - (ViewConfiguration.getEdgeSlop() shr 16),
            -127 - Drawable.resolveOpacity(0, 0), (125 - KeyEvent.getModifierMetaStateMask().toByte()).toShort(),
            MotionEvent.axisFromString("") + 755667824
        ).intern()
        // decodeChars takes the output length, a reverse flag, a base added to each source
        // character, the source text and a left-rotation count.
        val cameraIdLabel = decodeChars(
            11 - KeyEvent.normalizeMetaState(0), true, (ViewConfiguration.getTouchSlop() shr 8) + 196, "",
            KeyEvent.keyCodeFromString("") + 5
        ).intern()
        val lensFacingLabel = decodeString(
            ExpandableListView.getPackedPositionGroup(0L).toByte(), 1276394112 + TextUtils.getOffsetBefore("", 0),
            signOf(AudioTrack.getMaxVolume()) - 128, (TextUtils.getOffsetBefore("", 0) + 7).toShort(),
            755667842 + signOf(TypedValue.complexToFloat(0))
        ).intern()
        val encodersLabel = decodeChars(
            TextUtils.indexOf("", '0', 0) + 12, false, signOf(SystemClock.uptimeMillis()) + 200, "",
            9 - signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0))
        ).intern()
        val mediaResolutionLabel = decodeString(
            (MotionEvent.axisFromString("") + 1).toByte(), 1276394112 - View.MeasureSpec.getSize(0),
            -127 - (ViewConfiguration.getWindowTouchSlop() shr 8), (TextUtils.indexOf("", "", 0, 0) - 92).toShort(),
            755667855 - KeyEvent.keyCodeFromString("")
        ).intern()
        val previewResolutionLabel = decodeString(
            View.resolveSizeAndState(0, 0, 0).toByte(), 1276394113 + TextUtils.lastIndexOf("", '0'),
            View.getDefaultSize(0, 0) - 127, (59 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toShort(),
            755667874 - signOf(SystemClock.uptimeMillis())
        ).intern()
        val recordingDurationLabel = decodeString(
            Color.green(0).toByte(), 1276394112 + (ViewConfiguration.getLongPressTimeout() shr 16),
            Color.blue(0) - 127, (KeyEvent.getDeadChar(0, 0) - 30).toShort(),
            755667893 + (ViewConfiguration.getFadingEdgeLength() shr 16)
        ).intern()
        val alignmentAttemptsLabel = decodeChars(
            20 - (android.os.Process.myTid() shr 22), false, signOf(ViewConfiguration.getScrollFriction()) + 208, "",
            21 - signOf(SystemClock.elapsedRealtime())
        ).intern()
        val gestureRecordingAttemptsLabel = decodeString(
            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toByte(), 1276394112 + View.MeasureSpec.getSize(0),
            -128 - MotionEvent.axisFromString(""), (117 - signOf(TypedValue.complexToFloat(0))).toShort(),
            ExpandableListView.getPackedPositionChild(0L) + 755667914
        ).intern()
        val initCameraTimeLabel = decodeString(
            (TextUtils.lastIndexOf("", '0', 0) + 1).toByte(),
            1276394112 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            -127 - TextUtils.getTrimmedLength(""), (-39 - KeyEvent.normalizeMetaState(0)).toShort(),
            KeyEvent.keyCodeFromString("") + 755667940
        ).intern()
        val firstGestureCaptureTimeLabel = decodeString(
            (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte(), 1276394112 - TextUtils.indexOf("", "", 0, 0),
            -128 - MotionEvent.axisFromString(""), (1 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort(),
            TextUtils.indexOf("", "", 0, 0) + 755667957
        ).intern()
        val yuvSchemeLabel = decodeChars(
            KeyEvent.normalizeMetaState(0) + 12, false, signOf(TypedValue.complexToFloat(0)) + 202, "",
            5 - ExpandableListView.getPackedPositionType(0L)
        ).intern()
        val yuvStorageOrderLabel = decodeChars(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 18, true, Color.blue(0) + 207, "",
            11 - (ViewConfiguration.getTapTimeout() shr 16)
        ).intern()
        val yLengthBytesLabel = decodeChars(
            TextUtils.indexOf("", "", 0, 0) + 15, false, Drawable.resolveOpacity(0, 0) + 204, "",
            10 - Color.alpha(0)
        ).intern()
        val uLengthBytesLabel = decodeChars(
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 15, false,
            204 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), "",
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 8
        ).intern()
        val vLengthBytesLabel = decodeChars(
            View.getDefaultSize(0, 0) + 15, false, TextUtils.getOffsetBefore("", 0) + 204, "",
            1 - signOf(ExpandableListView.getPackedPositionForGroup(0))
        ).intern()
        val bytesPerRowLabel = decodeChars(
            14 - signOf(ExpandableListView.getPackedPositionForGroup(0)), true,
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 204, "",
            ExpandableListView.getPackedPositionType(0L) + 8
        ).intern()
        val yHeightBytesLabel = decodeString(
            KeyEvent.getDeadChar(0, 0).toByte(), 1276394113 - signOf(AudioTrack.getMaxVolume()),
            android.os.Process.getGidForName("") - 126,
            (121 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort(),
            TextUtils.indexOf("", '0') + 755667975
        ).intern()
        val gyroscopeValuesLabel = decodeChars(
            17 - ImageFormat.getBitsPerPixel(0), true, signOf(AudioTrack.getMinVolume()) + 209, "",
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 17
        ).intern()
        val accelerometerValuesLabel = decodeChars(
            23 - signOf(AudioTrack.getMaxVolume()), false, View.MeasureSpec.makeMeasureSpec(0, 0) + 208, "",
            7 - Gravity.getAbsoluteGravity(0, 0)
        ).intern()
        // The thread CPU time is read once so the sign computed inline on the next call uses a
        // single value.
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The inline comparison gives -1, 0 or 1, the same mapping as the Long signOf, before 1 is
        // subtracted.
        val mediaHashMd5Label = decodeString(
            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toByte(),
            1276394112 - TextUtils.getOffsetBefore("", 0), -127 - TextUtils.getCapsMode("", 0, 0),
            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 42).toShort(),
            755667989 + signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f))
        ).intern()
        val mediaHashSha256Label = decodeString(
            Color.alpha(0).toByte(), 1276394112 + (ViewConfiguration.getFadingEdgeLength() shr 16),
            signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) - 127, (-81 - Color.red(0)).toShort(),
            755667999 + (ViewConfiguration.getScrollDefaultDelay() shr 16)
        ).intern()
        val mediaIatLabel = decodeChars(
            6 - signOf(PointF.length(0.0f, 0.0f)), false, 186 - TextUtils.lastIndexOf("", '0', 0, 0), "",
            TextUtils.getCapsMode("", 0, 0) + 5
        ).intern()
        // Values follow constructor order, and string templates render null properties as "null".
        // The trailing "" adds nothing.
        return prefix + analyses + runStacktraceLabel + runStacktrace + cameraIdLabel + cameraId +
            lensFacingLabel + lensFacing + encodersLabel + encoders + mediaResolutionLabel + mediaResolution +
            previewResolutionLabel + previewResolution + recordingDurationLabel + recordingDuration +
            alignmentAttemptsLabel + alignmentAttempts + gestureRecordingAttemptsLabel + gestureRecordingAttempts +
            initCameraTimeLabel + initCameraTime + firstGestureCaptureTimeLabel + firstGestureCaptureTime +
            yuvSchemeLabel + yuvScheme + yuvStorageOrderLabel + yuvStorageOrder + yLengthBytesLabel + yLengthBytes +
            uLengthBytesLabel + uLengthBytes + vLengthBytesLabel + vLengthBytes + bytesPerRowLabel + bytesPerRow +
            yHeightBytesLabel + yHeightBytes + gyroscopeValuesLabel + gyroscopeValues + accelerometerValuesLabel +
            accelerometerValues + mediaHashMd5Label + mediaHashMd5 + mediaHashSha256Label + mediaHashSha256 +
            mediaIatLabel + mediaIat + ""
    }

    public companion object {
        /**
         * XOR with this mask recovers stored values; the result is truncated with toInt, toByte or
         * toShort, so only the low bits of the mask take part.
         */
        private const val MASK = 0x35516540a6074967L
        /**
         * reflectionName reads this array from index start + 5 onward when it builds a name longer
         * than one byte.
         */
        private val reflectionNameData: ByteArray? = byteArrayOf()
        /**
         * Seed passed by decodeChars to reflectionName when it loads its per-character helper.
         */
        private val reflectionNameSeed = 11
        /**
         * Both counters are only ever set to a non-negative sum taken modulo 128, so they stay
         * within 0..127. They are shared by every decode call without synchronization.
         */
        private var roundCounter = 0
        private var roundParity = 1
        /**
         * keyOffset and charBase are stored masked; decodeString XORs them with MASK to get the
         * offsets it uses, but passes them unmasked as arguments to reflected calls.
         */
        private val keyOffset = 1962026483
        private val charBase = -1509471975
        private val decodeKey = 367824075
        /**
         * decodeString reads keyBytes whenever it is non-null and falls back to keyShorts
         * otherwise.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        private val charKey = 1255640670
        private val keyShorts: ShortArray? = null

        /**
         * Supplies the constructor default for yuvScheme, so the value is decoded each time the
         * default is used.
         */
        private fun defaultYuvScheme(): String {
            return decodeString(
                (android.os.Process.myTid() shr 22).toByte(), View.getDefaultSize(0, 0) + 1276394189,
                -127 - TextUtils.indexOf("", "", 0), (View.resolveSizeAndState(0, 0, 0) - 72).toShort(),
                signOf(android.os.Process.getElapsedCpuTime()) + 755667819
            ).intern()
        }

        /**
         * Supplies the constructor default for yuvStorageOrder, decoded in the same way as
         * defaultYuvScheme.
         */
        private fun defaultYuvStorageOrder(): String {
            return decodeString(
                TextUtils.getOffsetBefore("", 0).toByte(), 1276394189 - TextUtils.getCapsMode("", 0, 0),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 127,
                ((ViewConfiguration.getScrollBarSize() shr 8) - 72).toShort(),
                View.getDefaultSize(0, 0) + 755667820
            ).intern()
        }

        /**
         * NaN fails both comparisons, so NaN maps to -1 here and in the Double overload.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        /**
         * Tests the negative case first but gives the same -1, 0 or 1 as the floating-point
         * overloads.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        // Decodes an encoded string; the helper methods are looked up by numeric id.
        private fun decodeString(xorKey: Byte, decodeArg: Int, lengthArg: Int, shift: Short, offset: Int): String {
            // The DecodeState is handed to the reflected decode call, which reads and updates its
            // index and sets its current character; the loop below then continues from that state.
            val state = DecodeState()
            val builder = StringBuilder()
            // Reflected lookups need the primitive int class, not Integer, to match int
            // parameters.
            val intClass = Int::class.javaPrimitiveType!!
            try {
                val lengthArgs = arrayOf<Any?>(lengthArg, charBase)
                // Each helper is fetched by numeric id; on null it is loaded from its descriptor
                // arguments, name and parameter types, and that result is used for the call.
                var lengthMethod = ReflectionCache.find(1761940153)
                if (lengthMethod == null) {
                    lengthMethod = ReflectionCache.load(
                        4298 - signOf(AudioTrack.getMinVolume()),
                        75 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (6903 - signOf(TypedValue.complexToFloat(0))).toChar(),
                        -2084288893, false, reflectionName(-1, 0, 3), arrayOf<Class<*>>(intClass, intClass)
                    )
                }
                // The cast unboxes the Integer returned by Method.invoke; a result of -1 means the
                // length must be read from the key arrays instead.
                var length = (lengthMethod as Method).invoke(null, *lengthArgs) as Int
                val fromKey = if (length == -1) 1 else 0
                if (fromKey != 0) {
                    // Advances the shared counter before the key path; its parity later picks a
                    // branch.
                    roundCounter = (roundParity + 37) % 128
                    var key = keyBytes
                    if (key != null) {
                        val decoded = ByteArray(key.size)
                        var index = 0
                        while (index < key.size) {
                            val step = roundCounter + 47
                            roundParity = step % 128
                            // Both parity branches call the same helper id with the same argument,
                            // so the decoded byte does not depend on the branch taken.
                            if (step % 2 == 0) {
                                val byteArgs = arrayOf<Any?>(key[index].toInt())
                                var byteMethod = ReflectionCache.find(227563288)
                                if (byteMethod == null) {
                                    byteMethod = ReflectionCache.load(
                                        TextUtils.indexOf("", '0') + 5207, 42 - Color.blue(0),
                                        (28682 - Color.alpha(0)).toChar(), -414121182, false,
                                        reflectionName(-1, 0, 0), arrayOf<Class<*>>(intClass)
                                    )
                                }
                                decoded[index] = (byteMethod as Method).invoke(null, *byteArgs) as Byte
                            } else {
                                val byteArgs = arrayOf<Any?>(key[index].toInt())
                                var byteMethod = ReflectionCache.find(227563288)
                                if (byteMethod == null) {
                                    byteMethod = ReflectionCache.load(
                                        5206 - signOf(AudioTrack.getMinVolume()), -16777174 - Color.rgb(0, 0, 0),
                                        (TextUtils.lastIndexOf("", '0') + 28683).toChar(), -414121182, false,
                                        reflectionName(-1, 0, 0), arrayOf<Class<*>>(intClass)
                                    )
                                }
                                decoded[index] = (byteMethod as Method).invoke(null, *byteArgs) as Byte
                            }
                            index++
                        }
                        // The decoded copy replaces the local reference only; the companion
                        // keyBytes array is left unchanged.
                        key = decoded
                    }
                    if (key != null) {
                        val indexArgs = arrayOf<Any?>(offset, keyOffset)
                        var indexMethod = ReflectionCache.find(1761940153)
                        if (indexMethod == null) {
                            indexMethod = ReflectionCache.load(
                                signOf(ViewConfiguration.getGlobalActionKeyTimeout()) + 4297,
                                75 - View.resolveSize(0, 0),
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 6903).toChar(),
                                -2084288893, false, reflectionName(-1, 0, 3), arrayOf<Class<*>>(intClass, intClass)
                            )
                        }
                        // The helper maps the offset and the masked keyOffset to the element index
                        // to read.
                        val keyIndex = (indexMethod as Method).invoke(null, *indexArgs) as Int
                        // The unmasked element and the unmasked charBase are summed and truncated
                        // to a byte, so the length falls in -128..127; for example 100 + 50 = 150
                        // becomes -106, which yields an empty result below.
                        length = ((keyBytes!![keyIndex].toLong() xor MASK).toInt().toByte() +
                            (charBase.toLong() xor MASK).toInt()).toByte().toInt()
                    } else {
                        // The short variant indexes by offset plus the unmasked keyOffset and
                        // truncates to a short instead of a byte.
                        length = ((keyShorts!![offset + (keyOffset.toLong() xor MASK).toInt()].toLong() xor MASK)
                            .toInt().toShort() + (charBase.toLong() xor MASK).toInt()).toShort().toInt()
                    }
                }
                // A length of zero or less skips decoding and returns an empty string.
                if (length > 0) {
                    val step = roundParity + 35
                    roundCounter = step % 128
                    // The parity of the shared counter picks how the start index is derived from
                    // offset and length, so the result depends on how many decode calls ran
                    // before.
                    val start = if (step % 2 != 0) {
                        (offset shr length) / 4 / (keyOffset - 3841963285461551463L).toInt()
                    } else {
                        offset + length - 2 + (keyOffset.toLong() xor MASK).toInt()
                    }
                    // When the length came from the key arrays, reading starts one element later.
                    state.index = start + if (fromKey == 0) 0 else 1
                    val decodeArgs = arrayOf<Any?>(state, decodeArg, decodeKey, builder)
                    // The decode helper sets state.current to the first character and returns the
                    // builder, which receives that character.
                    val decodeMethod = ReflectionCache.find(-696819591) ?: ReflectionCache.load(
                        Color.alpha(0) + 201, Color.alpha(0) + 35, Color.red(0).toChar(), 1018573891, false, "",
                        arrayOf<Class<*>>(Any::class.java, intClass, intClass, Any::class.java)
                    )
                    ((decodeMethod as Method).invoke(null, *decodeArgs) as StringBuilder).append(state.current)
                    // Each later character is stored as a delta from the previous one, so previous
                    // must hold the last character appended.
                    state.previous = state.current
                    // This unmasked copy only decides, through its null check, which array the
                    // loop reads; the loop unmasks keyBytes elements itself.
                    var key = keyBytes
                    if (key != null) {
                        val decoded = ByteArray(key.size)
                        for (index in key.indices) {
                            roundParity = (roundCounter + 35) % 128
                            decoded[index] = (key[index].toLong() xor MASK).toInt().toByte()
                        }
                        key = decoded
                    }
                    var position: Int
                    val useBytes: Int
                    if (key != null) {
                        roundParity = (roundCounter + 5) % 128
                        position = 1
                        useBytes = 1
                    } else {
                        position = 1
                        useBytes = 0
                    }
                    // Appends length - 1 more characters after the first, reading the chosen array
                    // backward because state.index is decremented after each read.
                    while (true) {
                        state.position = position
                        if (state.position >= length) {
                            break
                        }
                        if (useBytes != 0) {
                            val value = (keyBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                            // Each character is the previous one plus the truncated (value +
                            // shift) XOR xorKey; for example previous 'a' (97), value + shift = 3
                            // and xorKey 0 give 100, 'd'. A sum such as 130 wraps to -126 when
                            // truncated to a byte.
                            state.current =
                                (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (keyShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                            state.current =
                                (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                            // Only the short path touches the counter inside the loop.
                            roundParity = (roundCounter + 31) % 128
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        // position resumes from state.position, so any change made to the state
                        // carries into the next step.
                        position = state.position + 1
                    }
                }
                // Contains the first character from the decode helper followed by the looped
                // characters, or is empty when length was not positive.
                return builder.toString()
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause surfaces the helper's own exception.
                throw e.cause ?: e
            }
        }

        // Decodes an encoded char sequence, then rotates and optionally reverses it.
        private fun decodeChars(length: Int, reverse: Boolean, base: Int, source: String?, rotation: Int): String {
            // Advances the shared counter once per call before decoding starts.
            roundParity = (roundCounter + 21) % 128
            val chars = source?.toCharArray()
            val state = CharDecodeState()
            // length must not be negative, or CharArray throws NegativeArraySizeException.
            var result = CharArray(length)
            state.index = 0
            try {
                while (true) {
                    // The loop never increments state.index itself; it ends only because the
                    // reflected advance call updates the state passed to it.
                    val index = state.index
                    if (index >= length) {
                        break
                    }
                    roundCounter = (roundParity + 27) % 128
                    state.current = chars!![index]
                    // The base is added to each source character, and toChar keeps the low 16
                    // bits.
                    val decodedChar = (base + state.current.code).toChar()
                    result[index] = decodedChar
                    val charArgs = arrayOf<Any?>(decodedChar.code, charKey)
                    var charMethod = ReflectionCache.find(2116983379)
                    if (charMethod == null) {
                        val intClass = Int::class.javaPrimitiveType!!
                        charMethod = ReflectionCache.load(
                            5326 - (ViewConfiguration.getDoubleTapTimeout() shr 16), Color.blue(0) + 43,
                            (29029 - Color.red(0)).toChar(), -1796223383, false,
                            reflectionName(-1, 0, reflectionNameSeed.toByte()), arrayOf<Class<*>>(intClass, intClass)
                        )
                    }
                    // The reflected helper, called with the shifted code and charKey, returns the
                    // final character and overwrites the shifted value just stored.
                    result[index] = (charMethod as Method).invoke(null, *charArgs) as Char
                    // The same state object is passed as both arguments to the advance helper.
                    val advanceArgs = arrayOf<Any?>(state, state)
                    var advanceMethod = ReflectionCache.find(97372616)
                    if (advanceMethod == null) {
                        advanceMethod = ReflectionCache.load(
                            Color.argb(0, 0, 0, 0) + 1219, 56 - Gravity.getAbsoluteGravity(0, 0),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(), -284385806, false,
                            reflectionName(-1, 0, 5), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceMethod as Method).invoke(null, *advanceArgs)
                }
                // Rotates left by rotation places, so "abcde" with rotation 2 becomes "cdeab";
                // rotation must not exceed length, or System.arraycopy gets a negative count and
                // throws.
                if (rotation > 0) {
                    state.rotation = rotation
                    // A copy is needed because the two arraycopy calls write into result while
                    // reading the original order.
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                    System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                }
                // Applied after rotation, so "abcde" with rotation 2 and reverse set gives
                // "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        if (index >= length) {
                            // The reversed array replaces result only once the loop has filled
                            // every position.
                            result = reversed
                            break
                        }
                        reversed[index] = result[length - index - 1]
                        val advanceArgs = arrayOf<Any?>(state, state)
                        var advanceMethod = ReflectionCache.find(97372616)
                        if (advanceMethod == null) {
                            advanceMethod = ReflectionCache.load(
                                1218 - android.os.Process.getGidForName(""), 56 - KeyEvent.normalizeMetaState(0),
                                ExpandableListView.getPackedPositionGroup(0L).toChar(), -284385806, false,
                                reflectionName(-1, 0, 5), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advanceMethod as Method).invoke(null, *advanceArgs)
                    }
                }
                // Built from a fresh array, so later calls do not change the returned string.
                return String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds the name used to look up a helper method.
        private fun reflectionName(start: Int, lengthSeed: Int, seed: Byte): String {
            // With lengthSeed 0 the output is one byte equal to 113 - seed; each further byte
            // subtracts the next element of reflectionNameData, read from index start + 5.
            var index = start + 4
            var value = 113 - seed
            // lengthSeed must be 0 or negative; a positive value gives a length of zero or less,
            // and ByteArray throws on a negative size.
            val length = 1 - lengthSeed * 2
            val data = reflectionNameData
            val out = ByteArray(length)
            var position: Int
            if (data == null) {
                // When no data array exists, the starting value is lowered by the output length.
                value += -length
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                out[position] = value.toByte()
                index++
                if (next == length) {
                    // ISO-8859-1 maps each byte to one character, so the name has exactly length
                    // characters.
                    return String(out, Charsets.ISO_8859_1)
                }
                // The stored value is subtracted, so each byte is the previous byte minus the next
                // data element, truncated by toByte.
                value += -data!![index]
                position = next
            }
        }
    }
}
