package com.zenmebex.liveness.sdk.core.model

import android.os.Parcelable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.IndexHolder
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import kotlinx.parcelize.Parcelize

/**
 * Parcelable base for a captured media item. Subclasses override the open members; the base
 * defaults are an empty tag list and MediaType.DEFAULT.
 */
public abstract class OzAbstractMedia : Parcelable {
    @Transient
    private var cachedValue: Float? = null
    public open val additionalTags: List<String> = emptyList()
    internal open val mediaType: MediaType = MediaType.DEFAULT

    private companion object {
        private var outerSeed: Long = 0
        private var outerDecodeTick: Int = 0
        private var outerDecodeTock: Int = 0
        private var outerKey: Int = 0
        private var outerCallTick: Int = 0
        private var outerCallTock: Int = 0
    }

    /**
     * Video media. Besides the main source it may hold a lossless copy and a best-shot frame; both
     * are nullable and are checked before use.
     */
    @Parcelize
    public class OzVideo internal constructor(
            public override val tag: OzMediaTag,
            internal override val mediaSource: MediaSource,
            internal override val losslessMedia: MediaSource?,
            private val bestShotSource: MediaSource?,
            private val mediaSetName: String?,
            private val additionalTagsList: List<String>,
            internal override val mediaType: MediaType,
            private val iatValue: Long?,
            public override val metaData: Map<String, String>,
            internal override val internalMetaData: InternalMetaData
    ) : OzAbstractMedia(), Parcelable {
        /**
         * Holds the character table that decode reads. initData must run first: while data is
         * null, the System.arraycopy in decode throws.
         */
        public companion object {
            private var data: CharArray? = null
            private var dataKey: Int = 0

            // State counters updated on each call
            private var decodeTick: Int = 0
            private var decodeTock: Int = 0
            private var callTick: Int = 0
            private var callTock: Int = 0

            // Decodes an encoded string from the character table into out[0]
            @JvmStatic
            private fun decode(text: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
                decodeTick = (decodeTock + 99) % 128
                // ISO-8859-1 turns each char into exactly one byte, so bytes[i] lines up with char
                // i. The text must be at least length chars long, or the per-position loop runs
                // past the end of bytes.
                val bytes = text?.toByteArray(Charsets.ISO_8859_1)
                val holder = IndexHolder()
                val offset = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var chars = data
                val intType = Int::class.javaPrimitiveType
                if (chars != null) {
                    decodeTock = (decodeTick + 115) % 128
                    val count = chars.size
                    val mapped = CharArray(count)
                    // Every table char is passed through the same cached method before the slice
                    // is taken, so offset and length refer to positions in the mapped table.
                    for (index in 0 until count) {
                        decodeTick = (decodeTock + 87) % 128
                        val original = chars[index]
                        val converted: Char
                        try {
                            val args = arrayOf<Any?>(original.code)
                            // The method is looked up by id once and loaded only on a cache miss.
                            // Later calls reuse the cached Method.
                            var method = MethodCache.get(-1472096497)
                            if (method == null) {
                                val first = 4876 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val second = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36
                                val third = (TextUtils.indexOf("", '0') + 1).toChar()
                                val nameStart: Byte = 0
                                val nameEnd = (nameStart + 2).toByte()
                                method = MethodCache.load(first, second, third, 1115734837, false,
                                        decodeString(nameStart, nameEnd, (nameEnd - 2).toByte()),
                                        arrayOf<Class<*>?>(intType))
                            }
                            converted = (method as Method).invoke(null, *args) as Char
                        } catch (exception: Throwable) {
                            // Reflection wraps errors thrown by the target. Rethrowing the cause
                            // surfaces the real exception rather than the wrapper.
                            throw exception.cause ?: exception
                        }
                        mapped[index] = converted
                    }
                    chars = mapped
                }
                var result = CharArray(length)
                // Requires offset + length <= table size; otherwise arraycopy throws
                // IndexOutOfBoundsException.
                System.arraycopy(chars, offset, result, 0, length)
                // With null text, the per-position conversion is skipped and the raw slice goes on
                // to rotation.
                if (bytes != null) {
                    val decoded = CharArray(length)
                    holder.index = 0
                    var previous = '\u0000'
                    while (true) {
                        val position = holder.index
                        if (position >= length) {
                            result = decoded
                            break
                        }
                        val tick = decodeTick + 27
                        decodeTock = tick % 128
                        // A byte equal to 1 routes that position to the "i" method; any other
                        // value routes it to "g". Both branches receive the current char and the
                        // previously converted one.
                        if (if (tick % 2 == 0) bytes[position].toInt() == 1 else bytes[position].toInt() == 1) {
                            val current = result[position]
                            val converted: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method = MethodCache.get(-1252299814)
                                if (method == null) {
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    method = MethodCache.load(41 - (if (threadTime < -1L) -1
                                            else if (threadTime == -1L) 0 else 1),
                                            KeyEvent.getModifierMetaStateMask().toByte() + 41,
                                            (android.os.Process.myPid() shr 22).toChar(), 1603944416, false, "i",
                                            arrayOf<Class<*>?>(intType, intType))
                                }
                                converted = (method as Method).invoke(null, *args) as Char
                            } catch (exception: Throwable) {
                                throw exception.cause ?: exception
                            }
                            decoded[position] = converted
                        } else {
                            val current = result[position]
                            val converted: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method = MethodCache.get(-785313474)
                                if (method == null) {
                                    method = MethodCache.load(3908
                                            - (ViewConfiguration.getPressedStateDuration() shr 16),
                                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 52,
                                            (ViewConfiguration.getTapTimeout() shr 16).toChar(), 1005602052, false,
                                            "g", arrayOf<Class<*>?>(intType, intType))
                                }
                                converted = (method as Method).invoke(null, *args) as Char
                            } catch (exception: Throwable) {
                                throw exception.cause ?: exception
                            }
                            decoded[position] = converted
                            decodeTock = (decodeTick + 65) % 128
                        }
                        previous = decoded[holder.index]
                        // Nothing else in this loop changes holder.index. The loop ends only
                        // because this call raises it to length.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = holder
                            args[0] = holder
                            var method = MethodCache.get(494981385)
                            if (method == null) {
                                val first = 2893 - View.resolveSize(0, 0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val second = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 72
                                val third = (AndroidCharacter.getMirror('0').code + 54655).toChar()
                                val nameStart: Byte = 0
                                val nameEnd = (nameStart + 1).toByte()
                                method = MethodCache.load(first, second, third, -146701005, false,
                                        decodeString(nameStart, nameEnd, (nameEnd - 1).toByte()),
                                        arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (exception: Throwable) {
                            throw exception.cause ?: exception
                        }
                    }
                }
                if (rotation > 0) {
                    val tick = decodeTock + 99
                    decodeTick = tick % 128
                    if (tick % 2 != 0) {
                        val rotated = CharArray(length)
                        System.arraycopy(result, 1, rotated, 1, length)
                        System.arraycopy(rotated, 0, result, length ushr rotation, rotation)
                        System.arraycopy(rotated, rotation, result, 1, length * rotation)
                    } else {
                        // Rotates left by rotation. For length 5 and rotation 2, split is 3, so
                        // "abcde" becomes "cdeab". Rotation must not exceed length.
                        val rotated = CharArray(length)
                        System.arraycopy(result, 0, rotated, 0, length)
                        val split = length - rotation
                        System.arraycopy(rotated, 0, result, split, rotation)
                        System.arraycopy(rotated, rotation, result, 0, split)
                    }
                }
                if (reverse) {
                    // Reverses the chars, so "abc" becomes "cba".
                    val reversed = CharArray(length)
                    holder.index = 0
                    while (true) {
                        var position = holder.index
                        if (position >= length) {
                            break
                        }
                        reversed[position] = result[length - position - 1]
                        position++
                        holder.index = position
                    }
                    result = reversed
                }
                // Subtracts params[2] from every char. For example, with shift 3, 'd' becomes 'a'.
                // Zero or a negative value leaves the chars unchanged.
                if (shift > 0) {
                    holder.index = 0
                    while (true) {
                        var position = holder.index
                        if (position >= length) {
                            break
                        }
                        result[position] = result[position] - params[2]
                        position++
                        holder.index = position
                    }
                }
                // The result goes into the caller's array at index 0, so out must have at least
                // one slot.
                out[0] = String(result)
            }

            @JvmStatic
            public fun initData() {
                dataKey = 1255640753
                data = charArrayOf('\u976e', '\u9728', '\u973b', '\u9724', '\u9720', '\u9727',
                        '\u973b', '\u9739', '\u9725', '\u970e', '\u976e', '\u977c', '\u9707', '\u972d', '\u972e', '\u972c',
                        '\u9756', '\u971a', '\u9726', '\u9722', '\u9710', '\u9710', '\u972d', '\u972e', '\u972c', '\u9711',
                        '\u9710', '\u972c', '\u9723', '\u973a', '\u9723', '\u972d', '\u972d', '\u9723', '\u9739', '\u9700',
                        '\u976e', '\u9756', '\u9710', '\u9722', '\u972d', '\u970c', '\u976e', '\u9702', '\u97cb', '\u9720',
                        '\u9712', '\u9730', '\u97d7', '\u97ed', '\u97e8', '\u97d7', '\u97ec', '\u97d3', '\u97d2', '\u97d8',
                        '\u97c5', '\u97e8', '\u97d6', '\u97ce', '\u97ce', '\u97d6')
            }
        }

        /**
         * Destructuring support. componentN follows constructor order, with component10 returning
         * internalMetaData.
         */
        public operator fun component1(): OzMediaTag {
            callTock = (callTick + 49) % 128
            val value = tag
            callTick = (callTock + 125) % 128
            return value
        }

        internal operator fun component10(): InternalMetaData {
            val tick = callTick + 123
            callTock = tick % 128
            if (tick % 2 == 0) {
                val value = internalMetaData
                val trap = 20 / 0
                return value
            }
            return internalMetaData
        }

        internal operator fun component2(): MediaSource {
            val tick = callTick + 97
            callTock = tick % 128
            if (tick % 2 == 0) {
                val value = mediaSource
                val trap = 45 / 0
                return value
            }
            return mediaSource
        }

        internal operator fun component3(): MediaSource? {
            val tick = callTock + 103
            callTick = tick % 128
            if (tick % 2 != 0) {
                losslessMedia
                throw NullPointerException()
            }
            val value = losslessMedia
            val next = callTock + 53
            callTick = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        internal operator fun component4(): MediaSource? {
            val tick = callTock + 47
            callTick = tick % 128
            if (tick % 2 != 0) {
                throw NullPointerException()
            }
            return bestShotSource
        }

        public operator fun component5(): String? {
            val tick = callTick
            val value = mediaSetName
            val next = tick + 45
            callTock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

        public operator fun component6(): List<String> {
            callTock = (callTick + 1) % 128
            val tags = additionalTags
            val next = callTick + 11
            callTock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return tags
        }

        internal operator fun component7(): MediaType {
            callTick = (callTock + 125) % 128
            val type = mediaType
            callTick = (callTock + 89) % 128
            return type
        }

        public operator fun component8(): Long? {
            callTick = (callTock + 29) % 128
            val value = iat
            callTick = (callTock + 47) % 128
            return value
        }

        public operator fun component9(): Map<String, String> {
            val tick = callTick + 39
            callTock = tick % 128
            if (tick % 2 == 0) {
                val value = metaData
                val trap = 69 / 0
                return value
            }
            return metaData
        }

        /**
         * Each default takes the current value, so only the named fields change. The
         * additionalTags argument is stored as additionalTagsList in the new instance.
         */
        public fun copy(
                tag: OzMediaTag = this.tag,
                mediaSource: MediaSource = this.mediaSource,
                losslessMedia: MediaSource? = this.losslessMedia,
                bestShotSource: MediaSource? = this.bestShotSource,
                mediaSetName: String? = this.mediaSetName,
                additionalTags: List<String> = this.additionalTags,
                mediaType: MediaType = this.mediaType,
                iat: Long? = this.iat,
                metaData: Map<String, String> = this.metaData,
                internalMetaData: InternalMetaData = this.internalMetaData
        ): OzAbstractMedia.OzVideo {
            val video = OzVideo(tag, mediaSource, losslessMedia, bestShotSource, mediaSetName, additionalTags,
                    mediaType, iat, metaData, internalMetaData)
            callTick = (callTock + 27) % 128
            return video
        }

        /**
         * 0 means the parcel carries no file descriptors.
         */
        public override fun describeContents(): Int {
            callTick = (callTock + 107) % 128
            val tick = callTick + 125
            callTock = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            return 0
        }

        public override fun equals(other: Any?): Boolean {
            val tick = callTick + 109
            var tock = tick % 128
            callTock = tock
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            if (this === other) {
                return true
            }
            if (other !is OzAbstractMedia.OzVideo) {
                tock += 105
                callTick = tock % 128
                return tock % 2 != 0
            }
            // tag is compared by reference (===), so two distinct instances with equal content
            // count as different. mediaType at the later check is compared the same way.
            if (tag !== other.tag) {
                return false
            }
            // The sources, name, tag list, iat and both metadata maps are compared with equals(),
            // so contents decide the result.
            if (mediaSource != other.mediaSource) {
                return false
            }
            if (losslessMedia != other.losslessMedia) {
                return false
            }
            if (bestShotSource != other.bestShotSource) {
                val next = callTock + 21
                callTick = next % 128
                return next % 2 != 0
            }
            // A mediaSetName mismatch falls through to return false; two null names count as
            // equal.
            if (mediaSetName == other.mediaSetName) {
                if (additionalTags != other.additionalTags) {
                    callTick = (callTock + 11) % 128
                    return false
                }
                if (mediaType !== other.mediaType) {
                    return false
                }
                if (iat != other.iat) {
                    callTock = (callTick + 115) % 128
                    return false
                }
                if (metaData == other.metaData) {
                    if (internalMetaData != other.internalMetaData) {
                        val next = callTick + 55
                        callTock = next % 128
                        return next % 2 == 0
                    }
                    callTock = (callTick + 69) % 128
                    return true
                }
                callTick = (callTock + 113) % 128
                return false
            }
            callTock = (callTick + 59) % 128
            return false
        }

        /**
         * Overrides the base default of an empty list with the list given at construction.
         */
        public override val additionalTags: List<String>
            get() {
                callTock = (callTick + 7) % 128
                val tags = additionalTagsList
                val next = callTock + 37
                callTick = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                return tags
            }

        /**
         * Returns null when there is no best-shot source; otherwise the bytes come from that
         * source.
         */
        public fun getBestShotData(): ByteArray? {
            val tick = callTick + 117
            var tock = tick % 128
            callTock = tock
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            val source = bestShotSource
            if (source != null) {
                return source.getData()
            }
            tock += 27
            callTick = tock % 128
            return null
        }

        /**
         * Wraps the best-shot source in a new OzDocumentPhoto that carries this video's tag. Each
         * call builds a new object; null means no best shot.
         */
        public fun getBestShotMedia(): OzAbstractMedia.OzDocumentPhoto? {
            val tick = callTick + 15
            callTock = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            val source = bestShotSource
            if (source != null) {
                val photo = OzDocumentPhoto(tag, source)
                callTock = (callTick + 83) % 128
                return photo
            }
            return null
        }

        /**
         * Exposes the raw best-shot source without wrapping it, for use inside the module.
         */
        internal val bestShotMedia: MediaSource?
            get() {
                var tick = callTick
                val next = tick + 85
                callTock = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                val source = bestShotSource
                tick += 41
                callTock = tick % 128
                return source
            }

        /**
         * Returns null when there is no best-shot source; otherwise returns that source's path.
         */
        public fun getBestShotPath(): String? {
            val source = bestShotSource
            if (source != null) {
                val tick = callTick + 113
                callTock = tick % 128
                if (tick % 2 == 0) {
                    source.getPath()
                    throw NullPointerException()
                }
                return source.getPath()
            }
            callTock = (callTick + 33) % 128
            return null
        }

        /**
         * Returns the iat value given at construction, which may be null.
         */
        public override val iat: Long?
            get() {
                val tick = callTick
                val value = iatValue
                callTock = (tick + 21) % 128
                return value
            }
    }
}
