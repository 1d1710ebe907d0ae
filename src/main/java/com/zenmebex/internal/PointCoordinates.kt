/*
 * Holds an x, y point that Gson maps to the JSON keys x and y, with hand-written equals, hashCode
 * and toString. toString gets its two label strings from decryptString, which rebuilds text pair
 * by pair through a character table and helper methods fetched through ReflectionCache, with
 * method names produced by buildString from stringData. The companion's counters are static state
 * shared by every instance and stepped modulo 128 on most calls, so what one call does can change
 * which branch a later equals or hashCode takes.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Координаты точки
 * @param x Координата Х
 * @param y Координата Y
 */
internal data class PointCoordinates constructor(
    @field:SerializedName("x") val x: Int,
    @field:SerializedName("y") val y: Int
){
    companion object {

        /**
         * Step bytes that buildString subtracts in turn; when null, buildString takes its separate
         * start-up adjustment.
         */
        private var stringData: ByteArray? = null
        private var stringSeed = 0
        private var stateIndex = 0
        private var nextStateIndex = 1
        private var lastState = 0
        private var containerState = 1
        /**
         * Converted one char at a time by decryptString before use; it starts empty, so its
         * converted copy is empty as well.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Run through the same conversion method as the table to give width, the row length used
         * to turn row and column numbers into table indices.
         */
        private var keyChar = '\u1345'

        /**
         * Runs when the companion is first loaded, so stringData and stringSeed are set before
         * decryptString or buildString can read them.
         */
        init {
            initStringData()
        }

        @JvmStatic
        fun initStringData() {
            stringData = byteArrayOf()
            stringSeed = 161
        }

        /**
         * Декодирует строку encoded длины size и кладёт результат в out[0]
         */
        private fun decryptString(
            key: Byte,
            size: Int,
            encoded: String?,
            out: Array<Any?>
        ) {
            // The result goes back through out[0] instead of a return value. The steps are:
            // convert the table and keyChar, then turn each pair of encoded chars back into plain
            // ones by key offset or table lookup, then XOR every char with 0x359a.
            nextStateIndex = (stateIndex + 121) % 128
            val chars: CharArray? = encoded?.toCharArray()
            val state = AnalysisState()
            var table: CharArray? = charTable
            val intClass = Int::class.java
            if (table != null) {
                nextStateIndex = (stateIndex + 41) % 128
                val decodedTable = CharArray(table.size)
                stateIndex = (nextStateIndex + 111) % 128
                for (index in table.indices) {
                    val value: Char = try {
                        val args = arrayOf<Any?>(table[index].code)
                        // When findCached gives null, the method comes from loadMethod instead.
                        // Here and at the keyChar lookup, the framework calls work out to offset
                        // 4652, count 40 and seed char 0, because lastIndexOf on an empty string
                        // gives -1, a group's packed position is 0, and getCapsMode with mode 0
                        // gives 0.
                        var method = ReflectionCache.findCached(1934443532)
                        if (method == null) {
                            val offset = TextUtils.lastIndexOf("", '0', 0) + 4653
                            val count = 40 - (KeyEvent.getMaxKeyCode() shr 16)
                            val seed = TextUtils.getCapsMode("", 0, 0).toChar()
                            method = ReflectionCache.loadMethod(
                                offset, count, seed, -1718874058, false,
                                buildString(0, 0, 0), arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a thrown error in InvocationTargetException;
                        // rethrowing its cause passes on the original exception.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = value
                }
                table = decodedTable
            }
            val width: Char = try {
                val args = arrayOf<Any?>(keyChar.code)
                var method = ReflectionCache.findCached(1934443532)
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val offset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 4652
                    val count = 40 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val seed = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                    method = ReflectionCache.loadMethod(
                        offset, count, seed, -1718874058, false,
                        buildString(0, 0, 0), arrayOf<Class<*>>(intClass)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // An odd size leaves one trailing char outside the pairs, and it is only shifted down
            // by key; for example, size 7 handles index 6 alone and pairs 0–1, 2–3 and 4–5.
            val result = CharArray(size)
            val pairEnd: Int
            if (size % 2 != 0) {
                pairEnd = size - 1
                result[pairEnd] = (chars!![pairEnd].code - key).toChar()
            } else {
                pairEnd = size
            }
            // Pairs are walked only when at least two remain; each step reads chars at pos and
            // pos+1 and writes those same two result slots.
            if (pairEnd > 1) {
                state.pos = 0
                while (true) {
                    val pos = state.pos
                    if (pos >= pairEnd) {
                        break
                    }
                    stateIndex = (nextStateIndex + 39) % 128
                    val first = chars!![pos]
                    state.charA = first
                    val second = chars[pos + 1]
                    state.charB = second
                    // A pair of equal chars skips the table, and each char is reduced by key.
                    if (first == second) {
                        result[pos] = (first.code - key).toChar()
                        result[pos + 1] = (second.code - key).toChar()
                    } else {
                        // The branches below read rowA, rowB, colA and colB from the shared state
                        // object, not from locals; firstIndex is compared with rowB.
                        val firstIndex: Int = try {
                            val args = arrayOf<Any?>(
                                state,
                                state,
                                width.code,
                                state,
                                state,
                                width.code,
                                state,
                                state,
                                width.code,
                                state,
                                state,
                                width.code,
                                state
                            )
                            var method = ReflectionCache.findCached(-1112602864)
                            if (method == null) {
                                // The framework delays are small enough that shifting them right
                                // by 16 gives 0, which makes offset 1564 and count 37.
                                val offset = 1564 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                val count = 37 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val seed = (Process.getGidForName("") + 1).toChar()
                                val low: Byte = 0
                                val high = (low + 1).toByte()
                                // With lengthKey 0, buildString yields a one-byte name.
                                val name = buildString(low, high.toInt(), (high - 1).toByte().toShort())
                                val types = arrayOf<Class<*>>(
                                    Any::class.java,
                                    Any::class.java,
                                    intClass,
                                    Any::class.java,
                                    Any::class.java,
                                    intClass,
                                    Any::class.java,
                                    Any::class.java,
                                    intClass,
                                    Any::class.java,
                                    Any::class.java,
                                    intClass,
                                    Any::class.java
                                )
                                method = ReflectionCache.loadMethod(offset, count, seed, 1466848042, false, name, types)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val rowB = state.rowB
                        // When firstIndex equals rowB, the first char comes from table at the
                        // index returned by the method under -733282636, and the second from colB
                        // * width + rowB.
                        if (firstIndex == rowB) {
                            val tableIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state,
                                    state,
                                    width.code,
                                    width.code,
                                    state,
                                    state,
                                    width.code,
                                    width.code,
                                    state,
                                    width.code,
                                    state
                                )
                                var method = ReflectionCache.findCached(-733282636)
                                if (method == null) {
                                    // getMirror('0') returns '0' (code 48), so offset is 3443; a
                                    // non-negative thread time makes count 45, and the mode of 0
                                    // is 0, which makes seed 11314.
                                    val offset = AndroidCharacter.getMirror('0').code + 3395
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val count = 46 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                                    val seed = (View.MeasureSpec.getMode(0) + 11314).toChar()
                                    val low = (-stringData!![1]).toByte()
                                    val name = buildString(0, low.toInt(), (low - 2).toByte().toShort())
                                    val types = arrayOf<Class<*>>(
                                        Any::class.java,
                                        Any::class.java,
                                        intClass,
                                        intClass,
                                        Any::class.java,
                                        Any::class.java,
                                        intClass,
                                        intClass,
                                        Any::class.java,
                                        intClass,
                                        Any::class.java
                                    )
                                    method = ReflectionCache.loadMethod(offset, count, seed, 1049340558, false, name, types)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.colB * width.code + state.rowB
                            val at = state.pos
                            result[at] = table!![tableIndex]
                            result[at + 1] = table[secondIndex]
                        } else {
                            val rowA = state.rowA
                            val colB = state.colB
                            // When rowA equals colB, colA and rowB are each stepped by 1 through
                            // CommonOps.wrapIndex with width, written back into state, and then
                            // used as columns in rows rowA and colB.
                            if (rowA == colB) {
                                val shiftedA = CommonOps.wrapIndex(state.colA, width.code, 1, width.code)
                                state.colA = shiftedA
                                val shiftedB = CommonOps.wrapIndex(rowB, width.code, 1, width.code)
                                state.rowB = shiftedB
                                val at = state.pos
                                result[at] = table!![rowA * width.code + shiftedA]
                                result[at + 1] = table[colB * width.code + shiftedB]
                            } else {
                                // In the remaining case, the first char is at rowA * width + rowB
                                // and the second at colB * width + colA; for example, width 5,
                                // rowA 1 and rowB 3 read table[8].
                                val secondIndex = colB * width.code + state.colA
                                val at = state.pos
                                result[at] = table!![rowA * width.code + rowB]
                                result[at + 1] = table[secondIndex]
                            }
                        }
                    }
                    state.pos += 2
                }
            }
            // The XOR covers every char, including the trailing odd one and every pair's output,
            // so applying it twice gives back the input.
            for (index in 0 until size) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            val decoded = String(result)
            stateIndex = (nextStateIndex + 93) % 128
            out[0] = decoded
        }

        /**
         * Собирает строку из байтов stringData
         */
        private fun buildString(
            lengthKey: Byte,
            startKey: Int,
            offsetKey: Short
        ): String {
            // Writes 1 - 2*lengthKey bytes. The first byte is startKey*2 + 107, and each later one
            // subtracts the next stringData byte, starting at index 4 - offsetKey*4. For example,
            // lengthKey 0 and startKey 1 produce the single byte 109 and read no stringData.
            var index = 4 - offsetKey * 4
            val doubled = lengthKey * 2
            var current = startKey * 2 + 107
            val data = stringData
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var pos = -1
            // Without stringData, the read index moves one further and the running value gains
            // 2*lengthKey.
            if (data == null) {
                index++
                current += -last
            }
            while (true) {
                pos++
                bytes[pos] = current.toByte()
                // pos stops at the last slot, -2*lengthKey, so no step byte is read after the
                // final byte is written.
                if (pos == last) {
                    // каждый байт даёт символ 0..255
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = data!![index]
                index++
                current += -step
            }
        }
    }

    /**
     * Checks reference identity first, then type, then x and y; the identity, type and x-mismatch
     * paths also update lastState or containerState.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            lastState = (containerState + 111) % 128
            val next = lastState + 65
            containerState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return true
        }
        if (other !is PointCoordinates) {
            containerState = (lastState + 121) % 128
            return false
        }
        if (x != other.x) {
            val next = containerState + 41
            lastState = next % 128
            return next % 2 != 0
        }
        return y == other.y
    }

    /**
     * The formula depends on whether lastState + 49 is even. In the odd case the result is 31 * x
     * + y, so x 2 and y 3 give 65.
     */
    override fun hashCode(): Int {
        val next = lastState + 49
        containerState = next % 128
        if (next % 2 == 0) {
            return (x.hashCode() - 117) / y.hashCode()
        }
        val xHash = x.hashCode() * 31
        return y.hashCode() + xHash
    }

    override fun toString(): String {
        // The text is label, x, label, y and ')'. Each label comes from decryptString over an
        // empty encoded string and is interned. With ordinary framework values, the key and size
        // work out to 25 and 7 for the first label and 115 and 4 for the second.
        val sb = StringBuilder()
        val firstKey: Byte = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 25).toByte()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val firstSize = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 6
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstKey, firstSize, "", firstOut)
        val withX = sb.append((firstOut[0] as String).intern()).append(x)
        val secondKey: Byte = (115 - TextUtils.indexOf("", "", 0)).toByte()
        val secondSize = 4 - View.combineMeasuredStates(0, 0)
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondKey, secondSize, "", secondOut)
        val s = CommonOps.appendIntAndChar(withX.append((secondOut[0] as String).intern()), y, ')')
        // containerState is stepped after the text is built, so each call changes the shared
        // counters.
        containerState = (lastState + 21) % 128
        return s
    }
}
