/*
 * Carries an analysis request (a type, a list of media requests and a parameter map), with Gson
 * field names for JSON and a hand-written Parcelable form. writeToParcel writes the type name,
 * then the media count and each item, then the parameter count and each key/value pair. CREATOR
 * reads them back in exactly that order, so the two methods must change together. The companion's
 * static init fills the lookup table and mix keys used by decodeName and decodeString, and
 * toString calls decodeString to build its three labels through helper methods resolved by
 * MethodCache.
 */
package com.zenmebex.liveness.sdk.core

import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import analysis.results.AnalysisType
import com.zenmebex.internal.ShiftCursor
import com.zenmebex.internal.MethodCache
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The Gson names type, media_list and params set the JSON keys, and the generated equals and
 * hashCode cover all three fields.
 */
data class AnalysisPayload(
    @field:SerializedName("type")
    private val type: AnalysisType,
    @field:SerializedName("media_list")
    private val mediaList: List<MediaRequest>,
    @field:SerializedName("params")
    private val params: Map<String, Any?>
) : Parcelable {


    /**
     * These mutable statics are shared by every instance and set by the init block below;
     * decodeString reads the three mix keys for every character it produces.
     */
    companion object {
        @JvmField
        var mixLong: Long = 0L

        @JvmField
        var mixInt: Int = 0

        @JvmField
        var mixChar: Char = '\u0000'

        @JvmField
        var lookupBytes: ByteArray? = null

        /**
         * Combined by XOR with each of the three mix keys before they are folded into an output
         * character in decodeString.
         */
        private const val MIX_MASK = -0x2deba3888abdeb8eL

        /**
         * initLookupBytes runs before initMixKeys, so the table is set before any key is assigned.
         */
        init {
            initLookupBytes()
            initMixKeys()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AnalysisPayload> = object : Parcelable.Creator<AnalysisPayload> {
            override fun createFromParcel(
                parcel: Parcel
            ): AnalysisPayload {
                // valueOf throws IllegalArgumentException when the name matches no AnalysisType
                // constant, and the !! throws when the parcel holds a null string here.
                val type: AnalysisType = AnalysisType.valueOf(parcel.readString()!!)
                val mediaCount: Int = parcel.readInt()
                // The count written first sizes the list; a count of 0 produces an empty list and
                // reads no items.
                val mediaList: MutableList<MediaRequest> = ArrayList<MediaRequest>(mediaCount)
                repeat(
                    (mediaCount)
                ) {
                    // AnalysisPayload's class loader lets the parcel find the MediaRequest
                    // creator; a null item fails the non-null cast and throws.
                    mediaList.add(parcel.readParcelable<MediaRequest>(AnalysisPayload::class.java.getClassLoader()) as MediaRequest)
                }
                val paramsCount: Int = parcel.readInt()
                // LinkedHashMap keeps the order in which entries were written, which is the
                // iteration order of the map that was parcelled.
                val params: MutableMap<String, Any?> = LinkedHashMap<String, Any?>(paramsCount)
                repeat(
                    (paramsCount)
                ) {
                    // readValue is the counterpart of the writeValue call in writeToParcel, so
                    // each value comes back with the type tag it was written with.
                    params.put(parcel.readString()!!, parcel.readValue(AnalysisPayload::class.java.getClassLoader()))
                }
                return AnalysisPayload((type), (mediaList), (params))
            }

            override fun newArray(
                size: Int
            ): Array<AnalysisPayload?> {
                return kotlin.arrayOfNulls(size)
            }
        }

        /**
         * Sets the three keys that decodeString mixes into every output character.
         */
        @JvmStatic
        fun initMixKeys() {
            mixLong = -3308918158072343438L
            mixInt = 443648460
            mixChar = '\u1472'
        }

        @JvmStatic
        fun initLookupBytes() {
            lookupBytes = byteArrayOf()
        }

        /** Builds a short name from [lookupBytes], used to resolve the decoding helpers. */
        @JvmStatic
        fun decodeName(count: Int, offset: Short, seed: Short): String {
            // The result has count * 4 + 1 bytes. Each byte is the running value, and each later
            // step subtracts the next table byte from it, starting at position 4 - 3 * seed. With
            // count 0 only one byte (the low 8 bits of 117 - offset) is written, and no table byte
            // is read.
            val last = count * 4
            var pos = 3 - seed * 3
            var value = 117 - offset
            val bytes = ByteArray(last + 1)
            val table = lookupBytes
            var index = 0
            if (table == null) {
                value = -value + pos
            }
            while (true) {
                pos++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char of the same code, so the string length
                    // equals count * 4 + 1.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                index++
                value = -table!![pos] + value
            }
        }

        /** Decodes an obfuscated string and stores the result in out[0]. */
        @JvmStatic
        fun decodeString(key: Char, shift: Int, table: String, data: String, out: Array<Any?>) {
            val input = data.toCharArray()
            val tableChars = table.toCharArray()
            val seedChars = "".toCharArray()
            // The cursor holds the position being decoded and the current char; it is passed to
            // the reflected helpers, and its current value is read back after they run.
            val state = ShiftCursor()
            val keyChars = CharArray(tableChars.size)
            val mixChars = CharArray(seedChars.size)
            System.arraycopy(tableChars, 0, keyChars, 0, tableChars.size)
            System.arraycopy(seedChars, 0, mixChars, 0, seedChars.size)
            // Only the first key char is changed by the key argument.
            keyChars[0] = (keyChars[0].code xor key.code).toChar()
            mixChars[2] = (mixChars[2].code + shift).toChar()
            val output = CharArray(input.size)
            state.position = 0
            // One output char is produced per input char, so the output has the same length as
            // data.
            while (state.position < input.size) {
                try {
                    // Each helper is fetched from MethodCache by a fixed id and resolved from the
                    // listed arguments and parameter types only when that lookup returns null.
                    var firstMethod = MethodCache.lookup(2041468518)
                    if (firstMethod == null) {
                        firstMethod = MethodCache.resolve(
                            5369 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            TextUtils.getTrimmedLength("") + 40,
                            (5590 - TextUtils.indexOf("", "", 0)).toChar(),
                            -1821441444,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // The first helper's result selects a slot in mixChars, and the second
                    // helper's result selects a slot in keyChars.
                    val first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = MethodCache.lookup(292433533)
                    if (secondMethod == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        secondMethod = MethodCache.resolve(
                            4607 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 47,
                            (26523 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())).toChar(),
                            -72385977,
                            false,
                            decodeName(0, 0x34, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    val second = (secondMethod as Method).invoke(null, state) as Int
                    // Uses the key char at position mod 4; for example, position 5 reads
                    // keyChars[1].
                    val mixedIndex = keyChars[state.position % 4].code * 32718
                    val mixedChar = mixChars[first]
                    var thirdMethod = MethodCache.lookup(-913819564)
                    if (thirdMethod == null) {
                        val gid = Process.getGidForName("") + 406
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        thirdMethod = MethodCache.resolve(
                            gid,
                            42 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (17866 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (thirdMethod as Method).invoke(null, state, mixedIndex, mixedChar.code)
                    val nextIndex = keyChars[second].code * 32718
                    val nextChar = mixChars[first]
                    var fourthMethod = MethodCache.lookup(-140328202)
                    if (fourthMethod == null) {
                        fourthMethod = MethodCache.resolve(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2470,
                            43 - Gravity.getAbsoluteGravity(0, 0),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            493065932,
                            false,
                            decodeName(0, 0x33, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    // The fourth helper's char replaces mixChars[second], and keyChars[second]
                    // then takes the cursor's current char, so later positions see the updated
                    // arrays.
                    val swapped = (fourthMethod as Method).invoke(null, nextIndex, nextChar.code) as Char
                    mixChars[second] = swapped
                    keyChars[second] = state.current
                    val current = keyChars[second]
                    val pos = state.position
                    // The new key char is XORed with the input char and with the three masked mix
                    // keys; the final toInt().toChar() keeps the low 16 bits.
                    output[pos] = ((current.code xor input[pos].code).toLong() xor
                        (mixLong xor MIX_MASK) xor
                        (mixInt.toLong() xor MIX_MASK).toInt().toLong() xor
                        (mixChar.code.toLong() xor MIX_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = pos + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // the cause is rethrown to surface the original exception.
                    throw e.cause ?: e
                }
            }
            // The result is returned through out[0] rather than as a return value.
            out[0] = String(output)
        }
    }
    fun getType(): AnalysisType {
        return type
    }
    /**
     * Returns the stored list itself.
     */
    fun getMediaList(): List<MediaRequest> {
        return mediaList
    }
    fun getParams(): Map<String, Any?> {
        return params
    }
    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
    /**
     * Each label's key and shift come from platform calls made when toString runs, and each label
     * is decoded into its own one-slot array.
     */
    override fun toString(): String {
        val typeLabelShift = View.combineMeasuredStates(0, 0) - 959454145
        val typeLabelKey = (1 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())).toChar()
        val typeLabel = arrayOfNulls<Any>(1)
        decodeString(typeLabelKey, typeLabelShift, "", "", typeLabel)
        val mediaLabelShift = TextUtils.indexOf("", "", 0, 0)
        val mediaLabelKey = (java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1).toChar()
        val mediaLabel = arrayOfNulls<Any>(1)
        decodeString(mediaLabelKey, mediaLabelShift, "", "", mediaLabel)
        val paramsLabelShift = MotionEvent.axisFromString("") - 610195
        val paramsLabelKey = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
        val paramsLabel = arrayOfNulls<Any>(1)
        decodeString(paramsLabelKey, paramsLabelShift, "", "", paramsLabel)
        // Each label slot is cast to String, so a null result from decodeString would throw here.
        return (typeLabel[0] as String).intern() + type + (mediaLabel[0] as String).intern() + mediaList +
            (paramsLabel[0] as String).intern() + params + ""
    }
    /**
     * The order of writes here is the order createFromParcel reads in.
     */
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        parcel.writeString(type.name)
        parcel.writeInt(mediaList.size)
        for (media in mediaList) {
            // writeParcelable records the class name before the content, which lets readParcelable
            // pick the right creator.
            parcel.writeParcelable((media), (flags));
        }
        parcel.writeInt(params.size)
        for (entry in params.entries) {
            parcel.writeString(entry.key)
            // writeValue supports only the value types Parcel knows; any other value in params
            // makes it throw a RuntimeException.
            parcel.writeValue(entry.value)
        }
    }

}
