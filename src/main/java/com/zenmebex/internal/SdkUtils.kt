/*
 * Collects small helpers for the SDK: view bounds relative to a parent, dp/px conversion by
 * display density, contexts with a chosen locale, Base64 decoding, media display names, regex
 * matching and error contexts. `cleanString` and `getDisplayName` get their literal text at
 * runtime from two private decoders rather than from constants. Each decoder walks its input with
 * a small mutable state object whose index is advanced by methods fetched from `MethodCache` and
 * invoked reflectively. Errors raised inside those invoked methods are unwrapped to their cause
 * before being rethrown. The key fields are read only by the decoders, so changing any of them
 * changes every decoded string.
 */
package com.zenmebex.internal

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

import java.lang.reflect.Method
import java.util.Locale

object SdkUtils {

    // ==================== Keys & State ====================

    private val nameBytes: ByteArray? = byteArrayOf()
    /**
     * `keyC` and `keyA` are XORed with a constant to form the added term in each `decodeChars` mix
     * step, while `keyD` and `keyB` are passed directly to the reflective round step.
     */
    private val keyA: Char = '\u345a'
    private val keyB: Char = '\u0b7d'
    private val keyC: Char = '\uc41c'
    private val keyD: Char = '\uc689'
    /**
     * XORed with a second constant in `decodeLongs` to form the mask removed from every decoded
     * value.
     */
    private val longKey: Long = 7534679883547530816L

    /**
     * Returns the bounds of [view] relative to the on-screen position of [parent].
     */
    @JvmStatic
    fun relativeRect(view: View, parent: View): RectF {
        // `getLocationOnScreen` fills [x, y] in screen pixels, so the difference is the offset
        // inside the parent. Example: a view at (120, 300) in a parent at (20, 100), 50 wide and
        // 40 high, gives RectF(100, 200, 150, 240).
        val viewLocation = IntArray(2)
        val parentLocation = IntArray(2)
        view.getLocationOnScreen(viewLocation)
        parent.getLocationOnScreen(parentLocation)
        val left = (viewLocation[0] - parentLocation[0]).toFloat()
        val top = (viewLocation[1] - parentLocation[1]).toFloat()
        return RectF(left, top, view.width + left, view.height + top)
    }

    /**
     * Decodes a Base64 text, drops trailing line breaks and strips the surrounding prefix and suffix.
     */
    @JvmStatic
    fun cleanString(input: String): String {
        // `Base64.decode` throws `IllegalArgumentException` on malformed input, so a bad argument
        // fails here. `trimEnd` removes every trailing '\n' but leaves '\r' in place.
        var result: String = decodeToString(input)
            .trimEnd('\n')
        // Prefix and suffix are rebuilt by the decoders on each call. Their length arguments come
        // from platform calls evaluated at runtime.
        val prefix: CharSequence = decodeChars("", 75 - AndroidCharacter.getMirror('0').code)
            .intern()
        val suffix: CharSequence = decodeLongs("", View.MeasureSpec.getSize(0) + 457)
            .intern()

        // The length test keeps the substring range valid when prefix and suffix overlap. For
        // example, with prefix "ab" and suffix "ba", the text "aba" matches both ends but is
        // shorter than 4, so it is returned unchanged.
        if (result.length >= prefix.length + suffix.length &&
            result.startsWith(prefix) &&
            result.endsWith(suffix)
        ) {
            result = result.substring(
                startIndex = prefix.length,
                endIndex = result.length - suffix.length
            )
        }
        return result
    }

    // ==================== Android Extensions ====================

    @JvmStatic
    fun pxToDp(px: Int, context: Context): Float = px / context.resources.displayMetrics.density

    /**
     * Multiplies by the screen density. Example: density 2.75 and 16 dp give 44.0 px.
     */
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float = context.resources.displayMetrics.density * dp

    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Float = context.resources.displayMetrics.density * dp

    /**
     * Truncates toward zero. Example: 15 dp at density 2.75 gives 41.25, which becomes 41.
     */
    @JvmStatic
    fun dpToPxInt(dp: Int, context: Context): Int = (context.resources.displayMetrics.density * dp).toInt()

    @SuppressLint("AppBundleLocaleChanges")
    @JvmStatic
    fun Context.withLocale(locale: Locale?): Context {
        // A null locale returns the receiver itself, not a copy.
        if (locale == null) {
            return this
        }

        // Copying the configuration leaves the receiver's resources untouched. Only the new
        // context returned by `createConfigurationContext` resolves resources with the given
        // locale.
        val config = Configuration(resources.configuration)
        config.setLocale(locale)

        return createConfigurationContext(config)
    }

    /**
     * `DEFAULT` accepts line breaks and padding in the text and throws `IllegalArgumentException`
     * on invalid input.
     */
    @JvmStatic
    fun decodeBase64(s: String): ByteArray = Base64.decode(s, Base64.DEFAULT)

    /**
     * Byte sequences that are not valid UTF-8 become replacement characters instead of raising an
     * error.
     */
    private fun decodeToString(s: String): String = String(decodeBase64(s), Charsets.UTF_8)

    /**
     * Returns the media name; when [checkSingle] is set, the name of an aliased media gets its marker replaced.
     */
    @JvmStatic
    fun getDisplayName(media: OzAbstractMedia, checkSingle: Boolean): String {
        // The name is rewritten only when `checkSingle` is true and the type is `SHOT_SET`.
        // `replace` changes every occurrence of the decoded old value, not just the first.
        return when {
            !checkSingle -> {
                media.mediaName
            }
            media.mediaType == MediaType.SHOT_SET -> {
                media.mediaName.replace(
                    oldValue = decodeChars("", View.resolveSize(0, 0) + 4).intern(),
                    newValue = decodeChars("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 4).intern()
                )
            }
            else -> {
                media.mediaName
            }
        }
    }

    /**
     * `matches` requires the whole sequence to match. For example, `Regex("\\d+")` against "12a"
     * returns false.
     */
    @JvmStatic
    fun matchesPattern(p: Regex, c: CharSequence): Boolean {
        return p.matches(c)
    }

    /**
     * Builds an error context carrying the simple class name of [caller].
     */
    @JvmStatic
    fun errorContext(
        caller: Any,
        operation: String,
        location: String? = null,
    ): EventLog.Entry.ErrorContext = EventLog.Entry.ErrorContext(
        className = caller::class.java.simpleName,
        operation = operation,
        location = location,
    )

    // ==================== String decoding ====================

    // Decodes pairs of chars in 16 rounds; each round step runs through a reflectively resolved method.
    private fun decodeChars(s: String, length: Int): String {
        // Input is consumed two characters at a time, so the loop expects an even-length input.
        // `state.index` is advanced only by the reflective call after each pair.
        val input = s.toCharArray()
        val state = PairDecodeState()
        val out = CharArray(input.size)
        state.index = 0
        val pair = CharArray(2)
        val intType = Integer.TYPE

        while (state.index < input.size) {
            pair[0] = input[state.index]
            pair[1] = input[state.index + 1]
            // `sum` drops by 40503 after each of the 16 rounds: round 0 uses 58224, round 1 uses
            // 17721 and round 2 uses -22782.
            var sum = 58224

            repeat(16) {
                val second = pair[1]
                val first = pair[0]
                // The mixed value and the shifted value from the first character are passed with
                // the second character and `keyD`, and the returned char replaces the second
                // character.
                val mixFirst = (first.code + sum) xor
                    ((first.code shl 4) + (keyC.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                val shiftFirst = first.code ushr 5
                val newSecond = try {
                    // `lookup` is tried first. Only when it returns null is `resolve` called with
                    // an identifier, a flag, the name from `methodName` and four int parameter
                    // types.
                    var method = MethodCache.lookup(1588842985)
                    if (method == null) {
                        val b: Byte = 2
                        val b1 = (b - 2).toByte()
                        method = MethodCache.resolve(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 1601,
                            SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 43,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            -1267563053,
                            false,
                            methodName(b, b1, b1.toShort()),
                            arrayOf<Class<*>>(intType, intType, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, second.code, mixFirst, shiftFirst, keyD.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown by the invoked method, so rethrowing
                    // the cause surfaces the original error. Throwables without a cause are
                    // rethrown as they are.
                    throw e.cause ?: e
                }
                // The new second character must be stored before the second half-step, because
                // `mixSecond` and `shiftSecond` are derived from it.
                pair[1] = newSecond

                val currentFirst = pair[0]
                val mixSecond = (newSecond.code + sum) xor
                    ((newSecond.code shl 4) + (keyA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                val shiftSecond = newSecond.code ushr 5
                val newFirst = try {
                    var method = MethodCache.lookup(1588842985)
                    if (method == null) {
                        val b: Byte = 2
                        val b1 = (b - 2).toByte()
                        method = MethodCache.resolve(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1601,
                            43 - TextUtils.indexOf("", '0'),
                            Drawable.resolveOpacity(0, 0).toChar(),
                            -1267563053,
                            false,
                            methodName(b, b1, b1.toShort()),
                            arrayOf<Class<*>>(intType, intType, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, currentFirst.code, mixSecond, shiftSecond, keyB.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each round updates both halves in turn, always using the latest value of the
                // other half.
                pair[0] = newFirst

                sum -= 40503
            }

            // Results overwrite the pair's own positions. The following call receives the state
            // twice and is what moves the index to the next pair.
            out[state.index] = pair[0]
            out[state.index + 1] = pair[1]
            try {
                var method = MethodCache.lookup(606158476)
                if (method == null) {
                    val b: Byte = 1
                    val b1 = (b - 1).toByte()
                    method = MethodCache.resolve(
                        4372 - KeyEvent.getModifierMetaStateMask().toByte(),
                        45 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (29074 - TextUtils.indexOf("", '0')).toChar(),
                        -824153418,
                        false,
                        methodName(b, b1, b1.toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // `length` may cut off trailing decoded characters. A value larger than the input size
        // makes the String constructor throw.
        return String(out, 0, length)
    }

    // Decodes each char into a long through a reflectively resolved method and unmasks it with the long key.
    private fun decodeLongs(s: String, key: Int): String {
        val input = s.toCharArray()
        val state = LongDecodeState()
        // The key travels to the reflective step only through the state object.
        state.key = key
        val length = input.size
        val values = LongArray(length)
        state.index = 0
        val intType = Integer.TYPE

        while (state.index < input.size) {
            val index = state.index
            val decoded = try {
                var method = MethodCache.lookup(112962522)
                if (method == null) {
                    method = MethodCache.resolve(
                        SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 } + 619,
                        Color.red(0) + 36,
                        (ViewConfiguration.getScrollFriction()
                            .let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 46769).toChar(),
                        -327483424,
                        false,
                        "",
                        arrayOf<Class<*>>(intType, Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, input[index].code, state, state) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Every decoded long has the same mask removed.
            values[index] = decoded xor (longKey xor 0x9d5ceff070c11a6cUL.toLong())
            // This call advances `state.index`. Without it, the loop would never end.
            try {
                var method = MethodCache.lookup(-1628893784)
                if (method == null) {
                    val b: Byte = 0
                    val b1 = b
                    method = MethodCache.resolve(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 4164,
                        40 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36013).toChar(),
                        1948801426,
                        false,
                        methodName(b, b1, b1.toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Each long is truncated to its low 16 bits. Example: 0x10041 becomes the character
        // 0x0041.
        val out = CharArray(length)
        // The first pass leaves the index at the end, so it must be reset before the second pass
        // reads the values again.
        state.index = 0
        while (state.index < input.size) {
            val index = state.index
            out[index] = values[index].toInt().toChar()
            try {
                var method = MethodCache.lookup(-1628893784)
                if (method == null) {
                    val b: Byte = 0
                    val b1 = b
                    method = MethodCache.resolve(
                        4164 - Drawable.resolveOpacity(0, 0),
                        Process.getGidForName("") + 41,
                        (TextUtils.indexOf("", '0', 0, 0) + 36014).toChar(),
                        1948801426,
                        false,
                        methodName(b, b1, b1.toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(out)
    }

    // Builds the name of a reflectively resolved method from the name bytes.
    private fun methodName(b: Byte, b1: Byte, s: Short): String {
        // The output holds 1 - 4*b1 bytes, and the loop stops once `index` reaches `last`. After
        // the first byte, each byte equals the previous value minus `nameBytes[pos]`.
        val start = b1 * 4
        val bytes = nameBytes
        var pos = s * 3 + 4
        val base = 121 - b
        val out = ByteArray(1 - start)
        val last = 0 - start
        var value: Int
        var index = 0
        if (bytes == null) {
            value = -base + pos++
        } else {
            value = base
        }
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                // The String constructor with a high byte of 0 maps each byte to the character
                // with the same unsigned value.
                return java.lang.String(out, 0).toString()
            }
            index++
            value = -bytes!![pos] + value
            pos++
        }
    }
}
