/*
 * Holds an optional frame size, a list of float analysis values and a list of analysis requests,
 * with value-style copy, equals, hashCode and toString. The three accessors, copy and toString
 * also move two counters shared by all instances, stateIndex and stateTemp, modulo 128, and throw
 * NullPointerException when a sum has one particular parity. toString builds its field labels at
 * runtime through decodeString, which passes characters through methods looked up in MethodCache,
 * whose names come from decodeText and the companion byte table. The companion init fills that
 * table and seeds both counters before any instance method runs.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.SizeF
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

class AnalysisFrameData(
    private val getSize: SizeF? = null,
    private val analyses: List<Float>? = null,
    private val requests: List<AnalysesRequest.AnalyseRequest>? = null
) {

    /**
     * Defaults are evaluated left to right, and the order matters: the analyses default writes
     * stateIndex, which the requests default then reads. Starting from the initial counters
     * (stateIndex 0, stateTemp 1): 1+29=30 is even, so it does not throw and stateIndex becomes
     * 30. stateTemp becomes (30+91)%128=121. create computes 121+53=174 and sets stateIndex to 46.
     * The final check computes 121+33=154, which is even, so the copy is returned.
     */
    fun copy(
        getSize: SizeF? = this.getSize,
        analyses: List<Float>? = run {
            val i = stateTemp + 29
            stateIndex = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            this.analyses
        },
        requests: List<AnalysesRequest.AnalyseRequest>? = run {
            stateTemp = (stateIndex + 91) % 128
            this.requests
        }
    ): AnalysisFrameData {
        val copy = create(getSize, analyses, requests)
        val i = stateTemp + 33
        stateIndex = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return copy
    }

    /**
     * Throws when stateIndex+113 is even, that is, when stateIndex is odd. From stateIndex 0 the
     * sum is 113, so the call returns and stateTemp becomes 113.
     */
    fun requests(): List<AnalysesRequest.AnalyseRequest>? {
        val i = stateIndex + 113
        stateTemp = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return requests
    }

    /**
     * The parity check uses stateTemp+37. stateIndex is then overwritten with (stateTemp+79)%128.
     * From stateTemp 1 the sum is 38, which is even, so stateIndex ends at 80.
     */
    fun size(): SizeF? {
        var counter = stateTemp
        val i = counter + 37
        stateIndex = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val size = this.getSize
        counter += 79
        stateIndex = counter % 128
        return size
    }

    fun analyses(): List<Float>? {
        // stateTemp is taken from stateIndex first and then fed back into stateIndex. From
        // stateIndex 0, stateTemp becomes 1 and stateIndex becomes 92, which is even, so the list
        // is returned.
        stateTemp = (stateIndex + 1) % 128
        val i = stateTemp
        val analyses = this.analyses
        val i1 = i + 91
        stateIndex = i1 % 128
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
        return analyses
    }

    override fun equals(other: Any?): Boolean {
        val z = true
        if (this === other) {
            return true
        }
        if (other !is AnalysisFrameData) {
            val feedback = stateTemp
            val i = feedback + 69
            stateIndex = i % 128
            val z1 = if (i % 2 == 0) false else z
            val feedback2 = feedback + 47
            stateIndex = feedback2 % 128
            return z1
        }
        val that = other
        // Size is compared first, and the lists are compared only when the sizes match. Kotlin ==
        // on lists compares them element by element, so two distinct lists with equal contents
        // count as equal.
        if (this.getSize == that.getSize) {
            if (this.analyses != that.analyses) {
                val i = stateTemp + 57
                stateIndex = i % 128
                return i % 2 != 0
            }
            if (this.requests != that.requests) {
                stateIndex = (stateTemp + 77) % 128
                return false
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result: Int
        // The result is 31*(31*sizeHash + analysesHash) + requestsHash, and a null field counts as
        // 0. For example, hashes 2, 3 and 5 give 31*(62+3)+5=2020.
        val hashCode = (this.getSize?.hashCode() ?: 0) * 31
        val analyses = this.analyses
        if (analyses == null) {
            stateTemp = (stateIndex + 11) % 128
            result = 0
        } else {
            result = analyses.hashCode()
            stateTemp = (stateIndex + 37) % 128
        }
        val requests = this.requests
        if (requests == null) {
            stateIndex = (stateTemp + 29) % 128
            return (31 * (hashCode + result)) + 0
        }
        return (31 * (hashCode + result)) + requests.hashCode()
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // Each label comes from decodeString using a shift, offset and length derived from
        // platform calls. The parts array receives the decoded String, which is interned before it
        // is appended.
        val shift = TextUtils.getCapsMode("", 0, 0) + 13
        val offset = 282 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 22
        val parts = arrayOfNulls<Any>(1)
        decodeString(shift, false, offset, length, "", parts)
        val withSize = builder.append((parts[0] as String).intern()).append(this.getSize)
        val shift2 = android.os.Process.getGidForName("") + 14
        val offset2 = TextUtils.indexOf("", "") + 273
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val length2 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 15
        val parts2 = arrayOfNulls<Any>(1)
        decodeString(shift2, true, offset2, length2, "", parts2)
        val withAnalyses = withSize.append((parts2[0] as String).intern()).append(this.analyses)
        val pointLength = PointF.length(0.0f, 0.0f)
        val shift3 = 5 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val offset3 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 272
        val length3 = 13 - Drawable.resolveOpacity(0, 0)
        val parts3 = arrayOfNulls<Any>(1)
        decodeString(shift3, true, offset3, length3, "", parts3)
        // The output is label, size, label, analyses, label, requests, followed by a closing
        // parenthesis.
        val join = withAnalyses.append((parts3[0] as String).intern()).append(this.requests).append(')').toString()
        val i = stateTemp + 3
        stateIndex = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return join
    }

    companion object {
        /**
         * Read by decodeText. A null value is handled on a separate path there.
         */
        private var encodedBytes: ByteArray? = null
        private var tableSeed: Int = 0
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 0
        /**
         * These counters are shared by every instance, and each accessor rewrites them modulo 128,
         * so their values depend on the order of calls across all objects.
         */
        private var stateIndex: Int = 0
        private var stateTemp: Int = 0
        /**
         * Passed as the second int argument to the character-mapping method in decodeString.
         */
        private val keyValue = 1255640728

        init {
            // Fills the table before the counters are set, so decodeText can run from the first
            // toString onward.
            initDecodeTable()
            decodeCounter = 0
            decodeToggle = 1
            stateIndex = 0
            stateTemp = 1
        }

        // Each char is shifted by the offset and passed through a reflectively resolved
        // method, then the result is optionally rotated and reversed.
        private fun decodeString(
            shift: Int,
            reverse: Boolean,
            offset: Int,
            length: Int,
            encoded: String?,
            out: Array<Any?>
        ) {
            // The loop never advances state.index itself. Progress depends on the reflectively
            // invoked (state, state) method changing it, in both the main pass and the reverse
            // pass.
            decodeToggle = (decodeCounter + 27) % 128
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    if (shift > 0) {
                        decodeCounter = (decodeToggle + 3) % 128
                        state.shift = shift
                        val copy = CharArray(length)
                        // This is a left rotation by shift. With length 5 and shift 2, "abcde"
                        // becomes "cdeab". The shift must not exceed length, or arraycopy throws
                        // IndexOutOfBoundsException.
                        System.arraycopy(result, 0, copy, 0, length)
                        val tail = state.shift
                        System.arraycopy(copy, 0, result, length - tail, tail)
                        val head = state.shift
                        System.arraycopy(copy, head, result, 0, length - head)
                    }
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (true) {
                            val position = state.index
                            if (position >= length) {
                                result = reversed
                                break
                            }
                            // Builds the mirror image, so position 0 receives the last character.
                            reversed[position] = result[length - position - 1]
                            try {
                                // The method is looked up by numeric id, and on a miss it is
                                // resolved from numeric arguments, a name from decodeText and two
                                // Object parameter types.
                                var method = MethodCache.lookup(97372616)
                                if (method == null) {
                                    val first = 1219 - TextUtils.getCapsMode("", 0, 0)
                                    val second = 56 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                    val third = Color.argb(0, 0, 0, 0).toChar()
                                    val zero: Byte = 0
                                    val one = (zero + 1).toByte()
                                    method = MethodCache.resolve(
                                        first, second, third, -284385806, false,
                                        decodeText(zero.toShort(), one, (one - 1).toByte().toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                    )
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Reflection wraps target exceptions, so the cause is rethrown
                                // when present. The caller then sees the original exception type.
                                throw e.cause ?: e
                            }
                        }
                    }
                    // The single-element out array is how the result reaches the caller.
                    out[0] = String(result)
                    return
                }
                decodeCounter = (decodeToggle + 55) % 128
                // encoded must be non-null and have at least length characters. Otherwise the !!
                // or the index access throws.
                state.current = chars!![index]
                val decoded = (offset + state.current.code).toChar()
                result[index] = decoded
                val key = keyValue
                val charValue: Char
                try {
                    var method = MethodCache.lookup(2116983379)
                    if (method == null) {
                        val first = View.resolveSize(0, 0) + 5326
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val second = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 42
                        val third = (29029 - Color.red(0)).toChar()
                        val zero: Byte = 0
                        val sameZero: Byte = zero
                        val name = decodeText(zero.toShort(), sameZero, sameZero.toShort())
                        val types = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                        method = MethodCache.resolve(first, second, third, -1796223383, false, name, types)
                    }
                    // The shifted code and keyValue go in, and the returned Char replaces the
                    // shifted character stored just above.
                    charValue = (method as Method).invoke(null, decoded.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = charValue
                try {
                    var method = MethodCache.lookup(97372616)
                    if (method == null) {
                        val first = TextUtils.lastIndexOf("", '0', 0) + 1220
                        val second = 56 - Color.alpha(0)
                        val third = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        method = MethodCache.resolve(
                            first, second, third, -284385806, false,
                            decodeText(zero.toShort(), one, (one - 1).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        private fun create(
            getSize: SizeF?,
            analyses: List<Float>?,
            requests: List<AnalysesRequest.AnalyseRequest>?
        ): AnalysisFrameData {
            // Same parity scheme as the accessors. With stateTemp 121 the sum is 174, which is
            // even, so the new instance is returned and stateIndex becomes 46.
            val data = AnalysisFrameData(getSize, analyses, requests)
            val i = stateTemp + 53
            stateIndex = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return data
        }

        // Builds a name from a running sum over the encoded byte table.
        private fun decodeText(count: Short, start: Byte, position: Short): String {
            // Length is count*4+1. With count 0, as every caller here passes, the loop writes one
            // byte derived from start and returns before reading the table. The null-table branch
            // shifts the starting value and index, but with a longer name it would then read
            // through the null reference.
            val length = count * 4 + 1
            val source = encodedBytes
            var value = start * 6 + 102
            var index = position * 4 + 4
            val bytes = ByteArray(length)
            var written: Int
            if (source == null) {
                written = 0
                value += length
                index++
            } else {
                written = 0
            }
            while (true) {
                // Each following byte adds the next table entry to the running value, and the
                // value wraps when converted to a byte.
                bytes[written] = value.toByte()
                if (++written == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += source!![index]
                index++
            }
        }

        @JvmStatic
        fun initDecodeTable() {
            // Installs the table that decodeText reads and sets tableSeed.
            encodedBytes = byteArrayOf()
            tableSeed = 168
        }
    }
}
