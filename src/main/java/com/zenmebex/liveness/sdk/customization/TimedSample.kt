/*
 * Stores a timestamp and a count, and rejects out-of-range values when constructed. toString
 * builds its text from two labels. invokeReflective produces each label by reading chars from
 * symbols and passing each through three methods that MethodCache returns by id or builds with
 * cipher. The shared decode counters choose how positions in symbols are read. decodeText supplies
 * the one-byte name argument given to cipher. equals, toString and hashCode step a second pair of
 * shared counters. The parity of stepB selects which of two hash formulas is used, and stepA
 * guards a throw in toString.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.IndexCursor
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method

/**
 * A sample with a non-negative [timestamp] and a [count] from 1 to 5.
 */
data class TimedSample(val timestamp: Long, val count: Int) {
    /**
     * For example, (0, 5) passes, (10, 0) throws because the count is below 1, and (-1, 3) throws
     * because the timestamp is negative.
     */
    init {
        if (timestamp < 0 || count > 5 || count < 1) {
            throw IllegalArgumentException()
        }
    }

    companion object {
        /**
         * seed is passed unchanged as the third argument of the second per-char method; it is not
         * combined with anything here.
         */
        const val seed = -3727136982791733204L

        @JvmField
        var padding: ByteArray? = null

        // Counters stepped while decoding text.
        @JvmField
        var decodeStepA = 0

        @JvmField
        var decodeStepB = 1

        // Counters stepped by equals, hashCode and toString; their parity guards the throws below.
        @JvmField
        var stepA = 0

        @JvmField
        var stepB: Int = 1

        /**
         * The companion init runs after the fields above it, so padding is set and the counters
         * are at their starting values before any decoding.
         */
        init {
            initData()
            decodeStepA = 0
            decodeStepB = 1
            stepA = 0
            stepB = 1
        }

        /**
         * invokeReflective reads this array at offset * index or offset + index, so any call with
         * length above 0 needs symbols long enough for those positions.
         */
        @JvmField
        val symbols: CharArray = CharArray(0)

        /**
         * Decodes [length] chars of [symbols] starting from [offset] with [key] and stores the result in `p[0]`.
         */
        @JvmStatic
        fun invokeReflective(length: Int, key: Char, offset: Int, p: Array<Any?>) {
            // The cursor's position is never incremented in this method. It moves only through the
            // (cursor, cursor) call, so that call must advance it for the loops to end.
            val cursor = IndexCursor()
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                // decodeStepB is not changed inside this loop, so every char of one call takes the
                // same branch. With the starting decodeStepB of 1, next is 20, which is even, so
                // the first call reads symbols[offset + index].
                val next = decodeStepB + 19
                decodeStepA = next % 128
                val source = symbols
                // Both branches decode the same way; they differ in how the symbol is picked.
                if (next % 2 != 0) {
                    // This branch reads positions 0, offset, 2 * offset and so on. With offset 0,
                    // every char comes from symbols[0].
                    val symbol = source[offset * index]
                    val value = try {
                        val args = arrayOf<Any?>(symbol.code)
                        // On a cache miss, cipher receives numbers from platform calls, a fixed
                        // id, a one-byte name from decodeText and the parameter type int that the
                        // invoke must match.
                        val method = MethodCache.lookup(-572730255) ?: run {
                            val first = ExpandableListView.getPackedPositionGroup(0L) + 3188
                            val maxVolume = AudioTrack.getMaxVolume()
                            val second = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 43
                            val third = (9568 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            MethodCache.cipher(
                                first,
                                second,
                                third,
                                924680267,
                                false,
                                decodeText(zero, minusOne, (-minusOne).toByte().toShort()),
                                arrayOf<Class<*>>(Integer.TYPE),
                            )
                        }
                        val raw = (method as Method).invoke(null, *args) as Long
                        // The first call maps the symbol's code to raw. The second receives raw,
                        // the position as a Long, seed and key's code, and its Long result is
                        // stored unchanged.
                        val args1 = arrayOf<Any?>(raw, index.toLong(), seed, key.code)
                        val method1 = MethodCache.lookup(1318105616) ?: run {
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            MethodCache.cipher(
                                4118 - (ViewConfiguration.getTapTimeout() shr 16),
                                46 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (AndroidCharacter.getMirror('0').code + 19075).toChar(),
                                -1538136534,
                                false,
                                decodeText(zero, minusOne, (minusOne + 4).toByte().toShort()),
                                arrayOf<Class<*>>(
                                    java.lang.Long.TYPE,
                                    java.lang.Long.TYPE,
                                    java.lang.Long.TYPE,
                                    Integer.TYPE,
                                ),
                            )
                        }
                        (method1 as Method).invoke(null, *args1) as Long
                    } catch (t: Throwable) {
                        // Reflection wraps the target's exceptions, so the cause is rethrown, or
                        // the throwable itself when there is none.
                        throw t.cause ?: t
                    }
                    values[index] = value
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val method = MethodCache.lookup(1429364011) ?: run {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val first = elapsedRealtime.compareTo(0L) + 4040
                            val second = ExpandableListView.getPackedPositionGroup(0L) + 77
                            val maxVolume = AudioTrack.getMaxVolume()
                            val third = (52132 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            MethodCache.cipher(
                                first,
                                second,
                                third,
                                -1074591471,
                                false,
                                decodeText(zero, minusOne, (minusOne + 1).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    // This branch reads a contiguous run, symbols[offset] through symbols[offset +
                    // length - 1].
                    val symbol = source[offset + index]
                    val value = try {
                        val args = arrayOf<Any?>(symbol.code)
                        val method = MethodCache.lookup(-572730255) ?: run {
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            MethodCache.cipher(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 3188,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 44,
                                (KeyEvent.normalizeMetaState(0) + 9568).toChar(),
                                924680267,
                                false,
                                decodeText(zero, minusOne, (-minusOne).toByte().toShort()),
                                arrayOf<Class<*>>(Integer.TYPE),
                            )
                        }
                        val raw = (method as Method).invoke(null, *args) as Long
                        val args1 = arrayOf<Any?>(raw, index.toLong(), seed, key.code)
                        val method1 = MethodCache.lookup(1318105616) ?: run {
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            MethodCache.cipher(
                                4118 - ExpandableListView.getPackedPositionType(0L),
                                ExpandableListView.getPackedPositionChild(0L) + 47,
                                ((ViewConfiguration.getEdgeSlop() shr 16) + 19123).toChar(),
                                -1538136534,
                                false,
                                decodeText(zero, minusOne, (minusOne + 4).toByte().toShort()),
                                arrayOf<Class<*>>(
                                    java.lang.Long.TYPE,
                                    java.lang.Long.TYPE,
                                    java.lang.Long.TYPE,
                                    Integer.TYPE,
                                ),
                            )
                        }
                        (method1 as Method).invoke(null, *args1) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    values[index] = value
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val method = MethodCache.lookup(1429364011) ?: run {
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            MethodCache.cipher(
                                4041 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                77 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (ExpandableListView.getPackedPositionType(0L) + 52131).toChar(),
                                -1074591471,
                                false,
                                decodeText(zero, minusOne, (minusOne + 1).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // The second pass keeps the low 16 bits of each value as a char. A length of 0 skips
            // both loops and stores an empty string.
            val chars = CharArray(length)
            cursor.position = 0
            // decodeStepB changes once per call, after the first loop, so it decides the branch
            // for the next call. From the start it goes 1 to 103, because decodeStepA is 20 and
            // (20 + 83) % 128 is 103.
            decodeStepB = (decodeStepA + 83) % 128
            while (cursor.position < length) {
                val index = cursor.position
                chars[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val method = MethodCache.lookup(1429364011) ?: run {
                        val zero = 0.toByte()
                        val minusOne = (zero - 1).toByte()
                        MethodCache.cipher(
                            4040 - TextUtils.lastIndexOf("", '0', 0, 0),
                            TextUtils.indexOf("", '0') + 78,
                            (52131 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            -1074591471,
                            false,
                            decodeText(zero, minusOne, (minusOne + 1).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            p[0] = String(chars)
        }

        @JvmStatic
        fun initData() {
            padding = byteArrayOf()
        }

        /**
         * Builds a text of `1 - start * 2` bytes, each step adding the next [padding] byte.
         */
        @JvmStatic
        fun decodeText(start: Byte, size: Byte, key: Short): String {
            // For example, start 0 and size -1, as every caller passes, give doubled 0, last 0 and
            // a one-byte array. The byte derived from key is written and returned before padding
            // is read. The keys 1, 3 and 0 give three different names.
            var value = key + 98
            val doubled = start * 2
            var paddingPos = size + 4
            // A positive start makes 1 - start * 2 negative, so the allocation throws
            // NegativeArraySizeException. Only start 0 or below works.
            val dst = ByteArray(1 - doubled)
            val last = 0 - doubled
            var idx = -1
            val source = padding
            if (source == null) {
                value = last + value
            }
            while (true) {
                idx++
                dst[idx] = value.toByte()
                if (idx == last) {
                    return String(dst, Charsets.ISO_8859_1)
                }
                paddingPos++
                value += source!![paddingPos]
            }
        }
    }

    /**
     * Two labels are decoded with lengths, keys and offsets computed from platform calls. The text
     * is prefix + count + label + timestamp + ")".
     */
    override fun toString(): String {
        val length = TextUtils.indexOf("", '0') + 37
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val key = (packedPositionForGroup.compareTo(0L) + 60060).toChar()
        val offset = 48 - AndroidCharacter.getMirror('0').code
        val os = arrayOfNulls<Any>(1)
        invokeReflective(length, key, offset, os)
        val prefix = (os[0] as String).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val length1 = elapsedRealtime.compareTo(0L) + 17
        val key1 = (62852 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
        val offset1 = 36 - Color.blue(0)
        val os1 = arrayOfNulls<Any>(1)
        invokeReflective(length1, key1, offset1, os1)
        val result = prefix + count + (os1[0] as String).intern() + timestamp + ")"
        val next = stepA + 93
        stepB = next % 128
        // It throws when stepA is odd, because stepA + 93 is then even. With stepA at its starting
        // 0 the sum is 93, which is odd, so the text is returned.
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * The checks run in order: identity, type, count, then timestamp. The counter updates do not
     * affect the boolean returned.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimedSample) {
            stepB = (stepA + 123) % 128
            return false
        }

        if (count != other.count) return false
        if (timestamp != other.timestamp) {
            stepA = (stepB + 63) % 128
            return false
        }

        stepB = (stepA + 111) % 128
        return true
    }

    override fun hashCode(): Int {
        // Run alone, hashCode sets stepB to stepB + 126 modulo 128, which keeps its parity.
        // Starting from 1, next is always even and the second formula is used, until equals or
        // toString reassign stepB. For example, stepB 1 gives next 80, then stepA 80 and stepB
        // 127.
        val next = stepB + 79
        stepA = next % 128
        // In this formula, count is at most 5, so count ushr 21 is 0 and the result is 0. A
        // timestamp whose Long hash is 0, such as 0, makes the % throw ArithmeticException.
        val result = if (next % 2 != 0) {
            (Integer.hashCode(count) ushr 21) % java.lang.Long.hashCode(timestamp)
        } else {
            Integer.hashCode(count) * 31 + java.lang.Long.hashCode(timestamp)
        }
        stepB = (stepA + 47) % 128
        return result
    }
}
