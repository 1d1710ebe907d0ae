package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.customization.UiCustomization
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Random

// Builds a string whose chars are the unsigned values of the given bytes (high byte zero).
private fun asciiString(bytes: ByteArray): String =
    String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

/**
 * Returns 1 for positive, 0 for zero and -1 for everything else, including NaN, because NaN fails
 * both comparisons; callers use it to turn platform float results into small offsets added to
 * constants.
 */
private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

/**
 * Double overload with the same three-way result, e.g. signOf(0.0) gives 0 and signOf(-2.5) gives
 * -1; NaN again falls through to -1.
 */
private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

/**
 * Sealed, so every subtype is declared in this file and a `when` over SdkEvent can be exhaustive
 * without an else branch.
 */
sealed class SdkEvent {

    /**
     * Holds an Int code and an optional customization, both private and read only through code()
     * and customization(); this is a plain class, so equality, hashing and printing are written by
     * hand below.
     */
    class CodeEvent(private val code: Int, private val customization: UiCustomization? = null) : SdkEvent() {

        /**
         * Works like a data-class copy: any argument left out keeps the current value, so
         * copy(code = 5) keeps the same customization reference; the returned event is new and
         * shares no counter state beyond the companion.
         */
        fun copy(code: Int = this.code, customization: UiCustomization? = this.customization): CodeEvent {
            val event = CodeEvent(code, customization)
            // Steps the shared counter from the other one, e.g. accessState 1 gives (1 + 123) %
            // 128 = 124; the result has no effect on the event returned.
            accessCounter = (accessState + 123) % 128
            return event
        }

        /**
         * Returns the stored code while advancing both companion counters; starting from
         * accessCounter 0, accessState becomes 21 and accessCounter becomes (21 + 119) % 128 = 12.
         */
        fun code(): Int {
            val state = (accessCounter + 21) % 128
            accessState = state
            val value = code
            val next = state + 119
            accessCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Returns the nullable customization unchanged; with accessState 1 the counters move to
         * accessCounter 70 and then accessState (70 + 105) % 128 = 47.
         */
        fun customization(): UiCustomization? {
            val state = (accessState + 69) % 128
            accessCounter = state
            val value = customization
            accessState = (state + 105) % 128
            return value
        }

        /**
         * Equality checks identity, then type, then code, then customization, so two distinct
         * CodeEvent instances with the same code and equal customizations compare equal.
         */
        override fun equals(other: Any?): Boolean {
            var counter = accessCounter
            val step = counter + 9
            var state = step % 128
            accessState = state
            if (step % 2 == 0) {
                val unreachable = 73 / 0
                if (this === other) {
                    return true
                }
            } else if (this === other) {
                return true
            }
            if (other !is CodeEvent) {
                state += 69
                accessCounter = state % 128
                return state % 2 != 0
            }
            // The integer codes are compared before the customization, so a code mismatch returns
            // false without calling UiCustomization.equals.
            if (code != other.code) {
                counter += 29
                accessState = counter % 128
                return false
            }
            // Kotlin != on nullable values is null-safe: two null customizations count as equal,
            // and one null against a non-null value counts as different.
            if (customization != other.customization) {
                accessState = (accessCounter + 113) % 128
                return false
            }
            val next = accessState + 95
            accessCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return true
        }

        /**
         * Follows the data-class formula 31 * code + hash of customization, with 0 for a null
         * customization; e.g. code 7 and no customization gives 7 * 31 = 217, since Int.hashCode
         * returns the value itself.
         */
        override fun hashCode(): Int {
            val codeHash = code.hashCode() * 31
            val value = customization
            val valueHash: Int
            if (value == null) {
                accessState = (accessCounter + 125) % 128
                valueHash = 0
            } else {
                valueHash = value.hashCode()
                accessState = (accessCounter + 13) % 128
            }
            return codeHash + valueHash
        }

        /**
         * Builds "label + code + second label + customization", where both labels come from decode
         * and a null customization prints as "null"; the arguments to each decode call are
         * computed from platform calls and feed its shift, seed, length key, start position and
         * mask.
         */
        override fun toString(): String {
            val prefixOut = arrayOfNulls<Any>(1)
            decode(
                ((ViewConfiguration.getLongPressTimeout() shr 16) - 33).toShort(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 517669855,
                signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) - 78,
                -237967464 - Drawable.resolveOpacity(0, 0),
                (ExpandableListView.getPackedPositionChild(0L) + 1).toByte(),
                prefixOut
            )
            // decode stores an Any?, so the cast to String is needed; intern returns the pooled
            // instance, so repeated toString calls share one String object for the label.
            val prefix = (prefixOut[0] as String).intern()
            val codeValue = code
            val suffixOut = arrayOfNulls<Any>(1)
            decode(
                ((Process.myTid() shr 22) - 77).toShort(),
                517669827 - Color.blue(0),
                -89 - View.getDefaultSize(0, 0),
                TextUtils.indexOf("", "", 0, 0) - 237967447,
                (SystemClock.uptimeMillis().compareTo(0L) - 1).toByte(),
                suffixOut
            )
            // The trailing empty string makes sure the whole expression is a String concatenation
            // even when customization is null.
            val text = prefix + codeValue + (suffixOut[0] as String).intern() + customization + ""
            accessCounter = (accessState + 49) % 128
            return text
        }

        /**
         * Shared by every CodeEvent: the tables and keys that decode reads, and the counters that
         * the accessors and equals step; the init block sets them once, when the class is first
         * used.
         */
        companion object {
            /**
             * Byte deltas that nameOf adds to its starting value to form each later character; set
             * by initNameTable.
             */
            private var nameTable: ByteArray? = null
            private var nameKey = 0
            /**
             * Read only by the branch of decode that runs when byteTable is null.
             */
            private var shortTable: ShortArray? = null
            private var decodeCounter = 0
            private var decodeState = 0
            private var accessCounter = 0
            private var accessState = 0
            private var offsetKey = 0
            private var valueKey = 0
            private var builderKey = 0
            /**
             * Set to a non-null array in init, so decode takes its byteTable branches and never
             * the shortTable branch while this value stays in place.
             */
            private var byteTable: ByteArray? = null

            /**
             * initNameTable runs first so that nameOf has a table before any decode call needs a
             * helper name.
             */
            init {
                initNameTable()
                decodeCounter = 0
                decodeState = 1
                accessCounter = 0
                accessState = 1
                offsetKey = -1473752817
                valueKey = -1509471993
                builderKey = 1193522446
                byteTable = byteArrayOf()
            }

            // Decodes an obfuscated string into out[0].
            private fun decode(shift: Short, seed: Int, lengthKey: Int, position: Int, mask: Byte, out: Array<Any?>) {
                // Works out a character count, then, if the count is positive, builds that many
                // characters by reading table entries backwards from a start position and adding
                // each decoded delta to the previous character; a count of zero or less leaves the
                // builder empty, so out[0] becomes an empty string.
                val state = CharStreamState()
                val builder = StringBuilder()
                val key = valueKey
                val intType: Class<*> = Int::class.javaPrimitiveType!!
                // The count comes from the helper with id 1761940153, called with lengthKey and
                // valueKey; a result of -1 means the count must instead be read from a table entry
                // below.
                var count = try {
                    var method = ReflectionCache.lookup(1761940153)
                    if (method == null) {
                        method = ReflectionCache.load(
                            KeyEvent.getModifierMetaStateMask().toByte() + 4299,
                            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 74,
                            (6904 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
                            -2084288893, false, nameOf(0, 0, 0), arrayOf(intType, intType)
                        )
                    }
                    (method as Method).invoke(null, lengthKey, key) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception from the target in
                    // InvocationTargetException; rethrowing the cause lets callers see the
                    // original exception, and the exception itself is rethrown when there is no
                    // cause.
                    throw e.cause ?: e
                }
                val wrapped: Int
                // The wrapped flag records that the count came from a table; it is also added to
                // the start position on the position line below, moving the first read one entry
                // further along.
                if (count == -1) {
                    decodeState = (decodeCounter + 37) % 128
                    wrapped = 1
                } else {
                    wrapped = 0
                }
                if (wrapped != 0) {
                    // Each byte is passed through helper 227563288 into a fresh array, leaving
                    // byteTable itself unchanged; only whether a byte table exists decides which
                    // branch reads the count.
                    var table = byteTable
                    if (table != null) {
                        val size = table.size
                        val mapped = ByteArray(size)
                        for (i in 0 until size) {
                            val original = table[i]
                            mapped[i] = try {
                                var method = ReflectionCache.lookup(227563288)
                                if (method == null) {
                                    method = ReflectionCache.load(
                                        signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 5206,
                                        42 - (ViewConfiguration.getScrollBarSize() shr 8),
                                        (((Process.getThreadPriority(0) + 20) shr 6) + 28682).toChar(),
                                        -414121182, false, nameOf(0, 1, 0), arrayOf(intType)
                                    )
                                }
                                (method as Method).invoke(null, original.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        table = mapped
                    }
                    if (table != null) {
                        val step = decodeCounter + 55
                        decodeState = step % 128
                        val value: Int
                        // Both branches read the byte at the index that helper 1761940153 returns
                        // for position and offsetKey, and XOR it with the same 64-bit constant;
                        // the even-step branch then shifts the result by an amount derived from
                        // valueKey, while the odd-step branch adds a key derived from valueKey.
                        if (step % 2 == 0) {
                            val source = byteTable
                            val pick = try {
                                var method = ReflectionCache.lookup(1761940153)
                                if (method == null) {
                                    method = ReflectionCache.load(
                                        TextUtils.indexOf("", "", 0) + 4298,
                                        75 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                        (TextUtils.lastIndexOf("", '0') + 6904).toChar(),
                                        -2084288893, false, nameOf(0, 0, 0), arrayOf(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, position, offsetKey) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            value = (source!![pick].toLong() xor 0x35516540a6074967L).toInt().toByte().toInt() shl
                                    (valueKey.toLong() * 3841963285461551463L).toInt()
                        } else {
                            val source = byteTable
                            val pick = try {
                                var method = ReflectionCache.lookup(1761940153)
                                if (method == null) {
                                    method = ReflectionCache.load(
                                        View.resolveSizeAndState(0, 0, 0) + 4298,
                                        75 - (ViewConfiguration.getScrollBarSize() shr 8),
                                        (6903 - Color.alpha(0)).toChar(),
                                        -2084288893, false, nameOf(0, 0, 0), arrayOf(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, position, offsetKey) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            value = (source!![pick].toLong() xor 0x35516540a6074967L).toInt().toByte().toInt() +
                                    (valueKey.toLong() xor 0x35516540a6074967L).toInt()
                        }
                        // Narrowing to a signed byte limits the count to -128..127, so a decoded
                        // value of 200 becomes -56 and produces an empty string.
                        count = value.toByte().toInt()
                    } else {
                        // Without a byte table the count comes from a signed 16-bit entry of
                        // shortTable plus a key, narrowed again to a Short, so the count falls in
                        // -32768..32767.
                        count = ((shortTable!![position + (offsetKey.toLong() xor 0x35516540a6074967L).toInt()].toLong()
                                xor 0x35516540a6074967L).toInt().toShort() +
                                (valueKey.toLong() xor 0x35516540a6074967L).toInt()).toShort().toInt()
                    }
                }
                // Only a positive count produces characters; the counter update here does not
                // change the output.
                if (count > 0) {
                    decodeCounter = (decodeState + 119) % 128
                    // The start index combines position, the count and a decoded offset, plus 1
                    // when wrapped; e.g. position 10, count 5, offset 0 and wrapped 1 give 14, and
                    // the loop then reads entries 14, 13, 12 and 11 in that order.
                    state.position = position + count - 2 + (offsetKey.toLong() xor 0x35516540a6074967L).toInt() + wrapped
                    val seedValue = builderKey
                    // Helper -696819591 receives the state, the seed, builderKey and the builder,
                    // and its result is cast back to StringBuilder; state.current is then appended
                    // as the first character.
                    val appended = try {
                        val method = ReflectionCache.lookup(-696819591)
                        ((if (method == null) ReflectionCache.load(
                            249 - AndroidCharacter.getMirror('0').code,
                            Color.argb(0, 0, 0, 0) + 35,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            1018573891, false, "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType, Any::class.java)
                        ) else method) as Method).invoke(null, state, seed, seedValue, builder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (appended as StringBuilder).append(state.current)
                    // previous keeps the last emitted character, because each later character is
                    // that character plus a decoded delta.
                    state.previous = state.current
                    var table = byteTable
                    // A copy of byteTable is made with every byte XORed with the constant; as
                    // before, only its existence is tested, which sets useBytes to 1.
                    if (table != null) {
                        decodeState = (decodeCounter + 73) % 128
                        val size = table.size
                        val mapped = ByteArray(size)
                        for (i in 0 until size) {
                            mapped[i] = (table[i].toLong() xor 0x35516540a6074967L).toInt().toByte()
                        }
                        table = mapped
                    }
                    val useBytes: Int
                    if (table != null) {
                        useBytes = 1
                    } else {
                        decodeCounter = (decodeState + 115) % 128
                        useBytes = 0
                    }
                    // Counting starts at 1 because one character has already been appended, so the
                    // loop adds count - 1 more.
                    state.count = 1
                    // state.position is post-decremented on every read, so each pass moves one
                    // entry toward the start of the table.
                    while (state.count < count) {
                        if (useBytes == 0) {
                            val raw = (shortTable!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toShort()
                            // Each character is the previous one plus ((raw + shift) narrowed to
                            // Short, XOR mask); the sum wraps modulo 65536 when converted to Char.
                            state.current = (state.previous.code + ((raw + shift).toShort().toInt() xor mask.toInt())).toChar()
                        } else {
                            val raw = (byteTable!![state.position--].toLong() xor 0x35516540a6074967L).toInt().toByte()
                            // Byte version of the same step: e.g. previous 'A' (65) with (raw +
                            // shift) narrowing to 3 and mask 0 gives 68, 'D'; because each
                            // character builds on the one before, one wrong entry shifts every
                            // later character.
                            state.current = (state.previous.code + ((raw + shift).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                        decodeState = (decodeCounter + 75) % 128
                    }
                }
                // out[0] is written on every path that reaches the end, including the empty case,
                // so callers can cast it to String without a null check.
                out[0] = builder.toString()
            }

            /**
             * Builds a string of 1 - 4 * first bytes, starting at 3 * second + 110 and adding one
             * table delta per later byte; with first 0, as in every call shown, the array has one
             * byte and the method returns before reading the table.
             */
            private fun nameOf(first: Short, second: Int, third: Byte): String {
                val scaled = first * 4
                var value = second * 3 + 110
                val table = nameTable
                var position = 4 - third * 4
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = 0
                // With no table, the starting value is replaced by position + last and position
                // moves forward by one; the non-null table set in init skips this.
                if (table == null) {
                    var next = position
                    next++
                    value = position + last
                    position = next
                }
                while (true) {
                    bytes[index] = value.toByte()
                    val next = index + 1
                    // The check comes after the write, so the byte at index last is stored before
                    // the method returns; for size 1 that is the starting value alone.
                    if (index == last) {
                        return asciiString(bytes)
                    }
                    val delta = table!![position]
                    position++
                    value += delta
                    index = next
                }
            }

            @JvmStatic
            fun initNameTable() {
                nameTable = byteArrayOf()
                nameKey = 243
            }
        }
    }

    /**
     * Holds an optional AttachedData payload; as with CodeEvent, equality and printing are written
     * by hand.
     */
    class DataEvent(private val payload: AttachedData? = null) : SdkEvent() {

        /**
         * A new event with the given payload or, by default, the same payload reference; e.g. with
         * accessCounter 0, accessState becomes 89.
         */
        fun copy(payload: AttachedData? = this.payload): DataEvent {
            val event = DataEvent(payload)
            accessState = (accessCounter + 89) % 128
            return event
        }

        /**
         * Returns the nullable payload while stepping both counters; from accessCounter 0 the step
         * is 19, so accessState becomes 19.
         */
        fun payload(): AttachedData? {
            val step = accessCounter + 19
            var state = step % 128
            accessState = state
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val value = payload
            state += 43
            accessCounter = state % 128
            if (state % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Equal when the other object is the same instance, or another DataEvent whose payload is
         * equal under ==, which treats two null payloads as equal.
         */
        override fun equals(other: Any?): Boolean {
            var state = accessState
            accessCounter = (state + 125) % 128
            if (this === other) {
                state += 57
                accessCounter = state % 128
                val step = accessCounter + 47
                accessState = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                return true
            }
            if (other !is DataEvent) {
                return false
            }
            if (payload != other.payload) {
                return false
            }
            return true
        }

        /**
         * One field, so the hash is just the payload's hash, or 0 when it is null.
         */
        override fun hashCode(): Int {
            val value = payload
            val hash: Int
            if (value == null) {
                accessState = (accessCounter + 117) % 128
                hash = 0
            } else {
                hash = value.hashCode()
            }
            val step = accessState + 33
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return hash
        }

        /**
         * The label is decoded from an empty byte source with an offset computed from Gravity, and
         * the payload is appended, printing "null" when absent.
         */
        override fun toString(): String {
            val out = arrayOfNulls<Any>(1)
            decode(null, Gravity.getAbsoluteGravity(0, 0) + 127, null, "", out)
            val text = (out[0] as String).intern() + payload + ""
            val step = accessCounter + 47
            accessState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return text
        }

        /**
         * State shared by all DataEvent instances: the alphabet and shift key used by decode, the
         * flags that pick its input kind, and the counters.
         */
        companion object {
            private var nameTable: ByteArray? = null
            private var nameKey = 0
            private var decodeCounter = 0
            private var decodeState = 0
            private var accessCounter = 0
            private var accessState = 0
            /**
             * decode maps this alphabet character by character into a copy; the copy, not the
             * field, is indexed to produce output.
             */
            private var cipherAlphabet: CharArray? = null
            private var shiftKey = 0
            private var useChars = false
            private var useBytes = false

            init {
                initNameTable()
                decodeCounter = 0
                decodeState = 1
                accessCounter = 0
                accessState = 1
                cipherAlphabet = charArrayOf()
                shiftKey = 1898750999
                // Both flags start true; decode tests useBytes first and that branch always
                // returns, so the chars and codes branches run only while useBytes is false.
                useChars = true
                useBytes = true
            }

            // Decodes an obfuscated string into out[0], reading indices from the bytes, chars or codes given.
            private fun decode(codes: IntArray?, offset: Int, chars: String?, bytesSource: String?, out: Array<Any?>) {
                // Each input form is turned into an array once; a null source leaves its array
                // null, and only the branch chosen by the flags reads an array.
                val bytes = if (bytesSource != null) (bytesSource as java.lang.String).getBytes("") else null
                val input = chars?.toCharArray()
                // The cursor keeps the index and length that the loops below read; in the bytes
                // and chars loops only helper 13928228 is given the cursor, so the loop ends only
                // once cursor.index reaches cursor.length.
                val cursor = ReverseCursor()
                var alphabet = cipherAlphabet
                val intType: Class<*> = Int::class.javaPrimitiveType!!
                // Each alphabet character is passed through helper -1689325443 and the results go
                // into a new array that replaces alphabet locally.
                if (alphabet != null) {
                    val size = alphabet.size
                    val mapped = CharArray(size)
                    for (i in 0 until size) {
                        val original = alphabet[i]
                        mapped[i] = try {
                            var method = ReflectionCache.lookup(-1689325443)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    (ViewConfiguration.getTouchSlop() shr 8) + 4373,
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 45,
                                    (29074 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    1905239111, false, nameOf(0, 0, 0), arrayOf(intType)
                                )
                            }
                            (method as Method).invoke(null, original.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    alphabet = mapped
                }
                val key = shiftKey
                // Helper -1695856741 turns shiftKey into the amount subtracted from every alphabet
                // character picked below.
                val shift = try {
                    var method = ReflectionCache.lookup(-1695856741)
                    if (method == null) {
                        method = ReflectionCache.load(
                            2074 - (KeyEvent.getMaxKeyCode() shr 16),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 89,
                            (64399 - TextUtils.getTrimmedLength("")).toChar(),
                            1881805729, false, nameOf(0, 2, 0), arrayOf(intType)
                        )
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Output index i is filled from input position length - 1 - i, so the input is
                // read back to front; e.g. for three bytes, result[0] comes from bytes[2] and
                // result[2] from bytes[0].
                if (useBytes) {
                    decodeCounter = (decodeState + 17) % 128
                    cursor.length = bytes!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    while (true) {
                        val index = cursor.index
                        var length = cursor.length
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        // Only the local copy is decremented, so cursor.length stays the real
                        // length for the exit test.
                        length--
                        result[index] = (alphabet!![bytes[length - index] + offset].code - shift).toChar()
                        try {
                            var method = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    3187 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    44 - TextUtils.getTrimmedLength(""),
                                    (MotionEvent.axisFromString("") + 9569).toChar(),
                                    -367668450, false, nameOf(0, 1, 0),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Same reversed walk as the bytes branch, but the alphabet index is the character
                // code minus offset rather than the byte plus offset.
                if (useChars) {
                    cursor.length = input!!.size
                    val result = CharArray(cursor.length)
                    cursor.index = 0
                    decodeCounter = (decodeState + 119) % 128
                    while (true) {
                        val index = cursor.index
                        var length = cursor.length
                        if (index >= length) {
                            out[0] = String(result)
                            return
                        }
                        // With a length of 4 and cursor.index 1, this picks input[2], the second
                        // character from the end.
                        length--
                        result[index] = (alphabet!![input[length - index].code - offset].code - shift).toChar()
                        try {
                            var method = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    (KeyEvent.getMaxKeyCode() shr 16) + 3188,
                                    Process.getGidForName("") + 45,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 9569).toChar(),
                                    -367668450, false, nameOf(0, 1, 0),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Last fallback: integer codes, read in reverse and shifted by -offset; unlike the
                // other two branches, this loop moves the cursor itself instead of calling a
                // helper.
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    var index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        break
                    }
                    decodeState = (decodeCounter + 105) % 128
                    // result[index] takes alphabet[codes[length - 1 - index] - offset] minus the
                    // shift, e.g. index 0 of a five-code array uses codes[4].
                    length--
                    result[index] = (alphabet!![codes[length - index] - offset].code - shift).toChar()
                    index++
                    cursor.index = index
                }
                // Reached only after the codes loop, since the bytes and chars branches return
                // from inside their loops.
                out[0] = String(result)
            }

            /**
             * Builds 1 - 4 * first bytes starting at 116 - second; with first 0 the single byte is
             * that starting value, e.g. second 2 gives 114, and no table entry is read.
             */
            private fun nameOf(first: Byte, second: Short, third: Byte): String {
                var position = third * 2 + 4
                val table = nameTable
                var value = 116 - second
                val scaled = first * 4
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = 0
                // Used only when nameTable is null: the starting value is moved by the table
                // position and the read position advances by one.
                if (table == null) {
                    value = position + value
                    position++
                }
                while (true) {
                    bytes[index] = value.toByte()
                    val next = index + 1
                    if (index == last) {
                        return asciiString(bytes)
                    }
                    value += table!![position]
                    position++
                    index = next
                }
            }

            /**
             * Called first in the companion init so that nameOf can read a table; it resets both
             * the table and nameKey.
             */
            @JvmStatic
            fun initNameTable() {
                nameTable = byteArrayOf()
                nameKey = 225
            }
        }
    }

    /**
     * Holds a non-null Throwable; equality of two events follows the Throwable's own equals, which
     * for Throwable is identity unless a subclass overrides it.
     */
    class ErrorEvent(private val error: Throwable) : SdkEvent() {

        /**
         * Returns a new event with the given or current error.
         */
        fun copy(error: Throwable = this.error): ErrorEvent {
            val event = ErrorEvent(error)
            val step = accessState + 79
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return event
        }

        /**
         * Returns the stored Throwable; with accessState 1, accessCounter becomes (1 + 121) % 128
         * = 122.
         */
        fun error(): Throwable {
            val state = accessState
            val value = error
            accessCounter = (state + 121) % 128
            return value
        }

        /**
         * Identity first, then type, then the error compared with ==, so two events wrapping the
         * same exception object are equal.
         */
        override fun equals(other: Any?): Boolean {
            var counter = accessCounter
            accessState = (counter + 83) % 128
            if (this === other) {
                counter += 11
                accessState = counter % 128
                return true
            }
            if (other !is ErrorEvent) {
                return false
            }
            if (error != other.error) {
                accessState = (accessCounter + 65) % 128
                return false
            }
            return true
        }

        /**
         * Equal events share one error, so returning error.hashCode() keeps hashCode consistent
         * with equals.
         */
        override fun hashCode(): Int {
            val step = accessState + 107
            accessCounter = step % 128
            if (step % 2 != 0) {
                error.hashCode()
                throw NullPointerException()
            }
            return error.hashCode()
        }

        /**
         * Builds the label from decode with a length, no reversal, a shift near 103, a source
         * string and a rotation near 17, then appends the error's toString.
         */
        override fun toString(): String {
            val out = arrayOfNulls<Any>(1)
            decode(
                View.getDefaultSize(0, 0) + 18,
                false,
                103 - signOf(PointF.length(0.0f, 0.0f)),
                "",
                17 - (ViewConfiguration.getPressedStateDuration() shr 16),
                out
            )
            val text = (out[0] as String).intern() + error + ""
            accessCounter = (accessState + 11) % 128
            return text
        }

        /**
         * Shared state for ErrorEvent: the name table, counters, and the charKey passed to the
         * per-character helper in decode.
         */
        companion object {
            private var nameTable: ByteArray? = null
            private var nameKey = 0
            private var decodeCounter = 0
            private var decodeState = 0
            private var accessCounter = 0
            private var accessState = 0
            private var charKey = 0

            init {
                initNameTable()
                decodeCounter = 0
                decodeState = 1
                accessCounter = 0
                accessState = 1
                charKey = 1255640619
            }

            // Decodes an obfuscated string into out[0], optionally rotating and reversing the result.
            private fun decode(length: Int, reverse: Boolean, shift: Int, source: String?, rotation: Int, out: Array<Any?>) {
                // Each input character is shifted by shift, passed with charKey through helper
                // 2116983379, and stored; once index reaches length, the result is rotated left by
                // rotation and then reversed if asked.
                decodeState = (decodeCounter + 45) % 128
                val input = source?.toCharArray()
                val state = RotationState()
                // The source must have at least length characters, because the loop reads
                // input[index] for every index below length.
                var result = CharArray(length)
                val intType: Class<*> = Int::class.javaPrimitiveType!!
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        // Left rotation by copying: e.g. "abcde" with rotation 2 becomes "cdeab";
                        // rotation must be no greater than length, or arraycopy is given a
                        // negative count and throws.
                        if (rotation > 0) {
                            decodeState = (decodeCounter + 35) % 128
                            state.rotation = rotation
                            val copy = CharArray(length)
                            System.arraycopy(result, 0, copy, 0, length)
                            val amount = state.rotation
                            // First, the leading rotation characters of the copy go to the end of
                            // result, starting at length - rotation.
                            System.arraycopy(copy, 0, result, length - amount, amount)
                            val amountAgain = state.rotation
                            // Then the remaining length - rotation characters move to the front.
                            System.arraycopy(copy, amountAgain, result, 0, length - amountAgain)
                        }
                        // Reversal runs after rotation, so "cdeab" reversed gives "baedc"; helper
                        // 97372616 is the only code in the loop that receives the state, so the
                        // loop ends only once it has moved state.index to length.
                        if (reverse) {
                            val reversed = CharArray(length)
                            state.index = 0
                            while (true) {
                                val position = state.index
                                if (position >= length) {
                                    result = reversed
                                    break
                                }
                                reversed[position] = result[length - position - 1]
                                try {
                                    var method = ReflectionCache.lookup(97372616)
                                    if (method == null) {
                                        method = ReflectionCache.load(
                                            (ViewConfiguration.getScrollBarSize() shr 8) + 1219,
                                            57 - Process.getElapsedCpuTime().compareTo(0L),
                                            View.resolveSizeAndState(0, 0, 0).toChar(),
                                            -284385806, false, nameOf(-1, 0, 0),
                                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                        )
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                        }
                        out[0] = String(result)
                        return
                    }
                    decodeState = (decodeCounter + 3) % 128
                    state.current = input!![index]
                    // Adding shift to the code unit and converting to Char wraps modulo 65536.
                    val shifted = (shift + state.current.code).toChar()
                    result[index] = shifted
                    val key = charKey
                    val decoded = try {
                        var method = ReflectionCache.lookup(2116983379)
                        if (method == null) {
                            method = ReflectionCache.load(
                                5326 - Gravity.getAbsoluteGravity(0, 0),
                                44 - signOf(AudioTrack.getMaxVolume()),
                                (View.resolveSize(0, 0) + 29029).toChar(),
                                -1796223383, false, nameOf(-1, 1, 0), arrayOf(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, shifted.code, key) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The helper's Char result replaces the shifted value written just above.
                    result[index] = decoded
                    // As in the reversal loop, helper 97372616 gets the state, and index is read
                    // from state.index at the top of each pass.
                    try {
                        var method = ReflectionCache.lookup(97372616)
                        if (method == null) {
                            method = ReflectionCache.load(
                                1218 - TextUtils.indexOf("", '0', 0, 0),
                                56 - TextUtils.indexOf("", "", 0, 0),
                                TextUtils.getTrimmedLength("").toChar(),
                                -284385806, false, nameOf(-1, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            /**
             * Builds 3 * third + 1 bytes starting at 108 - 6 * second; position is incremented
             * before each read, so the first delta comes from index first + 5.
             */
            private fun nameOf(first: Short, second: Byte, third: Byte): String {
                var value = 108 - second * 6
                val size = third * 3 + 1
                val table = nameTable
                var position = first + 4
                val bytes = ByteArray(size)
                var index = 0
                // Only without a table is the starting value offset by position.
                if (table == null) {
                    value = position + value
                }
                while (true) {
                    position++
                    bytes[index] = value.toByte()
                    if (++index == size) {
                        return asciiString(bytes)
                    }
                    value += table!![position]
                }
            }

            /**
             * Called before any other companion field is set, so nameOf sees a table from the
             * start.
             */
            @JvmStatic
            fun initNameTable() {
                nameTable = byteArrayOf()
                nameKey = 208
            }
        }
    }

    /**
     * Holds a non-null Bitmap; equals and hashCode both go through the Bitmap's own equals and
     * hashCode.
     */
    class FrameEvent(private val bitmap: Bitmap) : SdkEvent() {

        /**
         * Returns a new event sharing the same Bitmap reference unless another one is passed.
         */
        fun copy(bitmap: Bitmap = this.bitmap): FrameEvent {
            val event = FrameEvent(bitmap)
            accessCounter = (accessState + 31) % 128
            return event
        }

        /**
         * Returns the stored Bitmap; with accessCounter 0, accessState becomes 107.
         */
        fun bitmap(): Bitmap {
            val state = (accessCounter + 107) % 128
            accessState = state
            val value = bitmap
            val step = state + 111
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Equal on identity, or when the other object is a FrameEvent whose bitmap is equal under
         * ==.
         */
        override fun equals(other: Any?): Boolean {
            val step = accessState + 5
            val counter = step % 128
            accessCounter = counter
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            if (this === other) {
                accessState = (counter + 1) % 128
                return true
            }
            if (other !is FrameEvent) {
                return false
            }
            if (bitmap == other.bitmap) {
                return true
            }
            val next = accessState + 125
            accessCounter = next % 128
            return next % 2 != 0
        }

        /**
         * Delegates to the Bitmap's hash, so it stays consistent with the bitmap comparison in
         * equals.
         */
        override fun hashCode(): Int {
            accessState = (accessCounter + 97) % 128
            val hash = bitmap.hashCode()
            val step = accessState + 91
            accessCounter = step % 128
            if (step % 2 != 0) {
                val unreachable = 31 / 0
            }
            return hash
        }

        /**
         * Builds the label from decode, with a key mask taken from the thread priority and a state
         * shift from a TextUtils result, then appends the Bitmap's toString.
         */
        override fun toString(): String {
            val out = arrayOfNulls<Any>(1)
            decode(
                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                "",
                "",
                "",
                TextUtils.lastIndexOf("", '0', 0, 0) + 1,
                out
            )
            val text = (out[0] as String).intern() + bitmap + ""
            accessCounter = (accessState + 9) % 128
            return text
        }

        /**
         * Shared decode keys for FrameEvent: longKey, intKey and charKey are each XORed with one
         * constant to form a fixed mask applied to every output character.
         */
        companion object {
            private var nameTable: ByteArray? = null
            private var nameKey = 0
            private var decodeCounter = 0
            private var decodeState = 0
            private var accessCounter = 0
            private var accessState = 0
            private var longKey = 0L
            private var intKey = 0
            private var charKey = '\u0000'

            init {
                initNameTable()
                decodeCounter = 0
                decodeState = 1
                accessCounter = 0
                accessState = 1
                longKey = -3308918158072343438L
                intKey = 1967264882
                charKey = '\u9b38'
            }

            // Decodes an obfuscated string into out[0] with a key stream built from the key and state chars.
            private fun decode(keyMask: Char, stateSource: String?, keySource: String?, source: String?, stateShift: Int, out: Array<Any?>) {
                // Copies the key and state strings into working arrays, tweaks their first
                // entries, then for each input character asks helpers for two indices, mixes key
                // and state entries, and XORs the input character with a key character and the
                // fixed mask.
                var state = decodeState
                val step = state + 123
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                val input: CharArray?
                if (source != null) {
                    state += 97
                    decodeCounter = state % 128
                    input = source.toCharArray()
                } else {
                    input = null
                }
                val keyChars: CharArray?
                if (keySource != null) {
                    val keyStep = decodeCounter + 11
                    decodeState = keyStep % 128
                    if (keyStep % 2 == 0) {
                        keySource.toCharArray()
                        throw NullPointerException()
                    }
                    keyChars = keySource.toCharArray()
                } else {
                    keyChars = null
                }
                val stateChars: CharArray?
                if (stateSource != null) {
                    stateChars = stateSource.toCharArray()
                    decodeCounter = (decodeState + 3) % 128
                } else {
                    stateChars = null
                }
                // stream carries the index, and the output character that helper -913819564 is
                // given along with the key and table values; stream.output is read into
                // key[second] after each step.
                val stream = KeyStreamState()
                // The key and state sources are required: a null source here throws
                // NullPointerException through !!.
                val keyLength = keyChars!!.size
                val key = CharArray(keyLength)
                val tableLength = stateChars!!.size
                val table = CharArray(tableLength)
                System.arraycopy(keyChars, 0, key, 0, keyLength)
                System.arraycopy(stateChars, 0, table, 0, tableLength)
                // Only the first key character is changed by XOR with keyMask; e.g. key[0] 0x41
                // with keyMask 0x01 becomes 0x40.
                key[0] = (key[0].code xor keyMask.code).toChar()
                // Adds stateShift, narrowed to a Char, to the third state entry, so the state
                // source needs at least three characters.
                table[2] = (table[2].code + stateShift.toChar().code).toChar()
                val length = input!!.size
                val result = CharArray(length)
                val intType: Class<*> = Int::class.javaPrimitiveType!!
                stream.index = 0
                while (stream.index < length) {
                    // Helper 2041468518 returns the index into table that is read next for the
                    // current stream position.
                    val first = try {
                        var method = ReflectionCache.lookup(2041468518)
                        if (method == null) {
                            val base = nameTable!![1]
                            val lowered = (base - 1).toByte()
                            method = ReflectionCache.load(
                                5369 - (Process.myPid() shr 22),
                                ExpandableListView.getPackedPositionType(0L) + 40,
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 5590).toChar(),
                                -1821441444, false,
                                nameOf(lowered, (lowered.toInt() or 0x34).toByte(), (-base).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, stream) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Helper 292433533 returns the slot in key and table that is updated after
                    // mixing.
                    val second = try {
                        var method = ReflectionCache.lookup(292433533)
                        if (method == null) {
                            val base = nameTable!![1]
                            val lowered = (base - 1).toByte()
                            method = ReflectionCache.load(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4606,
                                TextUtils.getTrimmedLength("") + 46,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 26522).toChar(),
                                -72385977, false,
                                nameOf(lowered, lowered, (-base).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, stream) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The key is read cyclically with index % 4, so the key source needs at least
                    // four characters; e.g. index 6 reads key[2].
                    val product = key[stream.index % 4].code * 32718
                    val tableChar = table[first]
                    // Helper -913819564 is given the stream, the scaled key value and
                    // table[first], and its result is not read here; key[second] is then taken
                    // from stream.output.
                    try {
                        var method = ReflectionCache.lookup(-913819564)
                        if (method == null) {
                            method = ReflectionCache.load(
                                405 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                Drawable.resolveOpacity(0, 0) + 42,
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 17866).toChar(),
                                592014446, false, "",
                                arrayOf<Class<*>>(Any::class.java, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, stream, product, tableChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // secondTableChar reads table[first] again, not table[second]; helper
                    // -140328202 mixes it with the scaled key[second] into a Char.
                    val secondProduct = key[second].code * 32718
                    val secondTableChar = table[first]
                    val mixed = try {
                        var method = ReflectionCache.lookup(-140328202)
                        if (method == null) {
                            val base = nameTable!![1]
                            method = ReflectionCache.load(
                                (ViewConfiguration.getTapTimeout() shr 16) + 2470,
                                ImageFormat.getBitsPerPixel(0) + 44,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                493065932, false,
                                nameOf((base - 1).toByte(), base, (-base).toByte().toShort()),
                                arrayOf(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Writing the mixed Char into table[second] and stream.output into key[second]
                    // changes the inputs of later steps, so the output for each position depends
                    // on every earlier position.
                    table[second] = mixed
                    key[second] = stream.output
                    val keyChar = key[second]
                    val position = stream.index
                    // The XOR of three key-derived values is the same for every position, and only
                    // the low 16 bits survive the final toChar; since XOR undoes itself, applying
                    // the same key stream to the output would give back the input.
                    result[position] = ((keyChar.code xor input[position].code).toLong()
                            xor (longKey xor 0xd2145c7775421472UL.toLong())
                            xor (intKey.toLong() xor 0xd2145c7775421472UL.toLong()).toInt().toLong()
                            xor (charKey.code.toLong() xor 0xd2145c7775421472UL.toLong()).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    // Only this line advances stream.index, so each pass handles exactly one input
                    // character.
                    stream.index = position + 1
                    decodeCounter = (decodeState + 121) % 128
                }
                out[0] = String(result)
            }

            /**
             * Builds 1 - 3 * first bytes starting at second + 65, subtracting each table delta in
             * turn; callers derive all three arguments from nameTable[1].
             */
            private fun nameOf(first: Byte, second: Byte, third: Short): String {
                val table = nameTable
                val scaled = first * 3
                var value = second + 65
                var position = third + 4
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var index = 0
                // Without a table, the starting value is negated and last is added to it.
                if (table == null) {
                    value = -value + last
                }
                while (true) {
                    position++
                    bytes[index] = value.toByte()
                    if (index == last) {
                        return asciiString(bytes)
                    }
                    index++
                    value = -table!![position] + value
                }
            }

            @JvmStatic
            fun initNameTable() {
                nameTable = byteArrayOf()
                nameKey = 121
            }
        }
    }

    /**
     * Stateless variants are singletons, so every reference to one is the same instance and `is`
     * or `==` checks need no custom equals.
     */
    object Idle : SdkEvent()

    object Started : SdkEvent()

    object Stopped : SdkEvent()

    object Paused : SdkEvent()

    object Resumed : SdkEvent()

    object Cancelled : SdkEvent()

    object Completed : SdkEvent()

    object Closed : SdkEvent()

    /**
     * State for decodePairs and checkEnvironment: two name tables for the lookup and loader name
     * builders, the alphabet and width key used for pair decoding, and counters.
     */
    companion object {
        private var lookupNameTable: ByteArray? = null
        private var lookupNameKey = 0
        private var loaderNameTable: ByteArray? = null
        private var loaderNameKey = 0
        private var decodeCounter = 0
        private var decodeState = 0
        private var checkCounter = 0
        private var checkState = 0
        private var cipherAlphabet: CharArray? = null
        /**
         * Passed through helper 1934443532 to get the table width used in every row * width +
         * column index in decodePairs.
         */
        private var cipherWidth = '\u0000'

        init {
            // Both name tables are set before any other field, because loaderName and lookupName
            // are called the first time a helper is loaded.
            initLoaderNameTable()
            decodeCounter = 0
            decodeState = 1
            initLookupNameTable()
            checkCounter = 0
            checkState = 1
            cipherAlphabet = charArrayOf()
            cipherWidth = '\u1347'
        }

        // Decodes an obfuscated string pair by pair through a table of the given width into out[0].
        private fun decodePairs(offset: Byte, length: Int, source: String?, out: Array<Any?>) {
            // Decodes characters two at a time on a grid of width columns stored row-major in the
            // alphabet, then XORs every character with 0x359a.
            val input: CharArray?
            if (source != null) {
                decodeState = (decodeCounter + 53) % 128
                input = source.toCharArray()
            } else {
                input = null
            }
            val state = PairCipherState()
            var alphabet = cipherAlphabet
            val intType: Class<*> = Int::class.javaPrimitiveType!!
            val objectType: Class<*> = Any::class.java
            // Each alphabet character is mapped through helper 1934443532, the same helper that
            // produces the width below.
            if (alphabet != null) {
                val size = alphabet.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    decodeState = (decodeCounter + 103) % 128
                    val original = alphabet[index]
                    mapped[index] = try {
                        var method = ReflectionCache.lookup(1934443532)
                        if (method == null) {
                            method = ReflectionCache.load(
                                4652 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                Gravity.getAbsoluteGravity(0, 0) + 40,
                                (1 - signOf(ViewConfiguration.getScrollFriction())).toChar(),
                                -1718874058, false, loaderName(0, 0, 0), arrayOf(intType)
                            )
                        }
                        (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                alphabet = mapped
            }
            val widthKey = cipherWidth
            val tableWidth = try {
                var method = ReflectionCache.lookup(1934443532)
                if (method == null) {
                    method = ReflectionCache.load(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 4652,
                        40 - Color.blue(0),
                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                        -1718874058, false, loaderName(0, 0, 0), arrayOf(intType)
                    )
                }
                (method as Method).invoke(null, widthKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val width = tableWidth.code
            val result = CharArray(length)
            val pairedLength: Int
            // With an odd length, the last character is decoded on its own by subtracting offset,
            // and the pair loop stops one short; e.g. length 7 pairs indices 0..5 and handles
            // index 6 alone.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (input!![pairedLength].code - offset).toChar()
            } else {
                pairedLength = length
            }
            // A single character, or none, skips the pair loop; only the trailing-character rule
            // and the final XOR apply.
            if (pairedLength > 1) {
                state.index = 0
                while (state.index < pairedLength) {
                    var position = state.index
                    val first = input!![position]
                    state.first = first
                    val second = input[position + 1]
                    state.second = second
                    // Two equal characters in a pair are each just reduced by offset; they are not
                    // looked up in the grid.
                    if (first == second) {
                        result[position] = (first.code - offset).toChar()
                        position++
                        result[position] = (second.code - offset).toChar()
                    } else {
                        // Helper -1112602864 is given the state and width and returns the column
                        // compared with state.secondColumn; the row and column fields of state are
                        // read after this call.
                        val pairColumn = try {
                            var method = ReflectionCache.lookup(-1112602864)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 1563,
                                    38 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                    1466848042, false, loaderName(1, 0, 0),
                                    arrayOf(
                                        objectType, objectType, intType, objectType, objectType, intType, objectType,
                                        objectType, intType, objectType, objectType, intType, objectType
                                    )
                                )
                            }
                            (method as Method).invoke(
                                null, state, state, width, state, state, width, state,
                                state, width, state, state, width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same-column pair: the first output comes from the index that helper
                        // -733282636 returns, and the second from alphabet[secondRow * width +
                        // secondColumn].
                        if (pairColumn == secondColumn) {
                            decodeCounter = (decodeState + 5) % 128
                            val shiftedIndex = try {
                                var method = ReflectionCache.lookup(-733282636)
                                if (method == null) {
                                    method = ReflectionCache.load(
                                        3443 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 45,
                                        (11314 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                        1049340558, false, loaderName(2, 0, 0),
                                        arrayOf(
                                            objectType, objectType, intType, intType, objectType, objectType,
                                            intType, intType, objectType, intType, objectType
                                        )
                                    )
                                }
                                (method as Method).invoke(
                                    null, state, state, width, width, state, state,
                                    width, width, state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val current = state.index
                            result[current] = alphabet!![shiftedIndex]
                            result[current + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same-row pair: both columns are moved by Arithmetic.step with width,
                            // and the new columns are stored back into state before indexing.
                            if (firstRow == secondRow) {
                                val firstColumn = Arithmetic.step(state.firstColumn, width, 1, width)
                                state.firstColumn = firstColumn
                                val nextSecondColumn = Arithmetic.step(secondColumn, width, 1, width)
                                state.secondColumn = nextSecondColumn
                                val current = state.index
                                result[current] = alphabet!![firstRow * width + firstColumn]
                                result[current + 1] = alphabet[secondRow * width + nextSecondColumn]
                            } else {
                                // Different row and column: the two characters swap columns, so
                                // with width 5, first at (1, 3) and second at (2, 0), the outputs
                                // are alphabet[1 * 5 + 0] = alphabet[5] and alphabet[2 * 5 + 3] =
                                // alphabet[13].
                                val secondIndex = secondRow * width + state.firstColumn
                                val current = state.index
                                result[current] = alphabet!![firstRow * width + secondColumn]
                                result[current + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // Each pass consumes two input characters, so state.index stays even.
                    state.index += 2
                    decodeCounter = (decodeState + 115) % 128
                }
            }
            // The XOR covers every position, including equal pairs and the odd trailing character;
            // e.g. code 0x359b becomes 1.
            for (index in 0 until length) {
                decodeCounter = (decodeState + 87) % 128
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Returns a four-slot array: [0] an IntArray holding a scrambled hash, [1] an IntArray
         * holding the selected value, [2] an IntArray holding the original value, and [3] null.
         * The selected value is value unless the context check or the property check changes it.
         */
        @JvmStatic
        fun checkEnvironment(context: Context?, value: Int, flags: Int, seed: Int): Array<Any?> {
            val contextAdjusted: Int
            // With a context, a no-argument public method named by decodePairs is called on it by
            // reflection, and bit 2 of an int field of the result decides whether value is flipped
            // in its lowest bit.
            if (context != null) {
                val info: Any? = try {
                    val classOut = arrayOfNulls<Any>(1)
                    decodePairs(
                        (signOf(AudioTrack.getMaxVolume()) + 17).toByte(),
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 22,
                        "",
                        classOut
                    )
                    // The class and method names are decoded at run time; any reflection failure
                    // is unwrapped to its cause and escapes checkEnvironment, since nothing
                    // outside catches it.
                    val holderClass = Class.forName((classOut[0] as String).intern())
                    val methodOut = arrayOfNulls<Any>(1)
                    decodePairs(
                        (79 - Color.blue(0)).toByte(),
                        18 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        "",
                        methodOut
                    )
                    // getMethod with no parameter types finds a public method that takes no
                    // arguments; the context is passed as the receiver.
                    holderClass.getMethod((methodOut[0] as String).intern()).invoke(context)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val fieldClassOut = arrayOfNulls<Any>(1)
                decodePairs(
                    (17 - (Process.myTid() shr 22)).toByte(),
                    35 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                    "",
                    fieldClassOut
                )
                // Loaded outside the try, so a ClassNotFoundException here also propagates to the
                // caller.
                val fieldClass = Class.forName((fieldClassOut[0] as String).intern())
                val fieldOut = arrayOfNulls<Any>(1)
                decodePairs(
                    (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 118).toByte(),
                    (ViewConfiguration.getTapTimeout() shr 16) + 5,
                    "",
                    fieldOut
                )
                // Masking with 2 leaves either 0 or 2, whatever the other bits of the field are.
                val bit = fieldClass.getField((fieldOut[0] as String).intern()).getInt(info) and 2
                // (x or -x) shr 31 is -1 for any nonzero x and 0 for zero, so this picks a branch
                // without an if; for bit 2, -2 has the sign bit set, giving -1.
                val bitMask = (bit or -bit) shr 31
                // -0 is 0, so zeroMask is 0 and the (zeroMask and value) term drops out; the
                // expression reduces to value xor 1 when the bit is set, e.g. 4 becomes 5, and to
                // value otherwise.
                val zeroMask = -0 shr 31
                contextAdjusted = (((bitMask and (value xor 1)) or (bitMask.inv() and value)) and zeroMask.inv()) or
                        (zeroMask and value)
            } else {
                // Without a context, contextAdjusted equals value, so this check cannot change the
                // final selection.
                contextAdjusted = value
            }
            @Suppress("UNCHECKED_CAST")
            val values = try {
                var method = ReflectionCache.lookup(-1670515699)
                if (method == null) {
                    val table = lookupNameTable!!
                    val nameOut = arrayOfNulls<Any>(1)
                    lookupName(table[6], (-table[13]).toByte().toInt(), table[21].toInt(), nameOut)
                    method = ReflectionCache.load(
                        3570 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        56 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                        (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                        1991024695, false, nameOut[0] as String, arrayOf<Class<*>>()
                    )
                }
                (method as Method).invoke(null) as Set<Any?>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The cache entry is a Field here, not a Method; get(null) reads it as a static field.
            var firstField = ReflectionCache.lookup(-1309907522)
            if (firstField == null) {
                val table = lookupNameTable!!
                val nameOut = arrayOfNulls<Any>(1)
                lookupName((table[6] + 1).toByte(), (-table[9]).toByte().toInt(), table[28].toInt(), nameOut)
                firstField = ReflectionCache.load(
                    3570 - signOf(AudioTrack.getMinVolume()),
                    signOf(ViewConfiguration.getScrollFriction()) + 56,
                    KeyEvent.normalizeMetaState(0).toChar(),
                    1529688452, false, nameOut[0] as String, null
                )
            }
            // The second field is read only when the first field's value is not in the set.
            var matched = values.contains((firstField as Field).get(null))
            if (!matched) {
                var secondField = ReflectionCache.lookup(-1106483493)
                if (secondField == null) {
                    val key = (lookupNameTable!![5] - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    lookupName(key, key.toInt(), key.toInt(), nameOut)
                    secondField = ReflectionCache.load(
                        3570 - (Process.myTid() shr 22),
                        56 - MotionEvent.axisFromString(""),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        1422734049, false, nameOut[0] as String, null
                    )
                }
                matched = values.contains((secondField as Field).get(null))
            }
            val adjusted: Int
            // Only an exact match on API level 30 with a set hit keeps value as is; e.g. a hit on
            // API 31 still runs the property check.
            if (matched && Build.VERSION.SDK_INT == 30) {
                checkState = (checkCounter + 59) % 128
                adjusted = value
            } else {
                // The labelled run block lets each failure path return 0 (not detected) instead of
                // leaving checkEnvironment.
                val detected: Int = run detection@{
                    // API levels above 33 use a numeric property read; 33 and below compare a
                    // string property against an expected string.
                    if (Build.VERSION.SDK_INT > 33) {
                        val propertyName = try {
                            val out = arrayOfNulls<Any>(1)
                            decodePairs(
                                (117 - KeyEvent.getDeadChar(0, 0)).toByte(),
                                Drawable.resolveOpacity(0, 0) + 28,
                                "",
                                out
                            )
                            (out[0] as String).intern()
                        } catch (e: Exception) {
                            // Failing to build the property name counts as not detected instead of
                            // raising an error.
                            return@detection 0
                        }
                        val mixed: Long = try {
                            try {
                                var method = ReflectionCache.lookup(1540497443)
                                if (method == null) {
                                    val table = lookupNameTable!!
                                    val nameOut = arrayOfNulls<Any>(1)
                                    lookupName(table[6], (-table[13]).toByte().toInt(), table[21].toInt(), nameOut)
                                    method = ReflectionCache.load(
                                        3361 - Gravity.getAbsoluteGravity(0, 0),
                                        40 - Process.getGidForName(""),
                                        (Process.myTid() shr 22).toChar(),
                                        -1324125159, false, nameOut[0] as String,
                                        arrayOf<Class<*>>(String::class.java)
                                    )
                                }
                                // A result that is not a Long throws ClassCastException; the inner
                                // catch rethrows it, since it has no cause, and the outer catch
                                // turns it into 0.
                                val raw = (method as Method).invoke(null, propertyName) as Long
                                val base = -1398531928L
                                val allOnes = -1L
                                val notBase = base xor allOnes
                                val notRaw = raw xor allOnes
                                val combined = notBase or (value.toLong() xor allOnes)
                                // Mixes the raw property value with value through fixed constants
                                // using only AND, OR, XOR and multiplication on Longs, so any
                                // overflow wraps without error.
                                241 * ((allOnes xor (combined or raw)) or ((notRaw or base) xor allOnes)) +
                                        (-482 * (base or raw) +
                                                (-241 * (((notBase or notRaw) xor allOnes) or (combined xor allOnes)) +
                                                        (242 * raw + 483 * base))) + 1982401200
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } catch (e: Exception) {
                            return@detection 0
                        }
                        // The upper and lower 32-bit halves of the mixed value are masked
                        // separately and then ORed together to form detected.
                        val high = (mixed shr 32).toInt()
                        try {
                            // A new Random and the current thread id feed the masks on each call,
                            // so the two masks can differ between calls; any exception here yields
                            // 0.
                            val randomValue = Random().nextInt(259627102)
                            val randomMask = (randomValue or 0x8c2bf52).inv()
                            val threadMask = (Process.myTid() or 0x10cf5433).inv()
                            (high and (randomMask * 880 +
                                    (((0xf73d40ad.toInt() or randomValue.inv()).inv() or 0x4ce79658 or randomMask) * -880 +
                                            (((0xf73d40ad.toInt() or randomValue).inv() or 0x8c29650 or
                                                    (0xb31869a7.toInt() or randomValue).inv()) * -880 - 818885110)))) or
                                    (mixed.toInt() and ((threadMask or 0x10865422) * 196 +
                                            ((0x490011 or threadMask) * -196 + 996232529)))
                        } catch (e: Exception) {
                            0
                        }
                    } else {
                        // Both strings come from decodePairs; if either fails to build, the check
                        // gives 0.
                        val expected = try {
                            val out = arrayOfNulls<Any>(1)
                            decodePairs(
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 101).toByte(),
                                1 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                "",
                                out
                            )
                            (out[0] as String).intern()
                        } catch (e: Exception) {
                            return@detection 0
                        }
                        val propertyName = try {
                            val out = arrayOfNulls<Any>(1)
                            decodePairs(
                                (MotionEvent.axisFromString("") + 61).toByte(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 13,
                                "",
                                out
                            )
                            (out[0] as String).intern()
                        } catch (e: Exception) {
                            return@detection 0
                        }
                        val actual: Any? = try {
                            try {
                                var method = ReflectionCache.lookup(-1526539226)
                                if (method == null) {
                                    val table = lookupNameTable!!
                                    val nameOut = arrayOfNulls<Any>(1)
                                    lookupName(table[6], (-table[13]).toByte().toInt(), table[21].toInt(), nameOut)
                                    method = ReflectionCache.load(
                                        2390 - (ViewConfiguration.getEdgeSlop() shr 16),
                                        KeyEvent.getModifierMetaStateMask().toByte() + 42,
                                        (Process.myTid() shr 22).toChar(),
                                        1338214428, false, nameOut[0] as String,
                                        arrayOf<Class<*>>(String::class.java)
                                    )
                                }
                                (method as Method).invoke(null, propertyName)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } catch (e: Exception) {
                            return@detection 0
                        }
                        // != on Any? calls equals, so the strings are compared by content; a null
                        // or non-String property result counts as a mismatch and gives 0.
                        if (expected != actual) {
                            return@detection 0
                        }
                        // Only a matching property reaches here, and it gives detected = 1.
                        checkState = (checkCounter + 47) % 128
                        1
                    }
                }
                // Any nonzero detected, not just 1, sets the mask to -1.
                val detectedMask = (detected or -detected) shr 31
                val bit = flags and 0x20
                // When flags has bit 0x20 set, value is kept whatever was detected; otherwise a
                // detection XORs value with 0xa, e.g. value 4 becomes 14, and no detection keeps
                // 4.
                val bitMask = (bit or -bit) shr 31
                adjusted = (((detectedMask and (value xor 0xa)) or (detectedMask.inv() and value)) and bitMask.inv()) or
                        (bitMask and value)
            }
            // The context check takes priority: if it changed value, its result is selected; only
            // when it left value unchanged does adjusted apply. E.g. value 4 with contextAdjusted
            // 5 selects 5 whatever adjusted is.
            val difference = value xor contextAdjusted
            val differenceMask = (difference or -difference) shr 31
            val selected = (adjusted and differenceMask.inv()) or (contextAdjusted and differenceMask)
            val result = arrayOfNulls<Any>(4)
            val hashOut = IntArray(1)
            result[0] = hashOut
            val selectedOut = IntArray(1)
            result[1] = selectedOut
            val valueOut = IntArray(1)
            result[2] = valueOut
            // change is nonzero exactly when selected differs from value; that turns into a 0x10
            // term passed to OpaqueMath.combine.
            val change = value xor selected
            valueOut[0] = value
            selectedOut[0] = selected
            result[3] = null
            val inverted = value.inv()
            // The first three arguments are built from value alone, the fourth is 0 or 0x10
            // depending on whether the selection changed, and seed is passed through unchanged.
            val mixedValue = OpaqueMath.combine(
                (inverted or 0x27fbfbff).inv() or ((value or 0xffdcb600.toInt()).inv() or 0x2341d2),
                521,
                (0x27fbf3d2 or value) * 521 + (((inverted or 0x27fbf3d2).inv() or 0x2349ff) * -1042 + 271425382),
                ((change or -change) shr 31) and 0x10,
                seed
            )
            // The 13, 17 and 5 steps form a 32-bit xorshift scramble, using ushr so that no sign
            // bit is dragged in. E.g. mixedValue 1 gives 8193, then 8193 again, then 8193 xor
            // 262176 = 270369.
            val shifted = mixedValue xor (mixedValue shl 13)
            val shiftedAgain = shifted xor (shifted ushr 17)
            hashOut[0] = shiftedAgain xor (shiftedAgain shl 5)
            return result
        }

        /**
         * Builds 1 - 2 * second bytes starting at 2 * first + 107 and adds table deltas from index
         * 4 - 3 * third; with second 0 it returns one character, e.g. first 1 gives code 109 and
         * first 2 gives 111.
         */
        private fun loaderName(first: Int, second: Int, third: Byte): String {
            val table = loaderNameTable
            var position = 4 - third * 3
            val size = 1 - second * 2
            var value = first * 2 + 107
            val bytes = ByteArray(size)
            var index = 0
            // Without a table, the starting value becomes size + position and reading starts one
            // entry later.
            if (table == null) {
                val start = position
                position++
                value = size + start
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                // The length test comes right after the write, so the last character is stored but
                // its delta is never read.
                if (next == size) {
                    return asciiString(bytes)
                }
                val delta = table!![position]
                position++
                value += delta
                index = next
            }
        }

        /**
         * Writes into out[0] a string of 15 - lengthKey bytes, starting at 2 * start + 65; each
         * later byte adds a table delta minus 3, so a delta of 3 repeats the previous character.
         */
        private fun lookupName(start: Byte, offset: Int, lengthKey: Int, out: Array<Any?>) {
            val size = 15 - lengthKey
            var value = start * 2 + 65
            val table = lookupNameTable
            // Reading starts at index 15 - offset; callers take start, offset and lengthKey from
            // entries of the table itself.
            var position = 15 - offset
            val bytes = ByteArray(size)
            var index = 0
            // Without a table, the starting value is moved by position minus 3 and reading starts
            // one entry later.
            if (table == null) {
                val sum = value + position
                position++
                value = sum - 3
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    out[0] = asciiString(bytes)
                    return
                }
                val delta = table!![position]
                position++
                value = value + delta - 3
                index = next
            }
        }

        /**
         * Called from the companion init before checkCounter is set, so lookupName has a table the
         * first time a lookup helper is loaded.
         */
        @JvmStatic
        fun initLookupNameTable() {
            lookupNameTable = byteArrayOf()
            lookupNameKey = 28
        }

        /**
         * The first statement of the companion init runs this, so loaderName has a table before
         * decodePairs first loads a helper.
         */
        @JvmStatic
        fun initLoaderNameTable() {
            loaderNameTable = byteArrayOf()
            loaderNameKey = 16
        }
    }
}
