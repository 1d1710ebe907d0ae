/*
 * Models media requests that pair an id with either an OzAction or an OzAbstractMedia plus an
 * optional metadata map, and makes them Parcelable and Gson-serializable. Each subclass writes a
 * fixed sequence to a Parcel (payload, id, a presence flag for metadata, then its size and
 * key/value pairs), and its creator reads the same sequence back, so both sides must change
 * together. ActionMediaRequest.toString builds its text from fragments produced by decrypt, which
 * reads key state that the companion init sets up before any call can run. UserMedia derives its
 * media's name from the id each time it is constructed, including when it is read back from a
 * Parcel.
 */
package com.zenmebex.liveness.sdk.core

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.CipherBlock
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method
import java.util.LinkedHashMap
import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * Subclasses pass their own mediaId up to this constructor, so the base field carrying the "id"
 * name holds the value while their overriding fields stay transient and are not written to JSON
 * twice.
 */
abstract class MediaRequest(

    @field:SerializedName("id")
    open val mediaId: String,

    ) : Parcelable {

    // Always null in the base class; subclasses override it.
    @Transient
    open val metadata: Map<String, Any?>? = null

    /**
     * Action-based request; the action goes to JSON as "action" and the metadata as "mediaMeta",
     * while the id reaches JSON only through the base class field.
     */
    data class ActionMediaRequest(

        @field:SerializedName("action")
        val action: OzAction,

        @Transient
        override val mediaId: String,

        @field:SerializedName("mediaMeta")
        override val metadata: Map<String, Any?>?

    ) : MediaRequest(mediaId), Parcelable {

        /**
         * Returns 0 because no contents of this request are flagged as special, such as file
         * descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * The write order (action, id, flag, size, entries) must match createFromParcel exactly;
         * for example metadata {"a" to 1} writes flag 1, size 1, then "a" and 1.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The action writes its own fields with no class name in front, which is why the
            // reader calls OzAction.CREATOR directly instead of readParcelable.
            action.writeToParcel(parcel, flags)
            parcel.writeString(mediaId)

            // A local copy lets the compiler smart-cast the map to non-null for the loop.
            val map = metadata
            if (map != null) {
                parcel.writeInt(1)
                parcel.writeInt(map.size)
                for ((key, value) in map.entries) {
                    parcel.writeString(key)
                    parcel.writeValue(value)
                }
            } else {
                // A 0 flag marks a null map, which keeps null distinct from an empty map, written
                // as flag 1 and size 0.
                parcel.writeInt(0)
            }
        }

        /**
         * Result is prefix, action, separator, id, last separator, metadata and a closing
         * parenthesis; the three fixed fragments come from decrypt, each trimmed to the length
         * passed as its second argument.
         */
        override fun toString(): String {
            val prefixHolder = arrayOfNulls<Any>(1)
            decrypt(
                intArrayOf(
                    -16135280,
                    1165235864,
                    -1868226018,
                    -1961724965,
                    -1591557774,
                    151563649,
                    -2017258116,
                    2018840767,
                    367687635,
                    -151473019
                ),
                19 - (ViewConfiguration.getEdgeSlop() shr 16),
                prefixHolder
            )
            // The decrypted fragment comes back boxed in the one-slot holder array and is cast out
            // of it; interning reuses one String instance for equal text.
            val prefix = (prefixHolder[0] as String).intern()
            val actionText = action.toString()

            val separatorHolder = arrayOfNulls<Any>(1)
            // View.resolveSize with a 0 measure spec (UNSPECIFIED) returns the requested size 0,
            // so this fragment keeps 5 characters.
            decrypt(
                intArrayOf(-2008587598, -1557554223, -564366011, 843500605),
                View.resolveSize(0, 0) + 5,
                separatorHolder
            )
            val separator = (separatorHolder[0] as String).intern()
            val idText = mediaId

            val lastSeparatorHolder = arrayOfNulls<Any>(1)
            val uptimeMillis = SystemClock.uptimeMillis()
            // Uptime counts from boot and is positive in practice, so the sign term is 1 and the
            // fragment keeps 12 characters.
            decrypt(
                intArrayOf(2022337377, 2059710694, 428180100, 1149468909, 708256911, 1753682236),
                13 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                lastSeparatorHolder
            )
            val lastSeparator = (lastSeparatorHolder[0] as String).intern()

            // String concatenation renders a null metadata map as "null" and a map through its own
            // toString.
            return prefix + actionText + separator + idText + lastSeparator + metadata + ")"
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that the
         * Parcelable machinery looks up on the class.
         */
        companion object CREATOR : Parcelable.Creator<ActionMediaRequest> {

            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ActionMediaRequest {
                // Reads the action's fields in place, matching the unprefixed write in
                // writeToParcel.
                val action = OzAction.CREATOR.createFromParcel(parcel)
                // The id is required: a null string read here makes the later !! throw
                // NullPointerException.
                val mediaId = parcel.readString()
                val metadata: LinkedHashMap<String?, Any?>?
                if (parcel.readInt() == 0) {
                    metadata = null
                } else {
                    val size = parcel.readInt()
                    // LinkedHashMap keeps entries in the order they were written, so iteration
                    // order survives the round trip; a negative size throws in this constructor.
                    metadata = LinkedHashMap(size)
                    var i = 0
                    while (i != size) {
                        metadata.put(
                            parcel.readString(),
                            parcel.readValue(ActionMediaRequest::class.java.classLoader)
                        )
                        i++
                    }
                }
                return ActionMediaRequest(action, mediaId!!, metadata as Map<String, Any?>?)
            }

            override fun newArray(size: Int): Array<ActionMediaRequest?> {
                return arrayOfNulls(size)
            }

            /**
             * Key schedule for decrypt, assigned by initScrambleKeys; decrypt expects at least 18
             * entries after its transformation.
             */
            @JvmField
            var scrambleKeys: IntArray? = null

            /**
             * Step table that decode subtracts from its running value when it produces more than
             * one byte.
             */
            @JvmField
            var byteKeys: ByteArray? = null

            /**
             * tempState and iterState feed each other modulo 128 inside decrypt, so their values
             * carry over from one call to the next.
             */
            @JvmField
            var tempState = 0

            @JvmField
            var iterState = 1

            @JvmField
            var flagState = 0

            @JvmField
            var counterState = 1

            /**
             * Runs once when the companion loads, so byteKeys and scrambleKeys are set before
             * decrypt or decode can read them.
             */
            init {
                initByteKeys()
                tempState = 0
                iterState = 1
                flagState = 0
                counterState = 1
                initScrambleKeys()
            }

            @kotlin.jvm.JvmStatic
            fun initByteKeys() {
                byteKeys = byteArrayOf(79, 23, 89, 11)
            }

            @kotlin.jvm.JvmStatic
            fun initScrambleKeys() {
                scrambleKeys = intArrayOf(
                    2063450212,
                    249704535,
                    -872278054,
                    -1360785707,
                    612004534,
                    -107606324,
                    -879071876,
                    840086353,
                    1638947579,
                    -1983312562,
                    -1765938299,
                    -1139710301,
                    307586754,
                    -407861876,
                    -1523420994,
                    -992425564,
                    -1156877098,
                    756020855
                )
            }

            // Decodes the packed characters in keys block by block with the scrambled key
            // schedule and stores the first offset characters in result[0]. Failures of the
            // reflective steps are rethrown as their cause when one is present.
            @kotlin.jvm.JvmStatic
            fun decrypt(
                keys: IntArray,
                offset: Int,
                result: Array<Any?>
            ) {
                // block holds the running position (left) and the two 32-bit halves that each pass
                // works on.
                val block = CipherBlock()
                var k: IntArray?
                val key = CharArray(4)
                // Each input int yields two 16-bit chars, so the buffer is twice the length of
                // keys.
                val chars = CharArray(keys.size * 2)
                val intType = Int::class.java
                // This first transformed copy is used only for its length, which sizes newK.
                k = scrambleKeys

                if (k != null) {
                    val kLen: Int = k.size
                    val nk = IntArray(kLen)

                    // Each key goes through a reflectively resolved static int-to-int method;
                    // MethodCache.lookup is tried first and resolve runs only on a miss.
                    for (i in 0 until kLen) {
                        val value = k[i]
                        nk[i] = try {
                            var method: Any? = MethodCache.lookup(135063419)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    1799 - TextUtils.getCapsMode("", 0, 0),
                                    TextUtils.getOffsetAfter("", 0) + 85,
                                    TextUtils.getTrimmedLength("").toChar(),
                                    -489835711,
                                    false,
                                    decode(0, 0, 3),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps errors in InvocationTargetException, so the cause
                            // is rethrown to surface the original error.
                            throw e.cause ?: e
                        }
                    }
                    k = nk
                }

                val length = k!!.size
                val newK = IntArray(length)

                // A second transformed copy of scrambleKeys supplies the subkeys actually used in
                // the rounds.
                var scrambled = scrambleKeys
                if (scrambled != null) {
                    val length1 = scrambled.size
                    val result2 = IntArray(length1)

                    var i = 0
                    while (i < length1) {
                        tempState = (iterState + 39) % 128
                        if (tempState % 2 != 0) {
                            val value = scrambled[i]
                            result2[i] = try {
                                var method: Any? = MethodCache.lookup(135063419)
                                if (method == null) {
                                    method = MethodCache.resolve(
                                        Drawable.resolveOpacity(0, 0) + 1799,
                                        (ViewConfiguration.getTapTimeout() shr 16) + 85,
                                        (-1 - TextUtils.indexOf("", '0')).toChar(),
                                        -489835711,
                                        false,
                                        decode(0, 0, 3),
                                        arrayOf<Class<*>>(intType)
                                    )
                                }
                                (method as Method).invoke(null, value) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            val value = scrambled[i]
                            result2[i] = try {
                                var method: Any? = MethodCache.lookup(135063419)
                                if (method == null) {
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    method = MethodCache.resolve(
                                        1799 - View.combineMeasuredStates(0, 0),
                                        85 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                        -489835711,
                                        false,
                                        decode(0, 0, 3),
                                        arrayOf<Class<*>>(intType)
                                    )
                                }
                                (method as Method).invoke(null, value) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            i++
                        }
                    }

                    scrambled = result2
                }

                // Copies as many subkeys as scrambleKeys holds, 18 with the current table, into
                // newK.
                System.arraycopy(scrambled, 0, newK, 0, length)
                block.left = 0

                // Each pass reads the two ints at block.left and writes four chars starting at
                // twice that index; the call at the end of the pass moves block.left on.
                while (block.left < keys.size) {
                    iterState = (tempState + 67) % 128

                    // Splits each 32-bit int into its high and low 16-bit halves as chars.
                    key[0] = (((keys[block.left]) ushr 16).toChar())
                    key[1] = (keys[block.left].toChar())
                    key[2] = (keys[block.left + 1] ushr 16).toChar()
                    key[3] = (keys[block.left + 1].toChar())

                    // Rebuilding from the two chars gives back the original bits; for example
                    // 0x00010002 becomes chars 1 and 2 and then 65538 again.
                    block.leftHalf =
                        ((key[0].code) shl 16) + (key[1].code)
                    block.rightHalf =
                        ((key[2].code) shl 16) + (key[3].code)

                    CipherBlock.reverseKeys(newK)

                    // Sixteen Feistel-style rounds: the left half is mixed with subkeys 0 to 15
                    // and a substitution value, then the halves are swapped.
                    for (i in 0 until 16) {
                        tempState =
                            (iterState + 55) % 128

                        block.leftHalf =
                            block.leftHalf xor newK[i]

                        val mask = CipherBlock.substitute(
                            block.leftHalf
                        )

                        // The resolved four-argument method combines the block state with the
                        // substitution result to give the new right half.
                        val tmp = try {
                            var method: Any? = MethodCache.lookup(-1001374723)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                method = MethodCache.resolve(
                                    2471 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    43 - TextUtils.indexOf("", ""),
                                    (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                    781283271,
                                    false,
                                    decode(0, 0, 2),
                                    arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, block, mask, block, block) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        block.leftHalf = block.rightHalf
                        block.rightHalf = tmp
                    }

                    // Undoes the swap from the last round, then mixes in the two remaining
                    // subkeys, 16 and 17.
                    val tmp0 = block.leftHalf

                    block.leftHalf = block.rightHalf
                    val tmp2 = block.leftHalf
                    block.rightHalf = tmp0

                    block.rightHalf = tmp0 xor newK[16]
                    block.leftHalf = tmp2 xor newK[17]

                    // Splits both halves back into four 16-bit chars, high half first.
                    key[0] = ((block.leftHalf)
                        .ushr(
                            16,
                        ).toChar())
                    key[1] = ((block.leftHalf).toChar())

                    key[2] = ((block.rightHalf)
                        .ushr(
                            16,
                        ).toChar())
                    key[3] = ((block.rightHalf).toChar())

                    // newK goes through reverseKeys once before and once after the rounds of each
                    // pass, so every pass starts from the same subkey order.
                    CipherBlock.reverseKeys(newK)

                    val dstIndex: Int = block.left * 2

                    chars[dstIndex] = key[0]

                    chars[dstIndex + 1] = key[1]

                    chars[dstIndex + 2] = key[2]
                    chars[dstIndex + 3] = key[3]

                    // Advances the block position through the resolved method.
                    try {
                        var method: Any? = MethodCache.lookup(-2063145078)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val first = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1523
                            val minVolume1 = AudioTrack.getMinVolume()
                            val second = 41 - (if (minVolume1 > 0.0f) 1 else if (minVolume1 == 0.0f) 0 else -1)
                            method = MethodCache.resolve(
                                first,
                                second,
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 35846).toChar(),
                                1875358640,
                                false,
                                decode(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, block, block)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Only the first offset chars are kept; for example the 10-int prefix key gives 20
                // chars, of which 19 are returned.
                result[0] = String(
                    chars,
                    0,
                    offset
                )
            }

            // Builds a short string from the byte keys, one character per step.
            @kotlin.jvm.JvmStatic
            fun decode(
                staticKey: Byte,
                key1: Int,
                shift: Int
            ): String {
                // The first byte is 70 minus shift; last is twice key1, so key1 0 gives a single
                // byte.
                var value = 70 - shift
                val last = key1 * 2
                // With staticKey 0 the byteKeys walk starts at index 4.
                var keyIndex = 4 - (staticKey * 2)
                val bytes = ByteArray(1 + last)
                val keyBytes = byteKeys
                var position = -1

                // With no table loaded, the start value and index are shifted instead of reading
                // byteKeys.
                if (keyBytes == null) {
                    val nextIndex = keyIndex + 1
                    value = keyIndex - value
                    keyIndex = nextIndex
                }

                // Each step stores the current value as a byte; with key1 0, as in all shown
                // calls, the loop returns at position 0 without reading byteKeys.
                while (true) {
                    position++
                    bytes[position] = (value.toByte())

                    if (position == last) {
                        return String(
                            bytes,
                            0,
                            bytes.size,
                            Charsets.ISO_8859_1
                        )
                    }

                    // For longer strings each later byte is the previous value minus the next
                    // table entry.
                    val step = keyBytes!![keyIndex]
                    keyIndex++
                    value -= step
                }
            }
        }
    }

    /**
     * Media-based request; same metadata layout as ActionMediaRequest, but the media is written
     * with writeParcelable, which records its class.
     */
    data class UserMedia(@field:SerializedName("media") val media: OzAbstractMedia, @Transient override val mediaId: String, @field:SerializedName("mediaMeta") override val metadata: Map<String, Any?>?) :
        MediaRequest(mediaId) {

        override fun describeContents(): Int = 0

        /**
         * Order (media, id, flag, size, entries) must match createFromParcel below.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(media, flags)
            dest.writeString(mediaId)
            // Flag 0 marks null, as in ActionMediaRequest.
            if (metadata == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(metadata.size)
                metadata.forEach { (key, value) ->
                    dest.writeString(key)
                    dest.writeValue(value)
                }
            }

        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UserMedia> {

                override fun createFromParcel(dest: Parcel): UserMedia {

                    // readParcelable uses OzAbstractMedia's class loader to find the concrete
                    // media class; the !! throws if a null media was written.
                    val media = dest.readParcelable<OzAbstractMedia>(
                        OzAbstractMedia::class.java!!.getClassLoader()
                    )!!
                    // A null id string fails this cast with an exception.
                    val mediaId = dest.readString() as String

                    var metadata: MutableMap<String, Any?>? = null
                    val hasExtras = dest.readInt()
                    // Unlike ActionMediaRequest's reader, only a flag of exactly 1 reads a map;
                    // any other value leaves it null.
                    if (hasExtras == 1) {
                        // mutableMapOf gives a LinkedHashMap, so entries keep their written order;
                        // a negative count makes repeat run zero times.
                        metadata = mutableMapOf()
                        repeat(dest.readInt()) {
                            metadata[dest.readString() as String] = dest.readValue(this::class.java.classLoader)
                        }
                    }
                    return UserMedia(media, mediaId, metadata)
                }

                override fun newArray(size: Int): Array<out UserMedia?> = arrayOfNulls(size)

            }

        }

        /**
         * For id "m1" and path "/dir/clip.mp4" the name becomes "m1mp4"; with no dot in the last
         * segment it is just "m1".
         */
        init {
            // Media name is the request id plus the source file's extension, if it has one
            media.overrideMediaName = mediaId + media.mediaSource.path.substringAfterLast('/').substringAfterLast('.', "")
                .let { if (it.isNotEmpty()) "" + it else "" }
        }

        /**
         * Holds only static state in its companion; the init assigns it in order, calling
         * initDataBytes and initKeyBytes in between.
         */
        abstract class AnalysisRequest : Parcelable.Creator<Any?> {

            companion object {
                @JvmField
                val KEY_STATE: Int

                @JvmField
                val KEY_BUFFER: ByteArray?

                @JvmField
                var STATE_COUNT_A: Int

                @JvmField
                var STATE_COUNT_B: Int

                @JvmField
                var countB: Int

                @JvmField
                var initKeystream: Int

                @JvmField
                val KEYSTREAM_COUNT: CharArray

                @JvmField
                val DEFAULT_BUFFER_SIZE: Long

                // Lookup tables, filled once when the class is loaded.
                init {
                    KEY_STATE = 0
                    KEY_BUFFER = null
                    initDataBytes()
                    STATE_COUNT_A = 0
                    STATE_COUNT_B = 1
                    initKeyBytes()
                    countB = 0
                    initKeystream = 1
                    val chars = CharArray(2156)
                    ByteBuffer.wrap("".toByteArray(Charset.forName("ISO-8859-1")))
                        .asCharBuffer().get(chars, 0, 2156)
                    KEYSTREAM_COUNT = chars
                    DEFAULT_BUFFER_SIZE = 2635282533999219564L
                }

                // The encoded tables these filled are not in the sources.
                @JvmStatic
                fun initDataBytes(): Unit = throw com.zenmebex.internal.HiddenStringsNotDecoded()

                @JvmStatic
                fun initKeyBytes(): Unit = throw com.zenmebex.internal.HiddenStringsNotDecoded()
            }
        }
    }
}
