/*
 * CustomizationState holds an enabled flag, a ThemeConfig and a color resolver, and its toString
 * joins those values with three label strings produced at runtime by decryptChars. decryptChars
 * walks the data characters one at a time. For each one it calls four helper methods, obtained
 * through ReflectionCache, that read and update a shared CipherState, and then XORs the state's
 * result with the data character and fixed constants. Each helper is looked up by a numeric id and
 * is resolved only when the lookup returns null, with decodeString building the name argument from
 * xorKey. The sequence counters in the companion are shared mutable state that every call
 * rewrites, so calls on different threads interleave their values.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.customization.ErrorType as ColorResolver
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * Because this is a data class, equals, hashCode and copy come from the three constructor
 * properties, while toString is replaced below.
 */
data class CustomizationState(
    val enabled: Boolean = true,
    val options: ThemeConfig = ThemeConfig(),
    val theme: ColorResolver = SlotIndex(2131099774)
) {
    /**
     * The result reads prefix, enabled, separator, options, third label, theme. Each label is
     * written by decryptChars into a one-element array instead of being returned, and intern()
     * yields the pooled instance.
     */
    override fun toString(): String {
        val firstShift = 1105554555 - View.MeasureSpec.getMode(0)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The key is the sign of elapsedRealtime (-1, 0 or 1) plus 42146, so a running clock gives
        // 42147.
        val firstKey = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 42146).toChar()
        val first = arrayOfNulls<Any>(1)
        decryptChars(firstKey, firstShift, "", "", first)
        val prefix = (first[0] as String).intern()
        val capsMode = TextUtils.getCapsMode("", 0, 0)
        // Shifting the pressed-state duration right by 16 leaves 0 for any duration under 65536
        // ms, so the key char is then 0.
        val secondKey = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
        val second = arrayOfNulls<Any>(1)
        decryptChars(secondKey, capsMode, "", "", second)
        val separator = (second[0] as String).intern()
        val optionsText = options.toString()
        val metaState = KeyEvent.normalizeMetaState(0)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // This is 43328 minus the sign of elapsedRealtimeNanos, giving 43327 for a positive clock.
        val thirdKey = (43328 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
        val third = arrayOfNulls<Any>(1)
        decryptChars(thirdKey, metaState, "", "", third)
        val result = prefix +
                enabled +
                separator +
                optionsText +
                (third[0] as String).intern() +
                theme +
                ""
        // sequenceD is 1 after companion init, so this sets sequenceC to 58, and the modulo keeps
        // it in 0..127 for non-negative input.
        sequenceC = (sequenceD + 57) % 128
        return result
    }

    companion object {
        /**
         * The initializers run top to bottom, so the counters start at A=0, B=1, C=0, D=1.
         */
        var sequenceA = 0
        var sequenceB = sequenceA + 1
        var sequenceC = 0
        var sequenceD = sequenceB
        /**
         * initKey fills this from the companion init block before any decodeString call can read
         * it.
         */
        var xorKey: ByteArray? = null
        init {
            initKey()
        }
        fun initKey() {
            xorKey = ByteArray(0)
        }

        // Builds a reflective method name from the key bytes.
        fun decodeString(pos: Byte, len: Short, off: Int): String {
            var key = off + 65
            var offset = pos + 4
            val size = 1 - len * 2
            val bytes = ByteArray(size)
            val keyBytes = xorKey
            if (keyBytes == null) {
                key = offset + size
            }
            var i = 0
            while (true) {
                val next = i + 1
                offset++
                bytes[i] = key.toByte()
                if (next == size) {
                    return bytes.toString(Charsets.ISO_8859_1)
                }
                key += keyBytes!![offset]
                i = next
            }
        }

        /**
         * Each of these seeds is XORed with KEY_MASK and folded into every output character of
         * decryptChars.
         */
        const val seed = -3308918158072343438L
        const val seedInt = 1967264882
        const val seedChar = '\ub6c6'

        // Mask applied to the seed constants when mixing each output character.
        private const val KEY_MASK = -0x2deba3888abdeb8eL

        /**
         * The decoded string goes to out[0] and has one char per data char. key alters the first
         * seed char, and shift alters salt slot 2, before the loop starts.
         */
        fun decryptChars(key: Char, shift: Int, seedText: String, data: String, out: Array<Any?>) {
            val step = sequenceA + 37
            // The parity of step picks which branch runs, and the modulo keeps sequenceB in
            // 0..127.
            sequenceB = step % 128
            val dataChars: CharArray
            if (step % 2 == 0) {
                dataChars = data.toCharArray()
                val trap = 89 / 0
            } else {
                dataChars = data.toCharArray()
            }
            val keySource = seedText.toCharArray()
            sequenceA = (sequenceB + 111) % 128
            val saltSource = "".toCharArray()
            // CipherState carries index and result between this loop and the helpers, and the loop
            // advances through it rather than through a local counter.
            val state = CipherState()
            val keyChars = keySource.copyOf(keySource.size)
            val salt = saltSource.copyOf(saltSource.size)
            // keyChars and salt are copies, so the XOR and the shift touch neither seedText nor
            // the empty source array.
            keyChars[0] = (keyChars[0].code xor key.code).toChar()
            salt[2] = salt[2] + shift
            val output = CharArray(dataChars.size)
            state.index = 0
            while (state.index < dataChars.size) {
                sequenceA = (sequenceB + 57) % 128
                // This helper returns the slot of salt that is read for this character.
                val first = try {
                    var method = ReflectionCache.lookup(2041468518)
                    if (method == null) {
                        // These resolve arguments come from platform calls that return fixed
                        // values for these inputs, and they are computed only on a cache miss.
                        val x = 5369 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val length = PointF.length(0.0f, 0.0f)
                        val y = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 40
                        val c = (5590 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = ReflectionCache.resolve(
                            x, y, c, -1821441444, false,
                            decodeString(low, high.toShort(), (high.toInt() or 0x34).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                    // cause hands callers the helper's own exception.
                    throw e.cause ?: e
                }
                // This helper returns the slot of keyChars and salt that is overwritten for this
                // character.
                val second = try {
                    var method = ReflectionCache.lookup(292433533)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val x = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 4605
                        val y = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46
                        val c = (Drawable.resolveOpacity(0, 0) + 26522).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = ReflectionCache.resolve(
                            x, y, c, -72385977, false,
                            decodeString(low, high.toShort(), high.toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char is picked by index % 4, so keyChars must hold at least four entries
                // once data has four or more chars.
                val mixed = keyChars[state.index % 4].code * 32718
                val saltChar = salt[first]
                // This helper receives the state together with the scaled key char and the salt
                // char, and its effect reaches the loop only through state.
                try {
                    var method = ReflectionCache.lookup(-913819564)
                    if (method == null) {
                        method = ReflectionCache.resolve(
                            404 - TextUtils.lastIndexOf("", '0', 0, 0),
                            KeyEvent.keyCodeFromString("") + 42,
                            (17866 - (Process.myPid() shr 22)).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, mixed, saltChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val nextMixed = keyChars[second].code * 32718
                val nextSalt = salt[first]
                // This call combines the scaled key char at second with the salt char and returns
                // the replacement for salt[second].
                val mixedChar = try {
                    var method = ReflectionCache.lookup(-140328202)
                    if (method == null) {
                        val x = (ViewConfiguration.getFadingEdgeLength() shr 16) + 2470
                        val y = 43 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val minVolume = AudioTrack.getMinVolume()
                        val c = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = ReflectionCache.resolve(
                            x, y, c, 493065932, false,
                            decodeString(low, high.toShort(), (high + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, nextMixed, nextSalt.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                salt[second] = mixedChar
                val current = state.result
                // state.result is written back into keyChars, so each output char depends on those
                // produced before it.
                keyChars[second] = current
                val index = state.index
                // The XOR chain runs on Longs, and toInt().toChar() keeps only the low 16 bits.
                // The constant terms are identical for every char.
                output[index] = (current.code.toLong() xor dataChars[index].code.toLong() xor (seed xor KEY_MASK) xor
                        (seedInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (seedChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            out[0] = String(output)
        }
    }
}
