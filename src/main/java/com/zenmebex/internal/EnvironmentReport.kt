/*
 * Holds a snapshot of the device and app environment as a data class, with Gson @SerializedName
 * keys fixing the JSON name of each section. Its toString builds a text dump field by field: a
 * companion decoder, decodeKeyed or decodeShifted, writes a label into a one-element array, and
 * the field's value is appended after it. Both decoders process text one character at a time. They
 * call methods that ReflectiveMethods looks up and caches by integer id, and those methods receive
 * a state object. The decoders share the companion's mutable counters flowSeed and flowState, and
 * the keys set in the companion's init block. invokeRuntimeHook packs two longs into one and
 * passes it to RuntimeHook methods whose names are produced by the same decoders.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Every property has a default, so a report can be built with any subset of sections. Collection
 * fields default to empty rather than null, nested sections default to null, and recordingInfo
 * always holds a MediaTelemetry instance.
 */
internal data class EnvironmentReport(
    @field:SerializedName("event_session_id")
    val eventSessionId: String? = null,
    @field:SerializedName("software_info")
    val softwareInfo: SoftwareInfo? = null,
    @field:SerializedName("device_info")
    val deviceInfo: DeviceInfo? = null,
    @field:SerializedName("display_info")
    val displayInfo: OzUploadResult? = null,
    @field:SerializedName("battery_info")
    val batteryInfo: BatteryInfo? = null,
    @field:SerializedName("network_info")
    val networkInfo: List<TelephonyInfo> = listOf(),
    @field:SerializedName("memory_info")
    val memoryInfo: DeviceMemoryInfo? = null,
    @field:SerializedName("cpu_info")
    val cpuInfo: CpuInfo? = null,
    @field:SerializedName("cameras_info")
    val camerasInfo: Map<String, CameraInfo> = mapOf(),
    @field:SerializedName("debug_code")
    val debugCode: Int? = null,
    @field:SerializedName("gs_checks")
    val gsChecks: List<GsCheck> = listOf(),
    @field:SerializedName("gs_codes_history")
    val gsCodesHistory: Set<Int> = emptySet(),
    @field:SerializedName("suspicious_files")
    val suspiciousFiles: List<String> = listOf(),
    @field:SerializedName("suspicious_apps")
    val suspiciousApps: List<String> = listOf(),
    @field:SerializedName("recording_info")
    val recordingInfo: MediaTelemetry = MediaTelemetry(),
    @field:SerializedName("performance_tests")
    val performanceTests: PerformanceTests? = null,
    @field:SerializedName("rte_generation_time")
    val rteGenerationTime: String? = null,
    @field:SerializedName("device_sensors")
    val deviceSensors: List<DeviceSensor>? = null
) {
    // Builds the text in the same order as the constructor parameters: decode a label, intern it,
    // append it, then append the field value, and finally close with ')'. The one label array is
    // reused, so each label must be read before the next decoder call overwrites it. Every
    // decodeKeyed call also advances the shared companion counters, so the call order affects
    // later decodes.
    override fun toString(): String {
        val builder = StringBuilder()
        // One-element out-parameter shared by every decoder call below; each call replaces slot 0.
        val label = arrayOfNulls<Any>(1)
        // makeMeasureSpec(0, 0) yields 0, so the key passed here is 43753.
        decodeKeyed("", View.MeasureSpec.makeMeasureSpec(0, 0) + 43753, label)
        // intern() returns the pooled canonical copy; the cast relies on the decoder having stored
        // a String in slot 0.
        builder.append((label[0] as String).intern()).append(eventSessionId)
        decodeKeyed("", 21179 - TextUtils.getTrimmedLength(""), label)
        builder.append((label[0] as String).intern()).append(softwareInfo)
        decodeKeyed("", 49831 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), label)
        builder.append((label[0] as String).intern()).append(deviceInfo)
        // decodeShifted takes its arguments in this order: output length, reverse flag, character
        // offset, encoded text, rotation shift. The shr 16 term is 0 while the timeout is below
        // 65536, so this requests 14 characters, no reversal, offset 184 and shift 8.
        decodeShifted(
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 14, false,
            ExpandableListView.getPackedPositionGroup(0L) + 184, "", 8 - KeyEvent.normalizeMetaState(0), label
        )
        builder.append((label[0] as String).intern()).append(displayInfo)
        decodeKeyed("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 50261, label)
        builder.append((label[0] as String).intern()).append(batteryInfo)
        // complexToFloat(0) is 0.0, so the sign expression below picks 0 and the key stays 5479.
        val complexToFloat = TypedValue.complexToFloat(0)
        decodeKeyed(
            "", 5479 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1), label
        )
        builder.append((label[0] as String).intern()).append(networkInfo)
        // getMirror returns '0' unchanged because digits have no mirror form; its code is 48,
        // giving the key 41843.
        decodeKeyed("", 41891 - AndroidCharacter.getMirror('0').code, label)
        builder.append((label[0] as String).intern()).append(memoryInfo)
        decodeShifted(
            10 - (ViewConfiguration.getKeyRepeatDelay() shr 16), true,
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 178, "",
            ExpandableListView.getPackedPositionGroup(0L) + 10, label
        )
        builder.append((label[0] as String).intern()).append(cpuInfo)
        decodeShifted(View.getDefaultSize(0, 0) + 19, true, 188 - Color.blue(0), "", Color.alpha(0) + 3, label)
        builder.append((label[0] as String).intern()).append(camerasInfo)
        // The length of the zero vector is 0, so pointSign is 12.
        val pointLength = PointF.length(0.0F, 0.0F)
        val pointSign = (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1) + 12
        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // When the global action key timeout is positive, its sign is 1 and actionSign becomes
        // 178.
        val actionSign = 179 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
        decodeShifted(pointSign, true, actionSign, "", KeyEvent.normalizeMetaState(0) + 3, label)
        builder.append((label[0] as String).intern()).append(debugCode)
        // combineMeasuredStates(0, 0) is 0, giving the key 64081.
        decodeKeyed("", View.combineMeasuredStates(0, 0) + 64081, label)
        builder.append((label[0] as String).intern()).append(gsChecks)
        // When axisFromString reports -1 for an unknown name, the requested length is 17.
        decodeShifted(
            16 - MotionEvent.axisFromString(""), true, 186 - KeyEvent.keyCodeFromString(""), "",
            View.getDefaultSize(0, 0) + 15, label
        )
        builder.append((label[0] as String).intern()).append(gsCodesHistory)
        decodeShifted(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 18, false,
            189 - TextUtils.getTrimmedLength(""), "", TextUtils.getOffsetAfter("", 0) + 15, label
        )
        builder.append((label[0] as String).intern()).append(suspiciousFiles)
        decodeShifted(
            (KeyEvent.getMaxKeyCode() shr 16) + 17, true, android.os.Process.getGidForName("") + 190, "",
            (ViewConfiguration.getTouchSlop() shr 8) + 1, label
        )
        builder.append((label[0] as String).intern()).append(suspiciousApps)
        decodeKeyed("", android.os.Process.getGidForName("") + 25322, label)
        builder.append((label[0] as String).intern()).append(recordingInfo)
        decodeShifted(
            18 - ExpandableListView.getPackedPositionChild(0L), true, 188 - View.getDefaultSize(0, 0), "",
            17 - MotionEvent.axisFromString(""), label
        )
        builder.append((label[0] as String).intern()).append(performanceTests)
        // argb(0, 0, 0, 0) packs to 0, so the key is 42257.
        decodeKeyed("", 42257 - Color.argb(0, 0, 0, 0), label)
        builder.append((label[0] as String).intern()).append(rteGenerationTime)
        // The window touch slop shifted right by 8 is 0 for slops under 256, which gives length
        // 16.
        val windowSlop = (ViewConfiguration.getWindowTouchSlop() shr 8) + 16
        val lastTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val lastSign = 187 - (if (lastTimeout < 0L) -1 else if (lastTimeout == 0L) 0 else 1)
        decodeShifted(windowSlop, true, lastSign, "", ImageFormat.getBitsPerPixel(0) + 6, label)
        // The last field is appended directly before the closing parenthesis, with no trailing
        // label.
        return builder.append((label[0] as String).intern()).append(deviceSensors).append(')').toString()
    }

    // Shared mutable state for the decoders: byte tables and seeds used to build names, the flow
    // counters both decoders update, and two keys mixed into cipher output. These are plain vars
    // with no synchronisation.
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        private var flowSeed = 0
        private var flowState = 0
        private var longCipherKey = 0L
        private var charCipherKey = 0

        /**
         * Runs once, when the companion is first used. The tables are set before the counters and
         * keys, so decodeName and decodeBytes find non-null tables before any decoder runs.
         */
        init {
            initMethodNameBytes()
            flowSeed = 0
            flowState = 1
            initNameBytes()
            // longCipherKey masks each per-character value in decodeKeyed, while charCipherKey is
            // passed to the character step in decodeShifted.
            longCipherKey = 250411884961765304L
            charCipherKey = 1255640690
        }

        // Decodes a label by passing each character through reflectively loaded cipher steps.
        @JvmStatic
        private fun decodeKeyed(encoded: String?, key: Int, out: Array<Any?>) {
            // Advances the shared counter: flowState becomes (flowSeed + 75) mod 128.
            val round = flowSeed + 75
            flowState = round % 128
            val source: CharArray?
            if (round % 2 == 0) {
                val trap = 83 / 0
                source = encoded?.toCharArray()
            } else {
                source = encoded?.toCharArray()
            }
            // The cast throws if encoded was null, so callers must pass non-null text.
            val chars = source as CharArray
            // The state object carries the key and the running index. The loops never increment
            // index themselves, so they depend on the reflective step calls to move state.index
            // forward; otherwise they would not end.
            val state = KeyedCipherState()
            state.key = key
            val length = chars.size
            // Holds one 64-bit intermediate value per input character. The first pass fills it and
            // the second pass narrows each value to a char.
            val mixed = LongArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= chars.size) {
                    break
                }
                // Each character re-reads flowSeed and rewrites flowState. The parity of the sum
                // chooses between two branches that call the same cached methods and differ only
                // in the long mask applied afterwards.
                val step = flowSeed + 111
                flowState = step % 128
                val variant = step % 2
                val intType = Int::class.javaPrimitiveType
                if (variant == 0) {
                    val current = chars[position]
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = current.code
                        // Looks the per-character method up by id. On a miss it is resolved from
                        // computed arguments, and later calls are served from the cache.
                        var method: Any? = ReflectiveMethods.cached(112962522)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            method = ReflectiveMethods.resolve(
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 619,
                                Color.argb(0, 0, 0, 0) + 36,
                                (46770 - (android.os.Process.myPid() shr 22)).toChar(),
                                -327483424, false, "", arrayOf<Class<*>?>(intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException that reflection adds, so callers
                        // see the exception the target method threw.
                        throw e.cause ?: e
                    }
                    // Masks the returned long with a value derived from longCipherKey by
                    // subtraction; the other branch derives its mask by xor instead.
                    mixed[position] = value xor (longCipherKey - -7107542295934592404L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = ReflectiveMethods.cached(-1628893784)
                        if (method == null) {
                            val first = TextUtils.indexOf("", '0', 0) + 4165
                            val second = 39 - android.os.Process.getGidForName("")
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val third = (36012
                                    - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                            val zero: Byte = 0
                            method = ReflectiveMethods.resolve(
                                first, second, third, 1948801426, false,
                                decodeName(19.toShort(), zero.toShort(), zero.toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = chars[position]
                    val value = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = current.code
                        var method: Any? = ReflectiveMethods.cached(112962522)
                        if (method == null) {
                            method = ReflectiveMethods.resolve(
                                Gravity.getAbsoluteGravity(0, 0) + 620,
                                36 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (46770 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(), -327483424, false, "",
                                arrayOf<Class<*>?>(intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Same per-character call as the other branch, but masked with longCipherKey
                    // xor a fixed constant.
                    mixed[position] = value xor (longCipherKey xor -0x62a3100f8f3ee594L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = ReflectiveMethods.cached(-1628893784)
                        if (method == null) {
                            val first = 4164 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val second = (ViewConfiguration.getScrollBarSize() shr 8) + 40
                            val maxVolume = AudioTrack.getMaxVolume()
                            val third = (36014
                                    - (if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1)).toChar()
                            val zero: Byte = 0
                            method = ReflectiveMethods.resolve(
                                first, second, third, 1948801426, false,
                                decodeName(19.toShort(), zero.toShort(), zero.toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Second pass: resets the index and turns each stored long into a char, keeping only
            // its low 16 bits.
            val result = CharArray(length)
            state.index = 0
            // flowSeed is set from the final flowState once per decode, so the next call starts
            // from a different round.
            flowSeed = (flowState + 57) % 128
            while (true) {
                val position = state.index
                if (position >= chars.size) {
                    // The result is published only after every position has been converted.
                    out[0] = String(result)
                    return
                }
                result[position] = mixed[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    // Uses the same cached two-argument state method as the first pass to advance
                    // the index.
                    var method: Any? = ReflectiveMethods.cached(-1628893784)
                    if (method == null) {
                        val first = (ViewConfiguration.getLongPressTimeout() shr 16) + 4164
                        val second = (ViewConfiguration.getTouchSlop() shr 8) + 40
                        val third = (36012 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        val zero: Byte = 0
                        method = ReflectiveMethods.resolve(
                            first, second, third, 1948801426, false,
                            decodeName(19.toShort(), zero.toShort(), zero.toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a label by offsetting, transforming, rotating and optionally reversing its characters.
        @JvmStatic
        private fun decodeShifted(
            length: Int, reverse: Boolean, offset: Int, encoded: String?, shift: Int, out: Array<Any?>
        ) {
            // encoded may be null only when length is 0, because the loop then exits before
            // chars!! is evaluated.
            val chars = encoded?.toCharArray()
            val state = ShiftCipherState()
            // The result is sized by length, not by encoded, so length must not exceed the encoded
            // text's size or indexing chars throws.
            var result = CharArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) {
                    break
                }
                val source = chars!![position]
                state.current = source
                // First stage adds offset to the code unit. For example, offset 184 and 'A' (65)
                // give 249; toChar keeps 16 bits, so large sums wrap around.
                val shifted = (offset + source.code).toChar()
                result[position] = shifted
                val cipherKey = charCipherKey
                // Second stage passes the shifted code and charCipherKey to a cached method taking
                // two ints, and replaces the char with the char it returns.
                val decoded = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cipherKey
                    args[0] = shifted.code
                    var method: Any? = ReflectiveMethods.cached(2116983379)
                    if (method == null) {
                        val first = 5326 - KeyEvent.getDeadChar(0, 0)
                        val second = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43
                        val third = (29029 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                        val zero: Byte = 0
                        val zeroCopy: Byte = zero
                        val name = decodeName(zero.toShort(), zeroCopy.toShort(), zeroCopy.toShort())
                        val types = arrayOfNulls<Class<*>>(2)
                        types[0] = Int::class.javaPrimitiveType
                        types[1] = types[0]
                        method = ReflectiveMethods.resolve(first, second, third, -1796223383, false, name, types)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[position] = decoded
                // This call receives the state twice and is relied on to advance state.index.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method: Any? = ReflectiveMethods.cached(97372616)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val first = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1219
                        val second = 56 - (ViewConfiguration.getTapTimeout() shr 16)
                        val third = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val zero: Byte = 0
                        method = ReflectiveMethods.resolve(
                            first, second, third, -284385806, false,
                            decodeName(6.toShort(), zero.toShort(), zero.toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: the first shift chars move to the tail and the rest move to
            // the front. For example, with length 5 and shift 2, "abcde" becomes "cdeab". Zero or
            // negative shifts skip the rotation, and a shift larger than length makes arraycopy
            // throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val tailShift = state.shift
                System.arraycopy(copy, 0, result, length - tailShift, tailShift)
                val headShift = state.shift
                System.arraycopy(copy, headShift, result, 0, length - headShift)
            }
            // Optional reversal runs after the rotation, turning "cdeab" into "baedc". Only calls
            // that reverse update flowSeed here.
            if (reverse) {
                val round = flowState + 83
                flowSeed = round % 128
                val reversed: CharArray
                if (round % 2 != 0) {
                    reversed = CharArray(length)
                } else {
                    reversed = CharArray(length)
                }
                state.index = 0
                while (true) {
                    val position = state.index
                    if (position >= length) {
                        flowSeed = (flowState + 57) % 128
                        result = reversed
                        break
                    }
                    flowSeed = (flowState + 5) % 128
                    // Reads from the mirror position, so index 0 takes the last char.
                    reversed[position] = result[length - position - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = ReflectiveMethods.cached(97372616)
                        if (method == null) {
                            val first = View.getDefaultSize(0, 0) + 1219
                            val second = 56 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val uptime = SystemClock.uptimeMillis()
                            val third = ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar()
                            val zero: Byte = 0
                            method = ReflectiveMethods.resolve(
                                first, second, third, -284385806, false,
                                decodeName(6.toShort(), zero.toShort(), zero.toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Writes the final text to out[0], matching decodeKeyed's out-parameter convention.
            out[0] = String(result)
        }

        // Packs two values into a long and passes it to the runtime hook through reflection.
        @JvmStatic
        private fun invokeRuntimeHook(low: Long, high: Long) {
            // Places high in the upper 32 bits and xors low over it. For example, low 5 and high 1
            // give 0x100000005. A negative low is sign-extended, so its upper bits flip the bits
            // taken from high.
            val packed = low xor (high shl 32)
            val hookInstance = RuntimeHook::class.java.getField("").get(null)
            val intType = Int::class.javaPrimitiveType
            try {
                // The first hook call passes the fixed int 903 to a RuntimeHook instance method.
                // Its name is built by decodeBytes, seeded from one byte of nameBytes.
                val args = arrayOf<Any?>(903)
                val seed = nameBytes!![4]
                val seedCopy: Byte = seed
                val name = arrayOfNulls<Any>(1)
                decodeBytes((seed + 1).toByte(), seedCopy, (seedCopy + 1).toByte().toShort(), name)
                val methodName = name[0] as String
                val method = RuntimeHook::class.java.getMethod(methodName, intType)
                method.isAccessible = true
                method.invoke(hookInstance, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val hookField = RuntimeHook::class.java.getField("").get(null)
            try {
                // Boxes packed by calling a static method on Long with a primitive long parameter;
                // decodeShifted produces the method name.
                val args = arrayOf<Any?>(packed)
                val nameLength = 6 - KeyEvent.getModifierMetaStateMask().toByte()
                val nameOffset = TextUtils.getCapsMode("", 0, 0) + 195
                val nameShift = 7 - (ViewConfiguration.getLongPressTimeout() shr 16)
                val boxName = arrayOfNulls<Any>(1)
                decodeShifted(nameLength, false, nameOffset, "", nameShift, boxName)
                val boxMethodName = (boxName[0] as String).intern()
                val boxMethod = Long::class.javaObjectType.getMethod(boxMethodName, Long::class.javaPrimitiveType)
                boxMethod.isAccessible = true
                val boxed = boxMethod.invoke(null, *args)
                // The six arguments must match the signature looked up below: the hook field, int
                // 203, the boxed long, false, int 4 and null.
                val hookArgs = arrayOfNulls<Any>(6)
                hookArgs[5] = null
                hookArgs[4] = 4
                hookArgs[3] = false
                hookArgs[2] = boxed
                hookArgs[1] = 203
                hookArgs[0] = hookField
                // toByte keeps only the low byte of the modifier meta-state mask, so the key
                // depends on that byte alone.
                val hookKey = 43866 - KeyEvent.getModifierMetaStateMask().toByte()
                val hookName = arrayOfNulls<Any>(1)
                decodeKeyed("", hookKey, hookName)
                val hookMethodName = (hookName[0] as String).intern()
                val hookMethod = RuntimeHook::class.java.getMethod(
                    hookMethodName, RuntimeHook::class.java, intType, Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType, intType, Any::class.java
                )
                hookMethod.isAccessible = true
                // The method is invoked with a null receiver, so the resolved method must be
                // static.
                hookMethod.invoke(null, *hookArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds a name of 1 - 4*lengthSeed bytes and decodes them as ISO-8859-1. The first byte
         * is offset + 102, and each following byte subtracts the next methodNameBytes entry from
         * the previous value, starting at entry 4*indexSeed + 4. A lengthSeed of 0 gives a
         * one-byte name and never reads the table; a positive lengthSeed makes the array size
         * negative, and the allocation throws.
         */
        @JvmStatic
        private fun decodeName(offset: Short, lengthSeed: Short, indexSeed: Short): String {
            val lengthBase = lengthSeed * 4
            var value = offset + 102
            var index = indexSeed * 4 + 4
            val table = methodNameBytes
            val bytes = ByteArray(1 - lengthBase)
            val last = 0 - lengthBase
            var position = -1
            if (table == null) {
                value = -value + index
                index++
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value = -table!![index] + value
                index++
            }
        }

        /**
         * Builds 11 - 2*lengthSeed bytes starting from 103 - 3*valueSeed, and writes them to
         * out[0] as ISO-8859-1 text. Each later byte subtracts 3 and the next nameBytes entry,
         * reading from entry indexSeed + 5 onward. The index is incremented before each byte is
         * written, which is why the first entry read is one past indexSeed + 4.
         */
        @JvmStatic
        private fun decodeBytes(lengthSeed: Byte, indexSeed: Byte, valueSeed: Short, out: Array<Any?>) {
            var value = 103 - valueSeed * 3
            val table = nameBytes
            var index = indexSeed + 4
            val length = 11 - lengthSeed * 2
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                value = index + -value - 3
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = value + -table!![index] - 3
                position = next
            }
        }

        /**
         * Sets the table that decodeBytes reads and its seed; the companion init calls this after
         * initMethodNameBytes.
         */
        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 101
        }

        /**
         * Sets the table that decodeName reads; the companion init calls this first.
         */
        @JvmStatic
        fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 80
        }
    }
}
