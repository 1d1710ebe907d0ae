/*
 * Models the kind of request as a sealed hierarchy with two singleton cases, Default and None, and
 * AnalysisRequest, which wraps AnalysisParams. AnalysisRequest's equality and hash depend only on
 * the wrapped params. Its params getter, equals, hashCode and toString also step counters shared
 * in the companion object, modulo 128. toString builds its text prefix through decodeString, which
 * resolves helper methods reflectively through MethodCache and combines their results with the
 * companion's key tables.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.network.AnalysisParams
import java.lang.reflect.Method

sealed class RequestType {

    object Default : RequestType()

    object None : RequestType()

    data class AnalysisRequest(private val analysisParams: AnalysisParams) : RequestType() {

        /**
         * Each read sets folderId to (mediaSetId + 121) % 128 before returning; starting from
         * mediaSetId 1 the sum is 122, which is even, so folderId becomes 122 and the wrapped
         * params are returned.
         */
        val params: AnalysisParams
            get() {
                val next = mediaSetId + 121
                folderId = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                return analysisParams
            }

        /**
         * Two requests are equal when they are the same instance or wrap equal AnalysisParams;
         * every false result first steps mediaSetId from folderId, by 29 for a non-AnalysisRequest
         * and by 119 for one with different params.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            val next: Int
            if (other !is AnalysisRequest) {
                next = folderId + 29
            } else {
                if (analysisParams == other.analysisParams) {
                    return true
                }
                next = folderId + 119
            }
            mediaSetId = next % 128
            return false
        }

        /**
         * The result is a fixed prefix, then the wrapped params, then a closing parenthesis; the
         * prefix comes from decodeString, which is fed five values computed from platform calls on
         * fixed inputs.
         */
        override fun toString(): String {
            val xorKey = View.combineMeasuredStates(0, 0).toByte()
            val seed = -338370766 - MotionEvent.axisFromString("")
            val encodedLength = TextUtils.indexOf("", '0', 0, 0) - 66
            val delta = (-56 - (android.os.Process.myTid() shr 22)).toShort()
            val encodedStart = 1397865221 - Gravity.getAbsoluteGravity(0, 0)
            // decodeString reports its result through this one-slot array rather than through a
            // return value.
            val out = arrayOfNulls<Any>(1)
            decodeString(xorKey, seed, encodedLength, delta, encodedStart, out)
            // intern() returns the pooled instance of the decoded prefix before the params and the
            // closing parenthesis are appended.
            val text = (out[0] as String).intern() + analysisParams + ")"
            mediaSetId = (folderId + 113) % 128
            return text
        }

        /**
         * The returned hash is just analysisParams.hashCode(), so it stays consistent with equals;
         * both folderId writes derive from mediaSetId, so only the second value remains.
         */
        override fun hashCode(): Int {
            folderId = (mediaSetId + 27) % 128
            val result = analysisParams.hashCode()
            folderId = (mediaSetId + 97) % 128
            return result
        }

        /**
         * Everything in here is shared by every AnalysisRequest instance, and equals, hashCode,
         * toString and params all write to these counters.
         */
        companion object {
            private var keyBytes: ByteArray? = null
            private var keyBase = 0

            /**
             * Companion initializers run in declaration order, so this block runs after keyBytes
             * and keyBase get their defaults and the values set by initKeys stick; placed above
             * those declarations, their initializers would overwrite it.
             */
            init {
                initKeys()
            }

            private var shortKeys: ShortArray? = null
            private var counterA = 0
            private var counterB = 1
            /**
             * folderId and mediaSetId are only ever stepped against each other modulo 128 from
             * non-negative starts, so they stay in 0..127; counterA and counterB follow the same
             * pattern.
             */
            private var folderId = 0
            private var mediaSetId = 1
            /**
             * mediaSetKey and mask are mostly combined with a 64-bit constant and cut back to Int
             * with toInt(), which keeps the low 32 bits; analysesKey is passed unchanged to a
             * reflective call.
             */
            private var mediaSetKey = 178851228
            private var mask = -1509471938
            private var analysesKey = -1305712535
            private var byteKeys: ByteArray? = byteArrayOf()

            // Decodes an encrypted string literal into out[0], resolving the helper methods reflectively.
            private fun decodeString(
                xorKey: Byte,
                seed: Int,
                encodedLength: Int,
                delta: Short,
                encodedStart: Int,
                out: Array<Any?>
            ) {
                // state carries the read index, the character count, and the previous and current
                // characters between the reflective call and the loop below.
                val state = DecodeState()
                val builder = StringBuilder()
                val lengthMask = mask
                val intType: Class<*> = Int::class.java
                // The length comes from a method looked up in MethodCache under a fixed id, loaded
                // with two Int parameter types when get returns null, and invoked statically with
                // encodedLength and mask.
                var length: Int = try {
                    val lengthArgs = arrayOf<Any?>(encodedLength, lengthMask)
                    var method: Any? = MethodCache.get(1761940153)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val offset = 4299 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val size = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 75
                        val key = ((ViewConfiguration.getLongPressTimeout() shr 16) + 6903).toChar()
                        method = MethodCache.load(
                            offset, size, key, -2084288893, false, decodeChar(0, 0, 0),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, *lengthArgs) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException,
                    // so rethrowing the cause hands the original exception to callers.
                    throw e.cause ?: e
                }
                // A length of -1 means the real length is read from a key table instead; tableFlag
                // also adds 1 to the start index further down.
                val tableFlag = if (length == -1) 1 else 0
                if (tableFlag != 0) {
                    var step = (counterB + 45) % 128
                    counterA = step
                    // Each byte of byteKeys is passed through a second reflectively loaded helper
                    // into a fresh copy, and byteKeys itself is not reassigned.
                    var decoded = byteKeys
                    if (decoded != null) {
                        val size = decoded.size
                        val copy = ByteArray(size)
                        step += 59
                        counterB = step % 128
                        for (index in 0 until size) {
                            val encoded = decoded[index]
                            val converted: Byte = try {
                                val byteArgs = arrayOf<Any?>(encoded.toInt())
                                var method: Any? = MethodCache.get(227563288)
                                if (method == null) {
                                    val offset = 5205 - MotionEvent.axisFromString("")
                                    val methodSize = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 42
                                    val key = (28682 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                                    method = MethodCache.load(
                                        offset, methodSize, key, -414121182, false, decodeChar(0, 0, 1),
                                        arrayOf<Class<*>>(intType)
                                    )
                                }
                                (method as Method).invoke(null, *byteArgs) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            copy[index] = converted
                        }
                        decoded = copy
                    }
                    // With a byte table, the length is one byte read at a reflectively computed
                    // index; without one, it is read from shortKeys.
                    if (decoded != null) {
                        val parity = counterB + 119
                        counterA = parity % 128
                        val value: Int
                        // The parity of counterB + 119 picks one of two formulas; both obtain the
                        // index through the same cached method and differ only in how the table
                        // byte and mask are combined.
                        if (parity % 2 != 0) {
                            val table = byteKeys
                            val keyValue = mediaSetKey
                            val tableIndex: Int = try {
                                val indexArgs = arrayOf<Any?>(encodedStart, keyValue)
                                var method: Any? = MethodCache.get(1761940153)
                                if (method == null) {
                                    val offset = 4298 - (android.os.Process.myTid() shr 22)
                                    val size = 75 - TextUtils.indexOf("", "", 0)
                                    val key = (6903 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                                    method = MethodCache.load(
                                        offset, size, key, -2084288893, false, decodeChar(0, 0, 0),
                                        arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, *indexArgs) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            value = (table!![tableIndex] + 3841963285461551463L).toInt().toByte() %
                                (mask.toLong() or 0x35516540a6074967L).toInt()
                        } else {
                            val table = byteKeys
                            val keyValue = mediaSetKey
                            val tableIndex: Int = try {
                                val indexArgs = arrayOf<Any?>(encodedStart, keyValue)
                                var method: Any? = MethodCache.get(1761940153)
                                if (method == null) {
                                    val elapsed = SystemClock.elapsedRealtime()
                                    val offset = 4299 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                                    val size = (ViewConfiguration.getFadingEdgeLength() shr 16) + 75
                                    val friction = ViewConfiguration.getScrollFriction()
                                    val key = (6904 - (if (friction > 0f) 1 else if (friction == 0f) 0 else -1)).toChar()
                                    method = MethodCache.load(
                                        offset, size, key, -2084288893, false, decodeChar(0, 0, 0),
                                        arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, *indexArgs) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            value = (table!![tableIndex].toLong() xor 0x35516540a6074967L).toInt().toByte() +
                                (mask.toLong() xor 0x35516540a6074967L).toInt()
                        }
                        // Narrowing to Byte keeps a table-derived length within -128..127.
                        length = value.toByte().toInt()
                    } else {
                        length = ((shortKeys!![encodedStart + (mediaSetKey.toLong() xor 0x35516540a6074967L).toInt()]
                            .toLong() xor 0x35516540a6074967L).toInt().toShort() +
                            (mask.toLong() xor 0x35516540a6074967L).toInt()).toShort().toInt()
                    }
                }
                // A zero or negative length skips decoding entirely, so out[0] receives an empty
                // string.
                if (length > 0) {
                    val step = counterA + 95
                    counterB = step % 128
                    val base: Int
                    val adjust: Int
                    // The parity of counterA + 95 picks the start index: the even case subtracts
                    // the length from encodedStart and multiplies by the derived key, while the
                    // odd case adds the length and the key; tableFlag then adds 1.
                    if (step % 2 == 0) {
                        base = (encodedStart - length + 2) * (mediaSetKey.toLong() xor 0x35516540a6074967L).toInt()
                        adjust = if (tableFlag == 0) 0 else 1
                    } else {
                        base = encodedStart + length - 2 + (mediaSetKey.toLong() xor 0x35516540a6074967L).toInt()
                        adjust = if (tableFlag == 0) 0 else 1
                    }
                    state.index = base + adjust
                    val keyValue = analysesKey
                    // The first character comes from a reflectively loaded helper that receives
                    // state, seed, analysesKey and builder; its result is cast to StringBuilder
                    // and state.current is appended to it.
                    val result: Any? = try {
                        val appendArgs = arrayOf<Any?>(state, seed, keyValue, builder)
                        ((MethodCache.get(-696819591) ?: MethodCache.load(
                            TextUtils.indexOf("", "", 0, 0) + 201,
                            35 - View.resolveSizeAndState(0, 0, 0),
                            Color.red(0).toChar(),
                            1018573891,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java)
                        )) as Method).invoke(null, *appendArgs)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result as StringBuilder).append(state.current)
                    // state.previous seeds the running value that the loop adds each next offset
                    // to.
                    state.previous = state.current
                    var decoded = byteKeys
                    if (decoded != null) {
                        val size = decoded.size
                        val copy = ByteArray(size)
                        for (index in 0 until size) {
                            counterB = (counterA + 39) % 128
                            copy[index] = (decoded[index].toLong() xor 0x35516540a6074967L).toInt().toByte()
                        }
                        decoded = copy
                    }
                    val useBytes: Int
                    var position: Int
                    // The loop reads from byteKeys when it is non-null and from shortKeys
                    // otherwise; that choice is fixed once, before the loop starts.
                    if (decoded != null) {
                        counterB = (counterA + 15) % 128
                        useBytes = 1
                        position = 1
                    } else {
                        position = 1
                        useBytes = 0
                    }
                    // Counting starts at 1 because the first character is already in place, so the
                    // loop adds length - 1 characters; for length 3 it runs for counts 1 and 2,
                    // then stops at 3.
                    while (true) {
                        state.count = position
                        if (state.count >= length) {
                            break
                        }
                        if (useBytes != 0) {
                            // The table is read backwards, because state.index is decremented
                            // after each read; each character is the previous character's code
                            // plus the shifted entry XORed with xorKey, truncated to 16 bits by
                            // toChar().
                            val encoded = (byteKeys!![state.index--].toLong() xor 0x35516540a6074967L).toInt().toByte()
                            state.current = (state.previous.code +
                                ((encoded + delta).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val encoded = (shortKeys!![state.index--].toLong() xor 0x35516540a6074967L).toInt().toShort()
                            state.current = (state.previous.code +
                                ((encoded + delta).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        position = state.count + 1
                    }
                }
                out[0] = builder.toString()
            }

            // Builds the name of a reflectively resolved method from keyBytes.
            private fun decodeChar(key: Short, index: Byte, shift: Byte): String {
                // size is index * 4 + 1 and the first byte is shift * 3 + 110; each further byte
                // subtracts the next table entry. Every call here passes index 0, so size is 1 and
                // the loop returns after one byte without reading keyBytes.
                val size = index * 4 + 1
                var value = shift * 3 + 110
                val table = keyBytes
                var position = 3 - key * 3
                val result = ByteArray(size)
                var count = 0
                if (table == null) {
                    value = position + -size
                }
                while (true) {
                    position++
                    result[count] = value.toByte()
                    if (++count == size) {
                        // ISO_8859_1 maps each byte to exactly one character, so the string length
                        // always equals size.
                        return String(result, Charsets.ISO_8859_1)
                    }
                    value += -table!![position]
                }
            }

            @JvmStatic
            fun initKeys() {
                keyBytes = byteArrayOf()
                keyBase = 110
            }
        }
    }
}
