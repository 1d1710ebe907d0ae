/*
 * Keeps a session token's hash and expiry date, which Gson fills through the serialized names
 * "hash" and "expired_at". Every getter, copy, equals, hashCode and toString call also steps the
 * shared companion counters cursor and lastCursor modulo 128, so all instances touch the same
 * state. toString assembles its text with decryptInto, which calls methods looked up through
 * MethodCache and falls back to resolving them when the lookup returns null.
 */
package com.zenmebex.liveness.sdk.network

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeCursor
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import java.util.Date

/** Holds a session token hash and its expiration timestamp, as read from JSON. */
class SessionToken(
    @SerializedName("hash") private val rawHash: String,
    @SerializedName("expired_at") private val rawExpiredAt: Date,
) {

    /**
     * Steps the shared counters before returning the stored hash; starting from lastCursor = 1, i
     * is 36, cursor becomes 36 and lastCursor becomes (36 + 27) % 128 = 63.
     */
    val hash: String
        get() {
            val i = lastCursor + 35
            cursor = i % 128
            if (i % 2 != 0) throw NullPointerException()
            lastCursor = (cursor + 27) % 128
            return rawHash
        }

    /**
     * Moves only cursor, to lastCursor plus 55 modulo 128, and returns the stored date as is.
     */
    val expiredAt: Date
        get() {
            cursor = (lastCursor + 55) % 128
            return rawExpiredAt
        }

    /**
     * Builds a new token from the given or current fields and leaves the original unchanged; the
     * counter steps around the constructor call follow the same modulo-128 pattern as the getters.
     */
    fun copy(hash: String = this.rawHash, expiredAt: Date = this.rawExpiredAt): SessionToken {
        lastCursor = (cursor + 1) % 128
        val token = SessionToken(hash, expiredAt)
        cursor = (lastCursor + 91) % 128
        return token
    }

    /**
     * Compares both fields after the counter step; identity returns true at once, and any object
     * that is not a SessionToken returns false.
     */
    override fun equals(other: Any?): Boolean {
        val i = cursor + 27
        lastCursor = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return when {
            this === other -> true
            other !is SessionToken -> false
            // A hash mismatch decides the result without looking at the dates.
            rawHash != other.rawHash -> {
                cursor = (lastCursor + 115) % 128
                false
            }
            rawExpiredAt != other.rawExpiredAt -> {
                val i2 = lastCursor + 119
                cursor = i2 % 128
                i2 % 2 != 0
            }
            else -> true
        }
    }

    /**
     * Multiplies the hash string's hash code by 31 and adds the date's hash code; overflow wraps
     * in Int arithmetic, so the result may be negative.
     */
    override fun hashCode(): Int {
        cursor = (lastCursor + 31) % 128
        val i = (rawHash.hashCode() * 31) + rawExpiredAt.hashCode()
        val i2 = cursor + 41
        lastCursor = i2 % 128
        if (i2 % 2 == 0) throw NullPointerException()
        return i
    }

    /**
     * Joins a decoded prefix, the raw hash, a decoded middle part and the raw date; both decoded
     * pieces come from decryptInto with an empty input and are interned.
     */
    override fun toString(): String {
        val i = View.MeasureSpec.getSize(0) + 127
        val o = arrayOfNulls<Any>(1)
        decryptInto("", i, o)
        val s = (o[0] as String).intern()
        val i2 = 127 - (ViewConfiguration.getScrollBarSize() shr 8)
        val o1 = arrayOfNulls<Any>(1)
        decryptInto("", i2, o1)
        val obj = s + rawHash + (o1[0] as String).intern() + rawExpiredAt + ""
        cursor = (lastCursor + 13) % 128
        return obj
    }

    /**
     * All members here are static fields shared by every instance and by both decoding helpers.
     */
    companion object {
        @JvmField
        var pad: ByteArray? = null
        @JvmField
        var keyShift: Int = 0
        @JvmField
        val stepSize: Int = 1
        /**
         * Both counters start at 0 and 1 and are rewritten by nearly every instance method, always
         * staying in 0..127.
         */
        @JvmField
        var cursor = 0
        @JvmField
        var lastCursor: Int = 1
        @JvmField
        val charTable: CharArray = charArrayOf()
        @JvmField
        val magicSeed: Int = 1898751141
        @JvmField
        val flagEnabled: Boolean = true
        @JvmField
        val flagActive: Boolean = true

        /**
         * Runs initConstants when the companion loads, so pad and keyShift are set before either
         * helper reads them.
         */
        init {
            initConstants()
        }

        @JvmStatic
        fun initConstants() {
            pad = byteArrayOf()
            keyShift = 205
        }

        /** Builds a short string from [pad], starting at the given offsets. */
        @JvmStatic
        fun decodeLiteral(s1: Short, i: Int, i1: Int): String {
            // Writes a running byte value into a buffer and returns it as ISO-8859-1 text; after
            // each byte it subtracts the next pad entry from the key.
            var index = i + 4
            var key = s1 + 114
            // The third argument sets the length: with i1 = 0 the buffer holds one byte and the
            // loop returns before pad is read.
            val size = 1 - i1 * 3
            val buf = ByteArray(size)
            val keyData = pad
            if (keyData == null) key += -size
            var pos = 0
            while (true) {
                index++
                buf[pos] = key.toByte()
                pos++
                if (pos == size) return String(buf, Charsets.ISO_8859_1)
                key += -keyData!![index]
            }
        }

        /** Decodes [s] through the char table and stores the result in `o[0]`. */
        @JvmStatic
        fun decryptInto(s: String, i: Int, o: Array<Any?>) {
            // The incoming string is turned into bytes first, and the output has one char per
            // byte.
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val bArr = (s as java.lang.String).getBytes("")
            val ref = DecodeCursor()
            var tmpTable: CharArray? = charTable
            val cls = Integer.TYPE

            // Produces a remapped copy of charTable, one char at a time, through a reflectively
            // resolved static method that takes an int; an empty table gives an empty copy.
            if (tmpTable != null) {
                val newTable = CharArray(tmpTable.size)
                for (p in tmpTable.indices) {
                    val ch = tmpTable[p]
                    newTable[p] = try {
                        var methodObj = MethodCache.lookup(-1689325443)
                        if (methodObj == null) {
                            val v0 = 4373 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val v1 = TextUtils.indexOf("", "", 0, 0) + 45
                            val v2 = (29075 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                            val b1: Byte = 2
                            val b2 = (b1 - 3).toByte()
                            methodObj = MethodCache.resolve(v0, v1, v2, 1905239111, false,
                                decodeLiteral(b1.toShort(), b2.toInt(), (b2 + 1).toByte().toInt()),
                                arrayOf<Class<*>>(cls))
                        }
                        (methodObj as Method).invoke(null, ch.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception, so the cause is rethrown in its
                        // place when one exists.
                        throw e.cause ?: e
                    }
                }
                tmpTable = newTable
            }

            val key = magicSeed
            // The threshold comes from another resolved method applied to magicSeed and is
            // subtracted from or multiplied into each looked-up char.
            val threshold: Int = try {
                var methodObj = MethodCache.lookup(-1695856741)
                if (methodObj == null) {
                    val v0 = TextUtils.indexOf("", "") + 2074
                    val v1 = Color.alpha(0) + 88
                    val maxVolume = AudioTrack.getMaxVolume()
                    val v2 = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 64398).toChar()
                    val b2: Byte = 0
                    val b3 = (b2 - 1).toByte()
                    methodObj = MethodCache.resolve(v0, v1, v2, 1881805729, false,
                        decodeLiteral(b2.toShort(), b3.toInt(), (b3 + 1).toByte().toInt()),
                        arrayOf<Class<*>>(cls))
                }
                (methodObj as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (!flagActive) {
                if (flagEnabled) throw NullPointerException()
                throw NullPointerException()
            }

            // The loop ends only once ref.index reaches ref.length, and no line in this method
            // advances ref.index after it is set to 0.
            val table = tmpTable
            ref.length = bArr.size
            val cArr = CharArray(ref.length)
            ref.index = 0
            while (true) {
                val index = ref.index
                var length = ref.length
                if (index >= length) {
                    o[0] = String(cArr)
                    return
                }
                // stepSize is fixed at 1, so (1 + 85) % 2 is 0 and the second branch is the one
                // taken.
                val branch = (stepSize + 85) % 2
                val shift = keyShift
                if (branch != 0) {
                    cArr[index] = (table!![bArr[length shl index].toInt() shl i].code * threshold).toChar()
                    try {
                        var methodObj = MethodCache.lookup(13928228)
                        if (methodObj == null) {
                            val v2 = 3188 - TextUtils.getOffsetAfter("", 0)
                            val v3 = (ViewConfiguration.getScrollBarSize() shr 8) + 44
                            val v4 = (TextUtils.indexOf("", '0', 0) + 9569).toChar()
                            val v6 = (shift and 3).toByte()
                            val v7 = (-v6).toByte()
                            methodObj = MethodCache.resolve(v2, v3, v4, -367668450, false,
                                decodeLiteral(v6.toShort(), v7.toInt(), (v7 + 1).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (methodObj as Method).invoke(null, ref, ref)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Reads the bytes from the end: for index 0 the byte at length − 1 is used,
                    // shifted by i, then mapped through the table.
                    length--
                    cArr[index] = (table!![bArr[length - index] + i].code - threshold).toChar()
                    // The resolved method receives the same cursor object as both arguments, so
                    // any change to its index happens inside that call.
                    try {
                        var methodObj = MethodCache.lookup(13928228)
                        if (methodObj == null) {
                            val v2 = (ViewConfiguration.getPressedStateDuration() shr 16) + 3188
                            val v3 = 44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val v4 = (Color.rgb(0, 0, 0) + 16786784).toChar()
                            val v6 = (shift and 3).toByte()
                            val v7 = (-v6).toByte()
                            methodObj = MethodCache.resolve(v2, v3, v4, -367668450, false,
                                decodeLiteral(v6.toShort(), v7.toInt(), (v7 + 1).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (methodObj as Method).invoke(null, ref, ref)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
    }
}
