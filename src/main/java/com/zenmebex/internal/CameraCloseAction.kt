/*
 * Closes a camera device for a Camera2Controller when invoked as a no-argument function. invoke
 * advances two shared mod-128 counters and calls closeCamera, which writes a log event and then
 * releases the device. The log values are a tag from the controller plus strings built by the
 * companion's init, which runs a 16-round block transform over int words with a key table derived
 * from codes. Each method reached through MethodCache is looked up by a numeric id first and
 * resolved only when absent. The companion's init block fills stringTable, seed, codes and the
 * counters before any of this runs.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraDevice
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import camera.pigeon.CollectionJoiner
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Keeps the controller whose state is updated and the device to close, and can be passed anywhere
 * a () -> Unit is expected.
 */
internal class CameraCloseAction(
    private val container: Camera2Controller,
    private val device: CameraDevice,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * The log entry is written while the device is still open; after device.close the controller
     * is marked closed and its device reference cleared, in that order.
     */
    private fun closeCamera() {
        val values = arrayOfNulls<Any>(3)
        values[0] = container.logTag
        val keys = intArrayOf()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The sign of elapsedRealtimeNanos gives -1, 0 or 1, so lengthA is 15, 14 or 13; time
        // since boot is positive, giving 13.
        val lengthA = 14 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
        val decodedA = arrayOfNulls<Any>(1)
        init(keys, lengthA, decodedA)
        // init always puts its result in slot 0 of the array it is given; intern returns the
        // canonical instance of that string.
        values[1] = (decodedA[0] as String).intern()
        val builder = StringBuilder()
        val keysB = intArrayOf()
        // If getGidForName returns -1 for the empty name, lengthB is 7.
        val lengthB = Process.getGidForName("") + 8
        val decodedB = arrayOfNulls<Any>(1)
        init(keysB, lengthB, decodedB)
        val builder1 = builder.append((decodedB[0] as String).intern())
        val argsB = arrayOf<Any?>(container.getCameraParams())
        val keyA = DispatchKeys.next()
        val keyB = DispatchKeys.next()
        // The controller's camera parameters are formatted by ProfileInfo.dispatch and appended
        // after the decoded prefix; the keys are drawn in a fixed order, so reordering the
        // DispatchKeys.next calls changes which key reaches which argument.
        val builder2 = builder1.append(ProfileInfo.dispatch(DispatchKeys.next(), 14608192, keyA, -14608192, DispatchKeys.next(), keyB, argsB) as String)
        val keysC = intArrayOf()
        // getPackedPositionGroup(0L) is 0, so lengthC is 22.
        val lengthC = ExpandableListView.getPackedPositionGroup(0L) + 22
        val decodedC = arrayOfNulls<Any>(1)
        init(keysC, lengthC, decodedC)
        values[2] = CollectionJoiner.join(builder2, decodedC[0] as String)
        val logKeyA = DispatchKeys.next()
        val logKeyB = DispatchKeys.next()
        EventLog.write(DispatchKeys.next(), -1571076259, logKeyB, values, logKeyA, DispatchKeys.next(), 1571076261)
        // The device is released before the controller's fields change, so code that sees the
        // closed flag finds no open device.
        device.close()
        Camera2Controller.setClosed(container, true)
        Camera2Controller.setDevice(container, null)
        // The modulo keeps the counter within 0..127.
        indexB = (indexA + 57) % 128
    }

    /**
     * indexA is set from indexB before closeCamera and again after it returns; parity is the low
     * bit of indexB + 119.
     */
    override fun invoke() {
        val shifted = indexB + 119
        indexA = shifted % 128
        val parity = shifted % 2
        closeCamera()
        if (parity != 0) {
            31 / 0
        }
        indexA = (indexB + 107) % 128
    }
    companion object {
        /**
         * Byte table read by decodeString; initTables sets it to an empty array.
         */
        private var stringTable: ByteArray? = null
        private var seed: Int = 0

        /**
         * cursorA and cursorB are mod-128 counters advanced inside init, while indexA and indexB
         * are the ones used by invoke and closeCamera.
         */
        private var cursorA: Int = 0
        private var indexA: Int = 0

        private var cursorB: Int = 1
        private var indexB: Int = 1
        /**
         * Codes passed one by one through a reflected method to build the round-key table in init.
         */
        private var codes: IntArray? = null

        /**
         * Produces keyA * 3 + 1 bytes: the first is 70 - keyC, and each later one subtracts the
         * next table byte, read from index 4 - keyB * 3 onward; for keyA = 0 the length is 1, so
         * only the start byte is emitted and the table is never read.
         */
        private fun decodeString(keyA: Byte, keyB: Byte, keyC: Byte): String {
            val table = stringTable
            var pos = 3 - keyB * 3
            val len = keyA * 3 + 1
            var acc = 70 - keyC
            val out = ByteArray(len)
            var idx = 0
            if (table == null) {
                // With no table, the start byte becomes pos - len.
                acc = pos + -len
            }
            while (true) {
                pos++
                val next = idx + 1
                out[idx] = acc.toByte()
                if (next == len) {
                    break
                }
                // Each byte keeps only the low 8 bits of the running value.
                acc += -table!![pos]
                idx = next
            }
            // High byte 0: every byte becomes the char of its unsigned value
            return String(CharArray(len) { (out[it].toInt() and 0xFF).toChar() })
        }

        fun initTables() {
            stringTable = byteArrayOf()
            seed = 114
        }

        /**
         * Runs once, when the companion is first used, so the tables exist before init or
         * decodeString read them.
         */
        init {
            initTables()
            cursorA = 0
            cursorB = 1
            indexA = 0
            indexB = 1
            codes = intArrayOf()
        }

        // Decodes the block-encrypted words in [input] into a string of [outLength] chars stored in values[0]
        @Throws(Throwable::class)
        private fun init(input: IntArray, outLength: Int, values: Array<Any?>) {
            // state holds the left and right halves and the read position, shared with the
            // reflected calls that receive it.
            val state = CipherState()
            val block = CharArray(4)
            // Each pair of input ints yields four chars, so the buffer holds twice as many chars
            // as input ints, and outLength picks how many form the result.
            val output = CharArray(input.size * 2)
            var table: IntArray? = codes
            val intClass: Class<Int> = Integer.TYPE
            // Each code goes through the method with id 135063419 to form the round-key table; a
            // failure inside the invoked method is rethrown as its cause.
            if (table != null) {
                val tableLength = table.size
                val decodedTable = IntArray(tableLength)
                cursorA = (cursorB + 9) % 128
                for (index in 0 until tableLength) {
                    val code = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(code)
                        var method: Any? = MethodCache.lookup(135063419)
                        if (method == null) {
                            // getMaximumFlingVelocity shifted right by 16 is 0 for any value below
                            // 65536, leaving offset at 1799.
                            val offset = 1799 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            // getBitsPerPixel(0) returns -1, so size is 85, the same value
                            // computed in the second pass.
                            val size = ImageFormat.getBitsPerPixel(0) + 86
                            val minVolume = AudioTrack.getMinVolume()
                            // getMinVolume returns 0.0, so tag is char 0.
                            val tag = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                            val b: Byte = 0
                            val b1: Byte = b
                            method = MethodCache.resolve(offset, size, tag, -489835711, false,
                                decodeString(b, b1, (b1 + 3).toByte()), arrayOf<Class<*>>(intClass))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = value
                }
                table = decodedTable
            }
            // The loop below reads indices 0 through 17, so once any block is processed at least
            // 18 key entries are needed.
            val length = table!!.size
            val decoded = IntArray(length)
            // The same codes are decoded a second time, and that result is what gets copied into
            // decoded.
            var source: IntArray? = codes
            if (source != null) {
                val sourceLength = source.size
                val decodedSource = IntArray(sourceLength)
                for (index in 0 until sourceLength) {
                    val code = source[index]
                    val value = try {
                        val args = arrayOf<Any?>(code)
                        var method: Any? = MethodCache.lookup(135063419)
                        if (method == null) {
                            val offset = 1799 - TextUtils.getOffsetBefore("", 0)
                            val size = 84 - ImageFormat.getBitsPerPixel(0)
                            val tag = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                            val b: Byte = 0
                            val b1: Byte = b
                            method = MethodCache.resolve(offset, size, tag, -489835711, false,
                                decodeString(b, b1, (b1 + 3).toByte()), arrayOf<Class<*>>(intClass))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedSource[index] = value
                }
                cursorB = (cursorA + 57) % 128
                source = decodedSource
            }
            System.arraycopy(source, 0, decoded, 0, length)
            state.index = 0
            while (state.index < input.size) {
                cursorB = (cursorA + 41) % 128
                val position = state.index
                val word = input[position]
                // Each int splits into a high and a low 16-bit char; two consecutive ints form one
                // 64-bit block, so position + 1 must be in range.
                block[0] = (word shr 16).toChar()
                val high1 = block[0]
                block[1] = word.toChar()
                val low1 = block[1]
                block[2] = (input[position + 1] shr 16).toChar()
                val high2 = block[2]
                block[3] = input[position + 1].toChar()
                val low2 = block[3]
                state.left = (high1.code shl 16) + low1.code
                state.right = (high2.code shl 16) + low2.code
                // The key table is mixed before and after every block, so each block sees
                // different keys.
                CipherState.mixKeys(decoded)
                cursorA = (cursorB + 119) % 128
                var round = 0
                // Each round XORs left with decoded[round], passes it through feistel and the
                // reflected method, then shifts right into left.
                while (round < 16) {
                    val step = cursorA + 23
                    cursorB = step % 128
                    if (step % 2 == 0) {
                        state.left = state.left xor decoded[round]
                        val mixed = CipherState.feistel(state.left)
                        val value = try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            var method: Any? = MethodCache.lookup(-1001374723)
                            if (method == null) {
                                // getPackedPositionGroup and getPackedPositionType of 0L are both
                                // 0, and '0' has no mirror, giving offset 2470, size 43 and tag 0.
                                val offset = 2470 - ExpandableListView.getPackedPositionGroup(0L)
                                val size = ExpandableListView.getPackedPositionType(0L) + 43
                                val tag = (AndroidCharacter.getMirror('0').code - 48).toChar()
                                val b: Byte = 0
                                val b1: Byte = b
                                method = MethodCache.resolve(offset, size, tag, 781283271, false,
                                    decodeString(b, b1, (b1 + 2).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, intClass, Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                        round += 39
                    } else {
                        state.left = state.left xor decoded[round]
                        val mixed = CipherState.feistel(state.left)
                        val value = try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            var method: Any? = MethodCache.lookup(-1001374723)
                            if (method == null) {
                                // indexOf("", "") is 0, alpha of 0 is 0, and a positive timeout
                                // gives 1 - 1, so both branches pass 2470, 43 and tag 0.
                                val offset = TextUtils.indexOf("", "") + 2470
                                val size = Color.alpha(0) + 43
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val tag = ((if (globalActionKeyTimeout < 0L) -1
                                    else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar()
                                val b: Byte = 0
                                val b1: Byte = b
                                method = MethodCache.resolve(offset, size, tag, 781283271, false,
                                    decodeString(b, b1, (b1 + 2).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, intClass, Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                        round++
                    }
                }
                // Swapping the halves undoes the last round's swap, and the XORs with decoded[16]
                // and decoded[17] finish the block.
                val saved = state.left
                state.left = state.right
                val leftHalf = state.left
                state.right = saved
                val rightOut = saved xor decoded[16]
                state.right = rightOut
                val leftOut = leftHalf xor decoded[17]
                state.left = leftOut
                // ushr splits each 32-bit half back into two unsigned 16-bit chars.
                block[0] = (leftOut ushr 16).toChar()
                block[1] = leftOut.toChar()
                block[2] = (rightOut ushr 16).toChar()
                block[3] = rightOut.toChar()
                CipherState.mixKeys(decoded)
                // Chars land at state.index * 2, so a block whose pair starts at index 2 fills
                // chars 4 through 7.
                val offset = state.index
                output[offset * 2] = block[0]
                output[offset * 2 + 1] = block[1]
                output[offset * 2 + 2] = block[2]
                output[offset * 2 + 3] = block[3]
                // state.index is changed nowhere else in this loop, so the loop relies on this
                // call to move it forward.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = MethodCache.lookup(-2063145078)
                    if (method == null) {
                        val start = TextUtils.indexOf("", '0', 0) + 1524
                        // Color.rgb(0, 0, 0) is 0xFF000000, that is -16777216, so size is 41;
                        // indexOf returns -1, making start 1523.
                        val size = Color.rgb(0, 0, 0) + 16777257
                        val tag = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35846).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        method = MethodCache.resolve(start, size, tag, 1875358640, false,
                            decodeString(b, b1, b1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first outLength chars of the buffer become the string placed in values[0].
            values[0] = String(output, 0, outLength)
        }
    }
}
