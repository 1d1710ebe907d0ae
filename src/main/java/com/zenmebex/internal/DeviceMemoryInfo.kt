/*
 * Holds a device's total RAM and total storage as Gson fields under the keys total_ram and
 * total_storage, with its own toString, hashCode and equals. toString gets its fixed text pieces
 * from decrypt, which derives a key schedule from cipherKeys through reflected methods looked up
 * in MethodCache and named by decodeName. The companion's init must run before any decrypt call so
 * that the name table and cipherKeys exist.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both sizes are stored as given with no range check, so zero or negative values are kept and
 * printed as they are.
 */
data class DeviceMemoryInfo(
    @field:com.google.gson.annotations.SerializedName("total_ram") private val totalRam: Long,
    @field:com.google.gson.annotations.SerializedName("total_storage") private val totalStorage: Long
) {
    /**
     * Builds the text as decrypted prefix, totalRam, decrypted separator, totalStorage and a
     * closing parenthesis; each decrypted piece comes back through out[0] and is interned, so
     * repeated calls share one String instance per piece.
     */
    override fun toString(): String {
        val prefixData = intArrayOf()
        val prefixLength = 19 - TextUtils.indexOf("", '0', 0)
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt(prefixData, prefixLength, prefixOut)
        val s = (prefixOut[0] as String).intern()
        val ram = totalRam
        val separatorData = intArrayOf()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The sign of the global-action key timeout adds -1, 0 or 1 to 14, so a 500 ms timeout
        // gives a length of 15 and a zero timeout gives 14.
        val separatorLength =
            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 14
        val separatorOut = arrayOfNulls<Any>(1)
        decrypt(separatorData, separatorLength, separatorOut)
        val result = s + ram + (separatorOut[0] as String).intern() + totalStorage + ")"
        flowCounter = (flowState + 63) % 128
        return result
    }

    /**
     * Combines the sizes as 31 times the RAM hash plus the storage hash; for totalRam = 2 and
     * totalStorage = 5 the Long hashes are 2 and 5, giving 67.
     */
    override fun hashCode(): Int {
        flowCounter = (flowState + 69) % 128
        val result = totalStorage.hashCode() + totalRam.hashCode() * 31
        val step = flowCounter + 39
        flowState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Identity returns true at once and a non-DeviceMemoryInfo returns false; otherwise RAM is
     * checked before storage, so (2, 5) against (2, 6) passes the RAM test and fails on storage.
     * The counter writes on each path do not change which Boolean is returned.
     */
    override fun equals(other: Any?): Boolean {
        val current = flowCounter
        var step = (current + 97) % 128
        flowState = step
        if (this === other) {
            step += 69
            flowCounter = step % 128
            flowState = (flowCounter + 29) % 128
            return true
        } else if (other !is DeviceMemoryInfo) {
            step += 69
            flowCounter = step % 128
            return false
        } else if (totalRam != other.totalRam) {
            return false
        } else if (totalStorage != other.totalStorage) {
            flowState = (current + 61) % 128
            return false
        } else {
            return true
        }
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        // Counters that only steer branch selection
        private var loopCounter = 0
        private var loopState = 0
        private var flowCounter = 0
        private var flowState = 0

        private var cipherKeys: IntArray? = null

        init {
            // initNameTable runs first because decodeName reads nameBytes when decrypt resolves
            // methods.
            initNameTable()
            loopCounter = 0
            loopState = 1
            flowCounter = 0
            flowState = 1
            // decrypt reads this array on every call and forces it non-null with !!, so it must be
            // set before the first decrypt.
            cipherKeys = intArrayOf()
        }

        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 80
        }

        // Builds a short name from the name table, used to look up reflected methods
        private fun decodeName(b1: Byte, b2: Byte, b3: Byte): String {
            val count = b1 * 4
            var value = 70 - b2
            val source = nameBytes
            var pos = 4 - b3 * 2
            val out = ByteArray(1 - count)
            val last = 0 - count
            var index = 0
            if (source == null) {
                // When nameBytes is null the seed is negated and offset by pos, and pos moves on
                // by one.
                value = -value + pos++
            }
            while (true) {
                out[index] = value.toByte()
                val next = index + 1
                // The check follows the write, so the byte at index last is stored before
                // returning; ISO-8859-1 maps each byte to exactly one char.
                if (index == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val b = source!![pos]
                pos++
                value = -b + value
                index = next
            }
        }

        // Decrypts block-ciphered data and stores the first [length] chars as a String in out[0]
        private fun decrypt(input: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(input.size * 2)
            var keys = cipherKeys
            val intType: Class<*> = Int::class.java
            // First pass sends each cipherKeys entry through the reflected single-int method
            // cached under 135063419; only the size of this result is used below, as keyCount.
            if (keys != null) {
                val count = keys.size
                val transformed = IntArray(count)
                loopState = (loopCounter + 67) % 128
                for (i in 0 until count) {
                    val key = keys[i]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = MethodCache.get(135063419)
                        if (method == null) {
                            // On a cache miss the resolve arguments come from current system
                            // values; with a positive scroll friction, a drawing cache size below
                            // 2^24 and a minimum volume of 0 they are 1799, 85 and char 0.
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val first = 1800 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                            val second = 85 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val minVolume = AudioTrack.getMinVolume()
                            val third = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            val b1: Byte = 0
                            val b2 = (b1 + 3).toByte()
                            method = MethodCache.resolve(
                                first, second, third, -489835711, false,
                                decodeName(b1, b2, (b2 - 3).toByte()), arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps errors thrown by the invoked method, so the cause is
                        // rethrown when present, otherwise the throwable itself.
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                }
                keys = transformed
            }

            val keyCount = keys!!.size
            val keySchedule = IntArray(keyCount)
            // Second pass repeats the transform on cipherKeys; this result, not the first one,
            // fills keySchedule.
            var sourceKeys = cipherKeys
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val transformed = IntArray(count)
                var i = 0
                while (i < count) {
                    val step = loopCounter + 53
                    loopState = step % 128
                    // Both branches resolve the same cache key 135063419, only with differently
                    // computed arguments.
                    if (step % 2 == 0) {
                        val key = sourceKeys[i]
                        val value = try {
                            val args = arrayOf<Any?>(key)
                            var method: Any? = MethodCache.get(135063419)
                            if (method == null) {
                                // For an edge slop below 65536 the shift gives 0, so first is 1799
                                // and third is char 0; Color.green(0) is 0, so second is 85.
                                val first = (ViewConfiguration.getEdgeSlop() shr 16) + 1799
                                val second = 85 - Color.green(0)
                                val third = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                val b1: Byte = 0
                                val b2 = (b1 + 3).toByte()
                                method = MethodCache.resolve(
                                    first, second, third, -489835711, false,
                                    decodeName(b1, b2, (b2 - 3).toByte()), arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[i] = value
                        i %= 1
                    } else {
                        val key = sourceKeys[i]
                        val value = try {
                            val args = arrayOf<Any?>(key)
                            var method: Any? = MethodCache.get(135063419)
                            if (method == null) {
                                // resolveSizeAndState(0, 0, 0) and makeMeasureSpec(0, 0) both
                                // return 0, giving 1799 and char 0; a positive global-action
                                // timeout makes second 85.
                                val first = 1799 - View.resolveSizeAndState(0, 0, 0)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val second =
                                    (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 84
                                val third = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                val b1: Byte = 0
                                val b2 = (b1 + 3).toByte()
                                method = MethodCache.resolve(
                                    first, second, third, -489835711, false,
                                    decodeName(b1, b2, (b2 - 3).toByte()), arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[i] = value
                        i++
                    }
                }
                sourceKeys = transformed
            }
            // Copies keyCount entries, which works because both passes start from the same
            // cipherKeys and so have equal sizes.
            System.arraycopy(sourceKeys, 0, keySchedule, 0, keyCount)

            state.index = 0
            // Apart from the reflected call at the end of the body, nothing in this loop changes
            // state.index, so moving to the next block depends on that call.
            while (state.index < input.size) {
                loopState = (loopCounter + 37) % 128
                var pos = state.index
                val word = input[pos]
                // Example: word 0x00410042 gives c1 = 0x0041 and c2 = 0x0042, and left is rebuilt
                // as (0x41 shl 16) + 0x42, the original word.
                val c1 = (word shr 16).toChar()
                block[0] = c1
                val c2 = word.toChar()
                block[1] = c2
                // Reads input[pos + 1], so an input with an odd number of ints throws on its last
                // block.
                val c3 = (input[pos + 1] shr 16).toChar()
                block[2] = c3
                pos++
                val c4 = input[pos].toChar()
                block[3] = c4
                state.left = (c1.code shl 16) + c2.code
                state.right = (c3.code shl 16) + c4.code
                // swapKeys runs on the schedule once before the rounds and once after the block is
                // produced, giving every block the same call pattern.
                CipherState.swapKeys(keySchedule)
                // Each round XORs left with one schedule entry, passes the round function's output
                // and the state to the reflected four-argument method, then moves right into left
                // and the returned value into right.
                for (round in 0 until 16) {
                    state.left = state.left xor keySchedule[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val value = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        var method: Any? = MethodCache.get(-1001374723)
                        if (method == null) {
                            val first = TextUtils.indexOf("", "") + 2470
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val second =
                                44 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                            val third = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            val b1: Byte = 0
                            val b2 = (b1 + 2).toByte()
                            method = MethodCache.resolve(
                                first, second, third, 781283271, false,
                                decodeName(b1, b2, (b2 - 2).toByte()),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // After the rounds the halves are swapped, then right is XORed with schedule entry
                // 16 and left with entry 17.
                val left = state.left
                val right = state.right
                state.left = right
                state.right = left
                val newRight = left xor keySchedule[16]
                state.right = newRight
                val newLeft = right xor keySchedule[17]
                state.left = newLeft
                // ushr splits each 32-bit half into its high and low chars without sign extension.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeys(keySchedule)
                val index = state.index
                // The four chars land at index * 2 onward, so blocks fill chars without overlap
                // only when state.index advances by 2 per block.
                chars[index * 2] = block[0]
                chars[index * 2 + 1] = block[1]
                chars[index * 2 + 2] = block[2]
                chars[index * 2 + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method: Any? = MethodCache.get(-2063145078)
                    if (method == null) {
                        val first = 1522 - TextUtils.indexOf("", '0')
                        val second = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41
                        val third = (Color.argb(0, 0, 0, 0) + 35846).toChar()
                        val b1: Byte = 0
                        val b2 = b1
                        method = MethodCache.resolve(
                            first, second, third, 1875358640, false,
                            decodeName(b1, b2, b2),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length trims the output; any decoded chars past it are dropped.
            out[0] = String(chars, 0, length)
        }
    }
}
