/*
 * Holds eleven optional strings describing a device, a user and a product release, which Gson maps
 * to and from JSON under the names in the annotations. A private companion keeps counters and key
 * tables shared by every instance and every call. Its two decoders, decodeIndexed and decodePairs,
 * build text through methods fetched from ReflectionCache, and decodeName builds the names passed
 * to those lookups. toString joins decoded segments with the field values. equals and hashCode
 * compare and combine the fields in declared order, and they also advance the shared counters.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName as JsonName

data class OzAbstractMedia(
    @field:JsonName("os") val os: String? = null,
    @field:JsonName("osVersion") val osVersion: String? = null,
    @field:JsonName("fingerprint") val fingerprint: String? = null,
    @field:JsonName("hostname") val hostname: String? = null,
    @field:JsonName("userHash") val userHash: String? = null,
    @field:JsonName("productId") val productId: String? = null,
    @field:JsonName("key") val key: String? = null,
    @field:JsonName("accountId") val accountId: String? = null,
    @field:JsonName("releaseVersion") val releaseVersion: String? = null,
    @field:JsonName("releaseChannel") val releaseChannel: String? = null,
    @field:JsonName("releasePlatform") val releasePlatform: String? = null
) {
    /**
     * All of this state is static, so every instance and every call reads and writes the same
     * counters.
     */
    private companion object {
        /**
         * Delta table read by decodeName: each byte it reads is subtracted from the running value.
         * initKeys sets it.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Kept modulo 128 by the decoders, which update them as they run. The parity of a derived
         * step picks which branch runs at several points.
         */
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        /**
         * Changed by equals, hashCode and toString, always reduced modulo 128.
         */
        private var mediaIndex: Int = 0
        private var modeIndex: Int = 0
        /**
         * Source characters for decodeIndexed, which maps them all and then copies a window from
         * them.
         */
        private var keyChars: CharArray? = null
        /**
         * The four key characters used in each round of decodePairs.
         */
        private var keyCharA: Char = '\u0000'
        private var keyCharD: Char = '\u0000'
        private var keyCharB: Char = '\u0000'
        private var keyCharC: Char = '\u0000'

        /**
         * Runs once, when the companion is first initialized. initKeys runs before anything else
         * here, so keyBytes is set before decodeName can read it.
         */
        init {
            initKeys()
            decodeCounterA = 0
            decodeCounterB = 1
            mediaIndex = 0
            modeIndex = 1
            keyChars = charArrayOf()
            keyCharA = '\ub9c5'
            keyCharD = '\ue6ba'
            keyCharB = '\u7d5f'
            keyCharC = '\u0be0'
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 87
        }

        /**
         * Writes its result to out[0]. params must hold offset, length, shift and rotation in that
         * order. The steps are: map every keyChars entry through a reflective method; copy length
         * chars from offset; if data is given, transform each char using the previous output char;
         * rotate left; optionally reverse; then reduce each char by shift.
         */
        private fun decodeIndexed(reverse: Boolean, data: String?, params: IntArray, out: Array<Any?>) {
            var counter = decodeCounterA
            decodeCounterB = (counter + 33) % 128
            var bytes: ByteArray? = null
            // When data is null, bytes stays null and the chained pass at 107 is skipped entirely.
            if (data != null) {
                counter += 55
                decodeCounterB = counter % 128
                if (counter % 2 == 0) {
                    bytes = (data as java.lang.String).getBytes("")
                    val trap = 64 / 0
                } else {
                    bytes = (data as java.lang.String).getBytes("")
                }
            }
            // One cursor serves every loop below, and the reflective step at 171 advances it.
            val cursor = CharCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source = keyChars
            val intType = Int::class.java
            if (source != null) {
                decodeCounterB = (decodeCounterA + 53) % 128
                val size = source.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val value = source[i]
                    decoded[i] = try {
                        // Each call site has its own cache id. A null result means the method is
                        // not cached yet, so it is loaded once with the arguments below.
                        var method = ReflectionCache.cachedMethod(-1472096497)
                        if (method == null) {
                            val first = View.combineMeasuredStates(0, 0) + 4876
                            val second = 36 - (ViewConfiguration.getTapTimeout() shr 16)
                            val marker = Color.red(0).toChar()
                            val zero: Byte = 0
                            method = ReflectionCache.loadMethod(first, second, marker, 1115734837, false,
                                decodeName(zero.toInt(), (zero.toInt() or 0x10).toByte(), zero.toInt()),
                                arrayOf<Class<*>>(intType))
                        }
                        (method as Method).invoke(null, value.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException. Rethrowing the cause gives callers the
                        // original exception.
                        throw e.cause ?: e
                    }
                }
                source = decoded
            }
            var chars = CharArray(length)
            // Throws IndexOutOfBoundsException unless offset + length fits inside source.
            System.arraycopy(source, offset, chars, 0, length)
            if (bytes != null) {
                val step = decodeCounterA + 5
                decodeCounterB = step % 128
                val output: CharArray
                val start: Int
                if (step % 2 == 0) {
                    output = CharArray(length)
                    start = 1
                } else {
                    output = CharArray(length)
                    start = 0
                }
                cursor.index = start
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        chars = output
                        break
                    }
                    val branch = decodeCounterA + 17
                    decodeCounterB = branch % 128
                    // A byte equal to 1 at this index selects the first method, and any other
                    // value selects the second. Both methods receive the current char and the
                    // previous output char.
                    if (if (branch % 2 == 0) bytes[index].toInt() == 1 else bytes[index].toInt() == 1) {
                        val current = chars[index]
                        output[index] = try {
                            var method = ReflectionCache.cachedMethod(-1252299814)
                            if (method == null) {
                                method = ReflectionCache.loadMethod(
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 40,
                                    android.os.Process.getGidForName("") + 41,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(), 1603944416, false, "",
                                    arrayOf<Class<*>>(intType, intType))
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[index]
                        output[index] = try {
                            var method = ReflectionCache.cachedMethod(-785313474)
                            if (method == null) {
                                method = ReflectionCache.loadMethod(
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 3908,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 52, Color.green(0).toChar(),
                                    1005602052, false, "", arrayOf<Class<*>>(intType, intType))
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Chains each output char into the next one's transform, so changing a single
                    // byte affects every char after it.
                    previous = output[cursor.index]
                    // This call receives the cursor twice and is the only thing in the loop that
                    // changes cursor.index. The loop ends only once the call moves the index to
                    // length or beyond.
                    try {
                        var method = ReflectionCache.cachedMethod(494981385)
                        if (method == null) {
                            val first = (ViewConfiguration.getEdgeSlop() shr 16) + 2893
                            val second = ExpandableListView.getPackedPositionGroup(0L) + 72
                            val marker = (Color.rgb(0, 0, 0) + 16831919).toChar()
                            val zero: Byte = 0
                            method = ReflectionCache.loadMethod(first, second, marker, -146701005, false,
                                decodeName(zero.toInt(), (zero.toInt() or 0xe).toByte(), zero.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var position: Int
            // This rotates left by rotation. For example, "abcde" with rotation 2 gives split 3:
            // copy[0..1] "ab" goes to positions 3..4 and copy[2..4] "cde" goes to 0..2, giving
            // "cdeab". A rotation larger than length makes split negative, and arraycopy then
            // throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                position = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                position = 0
            }
            // Mirrors the array. For example, "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                chars = reversed
            }
            // Only decodeCounterA changes inside this loop, so step, and with it the chosen arm,
            // stays the same for every index. On the subtract arm, 'h' (104) with shift 3 becomes
            // 'e' (101).
            if (shift > 0) {
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    if (index >= length) {
                        break
                    }
                    val step = decodeCounterB + 95
                    decodeCounterA = step % 128
                    if (step % 2 != 0) {
                        chars[index] = (chars[index].code / params[2]).toChar()
                        index--
                    } else {
                        chars[index] = (chars[index].code - params[2]).toChar()
                        index++
                    }
                    cursor.index = index
                }
            }
            // The result is returned through the caller's array slot rather than as a return
            // value.
            out[0] = String(chars)
        }

        /**
         * Decodes data two chars at a time. Each pair goes through 16 rounds, and each round mixes
         * one half using the other half, a running sum and a key character. Output is written back
         * at the pair's position, and the first length chars become out[0]. data must be non-null
         * and have even length.
         */
        private fun decodePairs(data: String?, length: Int, out: Array<Any?>) {
            val chars = data?.toCharArray()
            val cursor = PairCursor()
            // A null data fails here, at the !!, with NullPointerException.
            val output = CharArray(chars!!.size)
            cursor.index = 0
            val block = CharArray(2)
            while (true) {
                var index = cursor.index
                if (index >= chars.size) {
                    break
                }
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                decodeCounterA = (decodeCounterB + 75) % 128
                // The sum restarts at the same value for each pair, so every pair goes through an
                // identical sequence of round constants.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    decodeCounterB = (decodeCounterA + 47) % 128
                    val right = block[1]
                    val left = block[0]
                    // This is Int arithmetic, so overflow wraps silently. The shift and the xor
                    // keep the low bits of both terms.
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharB.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val keyOne = keyCharC
                    val intType = Int::class.java
                    // Takes the right half, the mixed value, the shifted left half and a key char,
                    // and returns the new right half.
                    val updated = try {
                        var method = ReflectionCache.cachedMethod(1588842985)
                        if (method == null) {
                            val first = Color.rgb(0, 0, 0) + 16778817
                            val second = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 44
                            val marker = ExpandableListView.getPackedPositionType(0L).toChar()
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = ReflectionCache.loadMethod(first, second, marker, -1267563053, false,
                                decodeName(zero.toInt(), one, (one - 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType, intType, intType, intType))
                        }
                        (method as Method).invoke(null, right.code, mixed, shifted, keyOne.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The right half is updated first, and the left-half step below uses that new
                    // value. Swapping the two steps would change every output pair.
                    block[1] = updated
                    val otherLeft = block[0]
                    val mixedAgain = (updated.code + sum) xor
                        ((updated.code shl 4) + (keyCharA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shiftedAgain = updated.code ushr 5
                    val keyThree = keyCharD
                    block[0] = try {
                        // Uses the same cache id as the first half-step, so once either site has
                        // loaded the method, both reuse it.
                        var method = ReflectionCache.cachedMethod(1588842985)
                        if (method == null) {
                            val first = Color.argb(0, 0, 0, 0) + 1601
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val second = 45 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                            val marker = KeyEvent.getDeadChar(0, 0).toChar()
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = ReflectionCache.loadMethod(first, second, marker, -1267563053, false,
                                decodeName(zero.toInt(), one, (one - 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType, intType, intType, intType))
                        }
                        (method as Method).invoke(null, otherLeft.code, mixedAgain, shiftedAgain, keyThree.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The sum falls by a fixed step each round and wraps on Int overflow. After 16
                    // rounds it has fallen by 16 times the step.
                    sum -= 40503
                    round++
                }
                // The pair is stored at the cursor's current index before the cursor moves on, so
                // it occupies output[index] and output[index + 1].
                val pairIndex = cursor.index
                output[pairIndex] = block[0]
                output[pairIndex + 1] = block[1]
                // The only step in the outer loop that changes cursor.index. Without it, the loop
                // would reprocess the same pair forever.
                try {
                    var method = ReflectionCache.cachedMethod(606158476)
                    if (method == null) {
                        val first = 4373 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val second = 44 - KeyEvent.getModifierMetaStateMask().toByte()
                        val marker = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 29075).toChar()
                        val zero: Byte = 0
                        val same: Byte = zero
                        method = ReflectionCache.loadMethod(first, second, marker, -824153418, false,
                            decodeName(zero.toInt(), same, same.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeCounterB = (decodeCounterA + 15) % 128
            }
            // Keeps only the first length chars, and throws if length is larger than the number of
            // decoded chars.
            out[0] = String(output, 0, length)
        }

        /**
         * Produces count * 2 + 1 bytes. The first byte is 120 - start, and each later byte is the
         * previous one minus the next keyBytes entry, read from offset * 3 + 4 onward. With count
         * 0, one byte results and the table is never read.
         */
        private fun decodeName(count: Int, start: Byte, offset: Int): String {
            var value = 120 - start
            var index = offset * 3 + 4
            val source = keyBytes
            val last = count * 2
            val result = ByteArray(last + 1)
            var position: Int
            // When keyBytes is null, only count 0 succeeds, because it returns before the first
            // table read. Any larger count throws at the !! on source.
            if (source == null) {
                position = 0
                index++
                value += -last
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor makes each char from one byte with its high byte set
                    // to 0, so only values 0 to 255 are possible.
                    return java.lang.String(result, 0).toString()
                }
                position++
                val delta = source!![index]
                index++
                value += -delta
            }
        }
    }

    /**
     * Fields are compared in declared order, and the first mismatch returns false. Some mismatch
     * paths also advance mediaIndex or modeIndex, so calling equals changes state shared by all
     * instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = mediaIndex + 107
            modeIndex = step % 128
            return step % 2 != 0
        }
        // Rejects null and any other type before any field is read.
        if (other !is OzAbstractMedia) return false
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (fingerprint != other.fingerprint) {
            mediaIndex = (modeIndex + 3) % 128
            return false
        }
        if (hostname != other.hostname) {
            modeIndex = (mediaIndex + 31) % 128
            val step = modeIndex + 1
            mediaIndex = step % 128
            if (step % 2 != 0) throw NullPointerException()
            return false
        }
        if (userHash != other.userHash) return false
        if (productId != other.productId) return false
        if (key != other.key) {
            modeIndex = (mediaIndex + 87) % 128
            return false
        }
        if (accountId != other.accountId) {
            mediaIndex = (modeIndex + 97) % 128
            return false
        }
        if (releaseVersion != other.releaseVersion) {
            modeIndex = (mediaIndex + 103) % 128
            return false
        }
        if (releaseChannel != other.releaseChannel) return false
        return releasePlatform == other.releasePlatform
    }

    /**
     * Uses the usual 31-multiplier fold in field order, where a null field adds 0 except at key.
     * For example, os with hash 97 followed by a null osVersion gives 31 * 97 + 0 = 3007 after two
     * steps. Several null checks also move the shared counters.
     */
    override fun hashCode(): Int {
        var result = os?.hashCode() ?: 0
        result = 31 * result + (osVersion?.hashCode() ?: 0)
        result = 31 * result + if (fingerprint == null) {
            modeIndex = (mediaIndex + 61) % 128
            0
        } else fingerprint.hashCode()
        result = 31 * result + (hostname?.hashCode() ?: 0)
        result = 31 * result + if (userHash == null) 0 else userHash.hashCode().also { mediaIndex = (modeIndex + 21) % 128 }
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + if (key == null) {
            val step = mediaIndex + 105
            modeIndex = step % 128
            if (step % 2 == 0) 1 else 0
        } else key.hashCode()
        result = 31 * result + if (accountId == null) {
            modeIndex = (mediaIndex + 27) % 128
            0
        } else accountId.hashCode()
        result = 31 * result + (releaseVersion?.hashCode() ?: 0)
        result = 31 * result + (releaseChannel?.hashCode() ?: 0)
        result = 31 * result + if (releasePlatform == null) {
            modeIndex = (mediaIndex + 123) % 128
            0
        } else releasePlatform.hashCode()
        return result
    }

    /**
     * Builds the text from alternating parts: a decoded segment, then a field value. It follows
     * field order and ends with ')'. Each segment comes from decodeIndexed or decodePairs and is
     * interned.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val params = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decodeIndexed(true, "", params, out)
        // StringBuilder appends a null String as the four characters "null", so null fields still
        // appear in the text.
        val builder1 = builder.append((out[0] as String).intern()).append(os)
        val params1 = intArrayOf()
        val out1 = arrayOfNulls<Any>(1)
        decodeIndexed(true, "", params1, out1)
        val builder2 = builder1.append((out1[0] as String).intern()).append(osVersion)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The requested segment length depends on the sign of the thread CPU time, which is
        // compared against -1.
        val length2 = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 13
        val out2 = arrayOfNulls<Any>(1)
        decodePairs("", length2, out2)
        val builder3 = builder2.append((out2[0] as String).intern()).append(fingerprint)
        val length3 = 10 - TextUtils.indexOf("", '0', 0)
        val out3 = arrayOfNulls<Any>(1)
        decodePairs("", length3, out3)
        val builder4 = builder3.append((out3[0] as String).intern()).append(hostname)
        val params4 = intArrayOf()
        val out4 = arrayOfNulls<Any>(1)
        decodeIndexed(true, "", params4, out4)
        val builder5 = builder4.append((out4[0] as String).intern()).append(userHash)
        val length5 = 12 - KeyEvent.normalizeMetaState(0)
        val out5 = arrayOfNulls<Any>(1)
        decodePairs("", length5, out5)
        val builder6 = builder5.append((out5[0] as String).intern()).append(productId)
        val pointLength = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term is 0 and this length comes out as 6.
        val length6 = 6 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val out6 = arrayOfNulls<Any>(1)
        decodePairs("", length6, out6)
        val builder7 = builder6.append((out6[0] as String).intern()).append(key)
        val threadTime1 = SystemClock.currentThreadTimeMillis()
        val length7 = 13 - (if (threadTime1 < -1L) -1 else if (threadTime1 == -1L) 0 else 1)
        val out7 = arrayOfNulls<Any>(1)
        decodePairs("", length7, out7)
        val builder8 = builder7.append((out7[0] as String).intern()).append(accountId)
        val params8 = intArrayOf()
        val out8 = arrayOfNulls<Any>(1)
        decodeIndexed(false, "", params8, out8)
        val builder9 = builder8.append((out8[0] as String).intern()).append(releaseVersion)
        val length9 = (ViewConfiguration.getTapTimeout() shr 16) + 17
        val out9 = arrayOfNulls<Any>(1)
        decodePairs("", length9, out9)
        val builder10 = builder9.append((out9[0] as String).intern()).append(releaseChannel)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val length10 = 18 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val out10 = arrayOfNulls<Any>(1)
        decodePairs("", length10, out10)
        val s = builder10.append((out10[0] as String).intern()).append(releasePlatform).append(')').toString()
        // Advances the shared counters as its final step, after the whole string has been built.
        val step = modeIndex + 19
        mediaIndex = step % 128
        if (step % 2 != 0) throw NullPointerException()
        return s
    }
}
