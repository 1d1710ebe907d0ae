/*
 * Sets the on-device confidence score of the media that a FrameAnalysisController owns, as a
 * suspending task run with a coroutine scope. invoke calls collect, which gets the owner's media
 * and processor through FrameAnalysisController. collect asks ActionFrameProcessor.dispatch for
 * the processor's Float score, falls back to 0.6 when there is no processor, and writes the result
 * to media.onDeviceConfidenceScore. The companion keeps counters, a key byte array and a char
 * table that every instance shares. Its string decoder rebuilds text two characters at a time on a
 * grid, calling helpers that ReflectiveMethodCache resolves by key.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.model.DataContainer
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method

/**
 * The owner is read only in collect, through FrameAnalysisController's static accessors, so an
 * instance keeps no state of its own.
 */
internal class ConfidenceScoreTask(private val owner: FrameAnalysisController) :
    suspend (CoroutineScope) -> Unit {

    companion object {
        /**
         * stateSlot and stateCounter are stepped from each other in invoke and collect. Every
         * update takes % 128 of a sum of non-negative values, so both stay in 0..127.
         */
        private var stateSlot = 0

        private var keyIndex = 0

        private var encodedChars: CharArray? = CharArray(0)

        /**
         * opIndexA and opIndexB are the decoder's step counters, also kept in 0..127. decryptChars
         * picks between branches by the parity of the sums it forms from them.
         */
        private var opIndexA = 0

        private var opIndexB = 1

        private var stateCounter = 1

        /**
         * initKeyBytes sets keyBytes to an empty array when the companion loads. decodeName reads
         * it only when it must write more than one byte.
         */
        private var keyBytes: ByteArray? = null

        private var marker: Char = '\u1344'

        // Decodes a pair-substituted string through reflectively resolved helpers and stores it in out[0].
        private fun decryptChars(tag: Byte, len: Int, data: String?, out: Array<Any?>) {
            val step = opIndexA + 111
            opIndexB = step % 128
            val chars: CharArray?
            if (step % 2 == 0) {
                val divided = 12 / 0
                chars = data?.toCharArray()
            } else {
                chars = data?.toCharArray()
            }
            // helper carries the pair's characters, index and grid coordinates between this method
            // and the reflectively called helpers, which take it as Any.
            val helper = CipherState()
            var indirect: CharArray? = encodedChars
            val intType: Class<*>? = Int::class.javaPrimitiveType

            // When a char table is set, each of its characters goes through the one-int helper
            // cached under key 1934443532. The results form indirect, the table that output
            // characters are read from.
            if (indirect != null) {
                val previous = opIndexB
                val next = previous + 105
                opIndexA = next % 128
                val length: Int
                val decoded: CharArray
                if (next % 2 != 0) {
                    length = indirect.size
                    decoded = CharArray(length)
                } else {
                    length = indirect.size
                    decoded = CharArray(length)
                }
                opIndexA = (previous + 11) % 128
                for (i in 0 until length) {
                    val source = indirect[i]
                    val value = try {
                        val args = arrayOf<Any?>(source.code)
                        // find returns the Method cached for the key, or null. Only on a miss is
                        // the Method resolved, with a name from decodeName and one int parameter
                        // type.
                        var resolved = ReflectiveMethodCache.find(1934443532)
                        if (resolved == null) {
                            val time = SystemClock.currentThreadTimeMillis()
                            val first = (if (time < -1L) -1 else if (time == -1L) 0 else 1) + 4651
                            val second = MotionEvent.axisFromString("") + 41
                            val third = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            val b1: Byte = 2
                            val b2 = (b1 - 2).toByte()
                            resolved = ReflectiveMethodCache.resolve(
                                first, second, third, -1718874058, false,
                                decodeName(b1.toShort(), b2.toShort(), b2.toShort()),
                                arrayOf<Class<*>?>(intType)
                            )
                        }
                        (resolved as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException,
                        // so rethrowing the cause passes the helper's own exception up.
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                indirect = decoded
            }

            // The same one-int helper, applied to marker, gives fetch. Its code serves as the
            // grid's row width and as the modulus of the column step.
            val fetch = try {
                val args = arrayOf<Any?>(marker.code)
                var resolved = ReflectiveMethodCache.find(1934443532)
                if (resolved == null) {
                    val time = SystemClock.elapsedRealtime()
                    val first = 4653 - (if (time < 0L) -1 else if (time == 0L) 0 else 1)
                    val second = 40 - TextUtils.getTrimmedLength("")
                    val third = View.MeasureSpec.getMode(0).toChar()
                    val b1: Byte = 2
                    val b2 = (b1 - 2).toByte()
                    resolved = ReflectiveMethodCache.resolve(
                        first, second, third, -1718874058, false,
                        decodeName(b1.toShort(), b2.toShort(), b2.toShort()),
                        arrayOf<Class<*>?>(intType)
                    )
                }
                (resolved as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // An odd length leaves one character without a partner, so it is only shifted down by
            // tag. For len 5, limit is 4 and result[4] is chars[4] - tag, while the pairs are 0-1
            // and 2-3.
            val result = CharArray(len)
            val limit: Int
            if (len % 2 != 0) {
                opIndexB = (opIndexA + 115) % 128
                limit = len - 1
                result[limit] = (chars!![limit].code - tag).toChar()
            } else {
                limit = len
            }
            if (limit > 1) {
                helper.index = 0
                while (helper.index < limit) {
                    var pos = helper.index
                    val first = chars!![pos]
                    helper.first = first
                    val second = chars[pos + 1]
                    helper.second = second
                    if (first == second) {
                        val next = opIndexB + 119
                        opIndexA = next % 128
                        if (next % 2 != 0) {
                            result[pos] = (first.code shl tag.toInt()).toChar()
                            result[pos] = (second.code * tag).toChar()
                        } else {
                            // Two equal characters are each shifted down by tag instead of being
                            // looked up in the grid.
                            result[pos] = (first.code - tag).toChar()
                            pos++
                            result[pos] = (second.code - tag).toChar()
                        }
                    } else {
                        // For two different characters, the helper cached under -1112602864 gets
                        // helper and the width several times. The int it returns is compared with
                        // helper.colB to choose the case, and the rows and columns read afterwards
                        // come from helper.
                        val found = try {
                            val args = arrayOf<Any?>(
                                helper, helper, fetch.code, helper, helper, fetch.code, helper,
                                helper, fetch.code, helper, helper, fetch.code, helper
                            )
                            var resolved = ReflectiveMethodCache.find(-1112602864)
                            if (resolved == null) {
                                val length = PointF.length(0.0f, 0.0f)
                                val a1 = 1564 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                                val a2 = (android.os.Process.myPid() shr 22) + 37
                                val a3 = Drawable.resolveOpacity(0, 0).toChar()
                                // keyIndex is 177 after initKeyBytes, so b1 is 177 and 7 = 1, and
                                // b2 is 0.
                                val b1 = (keyIndex and 7).toByte()
                                val b2 = (b1 - 1).toByte()
                                val name = decodeName(b1.toShort(), b2.toShort(), b2.toShort())
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                resolved = ReflectiveMethodCache.resolve(a1, a2, a3, 1466848042, false, name, types)
                            }
                            (resolved as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val colB = helper.colB
                        // On a match, the helper cached under -733282636 gives the table index of
                        // the first output character. The second is read at rowB * width + colB.
                        if (found == colB) {
                            val picked = try {
                                val args = arrayOf<Any?>(
                                    helper, helper, fetch.code, fetch.code, helper, helper,
                                    fetch.code, fetch.code, helper, fetch.code, helper
                                )
                                var resolved = ReflectiveMethodCache.find(-733282636)
                                if (resolved == null) {
                                    val a1 = Color.alpha(0) + 3443
                                    val length = PointF.length(0.0f, 0.0f)
                                    val a2 = 45 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                                    val a3 = (11313 - TextUtils.lastIndexOf("", '0')).toChar()
                                    val b1: Byte = 0
                                    val b2 = b1
                                    val name = decodeName(b1.toShort(), b2.toShort(), b2.toShort())
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    resolved = ReflectiveMethodCache.resolve(a1, a2, a3, 1049340558, false, name, types)
                                }
                                (resolved as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = helper.rowB * fetch.code + helper.colB
                            val at = helper.index
                            result[at] = indirect!![picked]
                            result[at + 1] = indirect[secondIndex]
                        } else {
                            val rowA = helper.rowA
                            val rowB = helper.rowB
                            // When both characters share a row, each column moves one step through
                            // CipherMath.step with the width as modulus. Each output character is
                            // then read at row * width + new column.
                            if (rowA == rowB) {
                                opIndexB = (opIndexA + 79) % 128
                                helper.colA = CipherMath.step(helper.colA, fetch, 1, fetch)
                                val newColA = helper.colA
                                helper.colB = CipherMath.step(colB, fetch, 1, fetch)
                                val newColB = helper.colB
                                val at = helper.index
                                result[at] = indirect!![rowA * fetch.code + newColA]
                                result[at + 1] = indirect[rowB * fetch.code + newColB]
                            } else {
                                val secondIndex = rowB * fetch.code + helper.colA
                                val at = helper.index
                                result[at] = indirect!![rowA * fetch.code + colB]
                                result[at + 1] = indirect[secondIndex]
                            }
                        }
                    }
                    // index moves by two, so each pass of the loop handles one pair.
                    helper.index += 2
                }
            }
            // As the last step, every output character, including an odd trailing one, is XORed
            // with 0x359A before the string is stored in out[0].
            for (g in 0 until len) {
                result[g] = (result[g].code xor 0x359A).toChar()
            }
            out[0] = String(result)
        }

        // Builds a name from keyBytes, one byte per step, starting from the given offsets.
        private fun decodeName(s: Short, s1: Short, s2: Short): String {
            // decodeName writes s2 * 4 + 1 bytes. The first byte is 111 - 2 * s, and each later
            // byte is the previous value minus keyBytes[pos], with pos starting at 4 - 2 * s1.
            // Every call in decryptChars passes s2 = 0, so it writes one byte and returns without
            // reading keyBytes. With s = 1 that byte is 109, and ISO-8859-1 maps it to one char.
            var value = 111 - s * 2
            val size = s2 * 4 + 1
            var pos = 4 - s1 * 2
            val source = keyBytes
            val target = ByteArray(size)
            var written: Int
            if (source == null) {
                value = -value + pos
                pos++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                target[written] = value.toByte()
                if (next == size) {
                    return String(target, Charsets.ISO_8859_1)
                }
                value = -source!![pos] + value
                pos++
                written = next
            }
        }

        fun initKeyBytes() {
            keyBytes = ByteArray(0)
            keyIndex = 177
        }

        /**
         * The companion's init runs initKeyBytes once when the class loads, before any decoding
         * can read keyBytes or keyIndex.
         */
        init {
            initKeyBytes()
        }
    }

    /**
     * The scope is not used. Apart from calling collect, invoke only steps stateSlot and
     * stateCounter around the call.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        stateSlot = (stateCounter + 61) % 128
        stateSlot = (stateCounter + 15) % 128
        stateSlot = (stateCounter + 121) % 128
        collect()
        stateSlot = (stateCounter + 83) % 128
        stateCounter = (stateSlot + 53) % 128
    }

    private fun collect() {
        stateCounter = (stateSlot + 15) % 128
        // collect gets the media and processor from the owner through FrameAnalysisController's
        // accessors, and a null processor leads to the fallback score below.
        val media = FrameAnalysisController.mediaOf(owner)
        val processor = FrameAnalysisController.processorOf(owner)
        val score: Float
        if (processor != null) {
            val step = stateSlot + 1
            stateCounter = step % 128
            if (step % 2 == 0) {
                val args = arrayOf<Any?>(processor)
                val first = DispatchKey.next()
                val second = DispatchKey.next()
                ActionFrameProcessor.dispatch(
                    DispatchKey.next(), args, first, -1407275269, second,
                    DispatchKey.next(), 1407275270
                ) as Float
                throw NullPointerException()
            }
            val args = arrayOf<Any?>(processor)
            val first = DispatchKey.next()
            val second = DispatchKey.next()
            // The processor goes in args[0], the fixed keys -1407275269 and 1407275270 choose the
            // call, and the other ints come from DispatchKey.next. The result is cast to Float, so
            // any other return type throws.
            score = ActionFrameProcessor.dispatch(
                DispatchKey.next(), args, first, -1407275269, second,
                DispatchKey.next(), 1407275270
            ) as Float
        } else {
            stateSlot = (stateCounter + 113) % 128
            // With no processor, the score falls back to 0.6.
            score = 0.6f
        }
        // The score is written to the media whether it came from the processor or from the
        // fallback.
        media.onDeviceConfidenceScore = score
        stateSlot = (stateCounter + 57) % 128
    }
}
