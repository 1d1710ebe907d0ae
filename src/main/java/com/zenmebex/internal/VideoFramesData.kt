/*
 * Holds a video start time in nanoseconds and an ordered list of TimedValues, with Gson field
 * names for JSON and an Android Parcelable form. writeToParcel writes the start time, then the
 * list size, then each TimedValues in turn. FramesCreator reads them back in that same order
 * through readFrom, so the two sides must change together. Every public method of the outer class
 * updates the shared companion counters callState and callSeed, and their parity picks between
 * code paths, so a result can depend on earlier calls on any instance. The text in toString is
 * built at run time by decode, whose per-character helpers are fetched from MethodCache by numeric
 * id.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are private vals set once in the constructor, and equals, hashCode, toString and the
 * parcel output read only these two values.
 */
class VideoFramesData(
    @field:SerializedName("video_start_ns")
    private val videoStartNs: Long,
    @field:SerializedName("data")
    private val frames: List<TimedValues>
) : Parcelable {

    /**
     * The defaults keep the current values, so copy(videoStartNs = 5L) keeps the same frames list
     * reference and changes only the start time. Construction goes through create, which also
     * advances callSeed.
     */
    fun copy(videoStartNs: Long = this.videoStartNs, frames: List<TimedValues> = this.frames): VideoFramesData {
        callState = (callSeed + 117) % 128
        return create(videoStartNs, frames)
    }

    override fun describeContents(): Int {
        // With callSeed at its initial value of 1, step is 94, callState becomes 94 and the method
        // returns 0.
        val step = callSeed + 93
        callState = step % 128
        return if (step % 2 != 0) 1 else 0
    }

    /**
     * Checks run in this order: identity, then type, then videoStartNs, then frames. Each path
     * that returns false also writes callSeed first.
     */
    override fun equals(other: Any?): Boolean {
        var step = (callSeed + 43) % 128
        callState = step
        if (this === other) {
            return true
        }
        if (other !is VideoFramesData) {
            return false
        }
        if (videoStartNs != other.videoStartNs) {
            step += 31
            callSeed = step % 128
            return false
        }
        // List equality compares elements pairwise, in order, using TimedValues.equals. The same
        // frames in a different order are therefore not equal.
        if (frames != other.frames) {
            callSeed = (callState + 23) % 128
            return false
        }
        val next = callState + 45
        callSeed = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return true
    }

    override fun hashCode(): Int {
        val step = callSeed + 109
        callState = step % 128
        val result: Int
        if (step % 2 != 0) {
            // Kotlin masks an Int shift count to its low five bits, so ushr 96 shifts by 0 and
            // shifted is the start time's hash unchanged.
            val shifted = videoStartNs.hashCode() ushr 96
            result = frames.hashCode() * shifted
        } else {
            // Uses the usual 31-multiplier combination. If the start hash is 2 and the list hash
            // is 5, the result is 5 + 62 = 67.
            val scaled = videoStartNs.hashCode() * 31
            result = frames.hashCode() + scaled
        }
        callSeed = (callState + 115) % 128
        return result
    }

    /**
     * Builds prefix + videoStartNs + separator + frames + ')', where the prefix and the separator
     * are each produced by decode and then interned.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // View.getDefaultSize(0, 0) takes the unspecified-mode path and returns the size 0, so
        // rotation here is 10.
        val rotation = View.getDefaultSize(0, 0) + 10
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction(0, 0f, 0f) yields 0, which selects the middle case, so offset is 184.
        val offset = 184 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val length = packedPosition.compareTo(0L) + 28
        val prefix = arrayOfNulls<Any>(1)
        // decode stores its result in prefix[0] on its only return path, and the cast below
        // depends on a String being there.
        decode(rotation, true, offset, length, "", prefix)
        val withStart = builder.append((prefix[0] as String).intern()).append(videoStartNs)
        val separatorRotation = ExpandableListView.getPackedPositionType(0L) + 2
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val separatorOffset = 163 - zoomControlsTimeout.compareTo(0L)
        val maxVolume = AudioTrack.getMaxVolume()
        val separatorLength = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 6
        val separator = arrayOfNulls<Any>(1)
        decode(separatorRotation, true, separatorOffset, separatorLength, "", separator)
        // frames is appended through the list's own toString, which renders each TimedValues with
        // its toString inside brackets.
        val text = withStart.append((separator[0] as String).intern()).append(frames).append(')').toString()
        val step = callState + 7
        callSeed = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * The order of writes here is the wire format: a long start time, an int count, then each
     * TimedValues written by its own writeToParcel with the same flags.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val step = callSeed + 77
        callState = step % 128
        val branch = step % 2
        if (branch == 0) {
            parcel.writeLong(videoStartNs)
            val list = this.frames
            // The count is written before the elements, so readFrom knows how many CREATOR reads
            // to perform. An empty list writes only the long and a 0.
            parcel.writeInt(list.size)
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                callSeed = (callState + 85) % 128
                // Each element writes its own fields, so the exact byte layout of a frame is
                // defined by TimedValues.
                iterator.next().writeToParcel(parcel, flags)
            }
            return
        }
        parcel.writeLong(videoStartNs)
        val list = this.frames
        parcel.writeInt(list.size)
        list.iterator()
        throw NullPointerException()
    }

    /**
     * These fields are shared by all instances. The name table and seeds feed buildName, charKey
     * feeds decode, and the counters are read and rewritten by nearly every method.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var charKey = 0

        // Counters driving the branch conditions below.
        private var decodeState = 0
        private var decodeSeed = 0
        private var initState = 0
        private var initSeed = 0
        private var callState = 0
        private var callSeed = 0

        @JvmField
        val CREATOR: Parcelable.Creator<VideoFramesData>

        /**
         * initNames runs before anything that reads nameBytes, and initKey sets the charKey that
         * decode passes to its helper. CREATOR is a val with no initializer, so it has to be
         * assigned in this block.
         */
        init {
            initNames()
            decodeState = 0
            decodeSeed = 1
            initState = 0
            initSeed = 1
            callState = 0
            callSeed = 1
            initKey()
            CREATOR = FramesCreator()
            val step = initState + 123
            initSeed = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initKey() {
            // This value is passed unchanged as the second argument to decode's per-character
            // helper.
            charKey = 1255640698
        }

        @JvmStatic
        fun initNames() {
            // This sets the table and seed that buildName and decode read when a helper method has
            // to be looked up.
            nameBytes = byteArrayOf()
            nameSeed = 213
        }

        /**
         * This is the construction path that copy uses. It also advances callSeed from the current
         * callState.
         */
        private fun create(videoStartNs: Long, frames: List<TimedValues>): VideoFramesData {
            val data = VideoFramesData(videoStartNs, frames)
            callSeed = (callState + 69) % 128
            return data
        }

        // Decodes an encoded string into out[0], optionally rotating and reversing the result.
        private fun decode(rotation: Int, reverse: Boolean, offset: Int, length: Int, encoded: String?, out: Array<Any?>) {
            val source: CharArray?
            if (encoded != null) {
                decodeSeed = (decodeState + 93) % 128
                source = encoded.toCharArray()
            } else {
                source = null
            }
            // CharCursor carries the index and the current char between this loop and the helper
            // with id 97372616. The loop itself never increments cursor.index, so progress relies
            // on that helper moving it forward.
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                // Once every position has been filled, post-processing runs in a fixed order:
                // rotation first, then reversal, then conversion to out[0].
                if (index >= length) {
                    if (rotation > 0) {
                        decodeSeed = (decodeState + 47) % 128
                        // Left-rotates result by shift: the chars from shift onward move to the
                        // front, and the first shift chars move to the end. For example, "abcde"
                        // with shift 2 becomes "cdeab". The shift must not exceed length, or
                        // arraycopy throws.
                        cursor.shift = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val shift = cursor.shift
                        System.arraycopy(copy, 0, result, length - shift, shift)
                        val nextShift = cursor.shift
                        System.arraycopy(copy, nextShift, result, 0, length - nextShift)
                    }
                    if (reverse) {
                        val step = decodeSeed + 59
                        decodeState = step % 128
                        // The reversal writes into a fresh array and swaps it in only after the
                        // loop finishes, so result is never read while it is being overwritten.
                        val reversed = CharArray(length)
                        cursor.index = 0
                        while (true) {
                            val position = cursor.index
                            if (position >= length) {
                                decodeSeed = (decodeState + 17) % 128
                                result = reversed
                                break
                            }
                            val branch = decodeState + 109
                            decodeSeed = branch % 128
                            if (branch % 2 == 0) {
                                reversed[position] = result[length % position ushr 1]
                                try {
                                    val args = arrayOf<Any?>(cursor, cursor)
                                    var method = MethodCache.getMethod(97372616)
                                    if (method == null) {
                                        val nameIndex = 1219 - Color.red(0)
                                        val nameLength = TextUtils.getOffsetAfter("", 0) + 56
                                        val nameKey = View.resolveSize(0, 0).toChar()
                                        val first = (-nameBytes!![0]).toByte()
                                        val second = (first + 1).toByte()
                                        method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -284385806, false,
                                            buildName(first, second, second), arrayOf(Any::class.java, Any::class.java))
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    // Reflection wraps any exception thrown by the invoked method
                                    // in InvocationTargetException. Rethrowing the cause surfaces
                                    // the helper's own exception to callers.
                                    throw e.cause ?: e
                                }
                            } else {
                                // Mirrors the index, so position 0 takes the last char. For
                                // example, "cdeab" becomes "baedc".
                                reversed[position] = result[length - position - 1]
                                try {
                                    val args = arrayOf<Any?>(cursor, cursor)
                                    var method = MethodCache.getMethod(97372616)
                                    if (method == null) {
                                        val nameIndex = 1219 - Color.red(0)
                                        val nameLength = 56 - TextUtils.indexOf("", "", 0)
                                        val nameKey = View.MeasureSpec.getSize(0).toChar()
                                        val first = (-nameBytes!![0]).toByte()
                                        val second = (first + 1).toByte()
                                        method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -284385806, false,
                                            buildName(first, second, second), arrayOf(Any::class.java, Any::class.java))
                                    }
                                    (method as Method).invoke(null, *args)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                    }
                    out[0] = String(result)
                    return
                }
                // source is null only when encoded is null, in which case this line throws
                // NullPointerException. In any case, encoded must hold at least length chars.
                cursor.current = source!![index]
                // Each char is first shifted by offset. For example, offset 184 and char code 10
                // give char 194. That code and charKey then go to the helper with id 2116983379,
                // and its Char result replaces the shifted char.
                val shifted = (offset + cursor.current.code).toChar()
                result[index] = shifted
                val key = charKey
                val decoded = try {
                    val args = arrayOf<Any?>(shifted.code, key)
                    // On a cache miss, loadMethod is called with the computed index, length, key,
                    // id and a name from buildName, for a static method taking two ints. The
                    // Method returned is then invoked with no receiver.
                    var method = MethodCache.getMethod(2116983379)
                    if (method == null) {
                        val nameIndex = TextUtils.lastIndexOf("", '0') + 5327
                        val nameLength = (ViewConfiguration.getTapTimeout() shr 16) + 43
                        val nameKey = (29029 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        val first = nameBytes!![0]
                        val negated = (-first).toByte()
                        val name = buildName(negated, (negated + 1).toByte(), first)
                        val intType = Int::class.javaPrimitiveType
                        method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -1796223383, false, name,
                            arrayOf(intType, intType))
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = decoded
                try {
                    // This call, with the cursor passed as both arguments, is the only step in the
                    // main loop that can change cursor.index.
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.getMethod(97372616)
                    if (method == null) {
                        val nameIndex = 1219 - View.MeasureSpec.getSize(0)
                        val nameLength = KeyEvent.getModifierMetaStateMask().toByte() + 57
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val nameKey = (zoomControlsTimeout.compareTo(0L) - 1).toChar()
                        val first = (-nameBytes!![0]).toByte()
                        val second = (first + 1).toByte()
                        method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -284385806, false,
                            buildName(first, second, second), arrayOf(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a reflective method name from the name bytes.
        private fun buildName(start: Byte, size: Byte, base: Byte): String {
            // Produces size*3+1 bytes. The first byte is 108 - base*6, and each later byte equals
            // the previous one minus nameBytes[start+5], then nameBytes[start+6], and so on. When
            // size is 0 the name is one byte long and the table is not read.
            val length = size * 3 + 1
            val source = nameBytes
            var position = start + 4
            var value = 108 - base * 6
            val bytes = ByteArray(length)
            // If nameBytes is null, the first value is lowered by length before the loop starts.
            if (source == null) {
                value += -length
            }
            var index = 0
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == length) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to the
                    // char with the same unsigned value, so a negative byte such as -1 becomes
                    // char 255.
                    return java.lang.String(bytes, 0).toString()
                }
                position++
                value += -source!![position]
                index = next
            }
        }
    }

    /**
     * Rebuilds VideoFramesData from a Parcel through readFrom and allocates arrays through
     * createArray. Its callState and callSeed live in its own companion, separate from the outer
     * class's counters.
     */
    class FramesCreator : Parcelable.Creator<VideoFramesData> {

        /**
         * When the counter's step is even, the result comes from a single readFrom call that
         * consumes the parcel in writeToParcel's order.
         */
        override fun createFromParcel(parcel: Parcel): VideoFramesData {
            val step = callSeed + 65
            callState = step % 128
            if (step % 2 != 0) {
                readFrom(parcel)
                throw NullPointerException()
            }
            return readFrom(parcel)
        }

        /**
         * Used by the platform to allocate typed arrays. The array returned holds size nulls.
         */
        override fun newArray(size: Int): Array<VideoFramesData?> {
            callState = (callSeed + 49) % 128
            val array = createArray(size)
            val step = callState + 115
            callSeed = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return array
        }

        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            private var altNameBytes: ByteArray? = null
            private var altNameSeed = 0

            // Counters driving the branch conditions below.
            private var decodeState = 0
            private var decodeSeed = 0
            private var callState = 0
            private var callSeed = 0

            /**
             * These four key chars drive decipher's rounds. firstXorKey and firstRoundKey are used
             * for the right-half update, and secondXorKey and secondRoundKey for the left-half
             * update.
             */
            private var secondXorKey = '\u0000'
            private var secondRoundKey = '\u0000'
            private var firstXorKey = '\u0000'
            private var firstRoundKey = '\u0000'

            init {
                // initAltNames fills the table read by buildName, and initNames fills the one read
                // by buildMethodName. Both must run before decipher or report are called.
                initAltNames()
                decodeState = 0
                decodeSeed = 1
                initNames()
                callState = 0
                callSeed = 1
                secondXorKey = '\u88d0'
                secondRoundKey = '\ubf49'
                firstXorKey = '\ucc0f'
                firstRoundKey = '\uf58a'
            }

            @JvmStatic
            fun initNames() {
                nameBytes = byteArrayOf()
                nameSeed = 27
            }

            @JvmStatic
            fun initAltNames() {
                altNameBytes = byteArrayOf()
                altNameSeed = 116
            }

            // Deciphers an encoded string pair by pair in 16 rounds and stores the first length chars in out[0].
            private fun decipher(encoded: String?, length: Int, out: Array<Any?>) {
                decodeState = (decodeSeed + 65) % 128
                val source = encoded?.toCharArray()
                val cursor = PairCursor()
                // result is sized to the whole encoded text and is filled two chars at a time, so
                // the encoded length should be even. out[0] keeps only the first length chars, so
                // length must not exceed that size.
                val result = CharArray(source!!.size)
                cursor.index = 0
                val pair = CharArray(2)
                while (true) {
                    var position = cursor.index
                    if (position >= source.size) {
                        break
                    }
                    val step = decodeSeed + 73
                    decodeState = step % 128
                    // sum starts at 58224 and drops by 40503 in each of the 16 rounds. After the
                    // first round it is 17721, and it is an Int, so it can go negative.
                    var sum = 58224
                    var round: Int
                    if (step % 2 != 0) {
                        pair[1] = source[position]
                        position--
                        pair[0] = source[position]
                        round = 1
                    } else {
                        // On this path, the chars at position and position+1 become the left and
                        // right halves, and the rounds start at 0.
                        pair[0] = source[position]
                        position++
                        pair[1] = source[position]
                        round = 0
                    }
                    val intType = Int::class.javaPrimitiveType
                    // Each round updates the right half from a mix of the left half, then updates
                    // the left half from a mix of the new right half. Both updates go through the
                    // helper with id 1588842985, together with a shifted value and a round key.
                    while (round < 16) {
                        decodeState = (decodeSeed + 39) % 128
                        val right = pair[1]
                        val left = pair[0]
                        // mixed is (left + sum) XOR ((left << 4) + k), where k is firstXorKey's
                        // code XORed with a fixed long and truncated to a char. left >>> 5 is
                        // passed to the helper separately.
                        val mixed = (left.code + sum) xor
                            ((left.code shl 4) + (firstXorKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val leftShifted = left.code ushr 5
                        val roundKey = firstRoundKey
                        val newRight = try {
                            val args = arrayOf<Any?>(right.code, mixed, leftShifted, roundKey.code)
                            var method = MethodCache.getMethod(1588842985)
                            if (method == null) {
                                val nameIndex = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1601
                                val nameLength = AndroidCharacter.getMirror('0').code - 4
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val nameKey = (threadTime.compareTo(-1L) - 1).toChar()
                                val first: Byte = 0
                                val second = first
                                method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -1267563053, false,
                                    buildName(first.toShort(), second, second), arrayOf(intType, intType, intType, intType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pair[1] = newRight
                        val currentLeft = pair[0]
                        // This mirrors the right-half step, but uses the updated right half and
                        // the second pair of keys.
                        val mixedRight = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondXorKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val rightShifted = newRight.code ushr 5
                        val secondKey = secondRoundKey
                        val newLeft = try {
                            val args = arrayOf<Any?>(currentLeft.code, mixedRight, rightShifted, secondKey.code)
                            var method = MethodCache.getMethod(1588842985)
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val nameIndex = 1602 - zoomControlsTimeout.compareTo(0L)
                                val nameLength = ((Process.getThreadPriority(0) + 20) shr 6) + 44
                                val uptime = SystemClock.uptimeMillis()
                                val nameKey = (1 - uptime.compareTo(0L)).toChar()
                                val first: Byte = 0
                                val second = first
                                method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -1267563053, false,
                                    buildName(first.toShort(), second, second), arrayOf(intType, intType, intType, intType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pair[0] = newLeft
                        sum -= 40503
                        round++
                    }
                    val filled = cursor.index
                    // The processed pair is written back at cursor.index and cursor.index + 1. The
                    // helper with id 606158476 then receives the cursor, and the loop relies on it
                    // to move cursor.index forward.
                    result[filled] = pair[0]
                    result[filled + 1] = pair[1]
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = MethodCache.getMethod(606158476)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val nameIndex = zoomControlsTimeout.compareTo(0L) + 4372
                            val nameLength = 44 - ExpandableListView.getPackedPositionChild(0L)
                            val nameKey = (ImageFormat.getBitsPerPixel(0) + 29076).toChar()
                            val first: Byte = 1
                            val second = (first - 1).toByte()
                            method = MethodCache.loadMethod(nameIndex, nameLength, nameKey, -824153418, false,
                                buildName(first.toShort(), second, second), arrayOf(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result, 0, length)
            }

            // Combines the two values and passes the result on through reflective calls on RuntimeHooks.
            private fun report(value: Long, mask: Long) {
                val step = callState + 97
                callSeed = step % 128
                val combined: Long
                val hooks: Any?
                val code: Int
                if (step % 2 == 0) {
                    // A Long shift count is masked to six bits, so ushr 110 shifts by 46 and adds
                    // the top 18 bits of mask to value. The other branch XORs value with the low
                    // 32 bits of mask moved into the high half.
                    combined = value + (mask ushr 110)
                    // Both branches read the same static field, getMediaSet, through reflection.
                    // They differ only in combined and in code.
                    hooks = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                    code = 11852
                } else {
                    combined = value xor (mask shl 32)
                    hooks = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                    code = 904
                }
                callState = (callSeed + 71) % 128
                val intType = Int::class.javaPrimitiveType
                try {
                    val args = arrayOf<Any?>(code)
                    // buildMethodName derives, from nameBytes[4], the name of a one-int method on
                    // RuntimeHooks. That method is made accessible and invoked on the hooks object
                    // with code as its argument.
                    val first = nameBytes!![4]
                    val second = first
                    val name = arrayOfNulls<Any>(1)
                    buildMethodName((first + 1).toByte(), second, (second + 1).toByte().toShort(), name)
                    val method = RuntimeHooks::class.java.getMethod(name[0] as String, intType)
                    method.isAccessible = true
                    method.invoke(hooks, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val instance = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                try {
                    val args = arrayOf<Any?>(combined)
                    val nameLength = 6 - Process.getGidForName("")
                    val name = arrayOfNulls<Any>(1)
                    // decipher writes a name of nameLength chars. It is used to find a static
                    // method on Long that takes a primitive long, and the value that method
                    // returns is passed on.
                    decipher("", nameLength, name)
                    val converterName = (name[0] as String).intern()
                    val converter = Long::class.javaObjectType.getMethod(converterName, Long::class.javaPrimitiveType)
                    converter.isAccessible = true
                    val boxed = converter.invoke(null, *args)
                    // The argument order must match the six parameter types in the lookup below: a
                    // RuntimeHooks instance, an int, a Long, a boolean, an int and an Object.
                    val callArgs = arrayOf<Any?>(instance, 204, boxed, false, 4, null)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val callNameLength = 25 - elapsedRealtimeNanos.compareTo(0L)
                    val callName = arrayOfNulls<Any>(1)
                    decipher("", callNameLength, callName)
                    val methodName = (callName[0] as String).intern()
                    // getMethod matches the parameter types exactly and finds only public methods.
                    // If there is no match it throws NoSuchMethodException, which has no cause, so
                    // the catch rethrows it as is.
                    val method = RuntimeHooks::class.java.getMethod(methodName, RuntimeHooks::class.java, intType,
                        Long::class.javaObjectType, Boolean::class.javaPrimitiveType, intType, Any::class.java)
                    method.isAccessible = true
                    method.invoke(null, *callArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            private fun readFrom(parcel: Parcel): VideoFramesData {
                // Reads in writeToParcel's order: a long start time, an int count, then count
                // TimedValues through TimedValues.CREATOR.
                val videoStartNs = parcel.readLong()
                val count = parcel.readInt()
                // ArrayList(count) throws IllegalArgumentException when count is negative. A count
                // of 0 produces an empty list, and the loop body never runs.
                val list = ArrayList<TimedValues>(count)
                callSeed = (callState + 107) % 128
                var i = 0
                while (i != count) {
                    callSeed = (callState + 33) % 128
                    // Each read consumes exactly what TimedValues.writeToParcel wrote, so any
                    // change to that format shifts every later field.
                    list.add(TimedValues.CREATOR.createFromParcel(parcel))
                    i++
                }
                val data = VideoFramesData(videoStartNs, list)
                val step = callSeed + 57
                callState = step % 128
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return data
            }

            private fun createArray(size: Int): Array<VideoFramesData?> {
                val step = callSeed + 13
                var state = step % 128
                callState = state
                val branch = step % 2
                // arrayOfNulls throws NegativeArraySizeException when size is negative. Otherwise
                // the array holds size nulls.
                val array = arrayOfNulls<VideoFramesData>(size)
                if (branch != 0) {
                    throw NullPointerException()
                }
                state += 7
                callSeed = state % 128
                return array
            }

            // Builds a reflective method name from the alternate name bytes.
            private fun buildName(start: Short, position: Byte, size: Byte): String {
                // Produces size*3+1 bytes, starting from start + 119. Each later byte equals the
                // previous one minus altNameBytes[position*2+4], then altNameBytes[position*2+5],
                // and so on.
                var value = start + 119
                val last = size * 3
                val source = altNameBytes
                var index = position * 2 + 4
                val bytes = ByteArray(last + 1)
                // If the table is null, the starting value becomes last minus the original value,
                // and the read index moves forward by one.
                if (source == null) {
                    index++
                    value = -value + last
                }
                var filled = 0
                while (true) {
                    bytes[filled] = value.toByte()
                    val next = filled + 1
                    if (filled == last) {
                        return java.lang.String(bytes, 0).toString()
                    }
                    val delta = source!![index]
                    index++
                    value = -delta + value
                    filled = next
                }
            }

            // Builds a reflective method name from the name bytes into out[0].
            private fun buildMethodName(start: Byte, position: Byte, size: Short, out: Array<Any?>) {
                // Produces size*4+11 bytes. The first byte is 103 - start*3, and each later byte
                // equals the previous one minus nameBytes[position+k] minus 3. k starts at 5
                // because index is incremented before each read. For example, a size of 0 gives an
                // 11-byte name.
                var value = 103 - start * 3
                val scaled = size * 4
                val source = nameBytes
                var index = position + 4
                val bytes = ByteArray(scaled + 11)
                val last = scaled + 10
                if (source == null) {
                    // If the table is null, the starting value is rewritten as last - value - 3
                    // before the first byte is stored.
                    value = last + -value - 3
                }
                var filled = 0
                while (true) {
                    index++
                    bytes[filled] = value.toByte()
                    if (filled == last) {
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    filled++
                    value = value + -source!![index] - 3
                }
            }
        }
    }
}
