/*
 * Stores state in a private SharedPreferences file that init opens: boolean flags, a set of
 * integer ids, session values and an ABFlags object kept as JSON through GsonProvider. Every key
 * and the file name come from decodeA or decodeB. These turn an encoded string and an integer seed
 * into text through helper methods that MethodCache resolves at run time. Until init runs, the
 * nullable preferences field makes writes do nothing and reads return their defaults. Writes use
 * apply, so they are queued rather than committed before the call returns.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.customization.ABFlags
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

internal class OzLocalizationCode {

    /**
     * Stays null until init runs. Every accessor goes through it with a safe call.
     */
    private var preferences: SharedPreferences? = null

    fun init(context: Context) {
        // A later init call replaces this reference. Interning makes repeated decodes of the same
        // name share one String instance.
        preferences = context.getSharedPreferences(
            decodeA("", 7789 - (ViewConfiguration.getTouchSlop() shr 8)).intern(),
            Context.MODE_PRIVATE,
        )
    }

    fun putBoolean(key: String, value: Boolean) {
        // If init has not run, edit() is never reached and the value is dropped without an error.
        preferences?.edit()?.also {
            it.putBoolean(key, value)
            it.apply()
        }
    }

    fun removeKey(key: String) {
        preferences?.edit()?.also {
            it.remove(key)
            it.apply()
        }
    }

    /**
     * Each pair goes into one editor, so one apply writes the whole batch. A null value removes
     * its key. Only String, Long and Boolean values are stored: the when has no else branch, so
     * writeEntries("k" to 5) writes nothing because 5 is an Int.
     */
    fun writeEntries(vararg entries: Pair<String, Any?>) {
        preferences?.edit()?.also {
            entries.forEach { entry ->
                val key = entry.first
                val value = entry.second
                if (value != null) {
                    when (value) {
                        is String -> it.putString(key, value)
                        is Long -> it.putLong(key, value)
                        is Boolean -> it.putBoolean(key, value)
                    }
                } else {
                    it.remove(key)
                }
            }
            it.apply()
        }
    }

    fun setFlags(flags: ABFlags?) = writeEntries(
        Pair(
            decodeA("", TextUtils.lastIndexOf("", '0', 0, 0) + 29174).intern(),
            GsonProvider.gson().toJson(flags),
        ),
    )

    val flags: ABFlags?
        get() {
            // Returns null when no JSON string is stored under the key. Otherwise the stored text
            // is parsed back into ABFlags.
            val res = getString(decodeA("", 29173 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).intern())
            return if (res != null) {
                GsonProvider.gson().fromJson(res, ABFlags::class.java)
            } else {
                null
            }
        }

    fun setIds(ids: Set<Int>) = writeEntries(
        Pair(
            decodeB("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1).intern(),
            ids.asIterable().joinToString(decodeA("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 56897).intern()),
        ),
    )

    /**
     * The read passes "" as the default, and getString returns that default when the key is
     * missing, so the elvis fallback to emptySet is only a backstop. toIntOrNull drops tokens that
     * are not integers, such as an empty one, and toSet collapses duplicates.
     */
    fun getIds(): Set<Int> = getString(decodeB("", -TextUtils.indexOf("", '0', 0)).intern(), "")
        ?.split(decodeA("", Color.alpha(0) + 56897).intern())
        ?.mapNotNull { it.toIntOrNull() }
        ?.toSet()
        ?: emptySet()

    /**
     * When nothing is stored, each call returns a fresh random UUID and does not save it, so two
     * calls can return different ids.
     */
    fun getSessionId() = getString(decodeB("", 1 - signOf(TypedValue.complexToFraction(0, 0.0F, 0.0F))).intern())
        ?: UUID.randomUUID().toString()

    /**
     * Returns null when the key is absent or init has not run.
     */
    fun readSessionKey() = getString(decodeA("", 37997 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern())

    val isEnabled: Boolean
        get() = getBoolean(decodeB("", signOf(SystemClock.elapsedRealtime())).intern())

    val marked: Boolean
        get() = getBoolean(decodeB("", signOf(PointF.length(0.0F, 0.0F)) + 1).intern())

    /**
     * The outer elvis covers a null preferences field. SharedPreferences already returns
     * defaultValue for a missing key.
     */
    fun getString(key: String, defaultValue: String? = null): String? = preferences?.getString(key, defaultValue) ?: defaultValue

    private fun getBoolean(key: String, defaultValue: Boolean = false) = preferences?.getBoolean(key, defaultValue) ?: defaultValue

    companion object {

        /**
         * Set to an empty array in the companion init. methodName reads it and negates its
         * starting value only when this is null.
         */
        private var methodNameBytes: ByteArray? = null
        private var blockKey = 0L
        private var charKey = 0L

        private val sessionKeyName: String
        private val firstKeyName: String
        private val secondKeyName: String
        private val thirdKeyName: String
        private val fourthKeyName: String
        private val fifthKeyName: String
        private val flagsKeyName: String

        /**
         * Runs once, on first use of the companion. initDecodeKeys must run before the key names
         * are decoded, because decodeA and decodeB read charKey and blockKey, which would still be
         * 0 otherwise.
         */
        init {
            methodNameBytes = byteArrayOf()
            initDecodeKeys()
            sessionKeyName = decodeA("", 37996 - MotionEvent.axisFromString("")).intern()
            firstKeyName = decodeB("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 1).intern()
            secondKeyName = decodeB("", -ExpandableListView.getPackedPositionChild(0L)).intern()
            thirdKeyName = decodeB("", AndroidCharacter.getMirror('0').code - 47).intern()
            fourthKeyName = decodeB("", Color.rgb(0, 0, 0) + 16777217).intern()
            fifthKeyName = decodeB("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1).intern()
            flagsKeyName = decodeA("", 29173 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
        }

        @JvmStatic
        fun initDecodeKeys() {
            charKey = -7192811613375084966L
            blockKey = 444014657127819009L
        }

        /**
         * Maps the value to -1, 0 or 1. For example, signOf(SystemClock.elapsedRealtime()) gives 1
         * for any positive uptime.
         */
        private fun signOf(value: Long) = if (value < 0L) -1 else if (value == 0L) 0 else 1

        /**
         * NaN fails both comparisons and gives -1.
         */
        private fun signOf(value: Float) = if (value > 0.0F) 1 else if (value == 0.0F) 0 else -1

        private fun signOf(value: Double) = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Decodes an encrypted string char by char through reflectively resolved helpers.
        private fun decodeA(encoded: String, seed: Int): String {
            // Works in two passes. The first pass turns each char into a long through a helper.
            // The second pass narrows those longs back to chars.
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // The loop body never changes state.index. The helper resolved as -1628893784 receives
            // state and must advance it, or the loop never ends.
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val value = try {
                    val method = MethodCache.lookup(112962522) ?: MethodCache.resolve(
                        621 - signOf(Process.getElapsedCpuTime()),
                        36 - signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
                        (MotionEvent.axisFromString("") + 46771).toChar(),
                        -327483424,
                        false,
                        "",
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception instead.
                    throw e.cause ?: e
                }
                // The helper's result is masked with charKey combined with a fixed constant, so it
                // depends on initDecodeKeys having run.
                values[index] = value xor (charKey xor 0x9d5ceff070c11a6cuL.toLong())
                try {
                    val method = MethodCache.lookup(-1628893784) ?: MethodCache.resolve(
                        Color.rgb(0, 0, 0) + 16781380,
                        TextUtils.lastIndexOf("", '0', 0) + 41,
                        (36013 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                        1948801426,
                        false,
                        methodName(-1, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each long.
                result[index] = values[index].toInt().toChar()
                try {
                    val method = MethodCache.lookup(-1628893784) ?: MethodCache.resolve(
                        KeyEvent.getModifierMetaStateMask().toByte() + 4165,
                        TextUtils.indexOf("", "", 0) + 40,
                        (TextUtils.lastIndexOf("", '0') + 36014).toChar(),
                        1948801426,
                        false,
                        methodName(-1, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Decodes an encrypted string whose first four chars are the key block.
        private fun decodeB(encoded: String, seed: Int): String {
            val chars = encoded.toCharArray()
            val state = BlockDecodeState()
            // Per the function's comment, the first four chars of the prepared array hold the key
            // block.
            val decoded = BlockDecodeState.prepare(blockKey xor 0xece45d975dedad32uL.toLong(), chars, seed)
            // Starting at 4 skips the key block.
            state.position = 4
            // As in decodeA, the resolved helper must advance state.position through the state
            // argument.
            while (state.position < decoded.size) {
                val position = state.position
                // offset is the index within the payload, counted from zero after the key block.
                state.offset = position - 4
                // Each payload char is XORed with a key-block char chosen by position % 4, so the
                // block repeats. For example, position 6 uses key char 2 and position 9 uses key
                // char 1.
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = blockKey
                val decodedChar = try {
                    val method = MethodCache.lookup(408957760) ?: run {
                        val longType = Long::class.javaPrimitiveType
                        MethodCache.resolve(
                            (Process.myTid() shr 22) + 3402,
                            41 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (signOf(TypedValue.complexToFraction(0, 0.0F, 0.0F)) + 47621).toChar(),
                            -224303238,
                            false,
                            methodName(-1, 0, 8),
                            arrayOf<Class<*>?>(longType, longType, longType),
                        )
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = decodedChar
                try {
                    val method = MethodCache.lookup(359448991) ?: MethodCache.resolve(
                        TextUtils.indexOf("", '0', 0) + 4205,
                        ExpandableListView.getPackedPositionType(0L) + 37,
                        View.getDefaultSize(0, 0).toChar(),
                        -5401179,
                        false,
                        methodName(-1, 0, 7),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java),
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Returns only the payload. String(chars, 4, size - 4) throws if the prepared array
            // holds fewer than four chars.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds the name of a reflectively resolved helper method.
        private fun methodName(first: Int, second: Int, third: Int): String {
            // length is second * 3 + 1. Every call shown passes second = 0, which gives one char
            // and never reaches the read from bytes.
            val bytes = methodNameBytes
            var index = first + 4
            // For example, third = 0 gives 121, third = 7 gives 100 and third = 8 gives 97. That
            // value becomes the only char when second is 0.
            var value = 121 - third * 3
            val length = second * 3 + 1
            val out = ByteArray(length)
            var position = 0
            // The companion init sets this field to an empty array, so this branch runs only if
            // the field is null.
            if (bytes == null) {
                value = -value + length
            }
            while (true) {
                index++
                val next = position + 1
                out[position] = value.toByte()
                if (next == length) {
                    // Masking with 0xff reads each byte as unsigned, so 0..255 maps to chars
                    // without sign extension.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                // Each later char is the previous value minus the next byte of methodNameBytes.
                // Index advances by one per char, starting from first + 5.
                value = -bytes!![index] + value
                position = next
            }
        }
    }
}
