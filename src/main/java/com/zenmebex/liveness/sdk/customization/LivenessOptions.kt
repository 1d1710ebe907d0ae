/*
 * Holds liveness configuration values and gives them a toString whose literal text is built at run
 * time rather than stored as string constants. toString calls decode four times, each with a
 * length, key and offset computed from platform calls, and places the decoded segments around the
 * field values. decode reads characters from the shared encoded array and passes each through two
 * methods resolved by reflection and kept in ReflectionCache, then turns the resulting longs back
 * into characters; a third resolved method moves an IndexCursor forward. Names for resolution come
 * from lookupName, which reads lookupBytes, so the companion initializer must run initLookupBytes
 * before any decode call.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.customization.SlotIndex as ResourceColor
import com.zenmebex.liveness.sdk.customization.ErrorType as ColorResolver
import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.IndexCursor
import com.zenmebex.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * As a data class, equals, hashCode and copy use all four constructor properties, while toString
 * is overridden below; threshold is nullable and appears as null in that text when absent.
 */
data class LivenessOptions(
    val source: ColorResolver,
    val threshold: Int?,
    val bins: Int,
    val gap: Boolean,
) {
    /**
     * No-argument constructor supplying defaults: a ResourceColor built from a fixed integer as
     * source, threshold 100, bins 80 and gap false.
     */
    constructor() : this(ResourceColor(2131099774), 100, 80, false)

    /**
     * Builds the text from four decoded segments: an opening before source, then one segment after
     * each of source, threshold and bins, with gap and a closing parenthesis last. Each segment is
     * decoded again on every call, so one toString costs four decode passes with their reflective
     * calls; intern returns the canonical shared instance for equal text.
     */
    override fun toString(): String {
        // TextUtils.lastIndexOf finds no '0' in an empty string and returns -1, so this segment's
        // length is 32.
        val openingLength = TextUtils.lastIndexOf("", '0') + 33
        val threadTime = SystemClock.currentThreadTimeMillis()
        val openingKey = (1 - threadTime.compareTo(-1L)).toChar()
        // Color.rgb(0, 0, 0) is opaque black, which as an Int equals -16777216, so this offset
        // works out to 0.
        val openingOffset = -16777216 - Color.rgb(0, 0, 0)
        val openingOut = arrayOfNulls<Any>(1)
        decode(openingLength, openingKey, openingOffset, openingOut)
        // decode stores its result in out[0] as Any, so this cast depends on decode having
        // returned normally rather than thrown.
        val opening = (openingOut[0] as String).intern()

        val afterSourceLength = TextUtils.indexOf("", "", 0, 0) + 22
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val afterSourceKey = (1 - zoomTimeout.compareTo(0L)).toChar()
        val afterSourceOffset = 32 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val afterSourceOut = arrayOfNulls<Any>(1)
        decode(afterSourceLength, afterSourceKey, afterSourceOffset, afterSourceOut)
        val afterSource = (afterSourceOut[0] as String).intern()

        val afterThresholdLength = TextUtils.indexOf("", "", 0) + 20
        val afterThresholdKey = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 4150).toChar()
        val afterThresholdOffset = 54 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val afterThresholdOut = arrayOfNulls<Any>(1)
        decode(afterThresholdLength, afterThresholdKey, afterThresholdOffset, afterThresholdOut)
        val afterThreshold = (afterThresholdOut[0] as String).intern()

        // getMirror returns '0' unchanged because digits have no mirrored form, so its code 48
        // gives a length of 16.
        val afterBinsLength = AndroidCharacter.getMirror('0').code - 32
        val afterBinsKey = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 33257).toChar()
        // A packed position of 0 has group 0, so this offset is 74.
        val afterBinsOffset = ExpandableListView.getPackedPositionGroup(0L) + 74
        val afterBinsOut = arrayOfNulls<Any>(1)
        decode(afterBinsLength, afterBinsKey, afterBinsOffset, afterBinsOut)
        val afterBins = (afterBinsOut[0] as String).intern()

        // Templates call toString on source and write null for a missing threshold; the closing
        // parenthesis is the only literal text.
        return "$opening$source$afterSource$threshold$afterThreshold$bins$afterBins$gap)"
    }

    companion object {
        /**
         * Exposed as a static field through JvmField; lookupName reads it on every call, and
         * initLookupBytes replaces it.
         */
        @JvmField
        var lookupBytes: ByteArray? = null

        /**
         * Selects decode's branches: decode adds 125 to it in the first phase and 19 in the
         * second, then tests whether each sum is odd. With the value 1 set below, 126 is even, so
         * the first phase reads encoded at offset + index, and 20 is even, so the second phase
         * skips the block that ends by throwing NullPointerException.
         */
        @JvmField
        val parity: Int

        /**
         * Shared source characters for decode; each call reads its own slice, which starts at its
         * offset argument.
         */
        @JvmField
        val encoded: CharArray

        /**
         * Passed unchanged as the third argument to the reflectively resolved mixing method for
         * every character.
         */
        @JvmField
        val seed: Long

        /**
         * Runs once when the class is initialized; lookupBytes is assigned first, so it is in
         * place before any code reaches lookupName.
         */
        init {
            initLookupBytes()
            parity = 1
            encoded = charArrayOf()
            seed = -8480324907066530879L
        }

        /**
         * Kept separate from the initializer so the table can be assigned again; each call stores
         * a new array.
         */
        @JvmStatic
        fun initLookupBytes() {
            lookupBytes = byteArrayOf()
        }

        /** Builds the name of a reflectively resolved helper method from [lookupBytes]. */
        @JvmStatic
        fun lookupName(length: Byte, start: Byte, offset: Short): String {
            // Each output byte is a running sum: the first is start + 98, and each later one adds
            // the next lookupBytes entry, reading from index offset * 3 + 4 onward.
            var value = start + 98
            var position = offset * 3 + 4
            // The output length is always odd: length 2 gives 5 bytes, and length 0 gives 1 byte,
            // returned before the table is read; a negative length makes ByteArray throw.
            val size = length * 2 + 1
            val bytes = ByteArray(size)
            val table = lookupBytes
            var written = 0
            if (table == null) {
                value += position++
            }
            while (true) {
                val next = written + 1
                // toByte keeps only the low 8 bits, so running sums above 127 wrap around.
                bytes[written] = value.toByte()
                if (next == size) {
                    // The String constructor that takes a hibyte, called here with 0, maps each
                    // byte to the char with the same unsigned value, 0 to 255, without charset
                    // decoding.
                    return java.lang.String(bytes, 0).toString()
                }
                // Reading stops once size bytes are written, so exactly size - 1 table entries are
                // consumed.
                val step = table!![position]
                position++
                value = step + value
                written = next
            }
        }

        /** Decodes [length] characters of [encoded], starting at [offset], into out[0]. */
        @JvmStatic
        fun decode(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Any exception, including one that Method.invoke wraps in InvocationTargetException,
            // leaves out[0] unset; the catch below rethrows its cause when it has one.
            try {
                // cursor.position is the loop index for both phases, and nothing in this method
                // increments it, so each loop advances only through the resolved advance method,
                // which receives the cursor as both arguments.
                val cursor = IndexCursor()
                // Holds the mixed 64-bit value for each character between the two phases.
                val values = LongArray(length)
                cursor.position = 0
                while (true) {
                    val index = cursor.position
                    // branch is reset from parity on every pass, so the choice of branch stays the
                    // same throughout one call.
                    var branch = parity
                    // Once every index has been mixed, the second phase turns values into
                    // characters and stores the string in out[0].
                    if (index >= length) {
                        val chars = CharArray(length)
                        // Resets the cursor so the second phase walks the same indices from zero.
                        cursor.position = 0
                        while (true) {
                            val charIndex = cursor.position
                            if (charIndex >= length) {
                                out[0] = String(chars)
                                return
                            }
                            if ((branch + 19) % 2 != 0) {
                                chars[charIndex] = values[charIndex].toInt().toChar()
                                val advanceArgs = arrayOfNulls<Any>(2)
                                advanceArgs[1] = cursor
                                advanceArgs[0] = cursor
                                var advance = ReflectionCache.cached(1429364011)
                                if (advance == null) {
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val first = 4042 - threadTime.compareTo(-1L)
                                    val length2d = PointF.length(0.0f, 0.0f)
                                    val second = 77 - (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1)
                                    val third = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 52131).toChar()
                                    val base: Byte = 0
                                    advance = ReflectionCache.resolve(
                                        first, second, third, -1074591471, false,
                                        lookupName(base, base, base.toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                    )
                                }
                                (advance as Method).invoke(null, *advanceArgs)
                                throw NullPointerException()
                            }
                            // toInt and then toChar keep only the low 16 bits of each mixed value,
                            // so higher bits of the long are dropped.
                            chars[charIndex] = values[charIndex].toInt().toChar()
                            val advanceArgs = arrayOfNulls<Any>(2)
                            advanceArgs[1] = cursor
                            advanceArgs[0] = cursor
                            // The advance method is looked up by its cache key first; only on a
                            // miss is it resolved, using a name from lookupName and two Object
                            // parameter types.
                            var advance = ReflectionCache.cached(1429364011)
                            if (advance == null) {
                                val first = View.combineMeasuredStates(0, 0) + 4041
                                val second = 125 - AndroidCharacter.getMirror('0').code
                                val third = (KeyEvent.keyCodeFromString("") + 52131).toChar()
                                val base: Byte = 0
                                advance = ReflectionCache.resolve(
                                    first, second, third, -1074591471, false,
                                    lookupName(base, base, base.toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (advance as Method).invoke(null, *advanceArgs)
                        }
                    }
                    // The first phase reads encoded[offset * index] when this sum is odd and
                    // encoded[offset + index] when it is even.
                    branch += 125
                    // Primitive long and int classes build the parameter type lists that identify
                    // the code and mix methods in ReflectionCache.resolve.
                    val longClass = Long::class.javaPrimitiveType!!
                    val intClass = Int::class.javaPrimitiveType!!
                    if (branch % 2 != 0) {
                        val codePoint = encoded[offset * index]
                        val codeArgs = arrayOf<Any?>(codePoint.code)
                        var codeMethod = ReflectionCache.cached(-572730255)
                        if (codeMethod == null) {
                            val first = 3188 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            val second = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 44
                            val third = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 9568).toChar()
                            val base: Byte = 0
                            val step = (base + 1).toByte()
                            codeMethod = ReflectionCache.resolve(
                                first, second, third, 924680267, false,
                                lookupName(base, step, (step - 1).toByte().toShort()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        // The character goes in as its Int code and the result comes back boxed,
                        // so this cast needs the resolved method to return a long.
                        val code = (codeMethod as Method).invoke(null, *codeArgs) as Long
                        val position = index.toLong()
                        val mixArgs = arrayOfNulls<Any>(4)
                        // Arguments follow the declared types long, long, long, int: the code
                        // result, the index, seed and the key's UTF-16 code.
                        mixArgs[3] = key.code
                        mixArgs[2] = seed
                        mixArgs[1] = position
                        mixArgs[0] = code
                        var mixMethod = ReflectionCache.cached(1318105616)
                        if (mixMethod == null) {
                            val first = 4117 - MotionEvent.axisFromString("")
                            val second = 46 - Color.green(0)
                            val realtime = SystemClock.elapsedRealtimeNanos()
                            val third = (realtime.compareTo(0L) + 19122).toChar()
                            val base: Byte = 0
                            val step = (base + 3).toByte()
                            mixMethod = ReflectionCache.resolve(
                                first, second, third, -1538136534, false,
                                lookupName(base, step, (step - 3).toByte().toShort()),
                                arrayOf<Class<*>>(longClass, longClass, longClass, intClass)
                            )
                        }
                        // Each index is written exactly once, so values is complete when the
                        // cursor reaches length.
                        values[index] = (mixMethod as Method).invoke(null, *mixArgs) as Long
                        val advanceArgs = arrayOfNulls<Any>(2)
                        advanceArgs[1] = cursor
                        advanceArgs[0] = cursor
                        var advance = ReflectionCache.cached(1429364011)
                        if (advance == null) {
                            val first = TextUtils.indexOf("", "") + 4041
                            val second = (ViewConfiguration.getScrollBarSize() shr 8) + 77
                            val third = (((Process.getThreadPriority(0) + 20) shr 6) + 52131).toChar()
                            val base: Byte = 0
                            advance = ReflectionCache.resolve(
                                first, second, third, -1074591471, false,
                                lookupName(base, base, base.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, *advanceArgs)
                    } else {
                        // Reads the character at offset + index, so one call covers
                        // encoded[offset] through encoded[offset + length - 1].
                        val codePoint = encoded[offset + index]
                        val codeArgs = arrayOf<Any?>(codePoint.code)
                        var codeMethod = ReflectionCache.cached(-572730255)
                        if (codeMethod == null) {
                            val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3188
                            val second = 44 - Color.argb(0, 0, 0, 0)
                            val third = (9568 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                            val base: Byte = 0
                            val step = (base + 1).toByte()
                            codeMethod = ReflectionCache.resolve(
                                first, second, third, 924680267, false,
                                lookupName(base, step, (step - 1).toByte().toShort()),
                                arrayOf<Class<*>>(intClass)
                            )
                        }
                        // Same cache key as in the odd branch, so whichever branch resolves the
                        // method first fills the cache for both.
                        val code = (codeMethod as Method).invoke(null, *codeArgs) as Long
                        val position = index.toLong()
                        val mixArgs = arrayOfNulls<Any>(4)
                        mixArgs[3] = key.code
                        mixArgs[2] = seed
                        mixArgs[1] = position
                        mixArgs[0] = code
                        var mixMethod = ReflectionCache.cached(1318105616)
                        if (mixMethod == null) {
                            val first = 4118 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val length2d = PointF.length(0.0f, 0.0f)
                            val second = (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1) + 46
                            val third = (ExpandableListView.getPackedPositionChild(0L) + 19124).toChar()
                            val base: Byte = 0
                            val step = (base + 3).toByte()
                            mixMethod = ReflectionCache.resolve(
                                first, second, third, -1538136534, false,
                                lookupName(base, step, (step - 3).toByte().toShort()),
                                arrayOf<Class<*>>(longClass, longClass, longClass, intClass)
                            )
                        }
                        // Storing the mixed long here is what the second phase later narrows to a
                        // character at the same index.
                        values[index] = (mixMethod as Method).invoke(null, *mixArgs) as Long
                        val advanceArgs = arrayOfNulls<Any>(2)
                        advanceArgs[1] = cursor
                        advanceArgs[0] = cursor
                        var advance = ReflectionCache.cached(1429364011)
                        if (advance == null) {
                            val first = (ViewConfiguration.getPressedStateDuration() shr 16) + 4041
                            val complex = TypedValue.complexToFloat(0)
                            val second = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 77
                            val third = (View.resolveSize(0, 0) + 52131).toChar()
                            val base: Byte = 0
                            advance = ReflectionCache.resolve(
                                first, second, third, -1074591471, false,
                                lookupName(base, base, base.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, *advanceArgs)
                    }
                }
            } catch (thrown: Throwable) {
                // Reflective failures are rethrown as their underlying cause.
                throw thrown.cause ?: thrown
            }
        }
    }
}
