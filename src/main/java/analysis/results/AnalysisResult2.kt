/*
 * Holds one analysis result (an optional resolution, a required type, an on-device flag, optional
 * source media and an optional confidence score) and carries it across Android Parcels, with Gson
 * key names set on each field. writeToParcel and ParcelCreator.readFromParcel must keep one field
 * order, with an int presence flag before each nullable field. toString gets its field labels at
 * run time from the companion's decrypt, which runs on mutable companion state (running indexes
 * and key fields) shared by every call. equals and hashCode both cover all five constructor
 * fields.
 */
package analysis.results

import android.graphics.Color
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.MethodCache
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The SerializedName annotations fix the JSON keys Gson uses for these private fields, so renaming
 * a property does not change the serialized form.
 */
data class AnalysisResult2(
    @field:SerializedName("resolution")
    private val resolutionValue: Resolution?,

    @field:SerializedName("type")
    private val analysisType: AnalysisType,

    @field:SerializedName("is_on_device")
    private val isOnDevice: Boolean,

    @field:SerializedName("source_media")
    private val sourceMediaValue: MediaItem?,

    @field:SerializedName("confidence_score")
    private val confidenceValue: Float?
) : Parcelable {

    /**
     * Exposed as the CREATOR field below; Android calls it to rebuild instances and arrays from a
     * Parcel.
     */
    class ParcelCreator : Parcelable.Creator<AnalysisResult2> {
        override fun newArray(size: Int): Array<AnalysisResult2?> {
            return allocateArray(size = size)
        }

        override fun createFromParcel(parcel: Parcel): AnalysisResult2 {
            return readFromParcel(parcel = parcel)
        }

        fun allocateArray(size: Int): Array<AnalysisResult2?> {
            return arrayOfNulls(size = size)
        }

        /**
         * Reads exactly in writeToParcel's order: a presence int (0 means null) then the
         * resolution's enum name, the type name, the on-device int, a presence int then the
         * MediaItem, and a presence int then the float. valueOf throws IllegalArgumentException
         * for an unknown name, and the !! throws if a name string reads back as null.
         */
        fun readFromParcel(parcel: Parcel): AnalysisResult2 {
            return AnalysisResult2(
                resolutionValue = if (parcel.readInt() == 0) null else Resolution.valueOf(
                    parcel.readString()!!
                ),
                analysisType = AnalysisType.valueOf(parcel.readString()!!),
                isOnDevice = parcel.readInt() != 0,
                sourceMediaValue = if (parcel.readInt() == 0) null else MediaItem.CREATOR.createFromParcel(
                    parcel
                ),
                confidenceValue = if (parcel.readInt() != 0) parcel.readFloat() else null
            )
        }
    }

    fun getResolution(): Resolution? = resolutionValue

    fun getSourceMedia(): MediaItem? = sourceMediaValue

    fun getConfidenceScore(): Float? = confidenceValue

    /**
     * Zero declares that the flattened data holds no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnalysisResult2) return false

        if (resolutionValue != other.resolutionValue) return false
        if (analysisType != other.analysisType) return false
        if (isOnDevice != other.isOnDevice) return false
        if (sourceMediaValue != other.sourceMediaValue) return false
        if (confidenceValue != other.confidenceValue) return false

        return true
    }

    /**
     * Standard 31-multiplier fold in constructor order, with 0 for null; for example, with every
     * nullable field null and isOnDevice true, a type hash h gives 31*(31*(31*h + 1)) = 29791*h +
     * 961.
     */
    override fun hashCode(): Int {
        var result = resolutionValue?.hashCode() ?: 0
        result = 31 * result + analysisType.hashCode()
        result = 31 * result + (if (isOnDevice) 1 else 0)
        result = 31 * result + (sourceMediaValue?.hashCode() ?: 0)
        result = 31 * result + (confidenceValue?.hashCode() ?: 0)
        return result
    }

    /**
     * Each label comes from a separate decrypt call, whose seed and shift mix constants with
     * platform calls and which writes its String into a one-slot array.
     */
    override fun toString(): String {
        val prefixShift = 1204093451 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val timeNanos = SystemClock.elapsedRealtimeNanos()
        val prefixSeed = ((if (timeNanos < 0L) -1 else if (timeNanos == 0L) 0 else 1) - 1).toChar()
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt(prefixSeed, prefixShift, "", "", prefixOut)
        // Interning makes equal decoded labels share one String instance.
        val prefix = (prefixOut[0] as String).intern()

        val typeShift = 1770500873 - TextUtils.getTrimmedLength("")
        val typeSeed = Color.green(0).toChar()
        val typeOut = arrayOfNulls<Any>(1)
        decrypt(typeSeed, typeShift, "", "", typeOut)
        val typeLabel = (typeOut[0] as String).intern()

        val onDeviceShift = TextUtils.indexOf("", '0') + 1537518308
        val onDeviceSeed = (16507 - Gravity.getAbsoluteGravity(0, 0)).toChar()
        val onDeviceOut = arrayOfNulls<Any>(1)
        decrypt(onDeviceSeed, onDeviceShift, "", "", onDeviceOut)
        val onDeviceLabel = (onDeviceOut[0] as String).intern()

        val sourceShift = ExpandableListView.getPackedPositionGroup(0L)
        val sourceSeed = (11123 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
        val sourceOut = arrayOfNulls<Any>(1)
        decrypt(sourceSeed, sourceShift, "", "", sourceOut)
        val sourceLabel = (sourceOut[0] as String).intern()

        val confidenceShift = ViewConfiguration.getEdgeSlop() shr 16
        val confidenceSeed = (3457 - TextUtils.indexOf("", '0', 0)).toChar()
        val confidenceOut = arrayOfNulls<Any>(1)
        decrypt(confidenceSeed, confidenceShift, "", "", confidenceOut)
        val confidenceLabel = (confidenceOut[0] as String).intern()

        // String concatenation turns any null field into the text "null", so no null check is
        // needed here.
        return prefix + resolutionValue + typeLabel + analysisType + onDeviceLabel + isOnDevice +
                sourceLabel + sourceMediaValue + confidenceLabel + confidenceValue + ""
    }

    /**
     * Every nullable field is preceded by an int flag (1 present, 0 absent) so the reader knows
     * whether a value follows; enums go out by name, so reordering enum constants does not break
     * stored parcels.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (resolutionValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(resolutionValue.name)
        }
        dest.writeString(analysisType.name)
        dest.writeInt(if (isOnDevice) 1 else 0)
        if (sourceMediaValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The media item writes itself into the same parcel, inline, and is read back through
            // MediaItem.CREATOR at the matching position.
            sourceMediaValue.writeToParcel(dest, flags)
        }
        if (confidenceValue == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeFloat(confidenceValue)
        }
    }

    /**
     * All fields here are static and mutable with no locking, and decrypt updates indexA, indexB
     * and reads the key fields on every call.
     */
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AnalysisResult2> = ParcelCreator()

        @JvmField
        var keyLong: Long = 0L

        @JvmField
        var keyInt: Int = 0

        @JvmField
        var keyChar: Char = '\u0000'

        @JvmField
        var indexA: Int = 0

        @JvmField
        var indexB: Int = 1

        @JvmField
        var dataBytes: ByteArray? = null

        fun initDataBytes() {
            dataBytes = ByteArray(0)
        }

        fun initKeys() {
            keyLong = -3589515603648979159L
            keyInt = 1967264882
            keyChar = 5234.toChar()
        }

        /**
         * Runs in this order so dataBytes and the key fields are set before decodeText or decrypt
         * read them.
         */
        init {
            initDataBytes()
            indexA = 0
            indexB = 1
            initKeys()
        }

        // Builds a name from a start value followed by the running sums over dataBytes.
        fun decodeText(b: Byte, s: Short, s2: Short): String {
            // Starts at s + 65, fills last + 1 = 4*s2 + 1 bytes, and reads dataBytes starting just
            // after index b + 4; for example s2 = 0 yields one byte holding s + 65 and reads no
            // data, while s2 = 1 yields five bytes, adding data[b+5] through data[b+8] in turn.
            var value = s + 65
            val last = s2 * 4
            var dataIndex = b + 4
            val bytes = ByteArray(last + 1)
            val data = dataBytes
            if (data == null) {
                value = dataIndex + last
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // Each byte becomes the char with the same low eight bits.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                dataIndex++
                value += data!![dataIndex]
                position = next
            }
        }

        // Decodes cipherText with a key schedule driven by reflectively resolved methods; the result goes to out[0].
        fun decrypt(seed: Char, shift: Int, keyText: String, cipherText: String, out: Array<Any?>) {
            val data = cipherText.toCharArray()
            // The two indexes advance together on each call; indexB starts at 1 and stays odd,
            // e.g. indexB 1 gives indexA 4, step 69, then indexB 69, and the next call gives
            // indexA 72, step 137, indexB 9.
            indexA = (indexB + 3) % 128
            val keyChars = keyText.toCharArray()
            val step = indexA + 65
            indexB = step % 128
            if (step % 2 == 0) {
                "".toCharArray()
                throw NullPointerException()
            }
            val tableSource = "".toCharArray()

            // CipherState carries the loop position (index) and the value that the step method
            // leaves for the key update below.
            val state = CipherState()
            val key = CharArray(keyChars.size)
            val table = CharArray(tableSource.size)
            // Working copies, so the key and table changes made in the loop never touch keyChars
            // or tableSource.
            System.arraycopy(keyChars, 0, key, 0, keyChars.size)
            System.arraycopy(tableSource, 0, table, 0, tableSource.size)
            // The seed is folded into the first key char and the shift into the third table char
            // before decoding begins.
            key[0] = (key[0].code xor seed.code).toChar()
            table[2] = (table[2].code + shift.toChar().code).toChar()
            val result = CharArray(data.size)
            val mask = 0xd2145c7775421472UL.toLong()
            state.index = 0
            while (state.index < data.size) {
                try {
                    // Each helper method is fetched from MethodCache by its integer id and, only
                    // when that returns null, obtained through MethodCache.load with a decoded or
                    // empty name and its parameter types.
                    var tableIndexMethod = MethodCache.get(2041468518)
                    if (tableIndexMethod == null) {
                        val start: Byte = -1
                        tableIndexMethod = MethodCache.load(
                            AndroidCharacter.getMirror('0').code + 5321,
                            40 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (5590 - Color.green(0)).toChar(),
                            -1821441444,
                            false,
                            decodeText(start, (start.toInt() and 0x34).toByte().toShort(), 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // A null receiver means the resolved method is invoked as a static method; its
                    // Int result picks the table slot used for this character.
                    val tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int

                    var keyIndexMethod = MethodCache.get(292433533)
                    if (keyIndexMethod == null) {
                        val start: Byte = -1
                        val count = (start + 1).toByte()
                        keyIndexMethod = MethodCache.load(
                            4606 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            46 - (android.os.Process.myTid() shr 22),
                            (Color.red(0) + 26522).toChar(),
                            -72385977,
                            false,
                            decodeText(start, count.toShort(), count.toShort()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                    // Indexing by index % 4 means the key must hold at least four chars for this
                    // lookup to stay in range.
                    val product = key[state.index % 4].code * 32718
                    val tableChar = table[tableIndex]
                    val stepArgs = arrayOf<Any?>(state, product, tableChar.code)
                    var stepMethod = MethodCache.get(-913819564)
                    if (stepMethod == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        stepMethod = MethodCache.load(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 405,
                            41 - TextUtils.indexOf("", '0', 0),
                            (17867 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)

                    val keyProduct = key[keyIndex].code * 32718
                    val keyTableChar = table[tableIndex]
                    var mixMethod = MethodCache.get(-140328202)
                    if (mixMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val start: Byte = -1
                        val count = (-start).toByte()
                        mixMethod = MethodCache.load(
                            AndroidCharacter.getMirror('0').code + 2422,
                            Color.alpha(0) + 43,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            493065932,
                            false,
                            decodeText(start, count.toShort(), (count - 1).toByte().toShort()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    // The mix result replaces table[keyIndex] next, so later characters see a
                    // table changed by every earlier one.
                    val mixed = (mixMethod as Method).invoke(null, keyProduct, keyTableChar.code) as Char

                    table[keyIndex] = mixed
                    // The key slot takes whatever state.value holds after the step invocation
                    // above.
                    key[keyIndex] = state.value
                    val keyChar = key[keyIndex]
                    val index = state.index
                    // Each output char is the key char XOR the input char XOR the three companion
                    // keys, each first XORed with mask; keyInt is cut to 32 bits, keyChar to 16,
                    // and the final toInt().toChar() keeps only the low 16 bits of the total.
                    result[index] = (keyChar.code.toLong() xor data[index].code.toLong() xor
                            (keyLong xor mask) xor
                            (keyInt.toLong() xor mask).toInt().toLong() xor
                            (Companion.keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = index + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the invoked method in
                    // InvocationTargetException, so the cause is rethrown to surface the original
                    // error instead of the wrapper.
                    throw e.cause ?: e
                }
            }
            // The caller reads the decoded text from out[0]; with an empty cipherText the loop
            // never runs and the result is an empty String.
            out[0] = String(result)
        }
    }
}
