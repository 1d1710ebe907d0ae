/*
 * Holds an API error's optional code, message and details, filled by Gson from the error_code,
 * error_message and error_details keys and read back through the getters. toString joins three
 * label strings, each produced at call time by decode, with the three fields and a closing
 * parenthesis. decode rebuilds a string one character at a time through two methods looked up by
 * reflection and kept in MethodCache, both sharing one DecodeState that carries the key and the
 * current index.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal data class ErrorResponse(
    @SerializedName("error_code") private val errorCode: Int?,
    @SerializedName("error_message") private val errorMessage: String?,
    @SerializedName("error_details") private val errorDetails: String?
) {

    /**
     * Error code
     */
    fun getErrorCode(): Int? {
        return errorCode
    }

    /**
     * Error description
     */
    fun getErrorMessage(): String? {
        return errorMessage
    }

    /**
     * Error details
     */
    fun getErrorDetails(): String? {
        return errorDetails
    }

    companion object {
        // Byte table read by buildName
        private val data: ByteArray = byteArrayOf()
        private val key: Int = 166
        /**
         * decode XORs this with a fixed literal and applies the result to the long produced for
         * each character.
         */
        private val decodeMask: Long = -2136777112117575240L

        // Decodes s with the given key through reflectively loaded methods; the result is stored in out[0]
        private fun decode(s: String, i: Int, out: Array<Any?>) {
            val chars = s.toCharArray()
            // One DecodeState goes to both reflective methods for the whole string, so the key and
            // position they read and update stay in step across calls.
            val state = DecodeState()
            state.key = i
            val length = chars.size
            val codes = LongArray(length)
            state.index = 0
            // The loop body never changes state.index itself; it moves forward only through the
            // second reflective call, which receives the state.
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val longValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    // The Method is kept under a fixed id, so the reflective lookup runs only when
                    // MethodCache.get has nothing for that id; the method takes the character code
                    // and the state twice.
                    var method = MethodCache.get(112962522)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = MethodCache.load(
                            621 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            37 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so the cause is
                    // rethrown to surface the original error; e itself is rethrown when it has no
                    // cause.
                    throw e.cause ?: e
                }
                codes[index] = longValue xor (decodeMask xor 0x9d5ceff070c11a6cUL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.get(-1628893784)
                    if (method == null) {
                        val seed: Byte = 0
                        val start = (seed - 1).toByte()
                        method = MethodCache.load(
                            4164 - TextUtils.indexOf("", ""),
                            40 - KeyEvent.normalizeMetaState(0),
                            (36013 - (Process.myPid() shr 22)).toChar(),
                            1948801426,
                            false,
                            buildName(seed, start, (start + 1).toByte().toShort()),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // Only the low 16 bits of each long survive, since toInt keeps 32 bits and toChar
                // keeps 16 of those.
                result[index] = codes[index].toInt().toChar()
                // The second pass also relies on the reflective call to move state.index forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.get(-1628893784)
                    if (method == null) {
                        val seed: Byte = 0
                        val start = (seed - 1).toByte()
                        method = MethodCache.load(
                            TextUtils.indexOf("", '0', 0) + 4165,
                            (ViewConfiguration.getTapTimeout() shr 16) + 40,
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 36013).toChar(),
                            1948801426,
                            false,
                            buildName(seed, start, (start + 1).toByte().toShort()),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        // Builds a method name for reflective lookup from the byte table
        private fun buildName(seed: Byte, start: Byte, size: Short): String {
            // Each output byte is a running sum that starts from 121 - 2*seed and adds table
            // entries from index start + 5 onward.
            var value = 121 - seed * 2
            val bytes = data
            val scaled = size * 4
            var position = start + 4
            // Output length is 1 - 4*size, so size must be zero or negative; with size 0, as both
            // callers pass, one byte is written and the table is never read.
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            if (bytes == null) {
                value = last + position
            }
            var index = 0
            while (true) {
                position++
                out[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so no
                    // multibyte decoding happens.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                value += bytes[position]
            }
        }
    }

    override fun toString(): String {
        // Produces label, errorCode, label, errorMessage, label, errorDetails and ')', with any
        // null field appended as the text null.
        val builder = StringBuilder()
        val key = 31469 - TextUtils.getTrimmedLength("")
        val out = arrayOfNulls<Any>(1)
        decode("", key, out)
        // intern returns the pool's shared instance, so repeated toString calls reuse one String
        // object for each distinct label.
        val builder1 = builder.append((out[0] as String).intern()).append(errorCode)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val key1 = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 36696
        val out1 = arrayOfNulls<Any>(1)
        decode("", key1, out1)
        val builder2 = builder1.append((out1[0] as String).intern()).append(errorMessage)
        val key2 = AndroidCharacter.getMirror('0').code + 55613
        val out2 = arrayOfNulls<Any>(1)
        decode("", key2, out2)
        return builder2.append((out2[0] as String).intern()).append(errorDetails).append(')').toString()
    }
}
