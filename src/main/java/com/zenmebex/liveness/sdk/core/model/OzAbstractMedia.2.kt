package com.zenmebex.liveness.sdk.core.model

import android.os.Parcelable
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CallNoise
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MediaKind
import com.zenmebex.internal.MediaSessionData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.customization.OzConfig
import kotlinx.parcelize.Parcelize
import java.io.File
import java.lang.reflect.Method

sealed class OzAbstractMedia private constructor() : Parcelable {

    open val tag: OzMediaTag? = null
        get() {
            val index = (counterSeed + 57) % 128
            counterIndex = index
            val value = field
            counterSeed = (index + 7) % 128
            return value
        }

    @Transient
    private var overrideName: String? = null

    internal var overrideMediaName: String?
        get() {
            val index = (counterSeed + 103) % 128
            counterIndex = index
            val value = overrideName
            counterSeed = (index + 121) % 128
            return value
        }
        set(value) {
            val index = counterIndex
            overrideName = value
            counterSeed = (index + 15) % 128
        }

    @Transient
    internal var onDeviceConfidenceScore: Float? = null
        get() {
            val seed = counterSeed
            val value = field
            counterIndex = (seed + 53) % 128
            return value
        }
        set(value) {
            var seed = counterSeed
            val next = seed + 75
            counterIndex = next % 128
            val parity = next % 2
            field = value
            if (parity == 0) {
                throw NullPointerException()
            }
            seed += 11
            counterIndex = seed % 128
        }

    internal open val losslessMedia: MediaSource? = null
        get() {
            val next = counterIndex + 53
            var index = next % 128
            counterSeed = index
            val value: MediaSource?
            if (next % 2 != 0) {
                value = field
                val unused = 40 / 0
            } else {
                value = field
            }
            index += 25
            counterIndex = index % 128
            if (index % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    private val additionalTags: List<String> = emptyList()

    open var metaData: Map<String, String> = emptyMap()
        get() {
            val next = counterSeed + 11
            counterIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return field
        }
        set(value) {
            val next = counterSeed + 41
            counterIndex = next % 128
            if (next % 2 == 0) {
                field = value
                throw NullPointerException()
            }
            field = value
            counterSeed = (counterIndex + 101) % 128
        }

    internal open val mediaType: MediaKind = MediaKind.DEFAULT
        get() {
            val index = counterIndex
            val value = field
            val next = index + 55
            counterSeed = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    @Transient
    private val sessionData: MediaSessionData = MediaSessionData()

    internal abstract val mediaSource: MediaSource

    val losslessFrameName: String?
        get() {
            val media = losslessMedia
            if (media != null) {
                val mediaSet = media.getSourcePath()
                if (mediaSet != null) {
                    counterIndex = (counterSeed + 65) % 128
                    val name = mediaSet.substringAfterLast('/')
                    counterIndex = (counterSeed + 41) % 128
                    return name
                }
            }
            return null
        }

    val losslessFramePath: String?
        get() {
            val media = losslessMedia
            if (media != null) {
                val next = counterSeed + 39
                counterIndex = next % 128
                val parity = next % 2
                val path = media.getLocalPath()
                if (parity == 0) {
                    val unused = 1 / 0
                }
                return path
            }
            counterIndex = (counterSeed + 109) % 128
            return null
        }

    internal val mediaName: String
        get() {
            var name = overrideName
            if (name == null) {
                counterIndex = (counterSeed + 5) % 128
                name = mediaSource.getSourcePath().substringAfterLast('/')
            }
            val next = counterSeed + 85
            counterIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return name
        }

    internal val isVideo: Boolean
        get() {
            val next = counterSeed + 101
            counterIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return this is OzVideo
        }

    fun getMediaFile(): File = when (this) {
        is OzVideo -> File(getPreferredMediaPath() ?: getVideoPath())
        is OzDocumentPhoto -> File(getPhotoPath())
        is OzShotSet -> File(getArchivePath())
    }

    fun validate(): Boolean {
        counterIndex = (counterSeed + 109) % 128
        val args = arrayOf<Any>(mediaSource)
        val noise = CallNoise.next()
        val noise1 = CallNoise.next()
        val result = MediaSource.dispatch(
            -1456502616, noise, CallNoise.next(), 1456502617, noise1, args, CallNoise.next()
        ) as Boolean
        counterSeed = (counterIndex + 83) % 128
        return result
    }

    internal fun extractLosslessFrame(config: OzConfig): List<OzAbstractMedia> {
        val metaData = metaData
        var isVerboseModeEnabled = false
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
        var isLoggEnabled = true
        val keyHolder = arrayOfNulls<Any>(1)
        decryptString("", fractionSign + 1, keyHolder)
        var value = metaData[(keyHolder[0] as String).intern()]
        if (value == null) {
            val uptimeMillis = SystemClock.uptimeMillis()
            val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
            val defaultHolder = arrayOfNulls<Any>(1)
            decryptString("", uptimeSign, defaultHolder)
            value = (defaultHolder[0] as String).intern()
            counterSeed = (counterIndex + 55) % 128
        }
        val isForced = java.lang.Boolean.parseBoolean(value)
        if (!isForced && !config.isLivenessEnabled()) {
            isLoggEnabled = false
        }
        val verboseFlag = config.flags.isVerboseEnabledOrNull()
        if (verboseFlag != null) {
            val next = OzConfig.counterSeed + 17
            OzConfig.counterIndex = next % 128
            if (next % 2 != 0) {
                isVerboseModeEnabled = verboseFlag
                val unused = 91 / 0
            } else {
                isVerboseModeEnabled = verboseFlag
            }
        } else {
            OzConfig.counterIndex = (OzConfig.counterSeed + 43) % 128
        }
        var media: OzAbstractMedia? = extractLosslessFrame(isLoggEnabled, isVerboseModeEnabled)
        if (!isForced) {
            val next = counterIndex + 105
            counterSeed = next % 128
            if (next % 2 != 0) {
                config.isDisplayEnabled()
                throw NullPointerException()
            }
            if (!config.isDisplayEnabled()) {
                media = null
            }
        }
        if (media != null) {
            return listOf(media)
        }
        return emptyList()
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var encodedKey = 0
        private var decodeKey = 0L
        private var decodeIndex = 0
        private var decodeSeed = 0
        private var decodeOffset = 0
        private var decodeShift = 0
        private var counterSeed = 0
        private var counterIndex = 0

        @JvmStatic
        fun initEncodedData() {
            encodedBytes = byteArrayOf()
            encodedKey = 177
        }

        // Builds a string from the bytes of encodedBytes, starting at the given position.
        @JvmStatic
        private fun decodeName(length: Byte, offset: Short, start: Int): String {
            val size = length * 2 + 1
            var position = start * 3 + 4
            var value = offset * 3 + 97
            val source = encodedBytes
            val out = ByteArray(size)
            var index: Int
            if (source == null) {
                value = size + -position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                out[index] = value.toByte()
                if (++index == size) {
                    return java.lang.String(out, 0).toString()
                }
                value += -source!![position]
                position++
            }
        }
    }

    @Parcelize
    class OzVideo(
        override val tag: OzMediaTag?,
        override val mediaSource: MediaSource,
        override val losslessMedia: MediaSource? = null,
        private val analysesTag: MediaSource? = null,
        private val mediaPath: String? = null,
        private val additionalTags: List<String> = emptyList(),
        override val mediaType: MediaKind = MediaKind.DEFAULT,
        private val framesRate: Long? = null,
        override var metaData: Map<String, String> = emptyMap(),
        private val sessionData: MediaSessionData = MediaSessionData(),
    ) : OzAbstractMedia(), Parcelable {

        companion object {
            private var encodedBytes: ByteArray? = null
            private var encodedKey = 0
            private var charTable: CharArray? = null
            private var xorKey = 0

            init {
                initEncodedData()
            }

            private var decodeIndex = 0
            private var decodeSeed = 1
            private var createIndex = 0
            private var createSeed = 1
            private var counterIndex = 0
            private var counterSeed = 1

            init {
                initCharTable()
                val next = createSeed + 45
                createIndex = next % 128
                if (next % 2 != 0) {
                    val unused = 74 / 0
                }
            }

            // Decodes the characters of source into out[0], optionally rotating by shift and reversing.
            @JvmStatic
            private fun decodeChars(
                length: Int,
                reverse: Boolean,
                offset: Int,
                source: String?,
                shift: Int,
                out: Array<Any?>,
            ) {
                val chars: CharArray?
                if (source != null) {
                    val next = decodeIndex + 33
                    decodeSeed = next % 128
                    if (next % 2 == 0) {
                        chars = source.toCharArray()
                        val unused = 15 / 0
                    } else {
                        chars = source.toCharArray()
                    }
                } else {
                    chars = null
                }
                val state = DecodeState()
                var result = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    state.current = chars!![position]
                    val c = (offset + state.current.code).toChar()
                    result[position] = c
                    val key = xorKey
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = c.code
                        var method = MethodCache.get(2116983379)
                        if (method == null) {
                            val index = 5326 - KeyEvent.normalizeMetaState(0)
                            val count = 43 - Gravity.getAbsoluteGravity(0, 0)
                            val marker = (29029 - (Process.myTid() shr 22)).toChar()
                            val first: Byte = 0
                            val second = (first + 3).toByte()
                            val name = decodeMethodName(first, second, (second - 3).toByte())
                            val types = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                            method = MethodCache.resolve(index, count, marker, -1796223383, false, name, types)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = charValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = MethodCache.get(97372616)
                        if (method == null) {
                            val index = 1218 - MotionEvent.axisFromString("")
                            val count = 56 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val marker = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            val first: Byte = 0
                            val second = first
                            method = MethodCache.resolve(
                                index, count, marker, -284385806, false,
                                decodeMethodName(first, second, second),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodeIndex = (decodeSeed + 13) % 128
                }
                if (shift > 0) {
                    state.shift = shift
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val shiftAmount = state.shift
                    System.arraycopy(copy, 0, result, length - shiftAmount, shiftAmount)
                    val shiftStart = state.shift
                    System.arraycopy(copy, shiftStart, result, 0, length - shiftStart)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val position = state.index
                        decodeSeed = (decodeIndex + 69) % 128
                        reversed[position] = result[length - position - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = MethodCache.get(97372616)
                            if (method == null) {
                                val index = 1218 - Process.getGidForName("")
                                val count = (Process.myTid() shr 22) + 56
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val marker = (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
                                val first: Byte = 0
                                val second = first
                                method = MethodCache.resolve(
                                    index, count, marker, -284385806, false,
                                    decodeMethodName(first, second, second),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    result = reversed
                }
                val text = String(result)
                val next = decodeSeed + 51
                decodeIndex = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                out[0] = text
            }
        }
    }
}
