/*
 * Holds a device's network operator, SIM and roaming details as nullable fields that Gson maps to
 * snake_case JSON names, and renders them as text. toString builds each label by calling
 * decodeString with a length, a key character and an offset computed from platform calls, then
 * joins the labels with the field values and a closing parenthesis. decodeString makes two passes
 * over its character range. The first turns each character into a long through methods looked up
 * in ReflectionCache and invoked by reflection, and the second narrows those longs to chars.
 * methodName builds the names those lookups are given.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Gson can leave any field null, and toString prints a null field as the text null, because string
 * templates and concatenation accept nullable values.
 */
data class TelephonyInfo(
    @field:SerializedName("network_operator_name")
    val networkOperatorName: String?,
    @field:SerializedName("sim_operator_name")
    val simOperatorName: String?,
    @field:SerializedName("sim_country_iso")
    val simCountryIso: String?,
    @field:SerializedName("sim_state")
    val simState: Int?,
    @field:SerializedName("roaming")
    val roaming: Boolean?,
) {
    override fun toString(): String {
        // decodeString returns its text through this one-element array, and it sets out[0] only
        // after both passes finish. If it throws, the exception leaves toString before the cast on
        // the next statement runs.
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(
            (Process.myPid() shr 22) + 28,
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
            ViewConfiguration.getKeyRepeatDelay() shr 16,
            prefixOut
        )
        val prefix = (prefixOut[0] as String).intern()
        val networkOperatorName = this.networkOperatorName

        val simOperatorLabelOut = arrayOfNulls<Any>(1)
        // TextUtils.indexOf returns -1 when the character is not found, so on an empty string the
        // length is 17 - (-1) = 18 and the key is char code -1 + 1 = 0.
        decodeString(
            17 - TextUtils.indexOf("", '0', 0, 0),
            (TextUtils.indexOf("", '0', 0) + 1).toChar(),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 28,
            simOperatorLabelOut
        )
        val simOperatorLabel = (simOperatorLabelOut[0] as String).intern()
        val simOperatorName = this.simOperatorName

        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val countryIsoLabelOut = arrayOfNulls<Any>(1)
        // TextUtils.lastIndexOf on an empty string also gives -1, so the length here is 15 - (-1)
        // = 16.
        decodeString(
            15 - TextUtils.lastIndexOf("", '0', 0),
            (25280 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 46,
            countryIsoLabelOut
        )
        val countryIsoLabel = (countryIsoLabelOut[0] as String).intern()
        val simCountryIso = this.simCountryIso

        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val simStateLabelOut = arrayOfNulls<Any>(1)
        // complexToFraction(0, 0f, 0f) is 0, so the length is 11. getPackedPositionType(0L) is 0,
        // so the key is 24175, and a positive scroll friction makes the offset 62.
        decodeString(
            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 11,
            (24175 - ExpandableListView.getPackedPositionType(0L)).toChar(),
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 61,
            simStateLabelOut
        )
        val simStateLabel = (simStateLabelOut[0] as String).intern()
        // simState is an Int?, and the nullable toString extension turns null into "null" instead
        // of throwing.
        val simState = simState.toString()

        val roamingLabelOut = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.indexOf("", "", 0, 0) + 12,
            View.resolveSizeAndState(0, 0, 0).toChar(),
            TextUtils.indexOf("", '0', 0) + 74,
            roamingLabelOut
        )
        // roaming is appended as true, false or null.
        return prefix + networkOperatorName + simOperatorLabel + simOperatorName + countryIsoLabel +
            simCountryIso + simStateLabel + simState + (roamingLabelOut[0] as String).intern() + roaming + ")"
    }

    companion object {
        /**
         * Every label is a slice of this array, chosen by an offset and a length.
         */
        private val encodedChars = charArrayOf()
        /**
         * This constant is passed unchanged to the per-character transform for every character of
         * every label.
         */
        private const val CIPHER_KEY = 4642079387158019082L
        /**
         * methodName sums these bytes into character codes. They also supply the start argument
         * used when looking up the toLong method.
         */
        private val nameBytes = byteArrayOf()

        // Decodes `length` characters of encodedChars starting at `offset`; the per-character
        // transforms are methods resolved at runtime through ReflectionCache.
        private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Method.invoke wraps errors thrown inside the called method in
            // InvocationTargetException. The catch rethrows that cause so callers see the
            // underlying exception.
            try {
                // Nothing in this method moves state.position except the reflected advance call.
                // Both loops end only if that call increments it.
                val state = DecryptState()
                val values = LongArray(length)
                state.position = 0
                while (state.position < length) {
                    val index = state.position
                    val encoded = encodedChars[offset + index]
                    // A non-null cached entry skips load. On a miss, load is given the same id
                    // that cached was queried with.
                    var toLong = ReflectionCache.cached(-572730255)
                    if (toLong == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val nameStart = (-nameBytes[1]).toByte()
                        toLong = ReflectionCache.load(
                            3188 - View.MeasureSpec.getMode(0),
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 43,
                            (9568 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            924680267,
                            false,
                            methodName(0, nameStart, (nameStart - 2).toByte().toShort()),
                            arrayOf<Class<*>>(Integer.TYPE)
                        )
                    }
                    // The looked-up method takes an int, and its result is cast to Long, so any
                    // other return type fails here with ClassCastException.
                    val charValue = (toLong as Method).invoke(null, encoded.code) as Long

                    var transform = ReflectionCache.cached(1318105616)
                    if (transform == null) {
                        transform = ReflectionCache.load(
                            -16773098 - Color.rgb(0, 0, 0),
                            46 - Color.argb(0, 0, 0, 0),
                            (19123 - TextUtils.indexOf("", "")).toChar(),
                            -1538136534,
                            false,
                            methodName(0, 0, 0),
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, Integer.TYPE)
                        )
                    }
                    // The transform receives the character's long value, its index, CIPHER_KEY and
                    // the key's char code, so the same encoded character can produce different
                    // values at different positions.
                    values[index] = (transform as Method).invoke(
                        null, charValue, index.toLong(), CIPHER_KEY, key.code
                    ) as Long

                    var advance = ReflectionCache.cached(1429364011)
                    if (advance == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        advance = ReflectionCache.load(
                            4041 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            77 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (Color.alpha(0) + 52131).toChar(),
                            -1074591471,
                            false,
                            methodName(0, 3, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }

                // The second pass keeps only the low 16 bits of each value. For example, 0x10041L
                // becomes Int 0x10041 and then char 0x0041.
                val chars = CharArray(length)
                // The first loop left position at length, so it must be reset before it can index
                // chars again.
                state.position = 0
                while (state.position < length) {
                    val index = state.position
                    chars[index] = values[index].toInt().toChar()
                    var advance = ReflectionCache.cached(1429364011)
                    if (advance == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        advance = ReflectionCache.load(
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 4040,
                            77 - TextUtils.getTrimmedLength(""),
                            (52131 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            -1074591471,
                            false,
                            methodName(0, 3, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // The String is built from the char array, and the caller reads it back from
                // out[0].
                out[0] = String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from nameBytes; each byte becomes a char with high byte 0.
        private fun methodName(count: Int, start: Byte, offset: Short): String {
            // The result has count * 3 + 1 characters. The first is 101 - start, and each later
            // one adds the next byte of source to the running value.
            val source = nameBytes
            val last = count * 3
            var index = 3 - offset * 3
            var value = 101 - start
            val bytes = ByteArray(last + 1)
            var i = 0
            while (true) {
                // index is incremented before source is read, so the first byte used is at 4 -
                // offset * 3. For count = 1 and offset = 1, the bytes read are source[1],
                // source[2] and source[3].
                index++
                bytes[i] = value.toByte()
                if (i == last) {
                    // Masking with 0xFF maps negative bytes to codes 128..255 instead of
                    // sign-extending them into high chars.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                i++
                value += source[index]
            }
        }
    }
}
