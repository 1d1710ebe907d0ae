/*
 * Holds three GestureImage values that Gson maps from the JSON keys "start", "reset" and
 * "gesture", and exposes them through getters, equality, hashing and a text form. Every member
 * also steps two shared companion counters, folderState and mediaState, by adding a constant
 * modulo 128, so their values depend on the order of calls across all instances. toString builds
 * its labels with decodeString, which maps input codes through a character table and a key. The
 * table entries, the key and the cursor step each go through a Method obtained from MethodCache;
 * decodeName builds a name string that is passed to MethodCache.resolve.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The constructor is private, so code outside the class makes instances through Gson or through
 * the companion's create and copy$default; the three paths are fixed once built.
 */
class GestureImageSet private constructor(@field:SerializedName("start") private val startPath: GestureImage, @field:SerializedName("reset") private val resetPath: GestureImage, @field:SerializedName("gesture") private val gesturePath: GestureImage) {

    fun getStartPath(): GestureImage {
        // Updates only folderState, from mediaState + 89; with mediaState at 1, i is 90 and
        // folderState becomes 90.
        val i: Int = mediaState + 89
        folderState = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return this.startPath
    }

    fun getResetPath(): GestureImage {
        // counter is a local copy, so the later counter += 99 recomputes the same sum as i: with
        // mediaState 1, both steps set folderState to 100.
        var counter: Int = mediaState
        val i: Int = counter + 99
        folderState = i % 128
        val reset: GestureImage
        if (i % 2 != 0) {
            reset = this.resetPath
            val unused: Int = 47 / 0
        } else {
            reset = this.resetPath
        }
        counter += 99
        folderState = counter % 128
        return reset
    }

    fun getGesturePath(): GestureImage {
        // mediaState is updated first and folderState is then derived from it: from folderState 0,
        // mediaState becomes 63 and folderState becomes 76.
        mediaState = (folderState + 63) % 128
        val counter: Int = mediaState
        folderState = (counter + 13) % 128
        return this.gesturePath
    }

    override fun toString(): String {
        // Each label slot gets its offset from a platform call plus a constant, and decodeString
        // writes the decoded text into the one-element array passed as out.
        val prefixOffset: Int = 126 - TextUtils.lastIndexOf("", '0')
        val prefixOut: Array<Any?> = arrayOfNulls(1)
        decodeString(null, prefixOffset, null, "", prefixOut)
        // The cast assumes decodeString stored a String in slot 0; intern returns the canonical
        // pooled instance.
        val prefix: String = (prefixOut[0] as String).intern()
        val startText: String = startPath.toString()
        val resetOffset: Int = 127 - TextUtils.indexOf("", "")
        val resetOut: Array<Any?> = arrayOfNulls(1)
        decodeString(null, resetOffset, null, "", resetOut)
        val resetLabel: String = (resetOut[0] as String).intern()
        val resetText: String = resetPath.toString()
        // The sign of the converted degrees (1, 0 or -1) is subtracted from 127 to give the offset
        // for the gesture label.
        val degrees: Double = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val gestureOffset: Int = 127 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val gestureOut: Array<Any?> = arrayOfNulls(1)
        decodeString(null, gestureOffset, null, "", gestureOut)
        // Order of parts: prefix, start text, reset label, reset text, gesture label, then gesture
        // text.
        val result: String = prefix + startText + resetLabel + resetText + (gestureOut[0] as String).intern() + gesturePath + ""
        val i: Int = mediaState + 7
        folderState = i % 128
        if (i % 2 != 0) {
            val unused: Int = 94 / 0
        }
        return result
    }

    override fun hashCode(): Int {
        // The parity of folderState + 9 picks the formula, so equal objects can hash differently
        // when folderState changes between calls.
        val i: Int = folderState + 9
        mediaState = i % 128
        if (i % 2 == 0) {
            return ((startPath.hashCode() % 87 - resetPath.hashCode()) * 64) shr gesturePath.hashCode()
        }
        // When i is odd, the hashes combine as (start * 31 + reset) * 31 + gesture; with hashes 1,
        // 2 and 3 this gives 33 * 31 + 3 = 1026.
        val result: Int = this.startPath.hashCode() * 31
        val hashCode: Int = (this.resetPath.hashCode() + result) * 31
        return this.gesturePath.hashCode() + hashCode
    }

    /**
     * Identity returns true at once; any other type returns false; otherwise the fields are
     * compared with == in start, reset, gesture order, and the first mismatch returns false.
     */
    override fun equals(other: Any?): Boolean {
        folderState = (mediaState + 67) % 128
        if (this === other) {
            return true
        }
        if (!(other is GestureImageSet)) {
            return false
        }
        val otherSet: GestureImageSet = other
        if (this.startPath == otherSet.startPath) {
            if (this.resetPath != otherSet.resetPath) {
                return false
            }
            if (this.gesturePath != otherSet.gesturePath) {
                folderState = (mediaState + 43) % 128
                return false
            }
            folderState = (mediaState + 81) % 128
            return true
        }
        return false
    }

    companion object {
        /**
         * Read by decodeName as the source of byte increments; set by initNameTable.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0

        /**
         * Companion initializers run in declaration order, so this call runs before cipherState
         * and the fields below are assigned.
         */
        init {
            initNameTable()
        }

        private var cipherState: Int = 0
        private var cipherCounter: Int = 1
        private var folderState: Int = 0
        private var mediaState: Int = 1
        /**
         * Starts empty, so decodeString's per-character transform loop runs zero times until the
         * table is filled.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed through a Method from MethodCache in decodeString, and that result is the amount
         * subtracted from every decoded character.
         */
        private var cipherKey: Int = 1898751027
        private var useChars: Boolean = true
        private var useBytes: Boolean = true

        /**
         * Each set bit of mask takes that field from source: bit 1 start, bit 2 reset, bit 4
         * gesture; with mask 5, start and gesture come from source and reset comes from the
         * resetPath argument.
         */
        @JvmStatic
        fun `copy$default`(
            source: GestureImageSet,
            startPath: GestureImage?,
            resetPath: GestureImage?,
            gesturePath: GestureImage?,
            mask: Int,
            marker: Any?
        ): GestureImageSet {
            var start: GestureImage? = startPath
            var reset: GestureImage? = resetPath
            if ((mask and 1) != 0) {
                start = source.startPath
                mediaState = (folderState + 61) % 128
            }
            if ((mask and 2) != 0) {
                folderState = (mediaState + 81) % 128
                reset = source.resetPath
            }
            // A field whose bit is clear must come with a non-null argument, or the !! assertion
            // throws NullPointerException.
            val copied = create(start!!, reset!!, if ((mask and 4) != 0) source.gesturePath else gesturePath!!)
            folderState = (mediaState + 101) % 128
            return copied
        }

        /**
         * Builds through the private constructor, then steps folderState from mediaState + 69.
         */
        private fun create(
            startPath: GestureImage,
            resetPath: GestureImage,
            gesturePath: GestureImage
        ): GestureImageSet {
            val created = GestureImageSet(startPath, resetPath, gesturePath)
            folderState = (mediaState + 69) % 128
            return created
        }

        // Decodes an obfuscated string through the character table and stores it in out[0].
        private fun decodeString(chars: String?, offset: Int, ints: IntArray?, bytes: String?, out: Array<Any?>) {
            // bytes is encoded with the charset named by its argument; chars is copied to an
            // array; either stays null when its argument is null.
            var byteInput: ByteArray? = null
            if (bytes != null) {
                cipherState = (cipherCounter + 57) % 128
                byteInput = bytes.toByteArray(charset(""))
            }
            var charInput: CharArray? = null
            if (chars != null) {
                cipherState = (cipherCounter + 121) % 128
                charInput = chars.toCharArray()
            }
            // The cursor holds index and length for the byte and char loops, and is passed to the
            // step method those loops invoke on each pass.
            val cursor = CipherCursor()
            var table: CharArray? = charTable
            val intClass: Class<*> = Int::class.javaPrimitiveType!!
            // Each table character is replaced by the result of the Method cached under
            // -1689325443; when lookup gives null, resolve is called with values computed here and
            // a name from decodeName.
            if (table != null) {
                val length: Int = table.size
                val transformed = CharArray(length)
                var index = 0
                while (index < length) {
                    val step: Int = cipherCounter + 79
                    cipherState = step % 128
                    if (step % 2 != 0) {
                        val original: Char = table[index]
                        val value: Char = try {
                            val args = arrayOf<Any?>(original.code)
                            var method: Any? = MethodCache.lookup(-1689325443)
                            if (method == null) {
                                val codeOffset: Int = 4372 - TextUtils.lastIndexOf("", '0', 0, 0)
                                val codeLength: Int = (ViewConfiguration.getWindowTouchSlop() shr 8) + 45
                                val codeKey: Char = (TextUtils.getOffsetAfter("", 0) + 29075).toChar()
                                val base: Byte = 0
                                val position: Byte = base
                                method = MethodCache.resolve(codeOffset, codeLength, codeKey, 1905239111, false,
                                    decodeName(base.toInt(), position.toShort(), position.toShort()), arrayOf(intClass))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the invoked method, so the
                            // cause is rethrown when present, letting callers see the original
                            // exception.
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        continue
                    }
                    val original: Char = table[index]
                    val value: Char = try {
                        val args = arrayOf<Any?>(original.code)
                        var method: Any? = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val elapsedRealtime: Long = SystemClock.elapsedRealtime()
                            val codeOffset: Int = 4374 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            val codeLength: Int = 45 - View.getDefaultSize(0, 0)
                            val codeKey: Char = ((android.os.Process.myTid() shr 22) + 29075).toChar()
                            val base: Byte = 0
                            val position: Byte = base
                            method = MethodCache.resolve(codeOffset, codeLength, codeKey, 1905239111, false,
                                decodeName(base.toInt(), position.toShort(), position.toShort()), arrayOf(intClass))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = value
                    index++
                }
                table = transformed
            }
            // The key goes through the Method cached under -1695856741; if lookup misses, resolve
            // is called with a name from decodeName(2, 0, 0).
            val key: Int = cipherKey
            val keyValue: Int = try {
                val args = arrayOf<Any?>(key)
                var method: Any? = MethodCache.lookup(-1695856741)
                if (method == null) {
                    val codeOffset: Int = android.os.Process.getGidForName("") + 2075
                    val codeLength: Int = 88 - ExpandableListView.getPackedPositionType(0L)
                    val codeKey: Char = (View.MeasureSpec.getSize(0) + 64399).toChar()
                    val base: Byte = 2
                    val position: Byte = (base - 2).toByte()
                    method = MethodCache.resolve(codeOffset, codeLength, codeKey, 1881805729, false,
                        decodeName(base.toInt(), position.toShort(), position.toShort()), arrayOf(intClass))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The branches run in order bytes, chars, ints; each of the first two stores into
            // out[0] and returns, so with useBytes true the later branches are not reached.
            if (useBytes) {
                val input: ByteArray = byteInput!!
                cursor.length = input.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index: Int = cursor.index
                    var length: Int = cursor.length
                    if (index >= length) {
                        val text = String(result)
                        val i: Int = cipherCounter + 27
                        cipherState = i % 128
                        if (i % 2 != 0) {
                            val unused: Int = 36 / 0
                            out[0] = text
                            return
                        }
                        out[0] = text
                        return
                    }
                    // Reading uses length - 1 - index, so output runs in reverse: with 3 bytes,
                    // index 0 reads input[2], 1 reads input[1] and 2 reads input[0]; each byte
                    // plus offset picks a table entry, and keyValue is subtracted from it.
                    length--
                    result[index] = table!![input[length - index] + offset] - keyValue
                    // The cursor is passed as both arguments to the Method cached under 13928228;
                    // the loop exits only when cursor.index reaches cursor.length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodCache.lookup(13928228)
                        if (method == null) {
                            val codeOffset: Int = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3188
                            val codeLength: Int = 44 - TextUtils.getOffsetBefore("", 0)
                            val codeKey: Char = (9568 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                            // nameSeed is 129 after initNameTable, so base is 129 and 7 = 1 and
                            // position is 0.
                            val base: Byte = (nameSeed and 7).toByte()
                            val position: Byte = (base - 1).toByte()
                            method = MethodCache.resolve(codeOffset, codeLength, codeKey, -367668450, false,
                                decodeName(base.toInt(), position.toShort(), position.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // cipherCounter keeps its initial 1 in the code shown, so step is 4, which is even,
            // and the cursor starts at index 0.
            if (useChars) {
                val step: Int = cipherCounter + 3
                cipherState = step % 128
                val input: CharArray
                val result: CharArray
                if (step % 2 != 0) {
                    input = charInput!!
                    cursor.length = input.size
                    result = CharArray(cursor.length)
                    cursor.index = 1
                } else {
                    input = charInput!!
                    cursor.length = input.size
                    result = CharArray(cursor.length)
                    cursor.index = 0
                }
                while (true) {
                    val index: Int = cursor.index
                    var length: Int = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = table!![input[length - index].code - offset] - keyValue
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodCache.lookup(13928228)
                        if (method == null) {
                            val codeOffset: Int = Gravity.getAbsoluteGravity(0, 0) + 3188
                            val codeLength: Int = 44 - (ViewConfiguration.getTapTimeout() shr 16)
                            val uptimeMillis: Long = SystemClock.uptimeMillis()
                            val codeKey: Char = (9569 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                            val base: Byte = (nameSeed and 7).toByte()
                            val position: Byte = (base - 1).toByte()
                            method = MethodCache.resolve(codeOffset, codeLength, codeKey, -367668450, false,
                                decodeName(base.toInt(), position.toShort(), position.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // In the int path the index advances locally, with no reflective step call, and the
            // loop stops once it reaches the array length.
            var index = 0
            val input: IntArray = ints!!
            cursor.length = input.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var length: Int = cursor.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = table!![input[length - index] - offset] - keyValue
                index++
            }
            out[0] = String(result)
        }

        /**
         * Builds length 1 - count * 2 bytes: the first byte is 116 - base, and each following byte
         * adds the next entry of nameBytes, read from position * 3 + 4 onward.
         */
        private fun decodeName(base: Int, position: Short, count: Short): String {
            // All calls in this class pass count 0, so length is 1 and the loop returns after
            // writing the start value, before any read of nameBytes.
            val length: Int = 1 - count * 2
            var sourceIndex: Int = position * 3 + 4
            val source: ByteArray? = nameBytes
            var value: Int = 116 - base
            val result = ByteArray(length)
            var index: Int
            // When nameBytes is null, the start value grows by length and the read position moves
            // forward by one.
            if (source == null) {
                index = 0
                value += length
                sourceIndex++
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (++index == length) {
                    // This String constructor sets the high byte of each char to 0, so each byte
                    // becomes one char from 0 to 255.
                    return java.lang.String(result, 0).toString()
                }
                value += source!![sourceIndex]
                sourceIndex++
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 129
        }
    }
}
