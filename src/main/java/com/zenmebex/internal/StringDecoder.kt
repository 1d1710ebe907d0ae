/*
 * Turns a number into text by decoding a format pattern from a character table and applying it to
 * the number's byte value. invoke narrows the number to a byte and passes it to formatByte, which
 * gets the pattern from decodeString and runs String.format with Locale.ROOT. buildString does the
 * decoding: it remaps the table through reflectively invoked methods, copies a slice, chains each
 * character with the previous result, then rotates, reverses and shifts the slice before writing
 * it to out[0]. init runs initKey and then initTable before any decoding, because decodeSegment
 * and buildString read keyBytes and table.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Locale

internal object StringDecoder : (Number) -> CharSequence {
    /**
     * Offsets that decodeSegment adds one by one to build its bytes; initKey sets it to an empty
     * array.
     */
    private var keyBytes: ByteArray? = null
    private var keyIndex = 0
    /**
     * Source characters that buildString slices; initTable sets it to an empty array.
     */
    private var table: CharArray? = null
    private var stateA = 0
    private var stateB = 1
    private var initA = 0
    private var initB = 1
    private var cursorIndex = 0
    private var initC = 1

    init {
        keyIndex = 0
        initKey()
        stateA = 0
        stateB = 1
        initA = 0
        initB = 1
        cursorIndex = 0
        initC = 1
        initTable()
        initB = (initA + 95) % 128
    }

    /**
     * Reorders arguments for buildString; the decoded string comes back in out[0], not as a return
     * value.
     */
    private fun decodeString(reverse: Boolean, encoded: String?, params: IntArray, out: Array<Any?>) {
        return buildString(encoded, params, out, reverse)
    }

    // Decodes a segment of the character table; each step goes through reflectively resolved methods.
    private fun buildString(source: String?, meta: IntArray, out: Array<Any?>, reverse: Boolean) {
        var table = table
        // ISO_8859_1 gives one byte per char, so bytes[i] lines up with slice position i and must
        // have at least length entries.
        val bytes = source?.toByteArray(Charsets.ISO_8859_1)
        val holder = AnalysisRequestAnalysisListener()
        // meta must hold at least four ints: slice start, slice length, character shift and
        // rotation count; start + length must fit inside the table.
        val (start, length, shift, rotate) = meta
        val caseArray: CharArray?
        if (table != null) {
            stateA = (stateB + 125) % 128
            val tmp = CharArray(table.size)
            var i = 0
            while (i < tmp.size) {
                stateA = (stateB + 119) % 128
                try {
                    val m = MethodCache.cached(-1472096497) ?: run {
                        // keyIndex and 7 stays within 0..7; with keyIndex 161 it is 1, so
                        // decodeSegment gets seeds 1, 0 and 0.
                        val b = (keyIndex and 7).toByte()
                        val b1 = (b - 1).toByte()
                        MethodCache.resolve(4876 - KeyEvent.normalizeMetaState(0), 37 - java.lang.Long.signum(Process.getElapsedCpuTime()), (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(), 1115734837, false, decodeSegment(b.toShort(), b1.toInt(), b1), arrayOf<Class<*>>(Int::class.javaPrimitiveType!!))
                    }
                    // Each table character goes in by code point and its Char result fills the
                    // copy, leaving table itself unchanged.
                    tmp[i] = (m as Method).invoke(null, table[i].code) as Char
                } catch (err: Throwable) {
                    // Method.invoke wraps the callee's exceptions in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception.
                    throw err.cause ?: err
                }
                i++
                stateB = (stateA + 121) % 128
            }
            caseArray = tmp
        } else {
            caseArray = table
        }
        val g = CharArray(length)
        System.arraycopy(caseArray, start, g, 0, length)
        var s = g
        if (bytes != null) {
            val d = CharArray(length)
            holder.index = 0
            // x1 holds the previous output character, starting at code 0, so each output character
            // depends on all earlier ones.
            var x1 = '\u0000'
            while (holder.index < length) {
                val i0 = holder.index
                // A byte equal to 1 selects one two-argument method and any other value selects
                // the other; both get the current character and x1.
                if (bytes[i0].toInt() == 1) {
                    try {
                        val m = MethodCache.cached(-1252299814)
                            ?: MethodCache.resolve((KeyEvent.getMaxKeyCode() shr 16) + 40, java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 40, Color.green(0).toChar(), 1603944416, false, "", arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                        d[i0] = (m as Method).invoke(null, s[i0].code, x1.code) as Char
                    } catch (err: Throwable) {
                        throw err.cause ?: err
                    }
                } else {
                    try {
                        val m = MethodCache.cached(-785313474)
                            ?: MethodCache.resolve((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3908, 52 - ExpandableListView.getPackedPositionType(0L), (java.lang.Long.signum(Process.getElapsedCpuTime()) - 1).toChar(), 1005602052, false, "", arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                        d[i0] = (m as Method).invoke(null, s[i0].code, x1.code) as Char
                    } catch (err: Throwable) {
                        throw err.cause ?: err
                    }
                }
                x1 = d[holder.index]
                try {
                    // Nothing else in this loop changes holder.index, so the loop ends only if
                    // this call, given holder twice, advances it.
                    val m = MethodCache.cached(494981385) ?: run {
                        val len = PointF.length(0.0f, 0.0f)
                        MethodCache.resolve((if (len > 0.0f) 1 else if (len == 0.0f) 0 else -1) + 2893, 72 - Color.alpha(0), ((Process.myPid() shr 22) + 54703).toChar(), -146701005, false, decodeSegment(0, 0, 0), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (m as Method).invoke(null, holder, holder)
                } catch (err: Throwable) {
                    throw err.cause ?: err
                }
                stateA = (stateB + 17) % 128
            }
            s = d
        }
        // Rotates left: with length 5, rotate 2 and abcde, the first two characters move to the
        // end, giving cdeab.
        if (rotate > 0) {
            val x2 = CharArray(length)
            System.arraycopy(s, 0, x2, 0, x2.size)
            System.arraycopy(x2, 0, s, x2.size - rotate, rotate)
            System.arraycopy(x2, rotate, s, 0, s.size - rotate)
        }
        // Reverses the order, so cdeab becomes baedc.
        if (reverse) {
            val x3 = CharArray(length)
            holder.index = 0
            while (holder.index < length) {
                val i1 = holder.index
                stateB = (stateA + 87) % 128
                x3[i1] = s[length - i1 - 1]
                holder.index = i1 + 1
            }
            s = x3
        }
        // Lowers each character code by shift; with shift 1, b becomes a, and a code below shift
        // wraps around on the Char conversion.
        if (shift > 0) {
            holder.index = 0
            while (holder.index < length) {
                val i2 = holder.index
                stateB = (stateA + 83) % 128
                s[i2] = (s[i2].code - shift).toChar()
                holder.index = i2 + 1
            }
        }
        out[0] = String(s)
    }

    private fun formatByte(value: Byte): CharSequence {
        cursorIndex = (initC + 61) % 128
        val out = arrayOfNulls<Any>(1)
        // Decodes the pattern into out[0]; it is then interned and formatted with the byte as its
        // only argument.
        decodeString(false, "", IntArray(0), out)
        val formatted = String.format(Locale.ROOT, (out[0] as String).intern(), *Arrays.copyOf(arrayOf(value), 1))
        initC = ((cursorIndex + 35) % 128)
        return formatted
    }

    private fun initTable() {
        table = CharArray(0)
    }

    override fun invoke(p1: Number): CharSequence {
        initC = (cursorIndex + 59) % 128
        // Only the low eight bits survive toByte, so 300 is formatted as 44.
        val x = formatByte(p1.toByte())
        val y = cursorIndex + 11
        initC = y % 128
        if (y % 2 == 0) {
            val i = 96 / 0
        }
        return x
    }

    // Builds a string of segmentLen * 4 + 1 characters by accumulating offsets read from keyBytes.
    private fun decodeSegment(shortSeed: Short, segmentLen: Int, byteSeed: Byte): String {
        // Byte 0 is 106 minus twice shortSeed; each later byte adds keyBytes at the next index,
        // starting at 4 minus twice byteSeed, so segmentLen 1 yields five bytes built from four
        // consecutive key entries.
        var p1 = 3 - byteSeed * 2
        var p2 = 106 - shortSeed * 2
        val size = segmentLen * 4
        val keyArr = keyBytes
        val sb = ByteArray(size + 1)
        var pos = 0
        if (keyArr == null) p2 += size
        while (true) {
            // toByte keeps only the low eight bits, so the running sum in p2 may leave the byte
            // range between steps.
            sb[pos] = p2.toByte()
            val old = pos++
            if (old != size) {
                p1 += 1
                p2 += keyArr!![p1]
            } else {
                break
            }
        }
        return String(sb, Charsets.ISO_8859_1)
    }

    private fun initKey() {
        keyBytes = ByteArray(0)
        keyIndex = 161
    }
}
