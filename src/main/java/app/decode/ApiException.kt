/*
 * An exception that can carry an optional server error code, and renders itself as text built from
 * the error type (only for server errors), the request, the code and the message, falling back to
 * the cause's message. Its accessors and both toString forms advance parity counters held in the
 * companion, which all instances share, and some accessors throw depending on the parity they
 * compute. The companion initializer must run first, since it sets those counters and the XOR key.
 * The connecting text between parts comes from decryptString, which passes each character through
 * methods obtained from MethodCache and invoked reflectively.
 */
package app.decode

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.LongDecodeState
import java.lang.reflect.Method

/**
 * The error code is private and read through getApiErrorCode; message and cause are redeclared so
 * that every read goes through the counter-updating getters below.
 */
open class ApiException(
    message: String? = null,
    cause: Throwable? = null,
    private val apiErrorCode: Int? = null
) : Exception(message, cause) {
    /**
     * mediaSetState is set from containerState + 123, and ArithmeticException is thrown when that
     * sum is odd; with containerState 1 after companion init, the sum is 124, which is even, so
     * the stored message is returned.
     */
    override val message: String? = message
        get() {
            val i = containerState + 123
            mediaSetState = i % 128
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return field
        }

    /**
     * This follows the same pattern as message with offset 47: containerState 1 gives 48, which is
     * even, so the cause is returned and mediaSetState becomes 48.
     */
    final override val cause: Throwable? = cause
        get() {
            val i = containerState + 47
            mediaSetState = i % 128
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return field
        }

    /** ошибка выполняемого запроса */
    private val request: String? = null
    /** тип ошибки */
    private val type: ErrorType? = null

    /**
     * Builds a coded error with a message and no cause.
     */
    constructor(apiErrorCode: Int?, message: String) :
            this(apiErrorCode = apiErrorCode, message = message, cause = null)

    /**
     * Throws NullPointerException when mediaSetState + 27 is even; from the initial mediaSetState
     * of 0 the sum is 27, which is odd, so the code is returned and containerState becomes 27.
     */
    fun getApiErrorCode(): Int? {
        val i = mediaSetState + 27
        containerState = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return apiErrorCode
    }

    fun getRequest(): String? {
        // containerState is read once so that both updates to mediaSetState use the same base:
        // with 1, the check sum 68 is even and mediaSetState ends at 14.
        val container = containerState
        val i = container + 67
        mediaSetState = i % 128
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        mediaSetState = (container + 13) % 128
        return request
    }

    fun getType(): ErrorType? {
        // Two counter updates are chained: containerState 1 gives mediaSetState 44, then 44 + 121
        // = 165 is odd, so the type is returned and containerState becomes 37.
        val i = (containerState + 43) % 128
        mediaSetState = i
        val type = this.type
        val next = i + 121
        containerState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return type
    }

    /**
     * Delegates with isResponseError false, so the error type never appears in this form.
     */
    final override fun toString(): String {
        val i = mediaSetState + 85
        containerState = i % 128
        val result = toString(false)
        containerState = (mediaSetState + 77) % 128
        return result
    }

    /**
     * приводит данный экземпляр исключения в строковый вид
     *
     * @param isResponseError
     * - [true] если это ошибка от сервера, [false] если других ошибок, например таймаута\
     * - [type] выставляется лишь при [isResponseError] == [true]
     * @return строковое представление исключения
     */
    fun toString(isResponseError: Boolean): String {
        val sb = StringBuilder()

        // если это ошибка от сервера - выставлен тип ошибки
        if (isResponseError) {
            val type = this.type
            if (type != null) {
                // The parity of mediaSetState + 75 picks which key decryptString uses for the text
                // appended after the type name.
                val i = mediaSetState + 75
                containerState = i % 128
                val res = arrayOfNulls<Any>(1)
                sb.append(type.name)
                if (i % 2 == 0) {
                    decryptString("", 12000 - TextUtils.getCapsMode("", 1, 1), res)
                } else {
                    decryptString("", 11933 - TextUtils.getCapsMode("", 0, 0), res)
                }
                // decryptString stores a String in res[0] before returning, so the cast holds;
                // intern returns the pooled instance.
                sb.append((res[0] as String).intern())
            }
        }

        val request = this.request
        if (request != null) {
            mediaSetState = (containerState + 7) % 128
            sb.append(request)
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // The fraction's sign is mapped to 1, 0 or -1 and added to the base key 11933.
            val sign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
            val res = arrayOfNulls<Any>(1)
            decryptString("", sign + 11933, res)
            sb.append((res[0] as String).intern())
        }

        // The numeric code is concatenated onto the first decrypted piece, and a second piece
        // follows it.
        if (this.apiErrorCode != null) {
            val res = arrayOfNulls<Any>(1)
            decryptString("", 53377 - View.MeasureSpec.getMode(0), res)
            sb.append((res[0] as String).intern() + this.apiErrorCode)
            val suffix = arrayOfNulls<Any>(1)
            decryptString("", Color.green(0) + 31469, suffix)
            sb.append((suffix[0] as String).intern())
        }

        // текст исключения
        var msg = this.message

        // используем исключение сразу под этой обёрткой
        if (msg == null) {
            // Both this read and the message read above go through the counter-updating getters,
            // so either can throw as described there.
            mediaSetState = (containerState + 49) % 128
            msg = this.cause?.message
        }

        if (msg != null) {
            // The parity of containerState + 65 selects between two ways of deriving the key for
            // the text appended after the message.
            val i = containerState + 65
            mediaSetState = i % 128
            sb.append(msg)
            val res = arrayOfNulls<Any>(1)
            if (i % 2 != 0) {
                decryptString("", TextUtils.getTrimmedLength("") * 19824, res)
            } else {
                decryptString("", TextUtils.getTrimmedLength("") + 31469, res)
            }
            sb.append((res[0] as String).intern())
        }

        // With no type, request, code or message, nothing is appended and the result is an empty
        // string.
        return sb.toString()
    }

    /** список возможных ошибок */
    companion object ErrorCodes {
        /** refresh токен не валиден */
        const val REFRESH_TOKEN_EXPIRED_OR_INVALID = 7

        /** access токен не валиден */
        const val ACCESS_TOKEN_EXPIRED_OR_INVALID = 8

        /**
         * These parity counters are read and rewritten by the accessors and decryptString; living
         * in the companion, they are shared by every instance.
         */
        private var stateA = 0

        private var stateB = 0

        private var containerState = 0

        private var instantModeState = 0

        private var folderMetaState = 0

        private var mediaSetState = 0

        private var encodedOffset = 53

        /**
         * Source bytes for the running sum in decodeString; decodeString has a separate branch for
         * null.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        /**
         * Combined with a fixed constant and XORed into every value that decryptString produces;
         * it is set by initFolderKey during init.
         */
        private var folderKey: Long = 0L

        /**
         * Data and key are set before the counters are used; folderMetaState 0 gives check 91,
         * which is odd, so init does not throw and instantModeState becomes 91.
         */
        init {
            initEncodedData()
            stateA = 0
            stateB = 1
            folderMetaState = 0
            instantModeState = 1
            mediaSetState = 0
            containerState = 1
            initFolderKey()
            val check = folderMetaState + 91
            instantModeState = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Output length is lengthSeed * 3 + 1 (lengthSeed 2 gives 7 chars); the first byte is
         * valueSeed * 4 + 121, and each later byte adds the next source byte, read from index
         * indexSeed + 5 onward, to the running sum.
         */
        fun decodeString(
            indexSeed: Short,
            valueSeed: Short,
            lengthSeed: Byte,
        ): String {
            val bytes = encodedBytes
            var sumOffset = valueSeed * 4 + 121
            var sourceIndex = indexSeed + 4
            val totalLength = lengthSeed * 3 + 1
            val array = ByteArray(totalLength)
            var index = 0

            // When there are no source bytes, the start value also adds the starting source index.
            if (bytes == null) {
                sumOffset = sourceIndex + sumOffset
            }

            while (true) {
                // toByte keeps the low 8 bits, and the final mapping masks with 0xFF, so each char
                // falls in 0 to 255.
                array[index] = sumOffset.toByte()
                if (++index == totalLength) {
                    return String(CharArray(totalLength) { (array[it].toInt() and 0xFF).toChar() })
                }
                sourceIndex++
                sumOffset = bytes!![sourceIndex] + sumOffset
            }
        }

        /** расшифровывает строку [input] с ключом [key], результат кладёт в res[0] */
        private fun decryptString(
            input: String,
            key: Int,
            res: Array<Any?>
        ) {

            stateA = (stateB + 85) % 128

            val charArray = input.toCharArray()
            // The state object carries the key and the index that both reflective calls receive.
            val decodeState = LongDecodeState()
            decodeState.key = key
            val longArray = LongArray(charArray.size)
            decodeState.index = 0

            // Nothing in this loop increments decodeState.index, so termination depends on the
            // second invoked method advancing it.
            while (decodeState.index < charArray.size) {
                val position = decodeState.index
                stateB = (stateA + 115) % 128

                val charCode = charArray[position].code
                val value = try {
                    // getAnalyses is asked first; e1 is used only when it returns null, with a
                    // parameter list of an int and two objects that matches the invoke call.
                    var method = MethodCache.getAnalyses(112962522)
                    if (method == null) {
                        method = MethodCache.e1(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 620,
                            36 - Drawable.resolveOpacity(0, 0),
                            (46769 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, charCode, decodeState, decodeState) as Long
                } catch (e: Throwable) {
                    // Reflective invoke wraps thrown exceptions, so the cause is rethrown to
                    // surface the original one.
                    throw e.cause ?: e
                }
                // The mask is folderKey XOR a fixed constant, so changing initFolderKey changes
                // every decrypted char.
                longArray[position] = value xor (folderKey xor -0x62a3100f8f3ee594L)

                try {
                    var method = MethodCache.getAnalyses(-1628893784)
                    if (method == null) {
                        method = MethodCache.e1(
                            TextUtils.indexOf("", '0', 0) + 4165,
                            TextUtils.indexOf("", '0', 0, 0) + 41,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeString(-1, 0, 0),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val resultCharArray = CharArray(longArray.size)
            decodeState.index = 0

            // The second pass turns the masked longs into chars, stepping the same state through
            // the same method as the first loop.
            while (decodeState.index < charArray.size) {
                val position = decodeState.index
                stateB = (stateA + 93) % 128

                val result = longArray[position]
                // toInt followed by toChar keeps the low 16 bits of each long as one UTF-16 unit.
                resultCharArray[position] = result.toInt().toChar()

                try {
                    var method = MethodCache.getAnalyses(-1628893784)
                    if (method == null) {
                        method = MethodCache.e1(
                            TextUtils.indexOf("", '0') + 4165,
                            TextUtils.indexOf("", "", 0) + 40,
                            (Color.rgb(0, 0, 0) + 16813229).toChar(),
                            1948801426,
                            false,
                            decodeString(-1, 0, 0),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The result is passed back through res[0], since the function returns nothing.
            res[0] = String(resultCharArray)
        }

        private fun initFolderKey() {
            folderKey = -3244527302866943679L
        }

        private fun initEncodedData() {
            encodedBytes = byteArrayOf()
            encodedOffset = 53
        }
    }
}
