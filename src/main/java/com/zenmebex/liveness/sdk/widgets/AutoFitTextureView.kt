/*
 * Provides a TextureView that measures itself to a preview aspect ratio and, during layout, scales
 * itself uniformly so that its height fills its parent. Before a new scale is applied, onLayout
 * builds a three-element argument array and passes it to CallDispatcher. The array holds the SDK
 * journal, a decoded string and a decoded message with the scale appended. The companion's
 * decodeString builds those strings from encodedChars through reflected methods that MethodCache
 * supplies, named by decodeName from keyBytes, which the companion's init block assigns before any
 * of them run.
 */
package com.zenmebex.liveness.sdk.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.KeyEvent
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.CallDispatcher
import com.zenmebex.internal.DispatchKeys
import com.zenmebex.internal.LoopCounter
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.lang.reflect.Method

class AutoFitTextureView(
    context: Context,
    attrs: AttributeSet?
) : TextureView(context, attrs, 0) {

    /**
     * Width and height of the ratio that onMeasure keeps, starting at 3:4 until previewSize is
     * assigned; onMeasure divides by both parts, so neither may be zero.
     */
    private var aspectRatio = Size(3, 4)

    // The camera preview's size, whose aspect ratio the view keeps when it measures itself.
    var previewSize: Size
        get() = aspectRatio
        set(value) {
            aspectRatio = value
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Cross-multiplying compares width/height with the ratio in integer math. With a ratio of
        // 3:4 and a 900x1600 spec, 3600 < 4800, so the width is kept and the view measures
        // 900x1200.
        if (width * aspectRatio.height < aspectRatio.width * height) {
            setMeasuredDimension(width, width * aspectRatio.height / aspectRatio.width)
        } else {
            // The height is kept and the width derived, with integer division truncating. With a
            // ratio of 3:4 and a 1200x1200 spec, 4800 is not below 3600, so the view measures
            // 900x1200.
            setMeasuredDimension(height * aspectRatio.width / aspectRatio.height, height)
        }
    }

    // Scales the view so that its height matches the parent's height.
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val parentView = parent as? View
        // The parent's height divided by this view's laid-out height, so a 1200 px view in an 1800
        // px parent gets 1.5. Without a View parent the scale stays 1.
        val scale: Float = parentView?.let { it.height.toFloat() / (bottom - top) } ?: 1f
        // Layout runs repeatedly, and this check lets the dispatch and property writes happen only
        // when the scale actually changes.
        if (scaleX == scale && scaleY == scale) return

        val args = arrayOfNulls<Any>(3)
        args[0] = LivenessSdk.journal
        val origin = PointF.length(0f, 0f)
        val tag = arrayOfNulls<Any>(1)
        decodeString(
            (if (origin > 0f) 1 else if (origin == 0f) 0 else -1) + 13,
            (7384 - TextUtils.indexOf("", '0')).toChar(),
            23 - ImageFormat.getBitsPerPixel(0),
            tag
        )
        // The decoded text is interned and stored as the second dispatch argument.
        args[1] = (tag[0] as String).intern()
        val message = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getPressedStateDuration() shr 16) + 18,
            MeasureSpec.getMode(0).toChar(),
            37 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            message
        )
        // Concatenation appends the float in its default text form, so a scale of 1.5 ends the
        // message with "1.5".
        args[2] = (message[0] as String).intern() + scale
        // Four keys are drawn in this order, but dispatch takes them in a different argument
        // order, so reordering these calls changes which key lands in which position.
        val firstKey = DispatchKeys.next()
        val secondKey = DispatchKeys.next()
        CallDispatcher.dispatch(DispatchKeys.next(), -1571076259, secondKey, args, firstKey, DispatchKeys.next(), 1571076261)

        // The scale is written only after the dispatch; the early-return check compares against
        // these values on the next layout.
        this.scaleX = scale
        this.scaleY = scale
    }

    companion object {
        /**
         * Runs on first use of the companion, so keyBytes is set before decodeName reads it.
         */
        init {
            initKeyBytes()
        }

        @JvmField
        var keyBytes: ByteArray? = null

        // Counters of the opaque predicates that the camera controller's layout code steps.
        @JvmField
        var layoutStep = 0

        @JvmField
        var layoutState = 1

        @JvmField
        val encodedChars = charArrayOf()

        /**
         * Passed unchanged as the third argument of the per-character mixing method in
         * decodeString.
         */
        const val DECODE_KEY = -1549449934655718497L

        // Builds the name of a reflected member from keyBytes.
        @JvmStatic
        fun decodeName(first: Byte, second: Byte, base: Int): String {
            // Produces 1 - 2*first bytes. The first byte is 101 - base, and each later byte adds
            // the keyBytes entry at a running position that starts at second*3 + 4. With first =
            // 0, as in every call in decodeString, last is 0, so the loop returns after one byte
            // without reading keyBytes.
            var value = 101 - base
            val doubled = first * 2
            var position = second * 3 + 4
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            val key = keyBytes
            var index = 0
            // A null keyBytes shifts the starting value by the position and moves the position on
            // by one.
            if (key == null) {
                value += position
                position++
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                index++
                value += key!![position]
                position++
            }
        }

        // Decodes an obfuscated string from encodedChars and stores it in out[0].
        @JvmStatic
        fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            try {
                val counter = LoopCounter()
                // In the first pass, each char at encodedChars[offset + position] goes through a
                // one-Int transform and then a four-argument mix with its position, DECODE_KEY and
                // key. The Long result is kept per position.
                val values = LongArray(length)
                counter.index = 0
                while (counter.index < length) {
                    val position = counter.index
                    val encoded = encodedChars[offset + position]
                    // Each reflected method comes from MethodCache and is resolved only on a miss,
                    // with a name built by decodeName.
                    var transform = MethodCache.lookup(-572730255)
                    if (transform == null) {
                        transform = MethodCache.resolve(
                            3188 - Color.alpha(0),
                            44 - TextUtils.getOffsetBefore("", 0),
                            (9568 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            924680267,
                            false,
                            decodeName(0, 0, 2),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                        )
                    }
                    val transformed = (transform as Method).invoke(null, encoded.code) as Long
                    var mix = MethodCache.lookup(1318105616)
                    if (mix == null) {
                        mix = MethodCache.resolve(
                            4118 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            45 - TextUtils.lastIndexOf("", '0'),
                            (19123 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            -1538136534,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>?>(
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        )
                    }
                    values[position] =
                        (mix as Method).invoke(null, transformed, position.toLong(), DECODE_KEY, key.code) as Long
                    // Nothing in the loop increments counter.index; the reflected advance method,
                    // given the counter twice, has to move it forward, or the loop never ends.
                    var advance = MethodCache.lookup(1429364011)
                    if (advance == null) {
                        val length2d = PointF.length(0f, 0f)
                        advance = MethodCache.resolve(
                            4041 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            77 - Gravity.getAbsoluteGravity(0, 0),
                            (52131 - (if (length2d > 0f) 1 else if (length2d == 0f) 0 else -1)).toChar(),
                            -1074591471,
                            false,
                            decodeName(0, 0, 3),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, counter, counter)
                }
                // The second pass narrows each Long to a char through Int, resetting the counter
                // and stepping it with the same advance method.
                val chars = CharArray(length)
                counter.index = 0
                while (counter.index < length) {
                    val position = counter.index
                    chars[position] = values[position].toInt().toChar()
                    var advance = MethodCache.lookup(1429364011)
                    if (advance == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        advance = MethodCache.resolve(
                            KeyEvent.keyCodeFromString("") + 4041,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 77,
                            (52132 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).toChar(),
                            -1074591471,
                            false,
                            decodeName(0, 0, 3),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, counter, counter)
                }
                // The result goes out through out[0], and callers cast it to String.
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions from the called method in
                // InvocationTargetException, so the cause is rethrown when present to surface the
                // underlying error.
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
        }
    }
}
