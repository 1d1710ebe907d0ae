/*
 * Holds two optional attempt limits and renders them as text whose fixed labels are rebuilt at run
 * time instead of being stored as plain literals. toString asks decryptString twice, once for a
 * prefix and once for a separator, and joins them with the two counts. decryptString maps each
 * input unit through a character table and subtracts a key returned by a reflectively resolved
 * method. It walks the input from its end, using a CharCursor that another resolved method
 * advances. decodeName builds the member names those lookups need from keyBytes, and rotationA and
 * rotationB are mutable state that each decode updates.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.CharCursor
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method

/**
 * Both counts are nullable, and string concatenation in toString prints a null count as the text
 * null.
 */
data class OzAttemptsSettings(
    val singleCount: Int?,
    val commonCount: Int?,
) {
    override fun toString(): String {
        // decryptString returns nothing, so each decoded label is written into element 0 of a
        // one-element array and read back as a String.
        val head = arrayOfNulls<Any>(1)
        decryptString(null, 126 - TextUtils.lastIndexOf("", '0', 0, 0), null, "", head)
        val separator = arrayOfNulls<Any>(1)
        decryptString(null, (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127, null, "", separator)
        // intern returns the pooled instance of each decoded label before the labels and counts
        // are concatenated in order: prefix, singleCount, separator, commonCount.
        return (head[0] as String).intern() + singleCount + (separator[0] as String).intern() + commonCount + ""
    }

    companion object {
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyMask: Int = 175
        private var rotationA: Int = 0
        /**
         * Together with rotationA, this decides through step whether decryptString throws before
         * decoding. On the first call rotationB is 1, so step is 108, which is even, and rotationA
         * becomes 108 without a throw.
         */
        private var rotationB: Int = 1
        private val alphabet: CharArray? = charArrayOf()
        /**
         * Passed to the resolved key method; the Int it returns is subtracted from every decoded
         * character in that call.
         */
        private val keySeed: Int = 1898751153
        private val useCharsPath: Boolean = true
        /**
         * The bytes path runs first and returns from inside its loop, so while useBytesPath is
         * true the chars path and the codes path below are never reached.
         */
        private val useBytesPath: Boolean = true

        // Decodes an obfuscated string literal into target[0]; reflective failures surface as their cause.
        private fun decryptString(packed: String?, offset: Int, codes: IntArray?, encoded: String?, target: Array<Any?>) {
            try {
                val step = rotationB + 107
                rotationA = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                // encoded feeds the bytes path and packed feeds the chars path; a null argument
                // leaves its array null.
                val bytes = encoded?.toByteArray(charset(""))
                val chars = packed?.toCharArray()
                val cursor = CharCursor()
                var table = alphabet
                val intType = Int::class.javaPrimitiveType!!
                // When alphabet is present, each of its characters is passed through a resolved
                // single-int method, and the results replace table for every lookup below.
                if (table != null) {
                    rotationB = (rotationA + 21) % 128
                    val size = table.size
                    val decoded = CharArray(size)
                    for (index in 0 until size) {
                        // MethodCache.lookup is tried first, and resolve is called only when it
                        // returns null.
                        var method: Any? = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val nameSeed = keyBytes!![0]
                            method = MethodCache.resolve(
                                TextUtils.getOffsetBefore("", 0) + 4373,
                                45 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (TextUtils.indexOf("", "", 0) + 29075).toChar(),
                                1905239111,
                                false,
                                decodeName(nameSeed.toShort(), nameSeed.toInt(), nameSeed),
                                arrayOf<Class<*>>(intType),
                            )
                        }
                        decoded[index] = (method as Method).invoke(null, table[index].code) as Char
                    }
                    rotationB = (rotationA + 3) % 128
                    table = decoded
                }
                // The key method is resolved the same way and called once per decode, so all
                // characters in one call share the same keyOut.
                var keyMethod: Any? = MethodCache.lookup(-1695856741)
                if (keyMethod == null) {
                    val complex = TypedValue.complexToFloat(0)
                    val friction = ViewConfiguration.getScrollFriction()
                    val nameSeed = keyBytes!![0]
                    keyMethod = MethodCache.resolve(
                        View.MeasureSpec.getSize(0) + 2074,
                        88 - (if (complex > 0f) 1 else if (complex == 0f) 0 else -1),
                        ((if (friction > 0f) 1 else if (friction == 0f) 0 else -1) + 64398).toChar(),
                        1881805729,
                        false,
                        decodeName((keyMask and 2).toShort(), nameSeed.toInt(), nameSeed),
                        arrayOf<Class<*>>(intType),
                    )
                }
                val keyOut = (keyMethod as Method).invoke(null, keySeed) as Int
                if (useBytesPath) {
                    rotationB = (rotationA + 91) % 128
                    // cursor.length is set to the input size while the output array is allocated.
                    // position starts at 0 and is moved only by the resolved advance method, which
                    // receives the cursor as both arguments.
                    val dest = CharArray(bytes!!.size.also { cursor.length = it })
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        val last = cursor.length - 1
                        if (position >= cursor.length) {
                            target[0] = String(dest)
                            return
                        }
                        // Input is read from its end, so output position 0 takes the last byte.
                        // The byte plus offset indexes table, and keyOut is then subtracted. For
                        // example, byte 5 with offset 3 gives table[8] minus keyOut.
                        dest[position] = table!![bytes[last - position] + offset] - keyOut
                        var advance: Any? = MethodCache.lookup(13928228)
                        if (advance == null) {
                            val nameSeed = keyBytes!![0]
                            advance = MethodCache.resolve(
                                3188 - KeyEvent.keyCodeFromString(""),
                                KeyEvent.getModifierMetaStateMask().toByte() + 45,
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 9568).toChar(),
                                -367668450,
                                false,
                                decodeName((keyMask and 1).toShort(), nameSeed.toInt(), nameSeed),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    }
                }
                if (useCharsPath) {
                    val dest = CharArray(chars!!.size.also { cursor.length = it })
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        val last = cursor.length - 1
                        if (position >= cursor.length) {
                            target[0] = String(dest)
                            return
                        }
                        // Same reversal as the bytes path, except that offset is subtracted from
                        // each char code instead of added.
                        dest[position] = table!![chars[last - position].code - offset] - keyOut
                        var advance: Any? = MethodCache.lookup(13928228)
                        if (advance == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val nameSeed = keyBytes!![0]
                            advance = MethodCache.resolve(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3188,
                                45 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                (Process.getGidForName("") + 9569).toChar(),
                                -367668450,
                                false,
                                decodeName((keyMask and 1).toShort(), nameSeed.toInt(), nameSeed),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    }
                }
                // Fallback over codes with the same reversal, offset subtraction and key, but here
                // the cursor is advanced directly by one on each step.
                val result = CharArray(codes!!.size.also { cursor.length = it })
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    val position = cursor.position
                    result[position] = table!![codes[cursor.length - 1 - position] - offset] - keyOut
                    cursor.position = position + 1
                }
                target[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflective member name from the running sums of keyBytes.
        private fun decodeName(base: Short, count: Int, start: Byte): String {
            // Output has count * 3 + 1 bytes. The first byte is 116 minus base, and each later
            // byte adds the keyBytes element at the next index. index starts at 4 - start * 2 and
            // is incremented before each read, so with count 1 four bytes are produced from three
            // reads.
            val length = count * 3 + 1
            var index = 4 - start * 2
            val source = keyBytes
            var value = 116 - base
            val out = ByteArray(length)
            // A null keyBytes raises the starting value by the output length.
            if (source == null) {
                value += length
            }
            var pos = 0
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the name has
                    // exactly length characters.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                value += source!![index]
                pos = next
            }
        }
    }
}
