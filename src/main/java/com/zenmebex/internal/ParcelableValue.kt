/*
 * Defines a sealed family of Parcelable value holders (a float, an int, a list of int arrays and
 * four ints). Each holder writes its fields to a Parcel and rebuilds them through its own CREATOR
 * in the same order. Most accessor, copy, equals, hashCode and parcel methods also update counters
 * kept in the holder's companion, and the parity of those counters selects between branches. Each
 * companion sets up its keys and a name byte table in its static initializer. Its private decode
 * turns an encoded string into the label that toString prints, calling helper methods fetched
 * through MethodCache and invoked by reflection.
 */
package com.zenmebex.internal

import outline.StringOutlines
import camera.pigeon.CollectionJoiner
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// Same result as the String(byte[], int) constructor with a high byte of 0
private fun asciiString(bytes: ByteArray): String =
    String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

/**
 * Root of the value types. The private constructor means every subclass has to be declared inside
 * this class, so the four nested holders below are the whole family and a when over
 * ParcelableValue can be exhaustive.
 */
sealed class ParcelableValue private constructor() : Parcelable {

    // Holds one Float. Its parcel form is a single float, and equality follows Float.compare on
    // that value.
    class FloatValue(
        private val value: Float,
    ) : ParcelableValue() {

        /**
         * Advances tock from tick before handing back the stored float. The counters live in the
         * companion, so every FloatValue instance reads and writes the same pair.
         */
        fun getValue(): Float {
            val next = tick + 69
            tock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * The default argument is evaluated before the body runs, so valueForCopy moves tick
         * before the new instance is built. Passing an explicit value skips that call and uses the
         * value as given.
         */
        fun copy(value: Float = valueForCopy()): FloatValue {
            val copied = FloatValue(value)
            tock = (tick + 103) % 128
            tick = (tock + 53) % 128
            return copied
        }

        /**
         * Supplies the current value as copy's default. It returns the field unchanged and only
         * updates tick on the way.
         */
        private fun valueForCopy(): Float {
            val current = value
            tick = (tock + 29) % 128
            return current
        }

        /**
         * Builds the text as the decoded label, interned, followed by the float in Kotlin's
         * default string form. The label length comes from a platform call plus 17, and decode
         * truncates its output to that length.
         */
        override fun toString(): String {
            val length = TextUtils.getCapsMode("", 0, 0) + 17
            val text = decode("", length).intern() + value + ""
            val next = tock + 119
            tick = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return text
        }

        /**
         * Uses Float.compare rather than ==, so NaN equals NaN and 0.0f differs from -0.0f. This
         * matches hashCode, which is built from Float.hashCode and so also tells the two zeros
         * apart.
         */
        override fun equals(other: Any?): Boolean {
            tick = (tock + 109) % 128
            if (this === other) return true
            if (other !is FloatValue) return false
            if (java.lang.Float.compare(value, other.value) != 0) {
                tock = (tick + 53) % 128
                return false
            }
            tick = (tock + 19) % 128
            return true
        }

        override fun hashCode(): Int {
            val next = tock + 1
            tick = next % 128
            if (next % 2 != 0) {
                java.lang.Float.hashCode(value)
                throw NullPointerException()
            }
            // Float.hashCode is the float's bit pattern read as an Int. For example, 1.0f hashes
            // to 1065353216.
            val hash = java.lang.Float.hashCode(value)
            tick = (tock + 35) % 128
            return hash
        }

        /**
         * Writes exactly one float, which ParcelCreator.createFromParcel reads back with
         * readFloat. The two must stay in step if a field is ever added.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            tick = (tock + 61) % 128
            parcel.writeFloat(value)
            val next = tock + 29
            tick = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * On the returning path the result is 0, the Parcelable value meaning the parcel carries
         * no file descriptors.
         */
        override fun describeContents(): Int {
            tick = (tock + 57) % 128
            val next = tick + 89
            tock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return 0
        }

        /**
         * Holds the key chars, the name byte table and the counters shared by every FloatValue.
         * Companion initializers run in textual order, so the keys and name table exist before
         * CREATOR is assigned and before any instance can reach decode.
         */
        companion object {
            /**
             * Each half-mix key is XORed with this mask and then cut to its low 16 bits by
             * toInt().toChar() before it enters a round, so only the mask's low 16 bits affect the
             * result.
             */
            private const val BLOCK_KEY_MASK = 0x29968eb57e2a3b87L

            /**
             * Step table read by methodName. It stays null until initMethodNames runs, and
             * methodName starts from a different value when it finds it null.
             */
            private var methodNameBytes: ByteArray? = null
            private var methodNameSeed = 0
            /**
             * Keys for the two halves of each decode round. The Mix chars are folded into the
             * shifted value that goes into the round function, while the Key chars are passed
             * straight to the reflected round function as its last argument.
             */
            private var firstHalfKey = '\u0000'
            private var firstHalfMix = '\u0000'
            private var secondHalfMix = '\u0000'
            private var secondHalfKey = '\u0000'

            // Scrambling counters; their parity picks branches
            private var decodeTick = 0
            private var decodeTock = 0
            private var initTick = 0
            private var initTock = 0
            private var tick = 0
            private var tock = 0

            /**
             * Runs first when the companion is loaded. The name table must be set before anything
             * can call methodName, and the counters are reset to 0 and 1 so their parity starts
             * from a known state.
             */
            init {
                initMethodNames()
                decodeTick = 0
                decodeTock = 1
                initTick = 0
                initTock = 1
                tick = 0
                tock = 1
                initKeys()
            }

            @JvmField
            val CREATOR: Parcelable.Creator<FloatValue> = ParcelCreator()

            /**
             * Runs after CREATOR is assigned and derives initTock from initTick.
             */
            init {
                val next = initTick + 91
                initTock = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
            }

            /**
             * Sets the four half keys read by decode. The companion's first initializer calls it,
             * so they are in place before any decode call.
             */
            @JvmStatic
            fun initKeys() {
                secondHalfMix = '\u3312'
                secondHalfKey = '\u8504'
                firstHalfMix = '\ue168'
                firstHalfKey = '\u7cff'
            }

            /**
             * Installs the step table and seed. methodName reads the table only for names longer
             * than one byte, and every call in this class passes a length seed of 0, so the table
             * is never indexed here.
             */
            @JvmStatic
            fun initMethodNames() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 129
            }

            // Decrypts a string two chars at a time with 16 Feistel rounds; the round function is resolved by reflection
            private fun decode(encoded: String?, length: Int): String {
                // A null input is accepted at this step but reaches the !! below, so callers must
                // pass a string.
                val source = if (encoded != null) {
                    decodeTick = (decodeTock + 117) % 128
                    encoded.toCharArray()
                } else {
                    null
                }
                val chars = source!!
                // The cursor carries the read position between this loop and the reflected advance
                // call. Nothing in this function increments position itself.
                val cursor = BlockCursor()
                val out = CharArray(chars.size)
                cursor.position = 0
                val block = CharArray(2)
                val intType = Int::class.java
                // Pairs are read at position and position + 1, so the encoded text must have an
                // even length. With an odd length the last pair would read past the end.
                while (cursor.position < chars.size) {
                    decodeTick = (decodeTock + 97) % 128
                    block[0] = chars[cursor.position]
                    block[1] = chars[cursor.position + 1]
                    // Round constant. It starts at 58224 and drops by 40503 after each of the 16
                    // rounds, so the second round uses 17721. After the last round it stands at
                    // 58224 - 16 * 40503 = -589824.
                    var sum = 58224
                    repeat(16) {
                        decodeTick = (decodeTock + 71) % 128
                        val right = block[1]
                        val left = block[0]
                        // Mixes the left char as (left + sum) XOR ((left << 4) + low 16 bits of
                        // the masked first mix key). With left 0x41 in the first round, the first
                        // term is 65 + 58224 = 58289.
                        val mixedLeft = (left.code + sum) xor
                            ((left.code shl 4) + (firstHalfMix.code.toLong() xor BLOCK_KEY_MASK).toInt().toChar().code)
                        // An unsigned shift by 5 of a char code below 65536 gives a value from 0
                        // to 2047, since 65535 >>> 5 is 2047.
                        val shiftedLeft = left.code ushr 5
                        // Round function for the right half. The Method is fetched from
                        // MethodCache by id and loaded from the given description only on a miss.
                        // It is then invoked statically with the right char, both mixes and the
                        // first key, and its result is cast to Char.
                        val newRight = try {
                            var method = MethodCache.lookup(1588842985)
                            if (method == null) {
                                method = MethodCache.load(
                                    1601 - ExpandableListView.getPackedPositionType(0L),
                                    TextUtils.indexOf("", '0') + 45,
                                    ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                    -1267563053, false, methodName(0, 0, 0),
                                    arrayOf<Class<*>>(intType, intType, intType, intType)
                                )
                            }
                            (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, firstHalfKey.code) as Char
                        } catch (e: Throwable) {
                            // InvocationTargetException wraps whatever the invoked method threw.
                            // Rethrowing the cause lets that original exception reach the caller.
                            // When there is no cause, as with errors from reflection itself, e is
                            // rethrown unchanged.
                            throw e.cause ?: e
                        }
                        // The new right half is stored before the second step because the
                        // left-half mix below is computed from it, not from the old right char.
                        block[1] = newRight
                        val nextLeft = block[0]
                        // Mirrors the left mix on the new right char, using the second-half mix
                        // key in place of the first.
                        val mixedRight = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondHalfMix.code.toLong() xor BLOCK_KEY_MASK).toInt().toChar().code)
                        val shiftedRight = newRight.code ushr 5
                        // Uses the same lookup id as the right-half step, now applied to the left
                        // char with the second key. The two calls within a round therefore resolve
                        // through one cache entry.
                        val newLeft = try {
                            var method = MethodCache.lookup(1588842985)
                            if (method == null) {
                                val start = TextUtils.indexOf("", "", 0, 0) + 1601
                                val uptime = SystemClock.elapsedRealtime()
                                method = MethodCache.load(
                                    start,
                                    (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 43,
                                    Color.alpha(0).toChar(),
                                    -1267563053, false, methodName(0, 0, 0),
                                    arrayOf<Class<*>>(intType, intType, intType, intType)
                                )
                            }
                            (method as Method).invoke(null, nextLeft.code, mixedRight, shiftedRight, secondHalfKey.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        // The constant changes only after both halves of a round are done, so the
                        // two steps of one round see the same sum.
                        sum -= 40503
                    }
                    // After all 16 rounds the pair goes back to the same two slots it came from,
                    // so the output array is as long as the input.
                    val position = cursor.position
                    out[position] = block[0]
                    out[position + 1] = block[1]
                    // Advances the cursor through a reflected call that receives the cursor as
                    // both arguments. This is the only step that changes position, so the while
                    // loop depends on it to finish.
                    try {
                        var method = MethodCache.lookup(606158476)
                        if (method == null) {
                            method = MethodCache.load(
                                4372 - TextUtils.lastIndexOf("", '0'),
                                44 - TextUtils.indexOf("", '0'),
                                (29075 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                -824153418, false, methodName(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length chars are kept. length must not exceed the encoded text's
                // length, or the String constructor throws IndexOutOfBoundsException.
                val result = String(out, 0, length)
                decodeTick = (decodeTock + 101) % 128
                return result
            }

            // Builds the name of a reflectively loaded method
            private fun methodName(lengthSeed: Int, valueSeed: Int, indexSeed: Int): String {
                // Output holds 1 - 2 * lengthSeed bytes. With lengthSeed 0 it is one byte equal to
                // valueSeed + 119; for example, methodName(0, 1, 0) gives the single byte 120, and
                // the loop returns before touching the table.
                val doubled = lengthSeed * 2
                var value = valueSeed + 119
                val bytes = methodNameBytes
                var index = 3 - indexSeed * 3
                val out = ByteArray(1 - doubled)
                val last = 0 - doubled
                var position = -1
                // When the table is null, the start value is moved by last. The table is only
                // dereferenced with !! if a second byte is needed.
                if (bytes == null) {
                    value += last
                }
                // Each pass writes the running value as a byte and stops once the last slot is
                // filled. Otherwise it adds the next table byte as a delta. The index starts at 3
                // - 3 * indexSeed and is bumped before any read.
                while (true) {
                    position++
                    index++
                    out[position] = value.toByte()
                    if (position == last) {
                        return asciiString(out)
                    }
                    value += bytes!![index]
                }
            }
        }

        /**
         * Rebuilds a FloatValue from the single float written by writeToParcel and touches none of
         * the companion counters.
         */
        class ParcelCreator : Parcelable.Creator<FloatValue> {
            override fun createFromParcel(parcel: Parcel): FloatValue {
                return FloatValue(parcel.readFloat())
            }

            /**
             * Returns an array of nulls of the requested size, which the Parcelable.Creator
             * contract expects for typed array unparceling.
             */
            override fun newArray(size: Int): Array<FloatValue?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Holds one Int. Its parcel form is a single int, and equality compares keys.
    class IntValue(
        private val key: Int
    ) : ParcelableValue() {

        /**
         * Moves tock and then tick around the read but returns the stored key. The key is a val
         * and never changes after construction.
         */
        fun getKey(): kotlin.Int {
            val next = (tick + 101) % 128
            tock = next
            val current = key
            tick = (next + 109) % 128
            return current
        }

        /**
         * With no argument the key comes from keyForCopy and so depends on the counter parity
         * noted there. An explicit key is used as given.
         */
        fun copy(key: kotlin.Int = keyForCopy()): IntValue {
            val copied = IntValue(key)
            tock = (tick + 49) % 128
            val next = tick + 115
            tock = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return copied
        }

        private fun keyForCopy(): kotlin.Int {
            // With tick at 0, next is 45, which is odd, so the stored key is returned. With tick
            // at 1, next is 46 and the result is 0.
            val next = tick + 45
            tock = next % 128
            // An even counter leaves the key unset
            return if (next % 2 != 0) key else 0
        }

        /**
         * Decodes the label with a rotation, offset and length derived from platform calls. It
         * then hands the builder, the key and ')' to StringOutlines.appendIntAndClose and returns
         * the string that call gives back.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            val rotation = TextUtils.indexOf("", "", 0) + 13
            val offset = 165 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val length = 15 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
            val label = decode(rotation, false, offset, length, "")
            val text = StringOutlines.appendIntAndClose(builder.append(label.intern()), key, ')')
            tick = (tock + 33) % 128
            return text
        }

        /**
         * Two IntValues with the same key are equal, which agrees with hashCode being
         * Integer.hashCode of that key.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is IntValue) {
                val next = tick + 3
                tock = next % 128
                return next % 2 == 0
            }
            if (key != other.key) return false
            tick = (tock + 85) % 128
            return true
        }

        override fun hashCode(): kotlin.Int {
            val next = tick + 109
            tock = next % 128
            if (next % 2 == 0) {
                java.lang.Integer.hashCode(key)
                throw NullPointerException()
            }
            // Integer.hashCode returns its argument, so a key of 42 hashes to 42.
            val hash = java.lang.Integer.hashCode(key)
            val after = tick + 29
            tock = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return hash
        }

        /**
         * Writes one int, which ParcelCreator reads back with readInt. tick is updated before the
         * write and tock after it.
         */
        override fun writeToParcel(parcel: Parcel, flags: kotlin.Int) {
            tick = (tock + 117) % 128
            parcel.writeInt(key)
            tock = (tick + 81) % 128
        }

        /**
         * Returns 0, meaning the parcel carries no file descriptors.
         */
        override fun describeContents(): kotlin.Int {
            tick = (tock + 67) % 128
            return 0
        }

        /**
         * Shares one shift key, the name table and the counters across every IntValue. The
         * initializer order matches FloatValue's companion.
         */
        companion object {
            private var methodNameBytes: ByteArray? = null
            private var methodNameSeed = 0
            /**
             * Second argument to the per-char remap call in decode. It is set by initKeys during
             * companion initialization.
             */
            private var shiftKey = 0

            // Scrambling counters; their parity picks branches
            private var decodeTick = 0
            private var decodeTock = 0
            private var initTick = 0
            private var initTock = 0
            private var tick = 0
            private var tock = 0

            /**
             * Loads the name table first, because decode builds method names from it, then resets
             * the counters and sets the shift key.
             */
            init {
                initMethodNames()
                decodeTick = 0
                decodeTock = 1
                initTick = 0
                initTock = 1
                tick = 0
                tock = 1
                initKeys()
            }

            @JvmField
            val CREATOR: Parcelable.Creator<IntValue> = ParcelCreator()

            /**
             * Runs after CREATOR is assigned and only derives initTick from initTock.
             */
            init {
                initTick = (initTock + 63) % 128
            }

            /**
             * Sets the single shift key used for every char decode remaps.
             */
            @JvmStatic
            fun initKeys() {
                shiftKey = 1255640682
            }

            /**
             * Installs the step table and seed. Every methodName call in this class passes a
             * length seed of 0, so the table is never indexed.
             */
            @JvmStatic
            fun initMethodNames() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 184
            }

            // Decrypts a string by shifting and remapping each char, then optionally rotating and reversing the result
            private fun decode(rotation: Int, reverse: Boolean, offset: Int, length: Int, encoded: String?): String {
                // This loop runs to the requested length, not to the source length. The source
                // must hold at least length chars, and a null source fails at the first read.
                val source = encoded?.toCharArray()
                // In the main loop the cursor's position is changed only by the reflected advance
                // call. The reverse pass below resets it to 0 and reuses it.
                val cursor = ShiftCursor()
                var out = CharArray(length)
                cursor.position = 0
                val intType = Int::class.java
                while (cursor.position < length) {
                    val position = cursor.position
                    cursor.current = source!![position]
                    // Adds offset to the char code and keeps the low 16 bits. For example, offset
                    // 3 turns 'a' (97) into 100 before the remap.
                    val shifted = (offset + cursor.current.code).toChar()
                    out[position] = shifted
                    val key = shiftKey
                    // Remaps the shifted char with the shift key through a reflected two-int call.
                    // Its result replaces the shifted char in the same slot.
                    val remapped = try {
                        var method = MethodCache.lookup(2116983379)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val start = 5326 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            val count = 43 - ExpandableListView.getPackedPositionType(0L)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = MethodCache.load(
                                start,
                                count,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 29028).toChar(),
                                -1796223383, false, methodName(0, 0, 0),
                                arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, shifted.code, key) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    out[position] = remapped
                    // Moves the cursor to the next char. Without this call position would never
                    // change and the loop would not end.
                    try {
                        var method = MethodCache.lookup(97372616)
                        if (method == null) {
                            method = MethodCache.load(
                                ExpandableListView.getPackedPositionType(0L) + 1219,
                                MotionEvent.axisFromString("") + 57,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                -284385806, false, methodName(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Rotates left by rotation. For length 5 and rotation 2, 'abcde' becomes 'cdeab':
                // copy[0..2) moves to the tail and copy[2..5) to the head. rotation must not
                // exceed length.
                if (rotation > 0) {
                    cursor.rotation = rotation
                    // A separate copy is needed because the two arraycopy calls write into the
                    // same array they would otherwise be reading from.
                    val copy = CharArray(length)
                    System.arraycopy(out, 0, copy, 0, length)
                    System.arraycopy(copy, 0, out, length - cursor.rotation, cursor.rotation)
                    System.arraycopy(copy, cursor.rotation, out, 0, length - cursor.rotation)
                }
                if (reverse) {
                    val next = decodeTick + 1
                    decodeTock = next % 128
                    val reversed = CharArray(length)
                    // The cursor is reused for the reverse pass, so its position restarts at 0.
                    // Each iteration below advances it through the same reflected call as the main
                    // loop.
                    cursor.position = 0
                    while (cursor.position < length) {
                        val position = cursor.position
                        val step = decodeTock + 115
                        decodeTick = step % 128
                        if (step % 2 != 0) {
                            reversed[position] = out[length shl position]
                            try {
                                var method = MethodCache.lookup(97372616)
                                if (method == null) {
                                    method = MethodCache.load(
                                        TextUtils.indexOf("", "") + 1219,
                                        Color.green(0) + 56,
                                        Color.alpha(0).toChar(),
                                        -284385806, false, methodName(0, 1, 0),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                    )
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            // Mirror copy: slot i takes out[length - 1 - i]. For example, slot 0
                            // takes the last char.
                            reversed[position] = out[length - position - 1]
                            try {
                                var method = MethodCache.lookup(97372616)
                                if (method == null) {
                                    method = MethodCache.load(
                                        Gravity.getAbsoluteGravity(0, 0) + 1219,
                                        56 - (ViewConfiguration.getTapTimeout() shr 16),
                                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                                        -284385806, false, methodName(0, 1, 0),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                    )
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    // The reversed array replaces out, so the string built below reflects rotation
                    // and reversal in that order.
                    out = reversed
                }
                return String(out)
            }

            // Builds the name of a reflectively loaded method
            private fun methodName(indexSeed: Int, valueSeed: Int, lengthSeed: Int): String {
                // The value starts at 6 * valueSeed + 102, and each later byte subtracts the next
                // table byte. With lengthSeed 0 the single byte is returned at once; for example,
                // valueSeed 1 yields 108.
                var value = valueSeed * 6 + 102
                val bytes = methodNameBytes
                val doubled = lengthSeed * 2
                var index = 4 - indexSeed * 3
                val out = ByteArray(1 - doubled)
                val last = 0 - doubled
                var position = -1
                // For a null table, the start value becomes index minus value and the index skips
                // one slot.
                if (bytes == null) {
                    value = index - value
                    index++
                }
                while (true) {
                    position++
                    out[position] = value.toByte()
                    if (position == last) {
                        return asciiString(out)
                    }
                    val step = -bytes!![index]
                    index++
                    value += step
                }
            }
        }

        /**
         * Rebuilds an IntValue from the single int written by writeToParcel.
         */
        class ParcelCreator : Parcelable.Creator<IntValue> {
            override fun createFromParcel(parcel: Parcel): IntValue {
                return IntValue(parcel.readInt())
            }

            override fun newArray(size: kotlin.Int): Array<IntValue?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Holds a list of int arrays. Its parcel form is the element count followed by each array.
    class IntArrayListValue(
        private val values: List<IntArray>
    ) : ParcelableValue() {

        /**
         * Returns the stored list object itself, so callers share both the list and its arrays
         * with this instance.
         */
        fun getValues(): List<IntArray> {
            val next = tick + 25
            tock = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return values
        }

        /**
         * The new instance holds the given list, or by default the current one, without copying
         * it. The two instances then share the same arrays.
         */
        fun copy(values: List<IntArray> = valuesForCopy()): IntArrayListValue {
            val copied = IntArrayListValue(values)
            val next = tick + 83
            tock = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            tick = (tock + 31) % 128
            return copied
        }

        private fun valuesForCopy(): List<IntArray> {
            // With tick at 0, next is 63, which is odd, so the current list is returned.
            val next = tick + 63
            tock = next % 128
            // An even counter leaves the list unset, which fails the null check
            return if (next % 2 != 0) values else throw NullPointerException()
        }

        /**
         * Joins the decoded, interned label with the list through CollectionJoiner.appendAndClose
         * and ')', and returns that call's string.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            val params = intArrayOf()
            val label = decode(true, "", params)
            val text = CollectionJoiner.appendAndClose(builder.append(label.intern()), values, ')')
            val next = tock + 93
            tick = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return text
        }

        override fun equals(other: Any?): Boolean {
            val next = tock + 101
            tick = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            if (this === other) return true
            if (other !is IntArrayListValue) {
                val after = tick + 99
                tock = after % 128
                return after % 2 == 0
            }
            // List equality compares elements with IntArray.equals, which is reference identity.
            // Two instances are equal only when their lists hold the very same array objects in
            // the same order.
            if (values != other.values) {
                tock = (tick + 7) % 128
                return false
            }
            return true
        }

        override fun hashCode(): kotlin.Int {
            val next = tock + 29
            tick = next % 128
            if (next % 2 != 0) {
                values.hashCode()
                throw NullPointerException()
            }
            // The list hash combines each array's identity hash, which keeps it consistent with
            // the identity-based equals.
            return values.hashCode()
        }

        /**
         * Writes the count first so createFromParcel knows how many arrays to read. Each
         * writeIntArray stores its own length, so arrays of different sizes round-trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: kotlin.Int) {
            parcel.writeInt(values.size)
            for (array in values) {
                parcel.writeIntArray(array)
                tock = (tick + 43) % 128
            }
            val next = tock + 95
            tick = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        override fun describeContents(): kotlin.Int {
            val next = tock + 61
            tick = next % 128
            val result = if (next % 2 != 0) 1 else 0
            val after = tick + 51
            tock = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }

        /**
         * Holds the char table, the name table and the counters shared by every IntArrayListValue.
         * The table is set in the first initializer, before CREATOR.
         */
        companion object {
            private var methodNameBytes: ByteArray? = null
            private var methodNameSeed = 0
            /**
             * Source text for decode: each char is remapped, and then a slice is taken. It is set
             * by initTable.
             */
            private var charTable: CharArray? = null

            // Scrambling counters; their parity picks branches
            private var decodeTick = 0
            private var decodeTock = 0
            private var initTick = 0
            private var initTock = 0
            private var tick = 0
            private var tock = 0

            init {
                initMethodNames()
                decodeTick = 0
                decodeTock = 1
                initTick = 0
                initTock = 1
                tick = 0
                tock = 1
                initTable()
            }

            @JvmField
            val CREATOR: Parcelable.Creator<IntArrayListValue> = ParcelCreator()

            init {
                val next = initTick + 101
                initTock = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
            }

            /**
             * Sets the table decode slices from. It runs once, from the companion's first
             * initializer.
             */
            @JvmStatic
            fun initTable() {
                charTable = charArrayOf()
            }

            /**
             * Installs the step table and seed. The calls in this class all pass a length seed of
             * 0, so methodName never indexes the table.
             */
            @JvmStatic
            fun initMethodNames() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 119
            }

            // Decrypts a slice of the char table: remaps chars by flag, then optionally rotates, reverses and shifts them.
            // params holds offset, length, shift and rotation.
            private fun decode(reverse: Boolean, encoded: String?, params: IntArray): String {
                // The encoded string's bytes act as per-position flags for the mapping pass. A
                // null string skips that pass entirely.
                val flags: ByteArray? = if (encoded != null) {
                    decodeTock = (decodeTick + 91) % 128
                    (encoded as java.lang.String).getBytes("")
                } else {
                    null
                }
                val cursor = TableCursor()
                // params is read up front, so an array with fewer than four entries throws here
                // before any work is done.
                val offset = params[0]
                val length = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = charTable
                val intType = Int::class.java
                // Every table char is remapped through a one-argument reflected call into a new
                // array. charTable itself is left unchanged, so each decode starts from the stored
                // chars.
                if (table != null) {
                    val next = decodeTick + 47
                    decodeTock = next % 128
                    val decodedTable = CharArray(table.size)
                    for (index in table.indices) {
                        val original = table[index]
                        decodedTable[index] = try {
                            var method = MethodCache.lookup(-1472096497)
                            if (method == null) {
                                val start = 4876 - Color.argb(0, 0, 0, 0)
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                method = MethodCache.load(
                                    start,
                                    (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 37,
                                    Color.blue(0).toChar(),
                                    1115734837, false, methodName(0, 0, 1),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (method as Method).invoke(null, original.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decodedTable
                }
                // The slice starts at offset in the remapped table. offset + length must lie
                // within the table or arraycopy throws, and a null table throws as well.
                var chars = CharArray(length)
                System.arraycopy(table, offset, chars, 0, length)
                if (flags != null) {
                    val mapped = CharArray(length)
                    cursor.position = 0
                    // previous starts as the zero char and then takes each output char, so every
                    // mapped char depends on the one decoded before it. Flag 1 picks one
                    // two-argument call and any other flag picks the other. The flags need at
                    // least length bytes.
                    var previous = '\u0000'
                    while (cursor.position < length) {
                        val position = cursor.position
                        val current = chars[position]
                        mapped[position] = if (flags[position].toInt() == 1) {
                            try {
                                var method = MethodCache.lookup(-1252299814)
                                if (method == null) {
                                    method = MethodCache.load(
                                        TextUtils.getOffsetAfter("", 0) + 40,
                                        (ViewConfiguration.getPressedStateDuration() shr 16) + 40,
                                        View.combineMeasuredStates(0, 0).toChar(),
                                        1603944416, false, "",
                                        arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            try {
                                var method = MethodCache.lookup(-785313474)
                                if (method == null) {
                                    method = MethodCache.load(
                                        3908 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                        52 - ExpandableListView.getPackedPositionGroup(0L),
                                        (android.os.Process.myPid() shr 22).toChar(),
                                        1005602052, false, "",
                                        arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                        // The output char is read back before the cursor moves, so previous holds
                        // the char just written at this position.
                        previous = mapped[cursor.position]
                        // Advances the cursor through a reflected call. This is the only step in
                        // the mapping loop that moves position.
                        try {
                            var method = MethodCache.lookup(494981385)
                            if (method == null) {
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                method = MethodCache.load(
                                    2894 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                    72 - TextUtils.indexOf("", "", 0, 0),
                                    (54703 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                                    -146701005, false, methodName(0, 0, 0),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    decodeTick = (decodeTock + 123) % 128
                    chars = mapped
                }
                // Uses the same left rotation as IntValue.decode. For example, length 4 and
                // rotation 1 give split 3, so 'wxyz' becomes 'xyzw'. rotation must not exceed
                // length.
                if (rotation > 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Unlike the main loop, this pass moves the cursor itself by storing position + 1,
                // with no reflected call.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.position = 0
                    while (cursor.position < length) {
                        var position = cursor.position
                        val step = decodeTock + 111
                        decodeTick = step % 128
                        if (step % 2 != 0) {
                            reversed[position] = chars[length shr position]
                        } else {
                            // Mirror copy: slot i takes chars[length - 1 - i].
                            reversed[position] = chars[length - position - 1]
                        }
                        position++
                        cursor.position = position
                    }
                    chars = reversed
                }
                if (shift > 0) {
                    decodeTock = (decodeTick + 83) % 128
                    cursor.position = 0
                    decodeTick = (decodeTock + 39) % 128
                    while (cursor.position < length) {
                        var position = cursor.position
                        val step = decodeTick + 117
                        decodeTock = step % 128
                        if (step % 2 == 0) {
                            chars[position] = (chars[position].code shl params[4]).toChar()
                        } else {
                            // Subtracts the shift from the char code and keeps the low 16 bits.
                            // For example, a shift of 2 turns code 100 into 98.
                            chars[position] = (chars[position].code - params[2]).toChar()
                            position++
                        }
                        cursor.position = position
                    }
                }
                return String(chars)
            }

            // Builds the name of a reflectively loaded method
            private fun methodName(indexSeed: Int, lengthSeed: Int, valueSeed: Int): String {
                // Produces 2 * lengthSeed + 1 bytes, starting at 106 - 2 * valueSeed. The calls
                // here use lengthSeed 0, so one byte is produced; for example, valueSeed 1 gives
                // 104.
                var value = 106 - valueSeed * 2
                val bytes = methodNameBytes
                val size = lengthSeed * 2 + 1
                var index = indexSeed * 2 + 4
                val out = ByteArray(size)
                var position = 0
                // For a null table, the start value becomes size minus index and the index skips
                // one slot.
                if (bytes == null) {
                    val nextIndex = index + 1
                    value = -index + size
                    index = nextIndex
                }
                while (true) {
                    val next = position + 1
                    out[position] = value.toByte()
                    if (next == size) {
                        return asciiString(out)
                    }
                    val step = bytes!![index]
                    index++
                    value = -step + value
                    position = next
                }
            }
        }

        /**
         * Reads the count, then that many arrays with createIntArray. The unchecked cast types the
         * list as non-null arrays, although createIntArray returns null for an array that was
         * written as null.
         */
        class ParcelCreator : Parcelable.Creator<IntArrayListValue> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): IntArrayListValue {
                val size = parcel.readInt()
                // Sized to the count read from the parcel. ArrayList rejects a negative capacity
                // with IllegalArgumentException.
                val v = ArrayList<IntArray?>(size)
                for (i in 0 until size) {
                    v.add(parcel.createIntArray())
                }
                return IntArrayListValue(v as List<IntArray>)
            }

            override fun newArray(size: kotlin.Int): Array<IntArrayListValue?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Holds four ints. Its parcel form writes them in the order first, second, third, fourth.
    class FourIntValue(
        private val first: kotlin.Int,
        private val second: kotlin.Int,
        private val third: kotlin.Int,
        private val fourth: kotlin.Int
    ) : ParcelableValue() {

        fun getFirst(): kotlin.Int {
            val next = tick + 79
            tock = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return first
        }

        /**
         * Here the field is read before the parity check, and tock is set twice, once from each
         * tick sum.
         */
        fun getSecond(): kotlin.Int {
            val next = tick + 119
            tock = next % 128
            val current = second
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            tock = (tick + 51) % 128
            return current
        }

        fun getThird(): kotlin.Int {
            val next = tick + 47
            tock = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return third
        }

        fun getFourth(): kotlin.Int {
            val next = tick + 101
            tock = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return fourth
        }

        /**
         * Defaults are evaluated left to right, so firstForCopy runs before fourthForCopy and both
         * move the counters before the constructor runs. second and third are copied straight from
         * the fields.
         */
        fun copy(
            first: kotlin.Int = firstForCopy(),
            second: kotlin.Int = this.second,
            third: kotlin.Int = this.third,
            fourth: kotlin.Int = fourthForCopy()
        ): FourIntValue {
            val copied = FourIntValue(first, second, third, fourth)
            tick = (tock + 29) % 128
            return copied
        }

        private fun firstForCopy(): kotlin.Int {
            // With tick at 1, next is 86, which is even, so first is returned. With tick at 0,
            // next is 85 and the result is 0.
            val next = tick + 85
            tock = next % 128
            // An odd counter leaves the first value unset
            return if (next % 2 == 0) first else 0
        }

        /**
         * Returns fourth unchanged. It moves tock and then tick around the read.
         */
        private fun fourthForCopy(): kotlin.Int {
            tock = (tick + 107) % 128
            val current = fourth
            tick = (tock + 101) % 128
            return current
        }

        /**
         * Four labels, each decoded with its own salt and key char, are interleaved with the
         * fields: label1, first, label2, second, label3, third, label4.
         * StringOutlines.appendIntAndClose then adds fourth and ')'.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            val firstSalt = 435462277 - TextUtils.indexOf("", "")
            val firstKey = (54702 - MotionEvent.axisFromString("")).toChar()
            val firstLabel = decode(firstSalt, "\u0000\u0000\u0000\u0000", "", firstKey, "")
            val withFirst = builder.append(firstLabel.intern()).append(first)
            val secondSalt = AndroidCharacter.getMirror('0').code - 486472308
            val secondKey = (TextUtils.lastIndexOf("", '0') + 35924).toChar()
            val secondLabel = decode(secondSalt, "\u0000\u0000\u0000\u0000", "", secondKey, "")
            val withSecond = withFirst.append(secondLabel.intern()).append(second)
            val thirdSalt = 836525601 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val thirdKey = (12067 - View.resolveSize(0, 0)).toChar()
            val thirdLabel = decode(thirdSalt, "\u0000\u0000\u0000\u0000", "", thirdKey, "")
            val withThird = withSecond.append(thirdLabel.intern()).append(third)
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val fourthSalt = 146034542 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
            val fourthKey = (55890 - Color.red(0)).toChar()
            val fourthLabel = decode(fourthSalt, "\u0000\u0000\u0000\u0000", "", fourthKey, "")
            val text = StringOutlines.appendIntAndClose(withThird.append(fourthLabel.intern()), fourth, ')')
            tock = (tick + 107) % 128
            return text
        }

        /**
         * Fields are compared in declaration order, and the first mismatch decides the result.
         * Only when all four match are the instances equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FourIntValue) {
                val next = tick + 95
                tock = next % 128
                return next % 2 != 0
            }

            if (first != other.first) {
                val start = tick
                val next = start + 107
                tock = next % 128
                val result = next % 2 != 0
                val after = start + 29
                tock = after % 128
                if (after % 2 != 0) {
                    throw NullPointerException()
                }
                return result
            }
            if (second != other.second) return false
            if (third != other.third) {
                val next = tick + 43
                tock = next % 128
                return next % 2 != 0
            }
            if (fourth != other.fourth) {
                tock = (tick + 19) % 128
                return false
            }

            return true
        }

        override fun hashCode(): kotlin.Int {
            tick = (tock + 19) % 128
            // Integer.hashCode is the identity, so this is 31 * first. second and third are then
            // folded in through StringOutlines.hashStep with multiplier 31, and fourth is added
            // last without a multiply.
            val start = java.lang.Integer.hashCode(first) * 31
            val withSecond = StringOutlines.hashStep(second, start, 31)
            val withThird = StringOutlines.hashStep(third, withSecond, 31)
            val result = java.lang.Integer.hashCode(fourth) + withThird
            tick = (tock + 99) % 128
            return result
        }

        /**
         * Writes the four ints in declaration order. ParcelCreator reads them back in the same
         * order, so a change to one side must be mirrored in the other.
         */
        override fun writeToParcel(parcel: Parcel, flags: kotlin.Int) {
            tock = (tick + 101) % 128
            parcel.writeInt(first)
            parcel.writeInt(second)
            parcel.writeInt(third)
            parcel.writeInt(fourth)
            val next = tick + 55
            tock = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        override fun describeContents(): kotlin.Int {
            val next = tock + 107
            tick = next % 128
            val result = if (next % 2 == 0) 1 else 0
            val after = tick + 119
            tock = after % 128
            if (after % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        /**
         * Holds the stream constants, the name table and the counters shared by every
         * FourIntValue. The first initializer sets them before CREATOR is assigned.
         */
        companion object {
            // 0xd2145c7775421472 as a signed long
            private const val STREAM_KEY_MASK = -0x2deba3888abdeb8eL

            private var methodNameBytes: ByteArray? = null
            private var methodNameSeed = 0
            /**
             * The three stream constants are XORed into every output char. Each is first XORed
             * with STREAM_KEY_MASK, and since the output is cut to 16 bits only their low 16 bits
             * matter.
             */
            private var streamKey = 0L
            private var streamSalt = 0
            private var streamChar = '\u0000'

            // Scrambling counters; their parity picks branches
            private var decodeTick = 0
            private var decodeTock = 0
            private var initTick = 0
            private var initTock = 0
            private var tick = 0
            private var tock = 0

            /**
             * Unlike the other companions, tick starts at 1 and tock at 0.
             */
            init {
                initMethodNames()
                decodeTick = 0
                decodeTock = 1
                initTick = 0
                initTock = 1
                tock = 0
                tick = 1
                initKeys()
            }

            @JvmField
            val CREATOR: Parcelable.Creator<FourIntValue> = ParcelCreator()

            /**
             * Runs after CREATOR is assigned and only derives initTock from initTick.
             */
            init {
                initTock = (initTick + 111) % 128
            }

            /**
             * Sets the three constants read when each output char of decode is mixed.
             */
            @JvmStatic
            fun initKeys() {
                streamKey = -3308918158072343438L
                streamSalt = 1967264882
                streamChar = '\u2a8c'
            }

            /**
             * Installs the step table and seed. Every methodName call in this class passes a
             * length seed of 0, so the table is never indexed.
             */
            @JvmStatic
            fun initMethodNames() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 138
            }

            // Decrypts a string with a key stream driven by the key and seed chars; the stream steps are resolved by reflection
            private fun decode(salt: Int, seedText: String?, keyText: String?, key: Char, encoded: String?): String {
                // A null input passes this step but fails at the !! before the loop, so callers
                // must pass a string.
                val source = if (encoded != null) {
                    decodeTock = (decodeTick + 45) % 128
                    encoded.toCharArray()
                } else {
                    null
                }
                val keyChars = if (keyText != null) {
                    val chars = keyText.toCharArray()
                    decodeTock = (decodeTick + 59) % 128
                    chars
                } else {
                    null
                }
                val seedChars = if (seedText != null) {
                    val chars = seedText.toCharArray()
                    decodeTock = (decodeTick + 97) % 128
                    chars
                } else {
                    null
                }
                val cursor = StreamCursor()
                // The key and seed texts are copied into working arrays because decode rewrites
                // their slots as it goes. The key text needs at least four chars for the position
                // % 4 reads, and the seed text needs at least three for the salt write.
                val keyCopy = CharArray(keyChars!!.size)
                val seedCopy = CharArray(seedChars!!.size)
                System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
                System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
                // The key char is XORed into the first key slot. Only the low 16 bits of salt are
                // added to the third seed slot; for example, a salt of 65537 adds 1.
                keyCopy[0] = (keyCopy[0].code xor key.code).toChar()
                seedCopy[2] = (seedCopy[2].code + salt.toChar().code).toChar()
                val input = source!!
                val out = CharArray(input.size)
                cursor.position = 0
                val intType = Int::class.java
                // Runs once per input char. The position is advanced at the bottom of the loop
                // body, not by a reflected call.
                while (cursor.position < input.size) {
                    // Both indexes come from reflected calls on the cursor. seedIndex must be
                    // valid for the seed copy, and keyIndex for both working arrays.
                    val seedIndex = try {
                        var method = MethodCache.lookup(2041468518)
                        if (method == null) {
                            method = MethodCache.load(
                                5368 - android.os.Process.getGidForName(""),
                                (android.os.Process.myTid() shr 22) + 40,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 5590).toChar(),
                                -1821441444, false, methodName(52, 0, 0),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val keyIndex = try {
                        var method = MethodCache.lookup(292433533)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            method = MethodCache.load(
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 4605,
                                45 - ExpandableListView.getPackedPositionChild(0L),
                                (26521 - android.os.Process.getGidForName("")).toChar(),
                                -72385977, false, methodName(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Scales the key char at position % 4 by 32718. For example, a key char with
                    // code 2 gives 65436.
                    val scaledKey = keyCopy[cursor.position % 4].code * 32718
                    val seedChar = seedCopy[seedIndex]
                    // Called for its effect on the cursor, and its return value is ignored. The
                    // cursor.keyChar read below is whatever the cursor holds after these calls.
                    try {
                        var method = MethodCache.lookup(-913819564)
                        if (method == null) {
                            method = MethodCache.load(
                                405 - Color.argb(0, 0, 0, 0),
                                42 - ExpandableListView.getPackedPositionGroup(0L),
                                (17866 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                592014446, false, "",
                                arrayOf<Class<*>>(Any::class.java, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, cursor, scaledKey, seedChar.code)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val scaledIndexedKey = keyCopy[keyIndex].code * 32718
                    val nextSeedChar = seedCopy[seedIndex]
                    // Combines the scaled key at keyIndex with the seed char through a reflected
                    // two-int call. The result is stored at keyIndex of the seed copy, not at
                    // seedIndex.
                    val newSeed = try {
                        var method = MethodCache.lookup(-140328202)
                        if (method == null) {
                            method = MethodCache.load(
                                View.resolveSizeAndState(0, 0, 0) + 2470,
                                43 - View.combineMeasuredStates(0, 0),
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                493065932, false, methodName(1, 0, 0),
                                arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, scaledIndexedKey, nextSeedChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    seedCopy[keyIndex] = newSeed
                    // The key slot at keyIndex is replaced with the cursor's keyChar, and that
                    // char is the stream value used for this position.
                    keyCopy[keyIndex] = cursor.keyChar
                    val streamed = keyCopy[keyIndex]
                    val position = cursor.position
                    // Only the low 16 bits survive the final toChar, so each term contributes only
                    // its low 16 bits. The three constant terms are the same at every position, so
                    // per char only the stream char and the input char vary.
                    val mixed = streamed.code.toLong() xor input[position].code.toLong() xor
                        (streamKey xor STREAM_KEY_MASK) xor
                        (streamSalt.toLong() xor STREAM_KEY_MASK).toInt().toLong() xor
                        (streamChar.code.toLong() xor STREAM_KEY_MASK).toInt().toChar().code.toLong()
                    out[position] = mixed.toInt().toChar()
                    // The position is moved here by one, which ends the loop after the last input
                    // char.
                    cursor.position = position + 1
                    decodeTock = (decodeTick + 115) % 128
                }
                val result = String(out)
                decodeTock = (decodeTick + 53) % 128
                return result
            }

            // Builds the name of a reflectively loaded method
            private fun methodName(valueSeed: Int, lengthSeed: Int, indexSeed: Int): String {
                // Size is 1 - 3 * lengthSeed, and every call here passes lengthSeed 0. That gives
                // one byte equal to valueSeed + 65; for example, methodName(52, 0, 0) yields 117
                // and methodName(1, 0, 0) yields 66.
                val bytes = methodNameBytes
                var index = indexSeed * 3 + 4
                var value = valueSeed + 65
                val tripled = lengthSeed * 3
                val out = ByteArray(1 - tripled)
                val last = 0 - tripled
                var position = -1
                // For a null table, the index skips one slot and the start value is moved by last.
                if (bytes == null) {
                    index++
                    value += last
                }
                while (true) {
                    position++
                    out[position] = value.toByte()
                    if (position == last) {
                        return asciiString(out)
                    }
                    val step = bytes!![index]
                    index++
                    value += step
                }
            }
        }

        /**
         * Kotlin evaluates the constructor arguments left to right, so the four reads land in
         * first, second, third, fourth order, matching writeToParcel.
         */
        class ParcelCreator : Parcelable.Creator<FourIntValue> {
            override fun createFromParcel(parcel: Parcel): FourIntValue {
                return FourIntValue(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
            }

            /**
             * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
             * expects.
             */
            override fun newArray(size: kotlin.Int): Array<FourIntValue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
