/*
 * Models a login request body whose optional credentials hold an email and a password, which Gson
 * serializes under the keys "credentials", "email" and "password". Equality, hashing and copy are
 * written by hand. Members of both classes update two counters in their own companion,
 * analysesState and mediaSetState, each reduced modulo 128. The toString methods get their literal
 * text from the companion routines decode and decryptInvoke, which push each char through methods
 * fetched from ReflectionCache. Each companion's init runs initKeys so keyBytes and keySeed are
 * set before any of these routines run.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import outline.StringOutlines

import java.lang.reflect.Method

/**
 * Equality and hashing depend only on the nullable credentials field.
 */
class LoginRequest(
    @field:SerializedName("credentials")
    private val credentials: Credentials?
) {
    /**
     * Two requests are equal when they are the same object, or when both are LoginRequest and
     * their credentials compare equal through Credentials.equals.
     */
    override fun equals(other: Any?): Boolean {
        // mediaSetState becomes (analysesState + 47) mod 128; with the initial analysesState of 1
        // the step is 48, mediaSetState is 48, and the even step passes the check below.
        val step = analysesState + 47
        mediaSetState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // Identity returns early before any field comparison.
        if (this === other) {
            return true
        }
        if (other !is LoginRequest) {
            return false
        }
        // Kotlin != is null-safe here: two null credentials count as equal, while one null and one
        // non-null count as unequal.
        if (this.credentials != other.credentials) {
            analysesState = (mediaSetState + 35) % 128
            return false
        }
        return true
    }

    /**
     * Returns 0 for null credentials and otherwise delegates to Credentials.hashCode, so requests
     * that are equal also hash equally.
     */
    override fun hashCode(): Int {
        var state = analysesState
        // With the initial analysesState of 1 the step is 116, so mediaSetState becomes 116 and
        // the even step passes the check below.
        val step = state + 115
        mediaSetState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val credentials = this.credentials
        // The counter update on this branch happens only for null credentials.
        if (credentials == null) {
            state += 11
            mediaSetState = state % 128
            return 0
        }
        return credentials.hashCode()
    }

    /**
     * The text is a decoded prefix followed by the credentials' own toString, or "null" when
     * credentials is null, through string concatenation.
     */
    override fun toString(): String {
        // Color.alpha(0) returns the top byte of 0, which is 0, so the seed passed to decode is
        // 33287.
        val seedValue = Color.alpha(0) + 33287
        // decode returns nothing and stores its result in slot 0 of this one-element array.
        val out = arrayOfNulls<Any>(1)
        decode("", seedValue, out)
        // intern gives the pooled instance of the decoded prefix before the credentials are
        // appended.
        val text = (out[0] as String).intern() + credentials + ""
        mediaSetState = (analysesState + 93) % 128
        return text
    }

    /**
     * Calling copy without an argument keeps the current credentials; the companion wrap builds
     * the new instance and updates the counters.
     */
    fun copy(credentials: Credentials? = this.credentials): LoginRequest {
        val step = analysesState + 71
        mediaSetState = step % 128
        val copied = wrap(credentials)
        mediaSetState = (analysesState + 31) % 128
        return copied
    }

    /**
     * Both nullable fields take part in equals, hashCode and toString, and Gson maps them to
     * "email" and "password".
     */
    class Credentials(
        @field:SerializedName("email")
        private val email: String?,
        @field:SerializedName("password")
        private val password: String?
    ) {
        /**
         * Compares the email first and then the password, both with null-safe Kotlin ==, after
         * checking identity and type.
         */
        override fun equals(other: Any?): Boolean {
            val step = analysesState + 7
            var state = step % 128
            mediaSetState = state
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            if (this === other) {
                return true
            }
            if (other !is Credentials) {
                state += 43
                analysesState = state % 128
                return state % 2 != 0
            }
            // A mismatched email returns at once without comparing the password.
            if (this.email != other.email) {
                return false
            }
            if (this.password != other.password) {
                analysesState = (mediaSetState + 27) % 128
                return false
            }
            return true
        }

        /**
         * Uses the common 31-multiplier scheme, emailHash * 31 + passwordHash, with 0 for a null
         * field; for example, email "a" (hash 97) and a null password give 97 * 31 + 0 = 3007. Int
         * overflow wraps silently.
         */
        override fun hashCode(): Int {
            var state = mediaSetState
            analysesState = (state + 77) % 128
            val email = this.email
            var passwordHash = 0
            val emailHash: Int
            if (email == null) {
                state += 61
                analysesState = state % 128
                emailHash = 0
            } else {
                emailHash = email.hashCode()
            }
            // The multiplication happens before the password is read, so the order of the two
            // fields affects the hash.
            val combined = emailHash * 31
            val password = this.password
            if (password == null) {
                mediaSetState = (analysesState + 123) % 128
            } else {
                passwordHash = password.hashCode()
            }
            return combined + passwordHash
        }

        /**
         * Builds the text from a decoded prefix, the email, a second decoded segment, then the
         * builder, password and ')' handed to StringOutlines.appendAndClose, whose result is
         * returned.
         */
        override fun toString(): String {
            val builder = StringBuilder()
            val rounds = -1 - Process.getGidForName("")
            val offset = (2841 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
            val out = arrayOfNulls<Any>(1)
            decryptInvoke(rounds, "\u0000\u0000\u0000\u0000", "", offset, "", out)
            // The first decoded segment is appended to the builder before the email.
            val prefixed = builder.append((out[0] as String).intern()).append(this.email)
            val nextRounds = 1334075135 - Color.alpha(0)
            val nextOffset = (-1 - TextUtils.indexOf("", '0')).toChar()
            val nextOut = arrayOfNulls<Any>(1)
            // The second decryptInvoke call uses the same data and key strings as the first but a
            // different round count and offset.
            decryptInvoke(nextRounds, "\u0000\u0000\u0000\u0000", "", nextOffset, "", nextOut)
            val text = StringOutlines.appendAndClose(prefixed.append((nextOut[0] as String).intern()), this.password, ')')
            mediaSetState = (analysesState + 1) % 128
            return text
        }

        /**
         * Each default argument reads this instance's field, so omitted arguments keep the current
         * values, and evaluating them also updates the counters.
         */
        fun copy(
            email: String? = this.email.also { analysesState = (mediaSetState + 45) % 128 },
            password: String? = run {
                val step = analysesState + 15
                mediaSetState = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                this.password
            }
        ): Credentials = wrap(email, password)

        /**
         * Holds this class's counters and the constants key, seed and keyChar that decryptInvoke
         * mixes into every output char; every Credentials instance shares them.
         */
        companion object {
            private var keyBytes: ByteArray? = null
            private var keySeed: Int = 0
            private var cursorA: Int = 0
            private var cursorB: Int = 1
            private var analysesState: Int = 0
            private var mediaSetState: Int = 1
            private var key: Long = -3308918158072343438L
            private var seed: Int = 1967264882
            private var keyChar: Char = '\u08aa'

            // The init block runs after the property initializers above it, so the values set by
            // initKeys replace the null and 0 defaults.
            init {
                initKeys()
            }

            // Sets keyBytes to an empty array and keySeed to 98; @JvmStatic also exposes the
            // method as a static method to Java callers.
            @JvmStatic
            fun initKeys() {
                keyBytes = byteArrayOf()
                keySeed = 98
            }

            // Builds a lookup key from keyBytes, one byte per char.
            private fun decodeString(first: Short, second: Byte, third: Int): String {
                // Each output byte is a running sum: the first is first + 65, and each later byte
                // adds the next keyBytes entry, starting at index second * 2 + 4. The result has
                // third * 2 + 1 bytes read as ISO-8859-1, so when third is 0 the loop stops after
                // one byte and never reads keyBytes.
                var position = second * 2 + 4
                val last = third * 2
                var value = first + 65
                val bytes = keyBytes
                val buffer = ByteArray(last + 1)
                var index = -1
                // When keyBytes is null, both the start position and the first value shift.
                if (bytes == null) {
                    position++
                    value += last
                }
                while (true) {
                    index++
                    buffer[index] = value.toByte()
                    if (index == last) {
                        return String(buffer, 0, buffer.size, Charsets.ISO_8859_1)
                    }
                    val next = bytes!![position]
                    position++
                    value += next
                }
            }

            // Decrypts keyPart64 through reflectively loaded helpers and stores the text in sink[0].
            private fun decryptInvoke(
                primaryRounds: Int,
                dataPrefix64: String?,
                aad64: String?,
                uidOffsetSeed: Char,
                keyPart64: String?,
                sink: Array<Any?>
            ) {
                val step = cursorA + 87
                cursorB = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                // The three string inputs must be non-null, because the !! below dereferences each
                // char array.
                val input = keyPart64?.toCharArray()
                val baseKey = aad64?.toCharArray()
                val data = dataPrefix64?.toCharArray()
                val key0 = CharCipherState()
                // Working copies leave the callers' arrays untouched while the loop rewrites chars
                // in baseKey0 and data0.
                val baseKey0 = baseKey!!.copyOf(baseKey.size)
                val data0 = data!!.copyOf(data.size)
                // Only the first key char is XORed with uidOffsetSeed and only the third data char
                // is shifted by primaryRounds, so data must hold at least three chars.
                baseKey0[0] = (baseKey0[0].code xor uidOffsetSeed.code).toChar()
                data0[2] = data0[2] + primaryRounds
                // The output has exactly one char per char of keyPart64.
                val result = CharArray(input!!.size)
                key0.cipher = 0
                try {
                    // key0.cipher is the loop index; each pass fills result[cipher] and then
                    // advances it by one.
                    while (key0.cipher < result.size) {
                        // Each helper Method is fetched by a numeric id, and ReflectionCache.load
                        // runs only when lookup returns null, so the load arguments matter only on
                        // a miss.
                        var id = ReflectionCache.lookup(2041468518)
                        if (id == null) {
                            id = ReflectionCache.load(
                                5369 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                Color.red(0) + 40,
                                (Color.alpha(0) + 5590).toChar(),
                                -1821441444,
                                false,
                                decodeString(52, 0, 0),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        // k0 and k0i are indexes that the loaded methods compute from key0's
                        // current state; k0 picks the data char read, and k0i picks the slots
                        // rewritten below.
                        val k0 = (id as Method).invoke(null, key0) as Int

                        var id2 = ReflectionCache.lookup(292433533)
                        if (id2 == null) {
                            id2 = ReflectionCache.load(
                                View.MeasureSpec.getMode(0) + 4606,
                                46 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (26522 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                -72385977,
                                false,
                                decodeString(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java)
                            )
                        }
                        val k0i = (id2 as Method).invoke(null, key0) as Int

                        // The key char is chosen by cipher % 4, so baseKey0 needs at least four
                        // chars.
                        val mixed = baseKey0[key0.cipher % 4].code * 32718
                        val dataChar = data0[k0]
                        var id3 = ReflectionCache.lookup(-913819564)
                        if (id3 == null) {
                            id3 = ReflectionCache.load(
                                (Process.myPid() shr 22) + 405,
                                Color.red(0) + 42,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 17867).toChar(),
                                592014446,
                                false,
                                "",
                                arrayOf<Class<*>>(Any::class.java, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )
                        }
                        (id3 as Method).invoke(null, key0, mixed, dataChar.code)

                        val mixedNext = baseKey0[k0i].code * 32718
                        val dataCharNext = data0[k0]
                        var id4 = ReflectionCache.lookup(-140328202)
                        if (id4 == null) {
                            val size = 2470 - View.MeasureSpec.getSize(0)
                            val count = 43 - Color.blue(0)
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val marker = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar()
                            id4 = ReflectionCache.load(
                                size,
                                count,
                                marker,
                                493065932,
                                false,
                                decodeString(1, 0, 0),
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )
                        }
                        // The fourth helper returns the char that replaces data0[k0i];
                        // key0.output, read after the third helper has run, then replaces
                        // baseKey0[k0i].
                        data0[k0i] = (id4 as Method).invoke(null, mixedNext, dataCharNext.code) as Char
                        baseKey0[k0i] = key0.output
                        val keyCharValue = baseKey0[k0i]
                        val index = key0.cipher
                        val mask = 0xd2145c7775421472UL.toLong()
                        // Each output char is the key char XOR the input char, further XORed with
                        // key, seed and keyChar, each first XORed with the same mask; only the low
                        // 16 bits survive the final toChar.
                        result[index] = ((keyCharValue.code xor input[index].code).toLong()
                                xor (key xor mask)
                                xor (seed.toLong() xor mask).toInt().toLong()
                                xor (keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                        key0.cipher = index + 1
                        cursorB = (cursorA + 57) % 128
                    }
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception thrown by the target in
                    // InvocationTargetException, so the cause is rethrown when present.
                    throw e.cause ?: e
                }
                // Like decode, the result goes into sink[0] rather than being returned.
                sink[0] = String(result)
            }

            // Builds a new Credentials for copy and updates analysesState from mediaSetState.
            private fun wrap(email: String?, password: String?): Credentials {
                val credentials = Credentials(email, password)
                analysesState = (mediaSetState + 61) % 128
                return credentials
            }
        }
    }

    /**
     * Counters and the key for decode; here analysesState starts at 1 and mediaSetState at 0, the
     * reverse of the Credentials companion.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var mediaSetState: Int = 0
        private var analysesState: Int = 1
        /**
         * decode XORs key with a fixed mask before mixing it into every decoded value.
         */
        private var key: Long = 3659330376343090554L

        init {
            initKeys()
        }

        /**
         * Sets keyBytes to an empty array and keySeed to 56.
         */
        @JvmStatic
        fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 56
        }

        // Decodes text through reflectively loaded helpers and stores the result in out[0].
        private fun decode(text: String?, seedValue: Int, out: Array<Any?>) {
            // Works in two passes: the first turns each char into a long through a loaded method
            // and XORs it with the masked key, and the second narrows each long back to a char.
            // text must be non-null, because chars!! follows.
            var chars: CharArray? = null
            if (text != null) {
                val step = cursorA + 71
                cursorB = step % 128
                if (step % 2 == 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                chars = text.toCharArray()
                cursorA = (cursorB + 111) % 128
            }
            // StringDecodeState carries the seed in key and the running position in index, and it
            // is passed as both object arguments to each helper.
            val state = StringDecodeState()
            state.key = seedValue
            val length = chars!!.size
            val decoded = LongArray(length)
            state.index = 0
            try {
                // The loop body never increments state.index itself, so ending the loop relies on
                // the advance method moving it forward.
                while (state.index < chars.size) {
                    val index = state.index
                    val current = chars[index]
                    var charMethod = ReflectionCache.lookup(112962522)
                    if (charMethod == null) {
                        charMethod = ReflectionCache.load(
                            620 - (Process.myTid() shr 22),
                            -16777180 - Color.rgb(0, 0, 0),
                            (TextUtils.indexOf("", '0', 0) + 46771).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                        )
                    }
                    val value = (charMethod as Method).invoke(null, current.code, state, state) as Long
                    // key is XORed with the mask first, and that result is then XORed into the
                    // helper's output.
                    decoded[index] = value xor (key xor 0x9d5ceff070c11a6cUL.toLong())
                    var advanceMethod = ReflectionCache.lookup(-1628893784)
                    if (advanceMethod == null) {
                        val first = TextUtils.indexOf("", '0', 0, 0) + 4165
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val second = 41 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        val third = (36013 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        advanceMethod = ReflectionCache.load(
                            first,
                            second,
                            third,
                            1948801426,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
                // The second pass starts again from index 0 over the same length.
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    val step = cursorB + 29
                    cursorA = step % 128
                    // toInt().toChar() keeps only the low 16 bits of each decoded long.
                    result[index] = decoded[index].toInt().toChar()
                    var advanceMethod = ReflectionCache.lookup(-1628893784)
                    if (step % 2 != 0) {
                        if (advanceMethod == null) {
                            advanceMethod = ReflectionCache.load(
                                4164 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                Process.getGidForName("") + 41,
                                (((Process.getThreadPriority(0) + 20) shr 6) + 36013).toChar(),
                                1948801426,
                                false,
                                decodeString(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                        throw ArithmeticException("/ by zero")
                    }
                    // Both branches load the advance method under the same id 1948801426, so
                    // whichever branch runs first fills the cache for the other.
                    if (advanceMethod == null) {
                        val first = AndroidCharacter.getMirror('0').code + 4116
                        val second = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 40
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val third = (36013 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                        advanceMethod = ReflectionCache.load(
                            first,
                            second,
                            third,
                            1948801426,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
                // The decoded text is stored in out[0] only after both passes finish without an
                // exception.
                out[0] = String(result)
            } catch (e: Throwable) {
                // Rethrows the cause of a reflective InvocationTargetException, or the throwable
                // itself when it has no cause.
                throw e.cause ?: e
            }
        }

        // Builds a lookup key from keyBytes, one byte per char.
        private fun decodeString(first: Int, second: Byte, third: Int): String {
            // Fills 1 - third * 2 bytes: the first is first * 3 + 121, and each later byte adds
            // the next keyBytes entry, starting at index second * 3 + 4. When third is 0 only one
            // byte is written and keyBytes is not read.
            var value = first * 3 + 121
            val bytes = keyBytes
            var position = second * 3 + 4
            val doubled = third * 2
            val buffer = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = 0
            // When keyBytes is null, the first value also absorbs the start position, which then
            // moves forward by one.
            if (bytes == null) {
                value += position++
            }
            while (true) {
                buffer[index] = value.toByte()
                if (index == last) {
                    return String(buffer, 0, buffer.size, Charsets.ISO_8859_1)
                }
                index++
                val next = bytes!![position]
                position++
                value += next
            }
        }

        /**
         * Constructs the LoginRequest returned by copy and sets analysesState from mediaSetState +
         * 123.
         */
        private fun wrap(credentials: Credentials?): LoginRequest {
            val request = LoginRequest(credentials)
            val step = mediaSetState + 123
            analysesState = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return request
        }
    }
}
