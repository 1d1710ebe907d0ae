/*
 * Holds an optional min, max and step triple that Gson fills through the serialized names "min",
 * "max" and "step", with hand-written equality, hashing and text output. Each override also
 * updates the shared companion counters flowState and flowSeed, and some branches depend on their
 * parity, so results can depend on earlier calls. The text labels come from decode, which runs a
 * 16-round two-half block cipher over packed character pairs. Its round keys and mixing steps come
 * from methods loaded by reflection, whose names methodName builds as running sums over nameBytes.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All three fields default to null, so any of them may be absent from the JSON. They are private,
 * so only this class reads them.
 */
data class ABFlags(

    @field:com.google.gson.annotations.SerializedName("min")
    private val min: Int? = null,

    @field:com.google.gson.annotations.SerializedName("max")
    private val max: Int? = null,

    @field:com.google.gson.annotations.SerializedName("step")
    private val step: Float? = null
) {

    override fun equals(other: Any?): Boolean {
        var seed = flowSeed
        flowState = (seed + 113) % 128
        if (this === other) return true
        if (other !is ABFlags) {
            seed += 29
            flowState = seed % 128
            return false
        }
        // max and step are compared only once min matches. Casting step to Any? makes the check
        // use boxed Float equality, where two nulls count as equal.
        if (min == other.min) {
            if (max != other.max) return false
            if ((step as Any?) != other.step) return false
            return true
        }
        // The result here follows the parity of the shared branch counter
        var state = flowState
        val check = state + 19
        flowSeed = check % 128
        val result = check % 2 == 0
        state += 119
        flowSeed = state % 128
        return result
    }

    override fun hashCode(): Int {
        val check = flowSeed + 91
        flowState = check % 128
        if (check % 2 != 0) throw NullPointerException()
        var result = min?.hashCode() ?: 0
        val maxHash = if (max == null) {
            flowState = (flowSeed + 75) % 128
            0
        } else {
            max.hashCode()
        }
        // Fields are folded with multiplier 31 and null counts as 0, wrapping on overflow. For
        // example, min 2 with max and step null gives (31*2+0)*31+0 = 1922.
        result = 31 * result + maxHash
        result = 31 * result + (step?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val prefix = decode(intArrayOf(), 24 - Drawable.resolveOpacity(0, 0)).intern()
        val minText = min.toString()
        val distance = PointF.length(0.0f, 0.0f)
        val maxLabel = decode(intArrayOf(), (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 6).intern()
        val maxText = max.toString()
        val stepLabel = decode(intArrayOf(), Process.getGidForName("") + 8).intern()
        // min and max go through toString and step through string concatenation, so a null field
        // appears as the text null.
        val result = prefix + minText + maxLabel + maxText + stepLabel + step + ")"
        val check = flowState + 59
        flowSeed = check % 128
        if (check % 2 == 0) throw NullPointerException()
        return result
    }

    companion object {
        // Seed bytes from which the reflective method names are built
        private var nameBytes: ByteArray = byteArrayOf()
        private var nameSalt = 50

        // Branch counters mixed into the control flow
        private var cipherSeed = 0
        private var cipherState = 1
        /**
         * flowState and flowSeed live in the companion, so every instance and every override reads
         * and writes the same pair.
         */
        private var flowState = 0
        private var flowSeed = 1

        // Raw round keys of the string cipher
        private var keySchedule: IntArray = intArrayOf()

        /** Decrypts a string packed as pairs of 16-bit characters per int. */
        private fun decode(data: IntArray, length: Int): String {
            // Each pass treats two ints, that is four 16-bit chars, as one block with a left and a
            // right half. It runs sixteen rounds of xor with a round key followed by mixRound,
            // then a final swap and a xor with keys[16] and keys[17]. The four resulting chars are
            // stored starting at twice the block index.
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // keySchedule goes through transformKeys twice. The first pass only supplies the
            // length and the second supplies the keys that are copied. The differing step values
            // affect only cipherState.
            val keyLength = transformKeys(keySchedule, 109).size
            val keys = IntArray(keyLength)
            System.arraycopy(transformKeys(keySchedule, 13), 0, keys, 0, keyLength)
            state.index = 0
            while (state.index < data.size) {
                cipherState = (cipherSeed + 39) % 128
                val pos = state.index
                val first = data[pos]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[pos + 1] shr 16).toChar()
                block[3] = data[pos + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // flipKeys runs on the shared keys array once before the rounds and once after
                // each block is written.
                BlockState.flipKeys(keys)
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val next = mixRound(state, BlockState.mix(state.left))
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                state.left = state.right
                state.right = left
                val right = left xor keys[16]
                state.right = right
                val newLeft = state.left xor keys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (right ushr 16).toChar()
                block[3] = right.toChar()
                BlockState.flipKeys(keys)
                val outPos = state.index
                chars[outPos * 2] = block[0]
                chars[outPos * 2 + 1] = block[1]
                chars[outPos * 2 + 2] = block[2]
                chars[outPos * 2 + 3] = block[3]
                // The loop moves forward only through this reflective call on state. It ends once
                // state.index is no longer below data.size.
                advance(state)
            }
            // chars holds data.size*2 entries, and length chooses how many of them, counted from
            // the start, form the returned string.
            return String(chars, 0, length)
        }

        private fun transformKeys(keys: IntArray, step: Int): IntArray {
            val result = IntArray(keys.size)
            for (i in keys.indices) {
                cipherState = (cipherSeed + step) % 128
                result[i] = transformKey(keys[i])
            }
            return result
        }

        private fun transformKey(key: Int): Int {
            try {
                // A cached Method is looked up under a fixed key and loaded only when find returns
                // null. It is then invoked statically with the key, and its Int result is
                // returned.
                var method = MethodCache.find(135063419)
                if (method == null) {
                    val nameLength = nameBytes.size.toByte()
                    method = MethodCache.load(
                        1799 - View.combineMeasuredStates(0, 0),
                        85 - Color.green(0),
                        TextUtils.getCapsMode("", 0, 0).toChar(),
                        -489835711,
                        false,
                        methodName(0, nameLength, (nameLength - 3).toByte()),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )
                }
                return (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target, so the cause is rethrown to
                // pass on the original exception.
                throw e.cause ?: e
            }
        }

        private fun mixRound(state: BlockState, value: Int): Int {
            try {
                var method = MethodCache.find(-1001374723)
                if (method == null) {
                    val offset: Byte = 0
                    val base = (offset + 2).toByte()
                    method = MethodCache.load(
                        2469 - Process.getGidForName(""),
                        43 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ExpandableListView.getPackedPositionGroup(0L).toChar(),
                        781283271,
                        false,
                        methodName(offset.toInt(), base, (base - 2).toByte()),
                        arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                    )
                }
                // The same BlockState object fills three argument slots next to the mixed left
                // half. The Int that comes back becomes the new right half in decode.
                return (method as Method).invoke(null, state, value, state, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun advance(state: BlockState) {
            try {
                var method = MethodCache.find(-2063145078)
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val offset: Byte = 0
                    method = MethodCache.load(
                        1523 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        View.MeasureSpec.getSize(0) + 41,
                        ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 35847).toChar(),
                        1875358640,
                        false,
                        methodName(offset.toInt(), offset, offset),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // This unwraps reflective failures the same way as the other two loaders,
                // rethrowing the cause when there is one.
                throw e.cause ?: e
            }
        }

        /** Builds a method name by summing deltas from [nameBytes]. */
        private fun methodName(offset: Int, base: Byte, count: Byte): String {
            // value starts at 70 - base and becomes the first byte. Each later byte adds the next
            // nameBytes entry, reading from index 3 - offset*2 onward. The array length is 1 -
            // 4*count, and the loop stops when pos reaches -4*count. For example, count -1 gives
            // five bytes, pos 0 to 4, built with four additions, while count 0 gives a one-byte
            // name.
            var index = 3 - offset * 2
            val bytes = nameBytes
            var value = 70 - base
            val size = count * 4
            val result = ByteArray(1 - size)
            val last = 0 - size
            var pos = 0
            while (true) {
                result[pos] = value.toByte()
                if (pos == last) {
                    // Each byte is read as unsigned, so the name's chars fall in 0 to 255.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                pos++
                value += bytes[index]
                index++
            }
        }
    }
}
