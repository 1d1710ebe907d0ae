package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.graphics.PointF
import android.os.Parcelable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.CharDecodeState
import com.zenmebex.internal.MediaMetaData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.StringDecodeState
import java.lang.reflect.Method

/**
 * The sealed base declares no CREATOR; each concrete subclass supplies its own, as OzShotSet does.
 */
@Suppress("ParcelCreator")
sealed class OzAbstractMedia : Parcelable {

    /**
     * This is null by default. OzShotSet overrides it with a non-null tag, so only other
     * subclasses can leave it unset.
     */
    open val tag: OzMediaTag? = null

    @Transient
    private var transientText: String? = null

    open val iat: Long? = null

    open val additionalTags: List<String> = emptyList()

    /**
     * Declared var, so the map can be replaced after construction; copy() picks up whatever value
     * it holds at that moment.
     */
    open var metaData: Map<String, String> = mapOf()

    internal open val mediaType: MediaType = MediaType.DEFAULT

    @Transient
    internal open val internalMetaData: MediaMetaData =
        MediaMetaData()

    companion object {
        private var seed: Long = 0
        private var branchCounter = 0
        private var branchCounterNext = 0
        private var cipherKey = 0
        private var cipherOffset = 0
        private var cipherStep = 0
    }

    /**
     * A set of shots.
     *
     * @property mediaSource the media of this set
     * @property losslessMedia the lossless media of this set; null by default
     */
    class OzShotSet(
        override val tag: OzMediaTag,
        internal val mediaSource: MediaSource,
        internal val losslessMedia: MediaSource? = null,
        override val additionalTags: List<String> = emptyList(),
        override val iat: Long? = null,
        override var metaData: Map<String, String> = mapOf(),
        override val mediaType: MediaType = MediaType.SHOT_SET,
        override val internalMetaData: MediaMetaData = MediaMetaData()
    ) : OzAbstractMedia(), Parcelable {

        companion object {
            private var nameKeys: ByteArray? = null
            private var offsetKey = 0
            private var charKey = 0
            private var builderKey = 0
            private var lengthKey = 0
            private var encodedBytes: ByteArray? = null
            private var encodedShorts: ShortArray? = null
            private var branchCounter = 0
            private var branchCounterNext = 0
            private var initCounter = 0
            private var initCounterNext = 0
            private var copyCounter = 0
            private var copyCounterNext = 0

            /**
             * Exposed as a static field because the Parcelable runtime finds a creator through a
             * static CREATOR field.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<OzShotSet>

            /**
             * loadCipherKeys runs before CREATOR is built, so charKey, offsetKey, lengthKey,
             * builderKey and encodedBytes are set before the creator exists. The decoders read
             * these fields without further checks.
             */
            init {
                initKeys()
                branchCounter = 0
                branchCounterNext = 1
                initCounter = 0
                initCounterNext = 1
                copyCounter = 0
                copyCounterNext = 1
                loadCipherKeys()
                CREATOR = ShotSetCreator()
                // The counters are kept modulo 128, so they always stay in 0..127. Here
                // initCounterNext becomes 113.
                initCounterNext = (initCounter + 113) % 128
            }

            // Keys and encoded data used by the string decoders below.
            @JvmStatic
            fun loadCipherKeys() {
                charKey = 1255640722
                offsetKey = 634589803
                lengthKey = -1509471987
                builderKey = -823287660
                encodedBytes = byteArrayOf(
                    -5, -82, 116, -97, 46, -109, -58, -69, -118, 116, 122, -124, -118, 104, -97, 42, -109, -59,
                    -65, -110, -112, 66, -108, -97, 98, -104, -97, 42, -109, -50, -69, -118, 116, 122, -124, -118, 104,
                    127, -122, 108, -108, -101, 106, -106, 97, 98, 46, -109
                )
            }

            // Decodes an encoded char sequence into out[0]; each character is transformed
            // and the position advanced through reflectively resolved methods, then the
            // result is optionally rotated and reversed.
            @JvmStatic
            private fun decodeChars(
                length: Int,
                reverse: Boolean,
                offset: Int,
                encoded: String?,
                rotation: Int,
                out: Array<Any?>
            ) {
                val chars: CharArray?
                if (encoded != null) {
                    val step = branchCounterNext + 87
                    branchCounter = step % 128
                    // An odd step ends decoding here with NullPointerException, before any
                    // character is read; an even step falls through to the real conversion below.
                    if (step % 2 != 0) {
                        encoded.toCharArray()
                        throw NullPointerException()
                    }
                    chars = encoded.toCharArray()
                } else {
                    chars = null
                }
                val state = CharDecodeState()
                var result = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        break
                    }
                    // chars is null only when encoded is null. Then a positive length throws
                    // NullPointerException, while length 0 skips the loop and yields an empty
                    // string.
                    state.current = chars!![index]
                    val shifted = (offset + state.current.code).toChar()
                    result[index] = shifted
                    val key = charKey
                    // The reflective method is built only when MethodCache has no entry for this
                    // id, so later characters reuse the cached Method.
                    val charValue = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = shifted.code
                        var method = MethodCache.lookup(2116983379)
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val methodIndex = 5327 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            val methodSize = MotionEvent.axisFromString("") + 44
                            val methodMark = (29028 - TextUtils.lastIndexOf("", '0')).toChar()
                            method = MethodCache.create(
                                methodIndex, methodSize, methodMark, -1796223383, false,
                                decodeName(0, 0, 0), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps whatever the target throws in
                        // InvocationTargetException; rethrowing the cause gives callers the
                        // target's own exception.
                        throw e.cause ?: e
                    }
                    // Each output slot is written twice: first with the shifted code, then with
                    // the reflective result, which is the value that remains.
                    result[index] = charValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = MethodCache.lookup(97372616)
                        if (method == null) {
                            val methodIndex = KeyEvent.normalizeMetaState(0) + 1219
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val methodSize = 56 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val methodMark = (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                            method = MethodCache.create(
                                methodIndex, methodSize, methodMark, -284385806, false,
                                decodeName(0, 0, 6), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // This is a left rotation by rotation places. For example, "abcde" with rotation 2
                // becomes "cdeab": copy[2..5) moves to the front and copy[0..2) to the end. It
                // needs rotation no greater than length, or arraycopy throws.
                if (rotation > 0) {
                    state.shift = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                    branchCounterNext = (branchCounter + 85) % 128
                }
                // This reverses the whole result, so "abc" becomes "cba". It runs after the
                // rotation, so the two steps do not commute.
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        if (index >= length) {
                            result = reversed
                            break
                        }
                        reversed[index] = result[length - index - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = MethodCache.lookup(97372616)
                            if (method == null) {
                                val methodIndex = TextUtils.indexOf("", "", 0) + 1219
                                val methodSize = 56 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val methodMark =
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                method = MethodCache.create(
                                    methodIndex, methodSize, methodMark, -284385806, false,
                                    decodeName(0, 0, 6), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                out[0] = String(result)
            }

            // Decodes an encoded string from the byte or short tables into out[0].
            @JvmStatic
            private fun decodeString(
                mix: Short,
                seed: Int,
                lengthCode: Int,
                start: Int,
                xorKey: Byte,
                out: Array<Any?>
            ) {
                val state = StringDecodeState()
                val builder = StringBuilder()
                val lengthKeyValue = lengthKey
                var count = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = lengthKeyValue
                    args[0] = lengthCode
                    var method = MethodCache.lookup(1761940153)
                    if (method == null) {
                        val methodIndex = 4298 - Color.argb(0, 0, 0, 0)
                        val methodSize = 75 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val methodMark =
                            (6904 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        method = MethodCache.create(
                            methodIndex, methodSize, methodMark, -2084288893, false,
                            decodeName(0, 0, 8), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // fromLookup is 1 only when the reflective call returned -1. That value both
                // triggers reading the length from the tables and adds 1 to the start position
                // below.
                val fromLookup = if (count == -1) 1 else 0
                // Since fromLookup is 0 or 1, this test holds exactly when fromLookup is 1.
                if ((fromLookup xor 1) != 1) {
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        for (i in 0 until size) {
                            val value = bytes[i]
                            decoded[i] = try {
                                val args = arrayOf<Any?>(value.toInt())
                                var method = MethodCache.lookup(227563288)
                                if (method == null) {
                                    val methodIndex = View.resolveSizeAndState(0, 0, 0) + 5206
                                    val cpuTime = android.os.Process.getElapsedCpuTime()
                                    val methodSize = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 41
                                    val methodMark = (View.getDefaultSize(0, 0) + 28682).toChar()
                                    method = MethodCache.create(
                                        methodIndex, methodSize, methodMark, -414121182, false,
                                        decodeName(0, 0, nameKeys!![0]), arrayOf<Class<*>>(Int::class.java)
                                    )
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        bytes = decoded
                    }
                    if (bytes != null) {
                        branchCounterNext = (branchCounter + 57) % 128
                        val data = encodedBytes
                        val offsetKeyValue = offsetKey
                        val index = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = offsetKeyValue
                            args[0] = start
                            var method = MethodCache.lookup(1761940153)
                            if (method == null) {
                                val methodIndex = 4298 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val methodSize =
                                    75 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                val methodMark = (6903 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                                method = MethodCache.create(
                                    methodIndex, methodSize, methodMark, -2084288893, false,
                                    decodeName(0, 0, 8), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Only the low 8 bits of each xor survive toInt().toByte(), so the long
                        // mask acts as a single byte here.
                        count = ((data!![index].toLong() xor 0x35516540a6074967L).toInt().toByte() +
                                (lengthKey.toLong() xor 0x35516540a6074967L).toInt()).toByte().toInt()
                    } else {
                        // If encodedBytes is null, the length comes from encodedShorts instead,
                        // indexed by start plus the masked offsetKey.
                        count = ((encodedShorts!![start + (offsetKey.toLong() xor 0x35516540a6074967L).toInt()]
                            .toLong() xor 0x35516540a6074967L).toInt().toShort() +
                                (lengthKey.toLong() xor 0x35516540a6074967L).toInt()).toShort().toInt()
                    }
                }
                // A count of zero or less builds nothing, and out[0] becomes an empty string.
                if (count > 0) {
                    // The read position starts at the far end of the span and moves toward start,
                    // because the loop below uses position--.
                    state.position = start + count - 2 + (offsetKey.toLong() xor 0x35516540a6074967L).toInt() + fromLookup
                    val builderKeyValue = builderKey
                    val prepared = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = builder
                        args[2] = builderKeyValue
                        args[1] = seed
                        args[0] = state
                        val method = MethodCache.lookup(-696819591)
                            ?: MethodCache.create(
                                200 - KeyEvent.getModifierMetaStateMask().toByte(),
                                View.resolveSizeAndState(0, 0, 0) + 35,
                                (48 - AndroidCharacter.getMirror('0').code).toChar(), 1018573891, false, "p",
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                            )
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (prepared as StringBuilder).append(state.current)
                    state.previous = state.current
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val step = branchCounterNext + 55
                        branchCounter = step % 128
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        for (i in 0 until size) {
                            // Bytes are unmasked into a fresh array, so encodedBytes keeps its
                            // stored form between calls.
                            decoded[i] = (bytes[i].toLong() xor 0x35516540a6074967L).toInt().toByte()
                        }
                        branchCounterNext = (branchCounter + 115) % 128
                        bytes = decoded
                    }
                    // fromBytes picks the byte table when it exists; otherwise characters are read
                    // from encodedShorts.
                    val fromBytes = if (bytes != null) 1 else 0
                    var next = 1
                    while (true) {
                        state.index = next
                        if (state.index >= count) {
                            break
                        }
                        if (fromBytes != 0) {
                            val step = branchCounter + 59
                            branchCounterNext = step % 128
                            val value: Int
                            // The two branches differ in more than the masking: the even one
                            // multiplies and leaves position unchanged, while the odd one adds and
                            // steps position back by one.
                            if (step % 2 == 0) {
                                val b = (encodedBytes!![state.position] - 3841963285461551463L).toInt().toByte()
                                value = state.previous.code * ((b.toInt() shl mix.toInt()).toByte().toInt() xor xorKey.toInt())
                            } else {
                                val b = (encodedBytes!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toByte()
                                value = state.previous.code + ((b + mix).toByte().toInt() xor xorKey.toInt())
                            }
                            state.current = value.toChar()
                        } else {
                            val s = (encodedShorts!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toShort()
                            // Every character is the previous one plus a masked delta, so a wrong
                            // first character shifts every later one.
                            state.current = (state.previous.code + ((s + mix).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        next = state.index + 1
                    }
                }
                // out is an output slot; callers read the decoded string from out[0].
                out[0] = builder.toString()
            }
        }

        /**
         * All eight constructor values default to the current ones, so callers pass only what
         * changes. The list, maps and media sources are handed over as the same references, not
         * duplicated here.
         */
        fun copy(
            tag: OzMediaTag = this.tag,
            mediaSource: MediaSource = this.mediaSource,
            losslessMedia: MediaSource? = this.losslessMedia,
            additionalTags: List<String> = this.additionalTags,
            iat: Long? = this.iat,
            metaData: Map<String, String> = this.metaData,
            mediaType: MediaType = this.mediaType,
            internalMetaData: MediaMetaData = this.internalMetaData
        ) = OzShotSet(
            tag,
            mediaSource,
            losslessMedia,
            additionalTags,
            iat,
            metaData,
            mediaType,
            internalMetaData
        )
    }

}
