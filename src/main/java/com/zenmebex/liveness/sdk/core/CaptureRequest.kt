/*
 * CaptureRequest is a Parcelable value that holds a list of AnalysisPayload items, a metadata map,
 * a list of Parcelable attachments and a CaptureMode. writeToParcel writes these parts in a fixed
 * order, and the nested Creator reads them back in that same order. Both the outer companion and
 * the Creator companion keep mutable counters that nearly every method steps modulo 128, along
 * with byte tables that are filled by their init blocks. The companions also build strings from
 * those tables or from char arithmetic and pass them into methods fetched through MethodCache or
 * Java reflection. In Creator, updateAnnotations uses these helpers to replace and then update a
 * static field of ReflectiveHooks.
 */
package com.zenmebex.liveness.sdk.core

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.IntMath
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ReflectiveHooks
import com.zenmebex.internal.SlotEntry
import com.zenmebex.internal.BlockCounter
import java.lang.reflect.Method

/**
 * Every constructor argument has a default, so CaptureRequest() gives empty collections and
 * CaptureMode.X. All four properties are read-only, and equality, hashing and parcelling each go
 * through the same four properties.
 */
data class CaptureRequest(
    val items: List<AnalysisPayload> = emptyList(),
    val metadata: Map<String?, Any?> = emptyMap(),
    val attachments: List<Parcelable?> = emptyList(),
    val mode: CaptureMode = CaptureMode.X
) : Parcelable {
    /**
     * These fields are static. Every instance and every call of the companion methods reads and
     * writes the same values, and the shown code takes no lock around them.
     */
    companion object {
        @JvmField
        var xorKeyLong = 0L
        @JvmField
        var xorKeyInt = 0
        @JvmField
        var xorKeyChar = '\u0000'
        @JvmField
        var encodedBytes: ByteArray? = null
        /**
         * The four cursors are only ever written as some sum taken % 128. Starting from
         * non-negative values, they therefore stay in 0..127.
         */
        @JvmField
        var cursorA = 0
        @JvmField
        var cursorB = 1
        @JvmField
        var cursorC = 0
        @JvmField
        var cursorD = 1

        /**
         * The companion initializer runs once, the first time the companion is touched. It fills
         * the byte table, resets the cursors, and only then sets the xor keys that decrypt reads.
         */
        init {
            initEncodedBytes()
            cursorA = 0
            cursorB = 1
            cursorC = 0
            cursorD = 1
            initXorKeys()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<CaptureRequest> = Creator()

        /** Builds a string from the encoded byte table, used as a method name. */
        @JvmStatic
        fun decodeName(s: Short, i: Int, s1: Short): String {
            // The output is i * 2 + 1 bytes long. The first byte is s1 + 65 and each later byte
            // comes from the table. For example, i = 0 gives last = 0, so the loop stores one byte
            // and returns before reading the table.
            val last = i * 2
            var pos = s + 4
            var value = s1 + 65
            val bytes = ByteArray(last + 1)
            var index = -1
            val table = encodedBytes
            // With no table, the starting value becomes pos - last instead of s1 + 65. The table!!
            // read further down is reached only when more than one byte is requested.
            if (table == null) {
                value = pos + -last
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                pos++
                if (index == last) {
                    // Each byte becomes one char in the range 0..255.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Each further byte subtracts the table entry at the next position, starting at s
                // + 5. toByte keeps only the low 8 bits of the running value, so the value wraps
                // rather than overflowing the byte.
                value += -table!![pos]
            }
        }

        /** Decodes an obfuscated string and stores it in [out] at index 0. */
        @JvmStatic
        fun decrypt(seed: Char, shift: Int, key: String, data: String, out: Array<Any?>) {
            // This steps the shared cursors. When cursorB + 25 is odd, the method throws before
            // touching its inputs or out.
            val step = cursorB + 25
            cursorA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            cursorB = (cursorA + 55) % 128
            val saltChars = "".toCharArray()
            // DecodeState carries the loop index and the current value between this loop and the
            // reflective calls. The loop reads state.index and state.value back after those calls,
            // so the calls share this object rather than getting copies of it.
            val state = DecodeState()
            // The key and salt are copied into fresh arrays because the loop overwrites their
            // slots while it runs.
            val keyLength = keyChars.size
            val keyCopy = CharArray(keyLength)
            val saltLength = saltChars.size
            val saltCopy = CharArray(saltLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(saltChars, 0, saltCopy, 0, saltLength)
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            saltCopy[2] = (saltCopy[2].code + shift.toChar().code).toChar()
            val length = dataChars.size
            val letters = CharArray(length)
            val mask = 0xd2145c7775421472uL.toLong()
            // The loop produces one output char per data char, and state.index counts through
            // them. An empty data string skips the loop, and out[0] becomes an empty string.
            state.index = 0
            while (state.index < length) {
                cursorB = (cursorA + 103) % 128
                // The method is fetched from MethodCache by its numeric id. Only when the cache
                // returns null is it created from the platform-derived arguments, the name from
                // decodeName and a single Object parameter type. It is then invoked statically on
                // state, and its Int result is used as an index into saltCopy.
                val first = try {
                    var method: Any? = MethodCache.lookup(2041468518)
                    if (method == null) {
                        val offset = TextUtils.indexOf("", "", 0) + 5369
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val span = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 40
                        val tag = (ExpandableListView.getPackedPositionChild(0L) + 5591).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = MethodCache.create(
                            offset, span, tag, -1821441444, false,
                            decodeName(low.toShort(), high.toInt(), (high.toInt() or 0x34).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException. Rethrowing the
                    // cause hands the caller the throwable the invoked code raised, or the
                    // throwable itself when it has no cause.
                    throw e.cause ?: e
                }
                // This is the second lookup-or-create step, with its own id. Its Int result
                // indexes keyCopy and saltCopy further down.
                val second = try {
                    var method: Any? = MethodCache.lookup(292433533)
                    if (method == null) {
                        val offset = 4605 - ImageFormat.getBitsPerPixel(0)
                        val span = TextUtils.lastIndexOf("", '0') + 47
                        val tag = (View.MeasureSpec.getMode(0) + 26522).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = MethodCache.create(
                            offset, span, tag, -72385977, false,
                            decodeName(low.toShort(), high.toInt(), high.toShort()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char at index % 4 is scaled by 32718 and handed to the third method,
                // together with the salt char chosen by first.
                val mixed = keyCopy[state.index % 4].code * 32718
                val saltChar = saltCopy[first]
                val intType = Int::class.javaPrimitiveType!!
                // The third method's return value is unused; it works only through state. It must
                // run before state.value is read below, or that read would see the value left from
                // the previous iteration.
                try {
                    var method: Any? = MethodCache.lookup(-913819564)
                    if (method == null) {
                        val offset = TextUtils.getOffsetAfter("", 0) + 405
                        val span = TextUtils.indexOf("", '0', 0, 0) + 43
                        val elapsed = SystemClock.elapsedRealtime()
                        method = MethodCache.create(
                            offset, span,
                            (17867 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, state, mixed, saltChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val rotated = keyCopy[second].code * 32718
                val nextSalt = saltCopy[first]
                // The fourth method takes two ints, the scaled key char at second and the salt
                // char at first, and returns the Char that replaces saltCopy[second].
                val swapped = try {
                    var method: Any? = MethodCache.lookup(-140328202)
                    if (method == null) {
                        val offset = 2470 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val span = Gravity.getAbsoluteGravity(0, 0) + 43
                        val tag = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = MethodCache.create(
                            offset, span, tag, 493065932, false,
                            decodeName(low.toShort(), high.toInt(), (high + 1).toByte().toShort()),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, rotated, nextSalt.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The salt slot is replaced first, then the key slot takes state.value. The next
                // iteration's key and salt lookups therefore see both new values.
                saltCopy[second] = swapped
                val current = state.value
                keyCopy[second] = current
                val index = state.index
                // The output char is the current value xor the data char, xored in turn with each
                // of the three companion keys, each key first xored with mask. toInt().toChar()
                // keeps the low 16 bits of the combined Long.
                letters[index] = ((current.code xor dataChars[index].code).toLong() xor
                        (xorKeyLong xor mask) xor
                        (xorKeyInt.toLong() xor mask).toInt().toLong() xor
                        (xorKeyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            // The result is passed back through out[0]. Callers read that slot and cast it to
            // String.
            out[0] = String(letters)
        }

        @JvmStatic
        fun initXorKeys() {
            xorKeyLong = -3308918158072343438L
            xorKeyInt = 1967264882
            xorKeyChar = '\u773c'
        }

        @JvmStatic
        fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
        }
    }

    /**
     * Returning 0 tells Parcel that the written data carries no file descriptors. The only other
     * effect is on the shared cursorD.
     */
    override fun describeContents(): Int {
        val current = cursorC
        cursorD = (current + 27) % 128
        cursorD = (current + 113) % 128
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            cursorD = (cursorC + 41) % 128
            return true
        }
        if (other !is CaptureRequest) {
            val step = cursorC + 17
            cursorD = step % 128
            return step % 2 == 0
        }
        // List and map equality compare contents in order and by entry, so two requests built from
        // equal collections are equal. mode is an enum, so == on it is an identity check.
        if (items != other.items) return false
        if (metadata != other.metadata) return false
        if (attachments != other.attachments) return false
        return mode == other.mode
    }

    /**
     * This mixes the fields with the multiplier 31. The items hash times 31 is added to the
     * metadata hash, that sum is multiplied by 31, and the product is passed with 31 and
     * attachments to IntMath.combine. The mode hash is then added to the result.
     */
    override fun hashCode(): Int {
        cursorD = (cursorC + 35) % 128
        val itemsHash = items.hashCode() * 31
        val combined = IntMath.combine((metadata.hashCode() + itemsHash) * 31, 31, attachments)
        val result = mode.hashCode() + combined
        // This advances cursorC from cursorD. An odd step throws instead of returning the computed
        // hash.
        val step = cursorD + 53
        cursorC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Four labels are produced by calling decrypt with seeds and shifts built from platform calls.
     * Each label is interned and placed in front of the matching field's text, in the order items,
     * metadata, attachments, mode.
     */
    override fun toString(): String {
        val firstShift = Color.green(0) - 2140285725
        val firstSeed = (Color.rgb(0, 0, 0) + 16777216).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(firstSeed, firstShift, "", "", firstOut)
        val itemsLabel = (firstOut[0] as String).intern()
        val itemsText = items.toString()
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val secondShift = 2055935168 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
        val secondSeed = (TextUtils.indexOf("", "", 0) + 41250).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(secondSeed, secondShift, "", "", secondOut)
        val metadataLabel = (secondOut[0] as String).intern()
        val metadataText = metadata.toString()
        val thirdShift = KeyEvent.getDeadChar(0, 0)
        val thirdSeed = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(thirdSeed, thirdShift, "", "", thirdOut)
        val attachmentsLabel = (thirdOut[0] as String).intern()
        val attachmentsText = attachments.toString()
        val fourthShift = 1916056820 - (android.os.Process.myTid() shr 22)
        val fourthSeed = (Color.argb(0, 0, 0, 0) + 43363).toChar()
        val fourthOut = arrayOfNulls<Any>(1)
        decrypt(fourthSeed, fourthShift, "", "", fourthOut)
        val result = itemsLabel + itemsText + metadataLabel + metadataText + attachmentsLabel + attachmentsText +
                (fourthOut[0] as String).intern() + mode + ""
        val step = cursorC + 3
        cursorD = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The write order is item count, each item through its own writeToParcel, entry count, each
     * key as a string with its value through writeValue, attachment count, each attachment through
     * writeParcelable, and the mode name. readFromParcel must read the parcel in exactly this
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        for (item in items) {
            item.writeToParcel(parcel, flags)
        }
        parcel.writeInt(metadata.size)
        val iterator = metadata.entries.iterator()
        while (iterator.hasNext()) {
            val step = cursorD + 99
            cursorC = step % 128
            if (step % 2 != 0) {
                val entry = iterator.next()
                parcel.writeString(entry.key)
                // writeValue handles only the value types Parcel supports. Any other metadata
                // value makes the write fail at runtime.
                parcel.writeValue(entry.value)
                throw NullPointerException()
            }
            val entry = iterator.next()
            parcel.writeString(entry.key)
            parcel.writeValue(entry.value)
        }
        parcel.writeInt(attachments.size)
        val attachmentIterator = attachments.iterator()
        cursorC = (cursorD + 69) % 128
        while (attachmentIterator.hasNext()) {
            parcel.writeParcelable(attachmentIterator.next(), flags)
        }
        // Writing the enum by name ties the parcel to the constant names. A renamed constant will
        // not be found when readFromParcel calls valueOf.
        parcel.writeString(mode.name)
    }

    /**
     * Android uses this creator to rebuild requests from a parcel and to allocate typed arrays of
     * them.
     */
    class Creator : Parcelable.Creator<CaptureRequest> {

        /**
         * This companion keeps its own counters and tables, separate from the outer companion's,
         * and fills them in its initializer.
         */
        companion object {
            @JvmField
            var keyTable: ByteArray? = null
            @JvmField
            var nameTable: ByteArray? = null
            @JvmField
            var counterA = 0
            @JvmField
            var counterB = 1
            @JvmField
            var counterC = 0
            @JvmField
            var counterD = 1
            /**
             * decryptName uses all four chars as round keys. charA and charC are first xored with
             * a Long constant and cut back to a char, while charB and charD are passed to the
             * round method as they are.
             */
            const val charA = '\u9c1b'
            const val charB = '\u1605'
            const val charC = '\u3437'
            const val charD = '\uefa3'

            init {
                initNameTable()
                counterA = 0
                counterB = 1
                initKeyTable()
                counterC = 0
                counterD = 1
            }

            /** Builds a string from the name table, used as a method name. */
            @JvmStatic
            fun readName(s: Short, i: Int, b1: Byte): String {
                // The output is i * 2 + 1 bytes long. The first byte is 120 - s, and table reads
                // start at 4 - b1 * 4. For example, i = 0 makes last 0, so one byte is returned
                // before any table read.
                var tableIndex = 3 - b1 * 4
                var value = 120 - s
                val last = i * 2
                val bytes = ByteArray(last + 1)
                val table = nameTable
                var pos = 0
                // With a null table, last is added to the starting value. The table!! read is
                // reached only when more than one byte is needed.
                if (table == null) {
                    value = last + value
                }
                while (true) {
                    bytes[pos] = value.toByte()
                    tableIndex++
                    if (pos == last) {
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    pos++
                    value += table!![tableIndex]
                }
            }

            /** Builds a string from the key table and stores it in [out] at index 0. */
            @JvmStatic
            fun readKeyName(i: Int, b1: Byte, i1: Int, out: Array<Any?>) {
                // b1 sets the output length as 11 - b1 * 9, so b1 = 1 gives 2 bytes and b1 = 0
                // gives 11. Each byte after the first adds the next table entry minus 3 to the
                // running value.
                var tableIndex = 14 - i * 10
                val size = 11 - b1 * 9
                var value = 103 - i1 * 2
                val bytes = ByteArray(size)
                val table = keyTable
                var pos = 0
                // With a null table, the starting value and the read position both shift. Any byte
                // after the first still reads table!!.
                if (table == null) {
                    value = tableIndex + value - 3
                    tableIndex++
                }
                while (true) {
                    bytes[pos] = value.toByte()
                    if (++pos == size) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val next = table!![tableIndex]
                    tableIndex++
                    value = value + next - 3
                }
            }

            /** Decrypts an obfuscated string in two-char blocks and stores the first [length] chars in [out]. */
            @JvmStatic
            fun decryptName(length: Int, out: Array<Any?>) {
                // Each two-char block of the input goes through 16 rounds. In each round, a
                // reflective four-int method first computes a new right char from the left half,
                // then a new left char from that right half. sum starts at 58224 and drops by
                // 40503 per round, ending at 58224 - 16 * 40503 = -589824.
                val chars = "".toCharArray()
                val counter = BlockCounter()
                val result = CharArray(chars.size)
                counter.count = 0
                val block = CharArray(2)
                counterB = (counterA + 117) % 128
                while (true) {
                    // counter.count is changed only by the reflective call that receives the
                    // counter after each block. The loop ends once that count reaches the input
                    // length.
                    val start = counter.count
                    if (start >= chars.size) {
                        break
                    }
                    counterA = (counterB + 55) % 128
                    block[0] = chars[start]
                    block[1] = chars[start + 1]
                    var sum = 58224
                    var round = 0
                    while (round < 16) {
                        counterB = (counterA + 9) % 128
                        val right = block[1]
                        val left = block[0]
                        // Each mix term adds sum to the char and xors the result with the char
                        // shifted left by 4 plus a round-key char. The same char shifted right by
                        // 5 is passed as a separate argument.
                        val mixLeft = (left.code + sum) xor
                                ((left.code shl 4) + (charC.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val shiftLeft = left.code ushr 5
                        val keyD = charD
                        val intType = Int::class.javaPrimitiveType!!
                        val newRight = try {
                            // Both halves use the same cached method id. Whichever branch runs
                            // first with an empty cache creates the entry, and later lookups reuse
                            // it.
                            var method: Any? = MethodCache.lookup(1588842985)
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val offset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1600
                                val span = 43 - KeyEvent.getModifierMetaStateMask().toByte()
                                val tag = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                val low: Byte = 1
                                val high = (low - 1).toByte()
                                method = MethodCache.create(
                                    offset, span, tag, -1267563053, false,
                                    readName(low.toShort(), high.toInt(), high),
                                    arrayOf<Class<*>>(intType, intType, intType, intType)
                                )
                            }
                            (method as Method).invoke(null, right.code, mixLeft, shiftLeft, keyD.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[1] = newRight
                        val leftNow = block[0]
                        val mixRight = (newRight.code + sum) xor
                                ((newRight.code shl 4) + (charA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val shiftRight = newRight.code ushr 5
                        val keyB = charB
                        val newLeft = try {
                            var method: Any? = MethodCache.lookup(1588842985)
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val offset = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1600
                                val span = 44 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val tag = ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 1).toChar()
                                val low: Byte = 1
                                val high = (low - 1).toByte()
                                method = MethodCache.create(
                                    offset, span, tag, -1267563053, false,
                                    readName(low.toShort(), high.toInt(), high),
                                    arrayOf<Class<*>>(intType, intType, intType, intType)
                                )
                            }
                            (method as Method).invoke(null, leftNow.code, mixRight, shiftRight, keyB.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        sum -= 40503
                        round++
                    }
                    // The finished pair is written at the current count, before the call below
                    // moves count on. Each block therefore lands in its own two slots of result.
                    val end = counter.count
                    result[end] = block[0]
                    result[end + 1] = block[1]
                    try {
                        var method: Any? = MethodCache.lookup(606158476)
                        if (method == null) {
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val offset = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 4372
                            val span = 45 - View.MeasureSpec.getSize(0)
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val tag = ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 29074).toChar()
                            val low: Byte = 0
                            val high = low
                            method = MethodCache.create(
                                offset, span, tag, -824153418, false,
                                readName(low.toShort(), high.toInt(), high),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length chars are returned, so length may be shorter than the
                // decoded array but not longer.
                out[0] = String(result, 0, length)
            }

            @JvmStatic
            fun initKeyTable() {
                keyTable = byteArrayOf()
            }

            @JvmStatic
            fun initNameTable() {
                nameTable = byteArrayOf()
            }

            /** Replaces the shared [SlotEntry] of [ReflectiveHooks] using methods resolved by reflection. */
            @JvmStatic
            fun updateAnnotations(l: Long, l1: Long) {
                // The parity of counterC + 87 chooses how l and l1 are combined and which int code
                // is sent. For example, with l = 1 and l1 = 1, the even branch gives 1 + 2^48 =
                // 281474976710657 with code 4210, and the odd branch gives 1 xor 2^32 = 4294967297
                // with code 900.
                val step = counterC + 87
                counterD = step % 128
                val key: Long
                val holder: Any?
                val code: Int
                if (step % 2 == 0) {
                    key = l + (l1 shl 48)
                    holder = ReflectiveHooks::class.java.getField("").get(null)
                    code = 4210
                } else {
                    key = l xor (l1 shl 32)
                    holder = ReflectiveHooks::class.java.getField("").get(null)
                    code = 900
                }
                val intType = Int::class.javaPrimitiveType!!
                val longType = Long::class.javaPrimitiveType!!
                val table = keyTable
                // The byte at keyTable[4] and that byte minus 1 choose the name built by
                // readKeyName. The method with that name, taking one int, is then invoked on the
                // holder read from the static field, with the chosen code.
                try {
                    val first = table!![4]
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    readKeyName(first.toInt(), second, second.toInt(), nameOut)
                    val name = nameOut[0] as String
                    val method = ReflectiveHooks::class.java.getMethod(name, intType)
                    method.isAccessible = true
                    method.invoke(holder, code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ReflectiveHooks::class.java.getField("").get(null)
                // A static Long method, named by decryptName, turns the combined key into a boxed
                // value. The result is wrapped in a new SlotEntry built through its declared (int,
                // Long) constructor with 200.
                val entry = try {
                    val nameLength = 7 - (ViewConfiguration.getScrollBarSize() shr 8)
                    val nameOut = arrayOfNulls<Any>(1)
                    decryptName(nameLength, nameOut)
                    val name = (nameOut[0] as String).intern()
                    val method = Long::class.javaObjectType.getMethod(name, longType)
                    method.isAccessible = true
                    val boxed = method.invoke(null, key)
                    val constructor = SlotEntry::class.java.getDeclaredConstructor(intType, Long::class.javaObjectType)
                    constructor.isAccessible = true
                    constructor.newInstance(200, boxed)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The new entry is written into the same static field and then read back. The
                // following update call therefore goes to the entry that was just stored.
                ReflectiveHooks::class.java.getField("").set(null, entry)
                val current = ReflectiveHooks::class.java.getField("").get(null)
                // The same key goes through a Long method again. The result is passed, with 200
                // and false, to a three-argument method of ReflectiveHooks, whose name is chosen
                // by keyTable[4] and that byte minus 1.
                try {
                    val nameLength = 7 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    val nameOut = arrayOfNulls<Any>(1)
                    decryptName(nameLength, nameOut)
                    val name = (nameOut[0] as String).intern()
                    val method = Long::class.javaObjectType.getMethod(name, longType)
                    method.isAccessible = true
                    val boxed = method.invoke(null, key)
                    val first = table!![4]
                    val second = first
                    val keyOut = arrayOfNulls<Any>(1)
                    readKeyName((first - 1).toByte().toInt(), second, second.toInt(), keyOut)
                    val keyName = keyOut[0] as String
                    val booleanType = Boolean::class.javaPrimitiveType!!
                    val update = ReflectiveHooks::class.java.getMethod(
                        keyName, intType, Long::class.javaObjectType, booleanType
                    )
                    update.isAccessible = true
                    update.invoke(current, 200, boxed, false)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                counterD = (counterC + 69) % 128
            }
        }

        /**
         * The returned array holds size nulls, which the caller fills. When counterD + 35 is odd,
         * the method ends with an integer division by zero instead of returning.
         */
        fun arrayOfSize(size: Int): Array<CaptureRequest?> {
            val step = counterD + 35
            counterC = step % 128
            val parity = step % 2
            val requests = arrayOfNulls<CaptureRequest>(size)
            if (parity != 0) {
                17 / 0
            }
            return requests
        }

        /**
         * Reading is delegated to readFromParcel. The counter steps around that call change no
         * data.
         */
        override fun createFromParcel(parcel: Parcel): CaptureRequest {
            counterD = (counterC + 65) % 128
            val request = readFromParcel(parcel)
            counterD = (counterC + 19) % 128
            return request
        }

        /**
         * The parcel is read in the same order writeToParcel uses. A negative item or entry count
         * makes the ArrayList or LinkedHashMap constructor throw before any element is read.
         */
        fun readFromParcel(parcel: Parcel): CaptureRequest {
            val itemCount = parcel.readInt()
            val items = ArrayList<AnalysisPayload>(itemCount)
            var index = 0
            var itemIndex = 0
            // Each item is rebuilt by AnalysisPayload's own CREATOR, which must consume exactly
            // the bytes that AnalysisPayload.writeToParcel wrote.
            while (itemIndex != itemCount) {
                items.add(AnalysisPayload.CREATOR.createFromParcel(parcel))
                itemIndex++
            }
            val entryCount = parcel.readInt()
            val map = LinkedHashMap<String?, Any?>(entryCount)
            var entryIndex = 0
            // entryIndex moves forward only in the even-step branch. Each pass still reads one key
            // and one value, and a repeated key overwrites the earlier entry in the LinkedHashMap.
            while (entryIndex != entryCount) {
                val step = counterD + 63
                counterC = step % 128
                if (step % 2 != 0) {
                    // Values are read with CaptureRequest's class loader, so custom Parcelable
                    // values must be loadable through that loader.
                    map[parcel.readString()] = parcel.readValue(CaptureRequest::class.java.classLoader)
                } else {
                    map[parcel.readString()] = parcel.readValue(CaptureRequest::class.java.classLoader)
                    entryIndex++
                }
                counterC = (counterD + 117) % 128
            }
            // index, declared before the item loop, counts the attachments read here, and each
            // attachment is read through readParcelable.
            val attachmentCount = parcel.readInt()
            val attachments = ArrayList<Parcelable?>(attachmentCount)
            while (index != attachmentCount) {
                attachments.add(parcel.readParcelable<Parcelable>(CaptureRequest::class.java.classLoader))
                index++
            }
            // A null name fails at !!, and a name with no matching CaptureMode constant makes
            // valueOf throw IllegalArgumentException.
            val mode = CaptureMode.valueOf(parcel.readString()!!)
            return CaptureRequest(items, map, attachments, mode)
        }

        /**
         * The array comes from arrayOfSize. The counter steps before and after that call do not
         * touch the returned array.
         */
        override fun newArray(size: Int): Array<CaptureRequest?> {
            counterD = (counterC + 61) % 128
            val requests = arrayOfSize(size)
            counterD = (counterC + 89) % 128
            return requests
        }
    }
}
