/*
 * Turns encoded inputs into strings and builds Base64 tokens from a session id, with all state and
 * functions in the companion object. decryptString optionally remaps charTable through methods
 * fetched from MethodCache by reflection, derives a subtracted value from analysisSeed, then fills
 * a result array from the input read back to front and stores the string in out[0]. The static
 * init runs initKeys and resetState before its own decryptString call, so keyBytes, charTable and
 * the flags are set before anything reads them. buildToken writes timestamp bytes into the
 * caller's array, gets two key strings from decryptString, passes them with the Base64 session id
 * to CryptoUtils.encrypt, and prepends four random bytes.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds no instance state; every field and function lives in the companion object and is shared by
 * all callers.
 */
class MediaTokenEncoder {
    companion object {
        /**
         * Read only by decodeString, which indexes it past start + 4; initKeys sets it to an empty
         * array.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex: Int = 0
        private var analysisSeed: Int = 0
        /**
         * Lookup table for decryptString; each input value, shifted by offset, selects one entry.
         */
        private var charTable: CharArray? = null
        /**
         * When false, decryptString takes the branch that reads the int codes array.
         */
        private var analysesEnabled: Boolean = false
        /**
         * When true, decryptString takes the branch that reads bytesText and returns from there.
         */
        private var useFullRelease: Boolean = false
        /**
         * Each Low/High pair holds values reduced modulo 128, so every stored value lies in
         * 0..127.
         */
        private var decryptCounterLow: Int = 0
        private var decryptCounterHigh: Int = 0
        private var initCounterLow: Int = 0
        private var initCounterHigh: Int = 0
        private var tokenCounterLow: Int = 0
        private var tokenCounterHigh: Int = 0
        /**
         * A val, so the init block must assign it exactly once, after resetState has prepared the
         * table.
         */
        private val mediaSetKey: String

        init {
            initKeys()
            decryptCounterLow = 0
            decryptCounterHigh = 1
            initCounterLow = 0
            initCounterHigh = 1
            tokenCounterLow = 0
            tokenCounterHigh = 1

            // Must run before decryptString, which reads charTable, analysisSeed and both flags.
            resetState()

            // toByte keeps the low eight bits as a signed value from -128 to 127, so adding 128
            // gives an offset from 0 to 255; a low byte of -1 gives 127.
            val offset = KeyEvent.getModifierMetaStateMask().toByte() + 128
            val out = arrayOfNulls<Any>(1)
            // chars and codes are null, so only the bytes branch can succeed; resetState has set
            // useFullRelease, so that branch runs and returns.
            decryptString(null, offset, null, "", out)
            mediaSetKey = (out[0] as String).intern()

            // initCounterLow is still 0 here, so step is 55, initCounterHigh becomes 55 and, since
            // 55 is odd, the branch below is skipped.
            val step = initCounterLow + 55
            initCounterHigh = step % 128
            if (step % 2 == 0) {
                8 / 0
            }
        }

        @JvmStatic
        fun resetState() {
            // With analysesEnabled true, decryptString skips the codes branch; with useFullRelease
            // true, it takes the bytes branch.
            charTable = charArrayOf()
            analysisSeed = 1898751135
            analysesEnabled = true
            useFullRelease = true
        }

        // Decodes an obfuscated string literal and stores the result in out[0].
        private fun decryptString(chars: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            val bytes = bytesText?.toByteArray(charset(""))
            val charValues = chars?.toCharArray()
            val state = DecryptCursor()
            // A local copy; the remapped array replaces only this local, so charTable itself is
            // never modified.
            var table = charTable
            val intType = Int::class.javaPrimitiveType
            var failure: Throwable? = null

            // A one-pass block: every successful path returns from inside it, and any break@block
            // falls through to the rethrow below with failure set.
            block@ do {
                if (table != null) {
                    val counter = decryptCounterHigh
                    // counter is read once, so the second assignment overwrites this one using the
                    // same value.
                    decryptCounterLow = (counter + 77) % 128
                    val length = table.size
                    val mapped = CharArray(length)
                    decryptCounterLow = (counter + 107) % 128
                    for (index in 0 until length) {
                        val ch = table[index]
                        val mappedChar = try {
                            // The cached Method is looked up by id; only on a miss is it loaded,
                            // then invoked statically with the character code and its result cast
                            // to Char.
                            var method: Any? = MethodCache.find(-1689325443)
                            if (method == null) {
                                method = MethodCache.load(
                                    (ViewConfiguration.getTapTimeout() shr 16) + 4373,
                                    Color.green(0) + 45,
                                    (29075 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    1905239111,
                                    false,
                                    decodeString(0, -1, 0),
                                    arrayOf<Class<*>?>(intType)
                                )
                            }
                            (method as Method).invoke(null, ch.code) as Char
                        } catch (e: Throwable) {
                            // The first failing character stops the whole decode; no partial
                            // string is written to out.
                            failure = e
                            break@block
                        }
                        mapped[index] = mappedChar
                    }
                    table = mapped
                }

                // The value returned for analysisSeed is subtracted from every table character in
                // each branch below.
                val intValue = try {
                    var method: Any? = MethodCache.find(-1695856741)
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = MethodCache.load(
                            TextUtils.indexOf("", '0', 0) + 2075,
                            -16777128 - Color.rgb(0, 0, 0),
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 64400).toChar(),
                            1881805729,
                            false,
                            decodeString(0, -1, 2),
                            arrayOf<Class<*>?>(intType)
                        )
                    }
                    (method as Method).invoke(null, analysisSeed) as Int
                } catch (e: Throwable) {
                    failure = e
                    break@block
                }

                // Reads bytes back to front: with three bytes, position 0 reads bytes[2], position
                // 1 bytes[1] and position 2 bytes[0]; each byte plus offset must be a valid table
                // index.
                if (useFullRelease) {
                    decryptCounterHigh = (decryptCounterLow + 67) % 128
                    state.length = bytes!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        var end = state.length
                        if (position >= end) {
                            out[0] = String(result)
                            return
                        }
                        decryptCounterHigh = (decryptCounterLow + 95) % 128
                        end--
                        result[position] = (table!![bytes[end - position] + offset].code - intValue).toChar()
                        // This loop never changes state.index itself; it advances only if the
                        // invoked method updates the state it receives.
                        try {
                            var method: Any? = MethodCache.find(13928228)
                            if (method == null) {
                                method = MethodCache.load(
                                    TextUtils.lastIndexOf("", '0', 0) + 3189,
                                    44 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    (Color.red(0) + 9568).toChar(),
                                    -367668450,
                                    false,
                                    decodeString(0, -1, 1),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            failure = e
                            break@block
                        }
                    }
                }

                // Reached only when useFullRelease is false; codes is read back to front like the
                // bytes branch, but offset is subtracted before indexing the table.
                if (!analysesEnabled) {
                    state.length = codes!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        var position = state.index
                        var end = state.length
                        if (position >= end) {
                            break
                        }
                        end--
                        result[position] = (table!![codes[end - position] - offset].code - intValue).toChar()
                        // Unlike the other two loops, this one advances state.index itself.
                        position++
                        state.index = position
                    }
                    out[0] = String(result)
                    return
                }

                // decryptCounterLow is not changed inside this loop, so step has the same parity
                // on every pass and one branch is used for the whole string.
                state.length = charValues!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val position = state.index
                    var end = state.length
                    if (position >= end) {
                        out[0] = String(result)
                        return
                    }
                    val step = decryptCounterLow + 97
                    decryptCounterHigh = step % 128
                    if (step % 2 == 0) {
                        result[position] =
                            (table!![charValues[(end ushr 1) % position].code / offset].code shl intValue).toChar()
                        try {
                            var method: Any? = MethodCache.find(13928228)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val minVolume = AudioTrack.getMinVolume()
                                method = MethodCache.load(
                                    3188 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    45 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                    ((if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1) + 9568).toChar(),
                                    -367668450,
                                    false,
                                    decodeString(0, -1, 1),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            failure = e
                            break@block
                        }
                    } else {
                        // Same back-to-front reading as the codes branch, with the character code
                        // minus offset as the table index.
                        end--
                        result[position] = (table!![charValues[end - position].code - offset].code - intValue).toChar()
                        try {
                            var method: Any? = MethodCache.find(13928228)
                            if (method == null) {
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                method = MethodCache.load(
                                    3188 - TextUtils.indexOf("", ""),
                                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 43,
                                    (9568 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                    -367668450,
                                    false,
                                    decodeString(0, -1, 1),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            failure = e
                            break@block
                        }
                    }
                }
            } while (false)

            // Non-null here, because only a break@block, which always sets failure first, reaches
            // this line.
            val error = failure!!
            // Method.invoke wraps an exception thrown by the invoked method in
            // InvocationTargetException, so the cause is rethrown when present.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Encrypts the value and prefixes four random bytes before Base64 encoding.
        @JvmStatic
        fun buildToken(sessionId: String, timestamp: Long, prefixBytes: ByteArray): String {
            tokenCounterHigh = (tokenCounterLow + 47) % 128
            // Writes the low 32 bits of timestamp high byte first at indexes 0, 4, 8 and 12, so
            // prefixBytes needs at least 13 entries; 0x01020304 gives 1, 2, 3 and 4 there.
            prefixBytes[0] = (timestamp shr 24 and 0xFFL).toByte()
            prefixBytes[4] = (timestamp shr 16 and 0xFFL).toByte()
            prefixBytes[8] = (timestamp shr 8 and 0xFFL).toByte()
            prefixBytes[12] = (timestamp and 0xFFL).toByte()

            val profile = CipherAlgorithm.DEFAULT
            // For a thread id below 2^22 the shift gives 0, so the offset is 127.
            val firstOffset = 127 - (android.os.Process.myTid() shr 22)
            val firstOut = arrayOfNulls<Any>(1)
            decryptString(null, firstOffset, null, "", firstOut)
            val firstKey = (firstOut[0] as String).intern()
            val secondOffset = 127 - (android.os.Process.myTid() shr 22)
            val secondOut = arrayOfNulls<Any>(1)
            decryptString(null, secondOffset, null, "", secondOut)
            val secondKey = (secondOut[0] as String).intern()

            // NO_WRAP keeps the Base64 output free of line breaks before it is encrypted.
            val encodedSessionId = Base64.encode(sessionId.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            val encryptedSessionId = CryptoUtils.encrypt(profile, firstKey, secondKey, prefixBytes, encodedSessionId)

            // The combined array is four bytes longer than the ciphertext, with the random bytes
            // first.
            val payload = ByteArray(4)
            kotlin.random.Random.Default.nextBytes(payload)
            val combined = payload + encryptedSessionId

            // NO_WRAP returns the token as one unbroken line.
            val token = Base64.encodeToString(combined, Base64.NO_WRAP)
            tokenCounterHigh = (tokenCounterLow + 27) % 128
            return token
        }

        // Builds a reflection member name from keyBytes; each byte maps to one Latin-1 char.
        private fun decodeString(length: Byte, start: Int, base: Byte): String {
            // The first output byte is always 116 minus base; later bytes add successive keyBytes
            // entries to a running total.
            var value = 116 - base
            var position = start + 4
            val table = keyBytes
            // The output has length * 2 + 1 bytes; with length 0, the call returns after one byte
            // and never reads keyBytes.
            val last = length * 2
            val encoded = ByteArray(last + 1)
            var index = 0
            // Only when keyBytes is null is last added; with length 0 this changes nothing, and
            // any longer length then fails at the table!! read.
            if (table == null) {
                value = last + value
            }
            while (true) {
                encoded[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO_8859_1 maps each byte to one char from 0 to 255, so bytes stored as
                    // negative values decode as 128 to 255.
                    return String(encoded, Charsets.ISO_8859_1)
                }
                // position has already been advanced, so the first entry read is keyBytes[start +
                // 5].
                index++
                value += table!![position]
            }
        }

        @JvmStatic
        fun initKeys() {
            // Must run before decodeString reads keyBytes; the static init calls it first.
            keyBytes = byteArrayOf()
            keyIndex = 75
        }
    }
}
