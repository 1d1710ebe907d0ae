/*
 * Holds eighteen ConfigHolder theme values and builds a labelled text form of them. toString gets
 * each label from one of two companion decoders and joins the labels and values in declaration
 * order. Both decoders follow the same pattern: they fetch a java.lang.reflect.Method from
 * MethodCache by a numeric id, load it on a miss using a name built by decodeString, call it
 * statically, and rethrow the underlying exception if the call fails. The companion init fills
 * emptyBytes when the class loads, so decodeString never sees the uninitialised value.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.KeyCursor
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.PairCursor

import java.lang.reflect.Method

/**
 * As a data class it gets equals, hashCode, copy and componentN from all eighteen constructor
 * properties. The generated toString is replaced by the override below.
 */
public data class ThemeConfig(
    val title: ConfigHolder,
    val subtitle: ConfigHolder,
    val buttonText: ConfigHolder,
    val buttonBackground: ConfigHolder,
    val errorText: ConfigHolder,
    val hint: ConfigHolder,
    val progressColor: ConfigHolder,
    val iconTint: ConfigHolder,
    val overlay: ConfigHolder,
    val border: ConfigHolder,
    val divider: ConfigHolder,
    val shadow: ConfigHolder,
    val highlight: ConfigHolder,
    val logo: ConfigHolder,
    val font: ConfigHolder,
    val cornerRadius: ConfigHolder,
    val padding: ConfigHolder,
    val margin: ConfigHolder
) {
    /**
     * The no-argument constructor gives every property a PreviewConfig built from an integer
     * argument. Only subtitle, buttonText and buttonBackground also pass a ConfigStyle (PRIMARY,
     * SECONDARY and TERTIARY); the rest use PreviewConfig's own default for that argument.
     */
    public constructor() : this(
        title = PreviewConfig(2131689472),
        subtitle = PreviewConfig(2131689474, ConfigStyle.PRIMARY),
        buttonText = PreviewConfig(2131689475, ConfigStyle.SECONDARY),
        buttonBackground = PreviewConfig(2131689476, ConfigStyle.TERTIARY),
        errorText = PreviewConfig(2131689477),
        hint = PreviewConfig(2131689478),
        progressColor = PreviewConfig(2131689479),
        iconTint = PreviewConfig(2131689480),
        overlay = PreviewConfig(2131689481),
        border = PreviewConfig(2131689482),
        divider = PreviewConfig(2131689485),
        shadow = PreviewConfig(2131689487),
        highlight = PreviewConfig(2131689488),
        logo = PreviewConfig(2131689489),
        font = PreviewConfig(2131689490),
        cornerRadius = PreviewConfig(2131689491),
        padding = PreviewConfig(2131689492),
        margin = PreviewConfig(2131689493)
    )

    /**
     * Each label is made the same way: a decoder gets an input string, an integer computed from
     * platform calls, and a one-slot output array. The decoded String is read back from slot 0,
     * cast and interned. For example, Color.blue(0) is 0, so the title label passes 18 to
     * decodeCharPairs.
     */
    override fun toString(): String {
        // A one-element array serves as the out-parameter because both decoders return Unit and
        // write their result into output[0].
        val titleOut = arrayOfNulls<Any>(1)
        decodeCharPairs("",
            Color.blue(0) + 18, titleOut)
        // The cast fails with a ClassCastException if the decoder left slot 0 null or put
        // something other than a String there.
        val titleLabel = (titleOut[0] as String).intern()
        val subtitleOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 11 - TextUtils.indexOf("", '0', 0, 0), subtitleOut)
        val subtitleLabel = (subtitleOut[0] as String).intern()
        val buttonTextOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 11 - MotionEvent.axisFromString(""), buttonTextOut)
        val buttonTextLabel = (buttonTextOut[0] as String).intern()
        val buttonBackgroundOut = arrayOfNulls<Any>(1)
        decodeWithKey("",
            Color.blue(0), buttonBackgroundOut)
        val buttonBackgroundLabel = (buttonBackgroundOut[0] as String).intern()
        val errorTextOut = arrayOfNulls<Any>(1)
        decodeWithKey("", Color.alpha(0), errorTextOut)
        val errorTextLabel = (errorTextOut[0] as String).intern()
        val hintOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 11 - Color.blue(0), hintOut)
        val hintLabel = (hintOut[0] as String).intern()
        val progressColorOut = arrayOfNulls<Any>(1)
        decodeWithKey("", ViewConfiguration.getWindowTouchSlop() shr 8, progressColorOut)
        val progressColorLabel = (progressColorOut[0] as String).intern()
        val iconTintOut = arrayOfNulls<Any>(1)
        decodeWithKey("", -1 - TextUtils.indexOf("", '0', 0, 0), iconTintOut)
        val iconTintLabel = (iconTintOut[0] as String).intern()
        val overlayOut = arrayOfNulls<Any>(1)
        decodeWithKey("", ViewConfiguration.getPressedStateDuration() shr 16, overlayOut)
        val overlayLabel = (overlayOut[0] as String).intern()
        // This uptime is read once and used only for the border label's length, through its
        // compareTo against zero.
        val uptimeMillis = SystemClock.uptimeMillis()
        val borderOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 10 - uptimeMillis.compareTo(0L), borderOut)
        val borderLabel = (borderOut[0] as String).intern()
        val dividerOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 12 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), dividerOut)
        val dividerLabel = (dividerOut[0] as String).intern()
        val shadowOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", View.getDefaultSize(0, 0) + 11, shadowOut)
        val shadowLabel = (shadowOut[0] as String).intern()
        val highlightOut = arrayOfNulls<Any>(1)
        decodeWithKey("", -1 - TextUtils.lastIndexOf("", '0', 0, 0), highlightOut)
        val highlightLabel = (highlightOut[0] as String).intern()
        val logoOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", TextUtils.indexOf("", '0', 0, 0) + 11, logoOut)
        val logoLabel = (logoOut[0] as String).intern()
        val fontOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 14 - (ViewConfiguration.getTapTimeout() shr 16), fontOut)
        val fontLabel = (fontOut[0] as String).intern()
        val cornerRadiusOut = arrayOfNulls<Any>(1)
        decodeWithKey("", TextUtils.indexOf("", "", 0, 0), cornerRadiusOut)
        val cornerRadiusLabel = (cornerRadiusOut[0] as String).intern()
        val paddingOut = arrayOfNulls<Any>(1)
        decodeWithKey("", KeyEvent.getDeadChar(0, 0), paddingOut)
        val paddingLabel = (paddingOut[0] as String).intern()
        val marginOut = arrayOfNulls<Any>(1)
        decodeCharPairs("", 10 - View.resolveSize(0, 0), marginOut)
        // The result alternates label and value in declaration order. Each ConfigHolder is turned
        // into text by its own toString during concatenation. The margin label is decoded inline
        // here instead of through a named local.
        return titleLabel + title + subtitleLabel + subtitle + buttonTextLabel + buttonText +
                buttonBackgroundLabel + buttonBackground + errorTextLabel + errorText + hintLabel + hint +
                progressColorLabel + progressColor + iconTintLabel + iconTint + overlayLabel + overlay +
                borderLabel + border + dividerLabel + divider + shadowLabel + shadow +
                highlightLabel + highlight + logoLabel + logo + fontLabel + font +
                cornerRadiusLabel + cornerRadius + paddingLabel + padding +
                (marginOut[0] as String).intern() + margin + ""
    }

    /**
     * Holds the shared key characters, the byte array used by decodeString, and the three static
     * decoders called from toString.
     */
    public companion object {

        /**
         * Only initBytes writes this field, because the setter is private. The companion init
         * calls it, so the field holds a zero-length array from class load onward.
         */
        public var emptyBytes: ByteArray? = null
            private set

        /**
         * keyS, keyT, keyU and keyV feed the mixing rounds in decodeCharPairs. keyU and keyS are
         * XORed with a constant and narrowed to a Char inside a sum. keyV and keyT are passed
         * straight to the reflected method as its fourth argument.
         */
        @JvmField
        public val keyS: Char = '\u5d04'
        @JvmField
        public val keyT: Char = '\ue31f'
        @JvmField
        public val keyU: Char = '\u187b'
        @JvmField
        public val keyV: Char = '\u539b'
        /**
         * keyW is the 64-bit key for decodeWithKey. It is XORed with a constant to seed
         * KeyCursor.expand, and it is passed unchanged as the third argument of each per-character
         * call.
         */
        @JvmField
        public val keyW: Long = -8848192168264422250L

        // Builds a short name from a running byte sum over emptyBytes.
        @JvmStatic
        public fun decodeString(param1: Byte, param2: Short, param3: Int): String {
            // The first output byte is 120 - param2. teint3 is the index that gets pre-incremented
            // before each later byte reads from emptyBytes.
            var teint2 = 120 - param2
            var teint3 = 3 - param3 * 3
            // The output length is 1 - 4 * param1. Every call in this class passes 0, so the array
            // has one slot.
            val localByteArray = ByteArray(1 - param1 * 4)

            // When emptyBytes is null, teint3 is added to the starting value. The non-null branch
            // leaves the starting value unchanged.
            val bytes: ByteArray? = emptyBytes
            if (bytes == null) {
                teint2 += teint3
            }

            // Every caller asks for a single byte. The first pass stores teint2, sees that
            // localInt1 equals the size, and returns a one-character ISO-8859-1 string without
            // reading emptyBytes. For example, param2 = 0x17 gives the byte 120 - 23 = 97.
            var localInt1 = 0
            while (true) {
                val teint1 = localInt1

                localInt1 += 1
                localByteArray[teint1] = teint2.toByte()
                if (localInt1 == localByteArray.size) {
                    return String(localByteArray, Charsets.ISO_8859_1)
                }

                teint3 += 1

                teint2 += bytes!![teint3]
            }
        }

        // Decodes the input two characters at a time, running 16 mixing rounds per pair
        // through methods resolved by MethodCache.
        @JvmStatic
        public fun decodeCharPairs(param1: String, param2: Int, output: Array<Any?>) {
            // The loop reads chars[position + 1], so the input length must be even for it to
            // finish without going out of bounds.
            val chars = param1.toCharArray()
            // The code here never changes cursor.index after setting it to 0. Moving forward
            // relies on the reflected method called with the cursor at the end of each pass.
            val cursor = PairCursor()
            val rv1 = CharArray(chars.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (true) {
                val position = cursor.index
                if (position >= chars.size) {
                    break
                }
                pair[0] = chars[position]
                pair[1] = chars[position + 1]
                // The round value starts at 58224 and drops by 40503 after each of the 16 rounds.
                // For example, it is 17721 in round two and -22782 in round three.
                var localInt2 = 58_224
                var innerIndex = 0
                while (innerIndex < 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // The left half is mixed with the round value and with a key-derived term
                    // added to the left half shifted by 4. Together with left >>> 5 and keyV, this
                    // becomes the argument list that produces the new right half.
                    val mixed = (left.code + localInt2) xor
                            ((left.code shl 4) + (keyU.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val firstResult: Char = try {
                        val args = arrayOf<Any?>(right.code, mixed, shifted, keyV.code)
                        // The method is fetched from MethodCache by id first, and MethodCache.load
                        // is called only when find returns null. Its arguments include a
                        // one-character name from decodeString and four int parameter types.
                        var method: Any? = MethodCache.find(1_588_842_985)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val minVolume = AudioTrack.getMinVolume()
                            val intType = Int::class.javaPrimitiveType!!
                            method = MethodCache.load(
                                packedPosition.compareTo(0L) + 1602,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 44,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                -1_267_563_053,
                                false,
                                decodeString(0, 1, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // A failing reflective call arrives wrapped in an
                        // InvocationTargetException. Rethrowing its cause surfaces the exception
                        // the invoked method actually threw, or the original if there is no cause.
                        throw e.cause ?: e
                    }
                    // Each round updates the halves in a fixed order. The right half is replaced
                    // first, and that new value seeds the mix that replaces the left half.
                    pair[1] = firstResult
                    val other = pair[0]
                    val mixed2 = (firstResult.code + localInt2) xor
                            ((firstResult.code shl 4) + (keyS.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted2 = firstResult.code ushr 5
                    val secondResult: Char = try {
                        val args = arrayOf<Any?>(other.code, mixed2, shifted2, keyT.code)
                        var method: Any? = MethodCache.find(1_588_842_985)
                        if (method == null) {
                            val intType = Int::class.javaPrimitiveType!!
                            method = MethodCache.load(
                                TextUtils.indexOf("", '0', 0) + 1602,
                                44 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                Color.alpha(0).toChar(),
                                -1_267_563_053,
                                false,
                                decodeString(0, 1, 0),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = secondResult
                    // The round value is lowered only after both halves are updated, so the two
                    // calls in one round share the same value.
                    localInt2 -= 40503
                    innerIndex++
                }
                val target = cursor.index
                // After 16 rounds the pair is written back at the position where it was read, so
                // the output keeps the input's layout.
                rv1[target] = pair[0]
                rv1[target + 1] = pair[1]
                // This call with the cursor as both arguments is the only step in the loop that
                // can move cursor.index. Its id 606158476 and name are separate from the mixing
                // method's.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method: Any? = MethodCache.find(606_158_476)
                    if (method == null) {
                        val complexFloat = TypedValue.complexToFloat(0)
                        method = MethodCache.load(
                            View.combineMeasuredStates(0, 0) + 4373,
                            45 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1),
                            (KeyEvent.getDeadChar(0, 0) + 29075).toChar(),
                            -824_153_418,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first param2 characters become the result, so param2 must not exceed the
            // input length.
            output[0] = String(rv1, 0, param2)
        }

        // Decodes the input with keyW; the first four characters of the expanded array are a header.
        @JvmStatic
        public fun decodeWithKey(param1: String, param2: Int, output: Array<Any?>) {
            // The decoded work array comes from KeyCursor.expand, seeded by keyW XOR a constant,
            // the input characters and param2. decodeWithKey then decodes that array in place.
            val cursor = KeyCursor()
            val v4 = keyW
            val secondarySource = KeyCursor.expand(0xece45d975dedad32UL.toLong() xor v4, param1.toCharArray(), param2)
            // Indexes 0 to 3 are the header. Decoding starts at index 4, and the header is
            // excluded from the output.
            cursor.index = 4

            while (true) {
                val localInt1 = cursor.index
                if (localInt1 >= secondarySource.size) {
                    break
                }

                // The offset passed to the reflected method is the position after the header. It
                // is also stored on the cursor before the call.
                val offset = localInt1 - 4
                cursor.offset = offset
                // Each body character is XORed with the header character at index % 4, so the four
                // header characters repeat across the body. For example, index 9 uses header index
                // 1 and offset 5.
                val localInt2 = (secondarySource[localInt1].code xor secondarySource[localInt1 % 4].code).toLong()

                val localInt3 = offset.toLong()

                val decoded: Char = try {
                    // The XORed code, the body offset and keyW go in as three longs, and one Char
                    // comes back. That Char replaces the character in place.
                    val args = arrayOf<Any?>(localInt2, localInt3, v4)
                    var method: Any? = MethodCache.find(408_957_760)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val longType = Long::class.javaPrimitiveType!!
                        method = MethodCache.load(
                            3402 - KeyEvent.normalizeMetaState(0),
                            KeyEvent.getModifierMetaStateMask().toByte() + 42,
                            (47622 - uptimeMillis.compareTo(0L)).toChar(),
                            -224_303_238,
                            false,
                            decodeString(0, 0x17, 0),
                            arrayOf<Class<*>>(longType, longType, longType)
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                secondarySource[localInt1] = decoded
                // As in decodeCharPairs, this two-argument call with the cursor is what moves
                // cursor.index. The loop ends once the index reaches the array size.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method: Any? = MethodCache.find(359_448_991)
                    if (method == null) {
                        method = MethodCache.load(
                            4203 - KeyEvent.getModifierMetaStateMask().toByte(),
                            ExpandableListView.getPackedPositionChild(0L) + 38,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            -5_401_179,
                            false,
                            decodeString(0, 0x14, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The result skips the four header characters and covers the rest of the decoded
            // array.
            output[0] = String(secondarySource, 4, secondarySource.size - 4)
        }

        /**
         * Replaces emptyBytes with a new zero-length array each time it is called.
         */
        @JvmStatic
        public fun initBytes() {
            emptyBytes = ByteArray(0)
        }

        /**
         * Runs when the companion loads, so emptyBytes is non-null before any decoder call from
         * toString.
         */
        init {
            initBytes()
        }
    }
}
