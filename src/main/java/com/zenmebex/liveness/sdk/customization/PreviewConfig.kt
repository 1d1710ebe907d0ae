/*
 * Holds a preview setting of rank, mode and size, and passes mode to ConfigHolder. The companion
 * turns text into a string in two passes. In invokeReflective, each char goes through two methods
 * that MethodCache returns by id or builds with cipher. decodeText writes bytes stepped by
 * padding. The counters stepA and stepB are shared by every instance. equals, hashCode and
 * toString step them, and hashCode and toString throw when their stepped sum is even. toString
 * builds its three labels through invokeReflective, so it depends on those reflective methods
 * being resolvable.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.KeyedCursor
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method

/**
 * Preview settings made of a [rank], a [mode] and a preferred [size].
 */
data class PreviewConfig(
    val rank: Int,
    val mode: ConfigStyle = ConfigStyle.X,
    val size: Size = Size(24, 24),
) : ConfigHolder(mode) {
    companion object {
        /**
         * This constant is XORed with a second constant to form the mask applied to every value in
         * invokeReflective's first pass.
         */
        const val seed = -3257680335567482598L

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
         * The companion init runs after the field initializers above, so padding is non-null and
         * all counters are back at their starting values before any method can use them.
         */
        init {
            initData()
            decodeStepA = 0
            decodeStepB = 1
            stepA = 0
            stepB = 1
        }

        /**
         * Decodes [text] with [key] through reflectively loaded methods and stores the result in `p[0]`.
         */
        @JvmStatic
        fun invokeReflective(text: String, key: Int, p: Array<Any?>) {
            // decodeStepA and decodeStepB are only written in this method; nothing here reads them
            // to choose a path or shape the result.
            decodeStepB = (decodeStepA + 53) % 128
            val chars = text.toCharArray()
            val cursor = KeyedCursor()
            cursor.key = key
            val length = chars.size
            val values = LongArray(length)
            cursor.code = 0
            decodeStepA = (decodeStepB + 25) % 128
            // cursor.code is never incremented in this loop. It moves only through the (cursor,
            // cursor) call below, so that call must advance it or the loop does not end.
            while (cursor.code < chars.size) {
                val index = cursor.code
                val symbol = chars[index]
                val value = try {
                    val args = arrayOf<Any?>(symbol.code, cursor, cursor)
                    // On a cache miss, cipher receives numbers computed from platform calls, a
                    // fixed id and the parameter types int, Object, Object, which the invoke below
                    // must match. Its result is cast to Method.
                    val method = MethodCache.lookup(112962522) ?: run {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        MethodCache.cipher(
                            packedPositionForGroup.compareTo(0L) + 620,
                            ExpandableListView.getPackedPositionGroup(0L) + 36,
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (t: Throwable) {
                    // Reflection wraps exceptions thrown by the target method. Rethrowing the
                    // cause surfaces the original exception, or the throwable itself when it has
                    // no cause.
                    throw t.cause ?: t
                }
                // Each Long is XORed with seed xor the second constant, and the full 64 bits are
                // kept until the second pass narrows them.
                values[index] = value xor (seed xor -0x62a3100f8f3ee594L)
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    // This uses the same cache-or-cipher pattern with another id and two Object
                    // parameters, and the cursor is passed as both arguments.
                    val method = MethodCache.lookup(-1628893784) ?: run {
                        val zero = 0.toByte()
                        MethodCache.cipher(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 4164,
                            40 - KeyEvent.keyCodeFromString(""),
                            (36012 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            1948801426,
                            false,
                            decodeText(zero.toShort(), zero.toShort(), zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The second pass keeps only the low 16 bits of each value as a char. An empty text
            // skips both loops and stores an empty string in p[0].
            val result = CharArray(length)
            // The first loop leaves cursor.code at the end, so it is reset to 0. This pass again
            // relies on the invoked method to advance it.
            cursor.code = 0
            while (cursor.code < chars.size) {
                val index = cursor.code
                decodeStepB = (decodeStepA + 47) % 128
                result[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val method = MethodCache.lookup(-1628893784) ?: run {
                        val zero = 0.toByte()
                        MethodCache.cipher(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 4164,
                            AndroidCharacter.getMirror('0').code - 8,
                            ((KeyEvent.getMaxKeyCode() shr 16) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeText(zero.toShort(), zero.toShort(), zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                decodeStepB = (decodeStepA + 9) % 128
            }
            p[0] = String(result)
        }

        @JvmStatic
        fun initData() {
            padding = byteArrayOf()
        }

        /**
         * Builds a text of `start * 3 + 1` bytes, each step adding the next [padding] byte.
         */
        @JvmStatic
        fun decodeText(start: Short, size: Short, key: Int): String {
            // For example, start 0, size 0 and key 0 give last 0 and a one-byte array. The first
            // byte is written, idx equals last, and the method returns without touching padding. A
            // start above 0 reads padding from index size * 2 + 4 onward, so padding must hold
            // that many bytes.
            val last = start * 3
            var paddingPos = size * 2 + 4
            var value = 121 - key * 3
            val dst = ByteArray(last + 1)
            val source = padding
            var idx = -1
            if (source == null) {
                paddingPos++
                value += last
            }
            while (true) {
                idx++
                dst[idx] = value.toByte()
                if (idx == last) {
                    return String(dst, Charsets.ISO_8859_1)
                }
                val step = source!![paddingPos]
                paddingPos++
                value += step
            }
        }
    }

    /**
     * The checks run in order: identity, type, rank, mode by reference, then size by equals. The
     * counter updates do not change the boolean returned.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            stepB = (stepA + 49) % 128
            return true
        }
        if (other !is PreviewConfig) {
            stepA = (stepB + 63) % 128
            return false
        }

        if (rank != other.rank) return false
        // mode is compared with !==, so two distinct but equal mode objects make the configs
        // unequal.
        if (mode !== other.mode) {
            stepA = (stepB + 7) % 128
            return false
        }
        if (size != other.size) return false

        return true
    }

    /**
     * The hash is the usual 31-multiplier combination of rank, mode and size. It throws
     * ArithmeticException whenever stepA is odd, because stepA + 27 is then even. With the
     * starting stepA of 0 the sum is 27, which is odd, so the hash is returned.
     */
    override fun hashCode(): Int {
        stepB = (stepA + 101) % 128
        var result = Integer.hashCode(rank)
        result = 31 * result + mode.hashCode()
        result = 31 * result + size.hashCode()
        val next = stepA + 27
        stepB = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Three labels are decoded with keys computed from platform calls, and the text is prefix +
     * rank + label + mode + label + size. It throws NullPointerException when stepA is odd, since
     * stepA + 111 is then even.
     */
    override fun toString(): String {
        val key = 39541 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val os = arrayOfNulls<Any>(1)
        invokeReflective("", key, os)
        // Each decoded label is interned, so repeated calls share one String instance per distinct
        // label.
        val prefix = (os[0] as String).intern()
        val key1 = 9587 - TextUtils.getOffsetBefore("", 0)
        val os1 = arrayOfNulls<Any>(1)
        invokeReflective("", key1, os1)
        val modeLabel = (os1[0] as String).intern()
        val modeText = mode.toString()
        val key2 = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36083
        val os2 = arrayOfNulls<Any>(1)
        invokeReflective("", key2, os2)
        val result = prefix + rank + modeLabel + modeText + (os2[0] as String).intern() + size + ""
        val next = stepA + 111
        stepB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }
}
