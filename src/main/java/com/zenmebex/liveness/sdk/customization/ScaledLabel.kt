/*
 * ScaledLabel is a Threshold fixed at factor 1.6 that carries a padding value, and its equality
 * and hashing look only at padding. Its toString reads a slice start, length, shift and rotation
 * from params. It takes that slice of payload after mapping every payload char through a helper,
 * and then mixes each char with the one produced before it. The helper used for each char depends
 * on a flag byte. The chars are then rotated, reversed and shifted before padding and ')' are
 * appended. stateA to stateD in the companion are shared counters that toString rewrites as it
 * runs.
 */
package com.zenmebex.liveness.sdk.customization

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.graphics.Color
import com.zenmebex.internal.CipherCursor
import com.zenmebex.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * equals and hashCode are written out below and use padding alone, ignoring any state held by
 * Threshold.
 */
data class ScaledLabel(val padding: Int) : Threshold(1.6f, padding) {

    override fun toString(): String {
        val builder = StringBuilder()
        val params = intArrayOf()
        // Each flag byte selects the mixing helper for the char at the same index, with 1 choosing
        // the first helper.
        val flags: ByteArray? = "".toByteArray(Charsets.ISO_8859_1)
        val cursor = CipherCursor()
        // The params slots are read as slice start, slice length, shift amount and rotation, in
        // that order.
        val start = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        // The whole payload is mapped char by char before slicing, so start + length must fit
        // inside payload.
        var source: CharArray? = payload
        if (source != null) {
            stateA = (stateB + 121) % 128
            val decoded = CharArray(source.size)
            for (i in decoded.indices) {
                val c = source[i]
                decoded[i] = try {
                    var method = ReflectionCache.lookup(-1472096497)
                    if (method == null) {
                        val x = 4875 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val y = KeyEvent.keyCodeFromString("") + 36
                        val ch = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        val low: Byte = 0
                        val high = low
                        method = ReflectionCache.resolve(
                            x, y, ch, 1115734837, false,
                            decodeString(low.toInt(), high.toShort(), high.toShort()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = decoded
        }
        var chars = CharArray(length)
        // Only length chars, starting at start, continue into the mixing, rotation and reversal
        // steps.
        System.arraycopy(source, start, chars, 0, length)
        if (flags != null) {
            val mixed = CharArray(length)
            cursor.position = 0
            var previous = '\u0000'
            while (true) {
                val index = cursor.position
                if (index >= length) {
                    chars = mixed
                    break
                }
                stateA = (stateB + 85) % 128
                // Both branches pass (char, previous) to a helper, and the flag byte decides which
                // helper runs.
                if (flags[index] == 1.toByte()) {
                    val c = chars[index]
                    mixed[index] = try {
                        var method = ReflectionCache.lookup(-1252299814)
                        if (method == null) {
                            method = ReflectionCache.resolve(
                                88 - AndroidCharacter.getMirror('0').code,
                                40 - Color.red(0),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                1603944416,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, c.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    stateA = (stateB + 55) % 128
                } else {
                    val c = chars[index]
                    mixed[index] = try {
                        var method = ReflectionCache.lookup(-785313474)
                        if (method == null) {
                            method = ReflectionCache.resolve(
                                ExpandableListView.getPackedPositionType(0L) + 3908,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 52,
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                1005602052,
                                false,
                                "",
                                arrayOf<Class<*>>(Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, c.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                previous = mixed[cursor.position]
                // Nothing else in this loop changes cursor.position, so the loop moves forward
                // only through this helper, which receives the cursor twice.
                try {
                    var method = ReflectionCache.lookup(494981385)
                    if (method == null) {
                        val x = 2893 - KeyEvent.getDeadChar(0, 0)
                        val y = 71 - MotionEvent.axisFromString("")
                        val ch = (TextUtils.lastIndexOf("", '0', 0) + 54704).toChar()
                        val low: Byte = 0
                        val high = (low + 1).toByte()
                        method = ReflectionCache.resolve(
                            x, y, ch, -146701005, false,
                            decodeString(low.toInt(), high.toShort(), (high - 1).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Rotate the characters left by the given amount.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            // For example, with length 5 and rotation 2, split is 3: copy[0..1] moves to
            // chars[3..4] and copy[2..4] to chars[0..2], so "abcde" becomes "cdeab". rotation must
            // not exceed length.
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Slot i takes chars[length - 1 - i], so "cdeab" becomes "baedc".
        val reversed = CharArray(length)
        cursor.position = 0
        while (true) {
            val index = cursor.position
            if (index >= length) {
                break
            }
            reversed[index] = chars[length - index - 1]
            cursor.position = index + 1
        }
        if (shift > 0) {
            val current = stateA
            cursor.position = 0
            // stateB is set once here and is not changed inside the loop, so the same branch is
            // taken for every index.
            stateB = (current + 13) % 128
            while (true) {
                var index = cursor.position
                if (index >= length) {
                    break
                }
                val step = stateB + 27
                stateA = step % 128
                if (step % 2 != 0) {
                    reversed[index] = reversed[index] + params[3]
                    index %= 1
                } else {
                    // This branch lowers each char by params[2], the shift value, and moves to the
                    // next index.
                    reversed[index] = reversed[index] - params[2]
                    index++
                }
                cursor.position = index
            }
        }
        // The text is the transformed chars followed by padding and a closing parenthesis.
        val result = builder.append(String(reversed).intern()).append(padding).append(')').toString()
        val step = stateD + 113
        stateC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * javaClass equality rejects subclasses as well as other types, and padding is then the only
     * field compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ScaledLabel
        return padding == other.padding
    }

    /**
     * Returning padding as the hash keeps hashCode consistent with equals, since equal labels
     * share padding.
     */
    override fun hashCode(): Int = padding
    companion object {
        // Builds a reflective method name from the key bytes.
        fun decodeString(pos: Int, off: Short, len: Short): String {
            val doubled = len * 2
            var key = off * 2 + 104
            var offset = 3 - pos * 3
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            val keys = keyBytes
            if (keys == null) {
                key = offset + last
            }
            var i = 0
            while (true) {
                offset++
                bytes[i] = key.toByte()
                val next = i + 1
                if (i == last) {
                    return bytes.toString(Charsets.ISO_8859_1)
                }
                key += keys!![offset]
                i = next
            }
        }

        fun initKey() { keyBytes = ByteArray(0) }

        /**
         * The initializers run in order, leaving stateA 0, stateB 1, stateC 0 and stateD 1.
         */
        var stateA = 0
        var stateB = stateA + 1
        var stateC = stateB * 0
        var stateD = 1 + stateC
        var keyBytes: ByteArray? = null
        /**
         * payload is lateinit, but the companion init assigns it an empty array, so reading it
         * never throws UninitializedPropertyAccessException.
         */
        lateinit var payload: CharArray

        init {
            initKey()
            payload = CharArray(0)
        }
    }
}
