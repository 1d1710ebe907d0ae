/*
 * Holds three fields that Gson maps from JSON (the union operation read through
 * JsonOptionTypeAdapter, the action flags and the rule list) and renders them as text. toString
 * builds each label at run time by calling decode with five numbers, then appends the matching
 * field after that label. Each decode call writes into its own one-slot array, so every append
 * must follow its own decode call. decode reads a byte table when encodedBytes is non-null and a
 * 16-bit table otherwise, and it loads its helper methods through ReflectionCache, naming them
 * with decodeName.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

public data class ActionRules private constructor(
    @SerializedName("union_operation")
    @JsonAdapter(JsonOptionTypeAdapter::class)
    val unionOperation: JsonOption,
    @SerializedName("actions")
    val action: ABFlags,
    @SerializedName("rules")
    val rules: List<Rule>,
) {
    override fun toString(): String {
        val builder = StringBuilder()

        // Every argument is a fixed number shifted by a platform call with fixed inputs; for
        // instance Color.rgb(0, 0, 0) is 0xFF000000, so adding 16777216 makes firstOffset 0.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The fraction's sign (-1, 0 or 1) is added before the byte cast, so the mask can take
        // only three values.
        val firstMask = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) - 83).toByte()
        val firstSeed = 297442863 + (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The same sign pattern is applied to the thread's CPU time: any time above -1 adds 1, and
        // exactly -1 adds 0.
        val firstLengthSeed = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 34
        val firstOffset = (Color.rgb(0, 0, 0) + 16777216).toShort()
        val firstIndexSeed = -499464039 - ImageFormat.getBitsPerPixel(0)
        val first = arrayOfNulls<Any>(1)
        // decode either fills first[0] or throws, so the cast to String never sees null.
        decode(firstMask, firstSeed, firstLengthSeed, firstOffset, firstIndexSeed, first)
        val withUnionOperation = builder.append((first[0] as String).intern()).append(unionOperation)

        val secondMask = (Color.red(0) + 90).toByte()
        val secondSeed = 297442824 - TextUtils.getCapsMode("", 0, 0)
        val secondLengthSeed = -39 - TextUtils.indexOf("", "", 0)
        val secondOffset = TextUtils.getOffsetBefore("", 0).toShort()
        val secondIndexSeed = -499464023 - (android.os.Process.myPid() shr 22)
        val second = arrayOfNulls<Any>(1)
        decode(secondMask, secondSeed, secondLengthSeed, secondOffset, secondIndexSeed, second)
        // The second label goes between the union operation and the actions, on the same builder
        // chain.
        val withAction = withUnionOperation.append((second[0] as String).intern()).append(action)

        val thirdMask = (-108 - TextUtils.indexOf("", "", 0)).toByte()
        val thirdSeed = TextUtils.indexOf("", "") + 297442824
        val thirdLengthSeed = TextUtils.lastIndexOf("", '0', 0, 0) - 40
        val cpuTime = android.os.Process.getElapsedCpuTime()
        // The sign of the elapsed CPU time is subtracted from 1, so a positive time gives an
        // offset of 0.
        val thirdOffset = (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toShort()
        val thirdIndexSeed = -499464015 - ImageFormat.getBitsPerPixel(0)
        val third = arrayOfNulls<Any>(1)
        decode(thirdMask, thirdSeed, thirdLengthSeed, thirdOffset, thirdIndexSeed, third)
        // The third label comes before the rules list, and a closing parenthesis ends the text.
        return withAction.append((third[0] as String).intern()).append(rules).append(')').toString()
    }

    private companion object {
        /**
         * KEY is XORed into table entries and into INDEX_KEY and LENGTH_KEY before they are used
         * as numbers; each narrowing cast then keeps only the low bits.
         */
        private const val KEY: Long = 0x35516540a6074967L
        private const val INDEX_KEY: Int = -1144881663
        private const val LENGTH_KEY: Int = -1509471914
        private const val SEED_KEY: Int = 1212296003
        private const val NAME_SEED: Int = 175

        /**
         * decode picks the byte table whenever encodedBytes is non-null and falls back to the
         * 16-bit encodedChars table otherwise; NAME_BYTES feeds decodeName.
         */
        private val NAME_BYTES: ByteArray? = byteArrayOf()
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val encodedChars: ShortArray? = null

        /**
         * Decodes one of the encoded text fragments into out[0]; the helper
         * methods it needs are looked up reflectively and cached by id.
         */
        private fun decode(mask: Byte, seed: Int, lengthSeed: Int, offset: Short, indexSeed: Int, out: Array<Any?>) {
            // state carries the index, the current and previous characters and the count between
            // the init helper and the loop below.
            val state = DecoderState()
            val builder = StringBuilder()
            val intType: Class<*> = Integer.TYPE
            try {
                // When the lookup returns null, load is given the numbers, a name from decodeName
                // and a two-int parameter list, and its result is invoked as a static method.
                var lengthMethod = ReflectionCache.lookup(1761940153)
                if (lengthMethod == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                    val red = 75 - Color.red(0)
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val nameSeed: Byte = 0
                    val nameStart = (nameSeed - 1).toByte()
                    lengthMethod = ReflectionCache.load(
                        volumeSign + 4298,
                        red,
                        ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 6902).toChar(),
                        -2084288893,
                        false,
                        decodeName(nameSeed, nameStart.toInt(), (nameStart + 1).toByte().toInt()),
                        arrayOf(intType, intType),
                    )
                }
                // The two-int helper turns lengthSeed and LENGTH_KEY into the text length.
                var length = (lengthMethod as Method).invoke(null, lengthSeed, LENGTH_KEY) as Int

                // A length of -1 means the real length is stored in the encoded table.
                val fromTable = length == -1
                // In the table case, each encodedBytes entry is first run through a one-int helper
                // (id 227563288) into a local copy.
                if (fromTable) {
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val decoded = ByteArray(bytes.size)
                        for (k in bytes.indices) {
                            val value = bytes[k]
                            var byteMethod = ReflectionCache.lookup(227563288)
                            if (byteMethod == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val first = 5206 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                val second = 42 - View.getDefaultSize(0, 0)
                                val third = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 28682).toChar()
                                val flag = (NAME_SEED and 1).toByte()
                                val negatedFlag = (-flag).toByte()
                                byteMethod = ReflectionCache.load(
                                    first,
                                    second,
                                    third,
                                    -414121182,
                                    false,
                                    decodeName(flag, negatedFlag.toInt(), (negatedFlag + 1).toByte().toInt()),
                                    arrayOf(intType),
                                )
                            }
                            decoded[k] = (byteMethod as Method).invoke(null, value.toInt()) as Byte
                        }
                        bytes = decoded
                    }
                    if (bytes != null) {
                        val source = encodedBytes
                        // This lookup uses the same id and signature as the length helper, so both
                        // refer to one cache entry.
                        var indexMethod = ReflectionCache.lookup(1761940153)
                        if (indexMethod == null) {
                            val first = -16772918 - Color.rgb(0, 0, 0)
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val second = 75 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            val third = (ExpandableListView.getPackedPositionGroup(0L) + 6903).toChar()
                            val nameSeed: Byte = 0
                            val nameStart = (nameSeed - 1).toByte()
                            indexMethod = ReflectionCache.load(
                                first,
                                second,
                                third,
                                -2084288893,
                                false,
                                decodeName(nameSeed, nameStart.toInt(), (nameStart + 1).toByte().toInt()),
                                arrayOf(intType, intType),
                            )
                        }
                        // The helper maps indexSeed to a position. The byte there, XORed with KEY,
                        // plus LENGTH_KEY XOR KEY, cut to a byte, is the length, so it ranges from
                        // -128 to 127.
                        val index = (indexMethod as Method).invoke(null, indexSeed, INDEX_KEY) as Int
                        length = ((source!![index].toLong() xor KEY).toInt().toByte() +
                            (LENGTH_KEY.toLong() xor KEY).toInt()).toByte().toInt()
                    } else {
                        // Without a byte table, the length sits in encodedChars at indexSeed plus
                        // INDEX_KEY XOR KEY, cut to 16 bits.
                        length = ((encodedChars!![indexSeed + (INDEX_KEY.toLong() xor KEY).toInt()].toLong() xor KEY)
                            .toInt().toShort() + (LENGTH_KEY.toLong() xor KEY).toInt()).toShort().toInt()
                    }
                }

                // A length of zero or less skips the loop, so out[0] receives an empty string.
                if (length > 0) {
                    // Reading starts at the far end of the span and moves down one entry per
                    // character through state.index--; a length stored in the table moves the
                    // start one entry further.
                    state.index = indexSeed + length - 2 + (INDEX_KEY.toLong() xor KEY).toInt() + (if (fromTable) 1 else 0)
                    var initMethod = ReflectionCache.lookup(-696819591)
                    if (initMethod == null) {
                        initMethod = ReflectionCache.load(
                            ExpandableListView.getPackedPositionType(0L) + 201,
                            35 - TextUtils.getOffsetAfter("", 0),
                            (Color.rgb(0, 0, 0) + 16777216).toChar(),
                            1018573891,
                            false,
                            "",
                            arrayOf(Any::class.java, intType, intType, Any::class.java),
                        )
                    }
                    // The init helper gets the state, the seed and SEED_KEY. The builder it
                    // returns receives state.current as the first character, which count = 1 then
                    // accounts for.
                    val result = (initMethod as Method).invoke(null, state, seed, SEED_KEY, builder)
                    (result as StringBuilder).append(state.current)
                    state.previous = state.current

                    var bytes = encodedBytes
                    if (bytes != null) {
                        val decoded = ByteArray(bytes.size)
                        for (k in bytes.indices) {
                            decoded[k] = (bytes[k].toLong() xor KEY).toInt().toByte()
                        }
                        bytes = decoded
                    }
                    // useBytes selects which table the loop reads; both arms apply the same
                    // formula at their own width.
                    val useBytes = bytes != null

                    // Each character is derived from the previous one and the next table entry.
                    state.count = 1
                    while (state.count < length) {
                        if (!useBytes) {
                            // Worked case: previous 'A' (65), entry 3, offset 0 and mask 1 give 3
                            // xor 1 = 2, so the next character is 'C' (67).
                            val entry = (encodedChars!![state.index--].toLong() xor KEY).toInt().toShort()
                            state.current = (state.previous.code + ((entry + offset).toShort().toInt() xor mask.toInt())).toChar()
                        } else {
                            val entry = (encodedBytes!![state.index--].toLong() xor KEY).toInt().toByte()
                            // The byte arm truncates entry + offset to a signed byte before the
                            // XOR, so sums above 127 wrap to negative values.
                            state.current = (state.previous.code + ((entry + offset).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                // Every normal path reaches this line, so out[0] is always set, possibly to an
                // empty string.
                out[0] = builder.toString()
            } catch (e: Throwable) {
                // Reflective calls wrap a helper's exception, so rethrowing the cause lets callers
                // see the helper's own exception.
                throw e.cause ?: e
            }
        }

        /** Builds a helper method name from [NAME_BYTES]. */
        private fun decodeName(start: Byte, position: Int, count: Int): String {
            // The first byte is start * 3 + 110, and each later byte subtracts the next NAME_BYTES
            // entry, read from position + 5 onward.
            var value = start * 3 + 110
            var cursor = position + 4
            val doubled = count * 2
            val source = NAME_BYTES
            // The size 1 - 2 * count matches the stop index -2 * count only when count is zero or
            // less. Every call here passes count 0, which gives one byte and never reads
            // NAME_BYTES.
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var k = -1
            if (source == null) {
                // With no name table, the first value is negated and offset by last.
                value = -value + last
                k = -1
            }
            while (true) {
                k++
                result[k] = value.toByte()
                if (k == last) {
                    // Under ISO-8859-1 each byte maps to one character, so the name has exactly 1
                    // - 2 * count characters.
                    return String(result, Charsets.ISO_8859_1)
                }
                cursor++
                value = -source!![cursor] + value
            }
        }
    }
}
