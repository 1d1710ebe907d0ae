/*
 * Watches failed OkHttp calls and, when a call fails with SSLPeerUnverifiedException, sends one
 * error message to the EventJournalUploader passed in. The message is not held as plain text.
 * decryptString rebuilds it by walking characters in pairs against a character grid, resolving
 * some steps through methods returned by ReflectionCache, and then XOR-ing the characters. All
 * counters and tables live in the companion object, so every instance shares them. The companion's
 * init block fills them when the class is first used, which is before any decryptString call.
 */
package com.zenmebex.internal

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException
import java.lang.reflect.Method
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Holds only the logger; every other event keeps EventListener's default handling.
 */
class SslFailureListener(private val logger: EventJournalUploader) : EventListener() {

    override fun callFailed(call: Call, e: IOException) {
        // callFlowSeed starts at 1 and each update leaves it odd, so counter is even (for example
        // 1 + 95 = 96) and the first branch is the one taken.
        val counter = callFlowSeed + 95
        callFlowCounter = counter % 128
        if (counter % 2 == 0) {
            super.callFailed(call, e)
            // Only a peer-verification failure is logged; any other IOException returns after the
            // superclass call.
            if (e is SSLPeerUnverifiedException) {
                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                // The key is 85 minus the sign of the elapsed-realtime clock, so the clock moves
                // it by at most one.
                val key = (85 - (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1)).toByte()
                val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38
                // decryptString writes its result into slot 0 of this one-element array, which is
                // then read back as a String.
                val result = arrayOfNulls<Any>(1)
                decryptString(key, length, "", result)
                // intern() hands the logger the pooled instance of the rebuilt text.
                logger.logError((result[0] as String).intern())
                // callFlowCounter is even here, so adding 117 makes the seed odd again, e.g. (96 +
                // 117) % 128 = 85, which keeps the next call on the same branch.
                callFlowSeed = (callFlowCounter + 117) % 128
            }
            return
        }
        super.callFailed(call, e)
        throw NullPointerException()
    }

    companion object {
        /**
         * Source for decodeName, which subtracts each byte after the first from a running value.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        // Control-flow counters; their parity never changes, so the alternate branches do not run.
        private var flowCounter = 0
        private var flowSeed = 0
        private var callFlowCounter = 0
        private var callFlowSeed = 0

        /**
         * Encoded grid for decryptString; each char passes through a reflectively resolved method
         * before use, and cells are addressed as row * width + column.
         */
        private var encodedTable: CharArray? = null
        /**
         * Encoded column count, decoded by the same reflective method as the grid cells.
         */
        private var encodedWidth = '\u0000'

        /**
         * Runs once, on first use of the companion; the seeds are set to 1 here so every later
         * parity check starts from an odd value.
         */
        init {
            initTables()
            flowCounter = 0
            flowSeed = 1
            callFlowCounter = 0
            callFlowSeed = 1
            encodedTable = charArrayOf()
            encodedWidth = '\u1344'
        }

        @JvmStatic
        fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 218
        }

        // Decrypts an obfuscated string literal and stores it in out[0].
        private fun decryptString(key: Byte, length: Int, input: String?, out: Array<Any?>) {
            // flowSeed is odd on entry, so step is even (e.g. 1 + 17 = 18) and the block below is
            // skipped.
            val step = flowSeed + 17
            flowCounter = step % 128
            if (step % 2 != 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unreachable = 50 / 0
            }
            val chars: CharArray? = if (input == null) {
                null
            } else {
                val converted = input.toCharArray()
                // (even + 107) % 128 keeps flowSeed odd, e.g. (18 + 107) % 128 = 125.
                flowSeed = (flowCounter + 107) % 128
                converted
            }
            // The state object is passed into the reflective calls, and its index, row and column
            // fields are read back afterwards.
            val state = CipherState()
            var grid = encodedTable
            val intType: Class<*> = Int::class.java
            if (grid != null) {
                val gridStep = flowSeed + 77
                flowCounter = gridStep % 128
                val gridSize = grid.size
                val decodedGrid = CharArray(gridSize)
                // gridStep is an odd seed plus 77, hence even, so decoding starts at index 0 and
                // covers every cell.
                var index = if (gridStep % 2 != 0) 1 else 0
                while (index < gridSize) {
                    val encoded = grid[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(encoded.code)
                        // When find returns null for this id, load resolves the Method from the
                        // values computed below, so these platform calls run only on that path.
                        var method = ReflectionCache.find(1934443532)
                        if (method == null) {
                            val zeroLength = PointF.length(0.0f, 0.0f)
                            // PointF.length(0, 0) is 0, so offset is 4652, the same value the
                            // width lookup derives from MeasureSpec.getSize(0).
                            val offset = (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1) + 4652
                            val size = 39 - TextUtils.lastIndexOf("", '0')
                            val flag = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            val low: Byte = 0
                            val high = (low + 2).toByte()
                            method = ReflectionCache.load(
                                offset, size, flag, -1718874058, false,
                                decodeName(low.toShort(), high, (high - 3).toByte().toInt()), arrayOf(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a thrown exception in InvocationTargetException;
                        // rethrowing the cause passes on the invoked method's own exception.
                        throw e.cause ?: e
                    }
                    decodedGrid[index] = decoded
                    index++
                }
                grid = decodedGrid
            }
            // width is the grid's column count; a cell at row r and column c sits at r * width +
            // c.
            val width = try {
                val args = arrayOf<Any?>(encodedWidth.code)
                var method = ReflectionCache.find(1934443532)
                if (method == null) {
                    val offset = View.MeasureSpec.getSize(0) + 4652
                    val uptime = SystemClock.uptimeMillis()
                    val size = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 39
                    val flag = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                    val low: Byte = 0
                    val high = (low + 2).toByte()
                    method = ReflectionCache.load(
                        offset, size, flag, -1718874058, false,
                        decodeName(low.toShort(), high, (high - 3).toByte().toInt()), arrayOf(intType)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            val evenLength: Int
            // An odd length leaves one char with no partner. It is shifted alone by key, and pairs
            // stop at evenLength, so length 7 gives pairs at 0, 2 and 4 and a single char at 6.
            if (length % 2 != 0) {
                evenLength = length - 1
                output[evenLength] = chars!![evenLength] - key.toInt()
            } else {
                evenLength = length
            }
            if (evenLength > 1) {
                state.index = 0
                while (true) {
                    var position = state.index
                    if (position >= evenLength) {
                        break
                    }
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Two equal chars are not looked up in the grid; each is shifted down by key.
                    if (first == second) {
                        output[position] = first - key.toInt()
                        position++
                        output[position] = second - key.toInt()
                    } else {
                        // For a pair of different chars the call receives state and width, and its
                        // Int result is compared with state.column1, which is read only after the
                        // call returns.
                        val columnResult = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method = ReflectionCache.find(-1112602864)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val offset = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1563
                                val size = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 37
                                val flag = View.combineMeasuredStates(0, 0).toChar()
                                val low: Byte = 0
                                val high = (low + 1).toByte()
                                val name = decodeName(low.toShort(), high, (-high).toByte().toInt())
                                val objectType: Class<*> = Any::class.java
                                val types = arrayOf(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                method = ReflectionCache.load(offset, size, flag, 1466848042, false, name, types)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val column1 = state.column1
                        // Column match: the first output char comes from a second reflective call,
                        // and the second from row2 in column1.
                        if (columnResult == column1) {
                            flowCounter = (flowSeed + 35) % 128
                            val sameColumnIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = ReflectionCache.find(-733282636)
                                if (method == null) {
                                    val offset = (ViewConfiguration.getLongPressTimeout() shr 16) + 3443
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val size = 46 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                                    val minVolume = AudioTrack.getMinVolume()
                                    val flag = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 11314).toChar()
                                    val low: Byte = 0
                                    val high: Byte = low
                                    val name = decodeName(low.toShort(), high, (high - 1).toByte().toInt())
                                    val objectType: Class<*> = Any::class.java
                                    val types = arrayOf(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    method = ReflectionCache.load(offset, size, flag, 1049340558, false, name, types)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // secondIndex pairs row2 with column1, so the second char stays in the
                            // shared column.
                            val secondIndex = state.row2 * width.code + state.column1
                            val target = state.index
                            output[target] = grid!![sameColumnIndex]
                            output[target + 1] = grid[secondIndex]
                        } else {
                            val row1 = state.row1
                            val row2 = state.row2
                            // Same row: GridMath.step moves each column by 1 within width and
                            // stores it back in state, and each char is then taken from its
                            // shifted column in its own row.
                            if (row1 == row2) {
                                val shiftedColumn2 = GridMath.step(state.column2, width.code, 1, width.code)
                                state.column2 = shiftedColumn2
                                val shiftedColumn1 = GridMath.step(column1, width.code, 1, width.code)
                                state.column1 = shiftedColumn1
                                val target = state.index
                                output[target] = grid!![row1 * width.code + shiftedColumn2]
                                output[target + 1] = grid[row2 * width.code + shiftedColumn1]
                            } else {
                                // Otherwise each char keeps its own row and column, read from
                                // row1/column1 and row2/column2.
                                val secondIndex = row2 * width.code + state.column2
                                val target = state.index
                                output[target] = grid!![row1 * width.code + column1]
                                output[target + 1] = grid[secondIndex]
                            }
                        }
                    }
                    // Stepping by 2 from 0 keeps the position even, so position + 1 stays below
                    // evenLength.
                    state.index += 2
                    flowCounter = (flowSeed + 3) % 128
                }
            }
            // flowCounter is even here, so xorStep is odd and the single-step branch XORs each
            // offset in place.
            var offset = 0
            while (offset < length) {
                val xorStep = flowCounter + 87
                flowSeed = xorStep % 128
                if (xorStep % 2 == 0) {
                    output[offset] = (output[offset].code xor 0x35cf).toChar()
                    offset += 45
                    continue
                }
                output[offset] = (output[offset].code xor 0x359a).toChar()
                offset++
            }
            // The result goes back through out rather than as a return value.
            out[0] = String(output)
        }

        // Builds a reflective method name from the byte table.
        private fun decodeName(count: Short, start: Byte, offset: Int): String {
            // value starts at 111 minus twice start, and each later byte is value minus the next
            // source byte. The result is 1 - 2 * count bytes long, so a count of 0 returns one
            // char without reading source.
            var value = 111 - start * 2
            var sourceIndex = offset + 4
            val doubled = count * 2
            val source = nameBytes
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = -1
            // With no table, value is first lowered by sourceIndex.
            if (source == null) {
                value += -sourceIndex
                position = -1
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                sourceIndex++
                value += -source!![sourceIndex]
            }
        }
    }
}
