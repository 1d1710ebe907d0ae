/*
 * Holds one integer, level2, and reports it through equals, hashCode and toString, while each of
 * those calls also moves the companion's shared counters, each of which is kept in 0..127 by a %
 * 128 step. toString builds its text by walking a char array one position at a time, calling four
 * static helper methods that it takes from ReflectionCache.lookup by id, or gets from
 * ReflectionCache.resolve when lookup returns null. It then passes that text, level2 and ')' to
 * CollectionJoiner. assembleString builds the name strings handed to resolve from the key bytes in
 * _asValueState.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.ReflectionCache
import camera.pigeon.CollectionJoiner
import java.lang.reflect.Method

internal data class RenderedCode(val level2: Int) : Threshold(1f, level2) {

    companion object {
        /**
         * Key bytes read by assembleString; initKeyBytes sets them when the companion loads.
         */
        @JvmField
        var _asValueState: ByteArray? = null

        /**
         * Companion initializers run in source order, so this block runs after the null
         * initializer above and its value is the one that stays; above it, the null would
         * overwrite the key.
         */
        init {
            initKeyBytes()
        }

        /**
         * _levelBytes and _keyOffset are updated only by toString, while _step and synthetic are
         * shared by hashCode, equals and toString.
         */
        @JvmField
        var _levelBytes = 0

        @JvmField
        var _keyOffset = 1

        @JvmField
        var _step = 0

        @JvmField
        var synthetic = 1

        /**
         * These three constants are each XORed with keyMask and folded into every decoded char in
         * toString.
         */
        const val _levelState: Long = -3308918158072343438L
        const val _state: Int = 1967264882
        const val _value: Char = '\u4c11'

        @JvmStatic
        fun initKeyBytes() {
            _asValueState = byteArrayOf()
        }

        /**
         * Builds a string of n * 3 + 1 bytes, each the running sum of the previous byte and the
         * next key byte.
         */
        @JvmStatic
        fun assembleString(n: Int, keyIndex: Short, firstCharCode: Int): String {
            // For example, n = 1 gives 4 bytes.
            val total = n * 3 + 1
            // With firstCharCode = 3 the first byte is 68; only its low 8 bits are kept.
            var acc = firstCharCode + 65
            // With keyIndex = 2 the key is read from index 12, then 13, 14 and onward.
            var bi = keyIndex * 4 + 4
            val arr = ByteArray(total)
            val keyRef = _asValueState
            var ai: Int
            // When no key is set, the start offset is added to the sum once and reading starts one
            // byte later. Any total above 1 then reaches keyRef!!, which throws.
            if (keyRef == null) {
                val step = bi
                ai = 0
                bi++
                acc += step
            } else {
                ai = 0
            }
            while (true) {
                arr[ai] = acc.toByte()
                // The count is checked before the key read, so n = 0 returns one byte and never
                // reads the key.
                if (++ai == total) {
                    // Each byte maps to the char with the same low 8 bits
                    return String(arr, Charsets.ISO_8859_1)
                }
                val add = keyRef!![bi]
                bi++
                acc += add
            }
        }
    }

    override fun hashCode(): Int {
        var next = _step + 111
        synthetic = next % 128
        val offsetHint = 2
        // Int.hashCode returns the value itself, so equal level2 values give equal hashes.
        val result = level2.hashCode()
        next = _step + 77
        synthetic = next % 128
        if (next % offsetHint == 0) {
            val partitionKey = 75 / 0
        }
        return result
    }

    /**
     * Equality depends only on level2, which matches hashCode. The counter updates happen before
     * either branch returns.
     */
    override fun equals(other: Any?): Boolean {
        var arithmeticState = (synthetic + 9) % 128
        _step = arithmeticState
        if (this === other) {
            arithmeticState += 117
            synthetic = arithmeticState % 128
            return true
        }
        if (other !is RenderedCode) {
            return false
        }
        return level2 == other.level2
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val bases = -1295584986 - MotionEvent.axisFromString("")
        val uptimeMillis = SystemClock.uptimeMillis()
        // When uptime is above zero, compareTo gives 1, so comboValue is char 0.
        val comboValue: Char = (1 - uptimeMillis.compareTo(0L)).toChar()
        var comboScanner = _levelBytes + 59
        _keyOffset = comboScanner % 128
        if (comboScanner % 2 == 0) {
            val trap = 88 / 0
        }
        val hash = "".toCharArray()
        val refine = "".toCharArray()
        comboScanner = _keyOffset + 11
        _levelBytes = comboScanner % 128
        if (comboScanner % 2 != 0) {
            "".toCharArray()
            throw NullPointerException()
        }
        val keyChars = "".toCharArray()
        val state = CipherState()
        val first = CharArray(refine.size)
        val second = CharArray(keyChars.size)
        // Works on copies so the edits below leave refine and keyChars unchanged.
        System.arraycopy(refine, 0, first, 0, refine.size)
        System.arraycopy(keyChars, 0, second, 0, keyChars.size)
        first[0] = (comboValue.code xor first[0].code).toChar()
        second[2] = second[2] + bases
        val decoded = CharArray(hash.size)
        val keyMask = -0x2deba3888abdeb8eL
        state.index = 0
        // Decodes one character per step through reflectively resolved helpers
        while (state.index < hash.size) {
            try {
                var indexMethod: Any? = ReflectionCache.lookup(2041468518)
                if (indexMethod == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val b: Byte = 0
                    indexMethod = ReflectionCache.resolve(
                        elapsedCpuTime.compareTo(0L) + 5368,
                        40 - KeyEvent.keyCodeFromString(""),
                        (KeyEvent.getDeadChar(0, 0) + 5590).toChar(),
                        -1821441444,
                        false,
                        assembleString(b.toInt(), b.toShort(), (-_asValueState!![3]).toByte().toInt()),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                // The helper is static, so the receiver is null; the int it returns indexes second
                // below.
                val firstIndex = (indexMethod as Method).invoke(null, state) as Int

                var secondIndexMethod: Any? = ReflectionCache.lookup(292433533)
                if (secondIndexMethod == null) {
                    val mode = View.MeasureSpec.getMode(0) + 4606
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val b: Byte = 0
                    secondIndexMethod = ReflectionCache.resolve(
                        mode,
                        zoomControlsTimeout.compareTo(0L) + 45,
                        (26522 - KeyEvent.normalizeMetaState(0)).toChar(),
                        -72385977,
                        false,
                        assembleString(b.toInt(), b.toShort(), b.toInt()),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                val secondIndex = (secondIndexMethod as Method).invoke(null, state) as Int

                // Index % 4 means first needs at least four entries.
                val product = first[state.index % 4].code * 32718
                val keyChar = second[firstIndex]
                val stepArgs = arrayOf<Any?>(state, product, keyChar.code)
                var stepMethod: Any? = ReflectionCache.lookup(-913819564)
                val intType = Int::class.javaPrimitiveType!!
                if (stepMethod == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val uptimeMillisNow = SystemClock.uptimeMillis()
                    stepMethod = ReflectionCache.resolve(
                        elapsedRealtime.compareTo(0L) + 404,
                        uptimeMillisNow.compareTo(0L) + 41,
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 17866).toChar(),
                        592014446,
                        false,
                        "",
                        arrayOf<Class<*>>(Any::class.java, intType, intType)
                    )
                }
                (stepMethod as Method).invoke(null, *stepArgs)

                val secondProduct = first[secondIndex].code * 32718
                val secondKeyChar = second[firstIndex]
                val charArgs = arrayOf<Any?>(secondProduct, secondKeyChar.code)
                var charMethod: Any? = ReflectionCache.lookup(-140328202)
                if (charMethod == null) {
                    val b: Byte = 0
                    charMethod = ReflectionCache.resolve(
                        2470 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        43 - Color.green(0),
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        493065932,
                        false,
                        assembleString(b.toInt(), b.toShort(), b + 1),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                val charValue = (charMethod as Method).invoke(null, *charArgs) as Char

                // The helper's result replaces one key char, so later positions decode against
                // changed arrays.
                second[secondIndex] = charValue
                first[secondIndex] = state.current
                val current = first[secondIndex]
                val position = state.index
                // Each output char is the current state char XOR the hash char at the same
                // position, further XORed with the three constants, each masked by keyMask.
                decoded[position] = ((current.code xor hash[position].code).toLong()
                        xor (_levelState xor keyMask)
                        xor (_state.toLong() xor keyMask).toInt().toLong()
                        xor (_value.code.toLong() xor keyMask).toInt().toChar().code.toLong()).toInt().toChar()
                // The index moves only after decoded[position] is written, so a helper that throws
                // leaves that position unwritten.
                state.index = position + 1
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause lets callers see the helper's own exception.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // The decoded text is interned, appended to the builder, and passed to CollectionJoiner
        // with level2 and ')'.
        val result = CollectionJoiner.appendWithSuffix(builder.append(String(decoded).intern()), level2, ')')
        synthetic = (_step + 81) % 128
        return result
    }
}
