/*
 * Holds one set of liveness-screen customization values as an immutable data class with nullable
 * text, colors and limits, three ColorResolver styles and two plain Int limits, plus a no-argument
 * constructor that fills defaults. The companion object keeps shared counters, tickA to tickD,
 * which every method here moves forward modulo 128, along with a key, a char table and flags read
 * by two string routines. decryptString and encodeString each write a produced string into slot 0
 * of a caller's array, calling helper methods that ReflectionCache returns; buildLookupName builds
 * the method names passed when those helpers must be resolved. toString places the strings these
 * routines produce between the field values, while equals and hashCode walk the ten fields in
 * declaration order.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.customization.ErrorType as ColorResolver
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.ByteDecoder
import com.zenmebex.internal.XorDecodeState
import com.zenmebex.internal.IntMath
import com.zenmebex.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * Because equals, hashCode and toString are written out in the class body, Kotlin does not
 * generate its own versions of them for this data class; copy and componentN are still generated.
 */
data class CustomizationSettings(
    val title: String?,
    val primaryColor: Int?,
    val secondaryColor: Int?,
    val primaryStyle: ColorResolver,
    val timeout: Int?,
    val maxTries: Int?,
    val secondaryStyle: ColorResolver,
    val timeoutMs: Int,
    val retryCount: Int,
    val tertiaryStyle: ColorResolver
) {

    /**
     * The defaults leave title, both colors and maxTries null, set timeout and timeoutMs to 100
     * and retryCount to 20, and give each style a SlotIndex built from a fixed int.
     */
    constructor() : this(
        title = null,
        primaryColor = null,
        secondaryColor = null,
        primaryStyle = SlotIndex(2131099797),
        timeout = 100,
        maxTries = null,
        secondaryStyle = SlotIndex(2131099716),
        timeoutMs = 100,
        retryCount = 20,
        tertiaryStyle = SlotIndex(2131099735)
    )

    companion object {
        // This is read as the step table by buildLookupName and is set by initStatics before any
        // other companion code runs.
        var emptyBytes: ByteArray? = null
        // These four counters are shared by every instance and only change as (counter + constant)
        // % 128, so starting from 0 or 1 they stay in 0..127; several branches below choose their
        // path from a counter's parity.
        var tickA: Int = 0
        var tickB: Int = 0
        var tickC: Int = 0
        var tickD: Int = 0
        // decryptString XORs this value with a fixed constant to form the first argument to
        // XorDecodeState.prepare, and also passes it to each per-character helper call.
        val seedKey: Long
        // encodeString runs each char of this table through a resolved helper to build its lookup
        // table; it starts out empty.
        val charTable: CharArray?
        val sizeLimit: Int
        // encodeString throws NullPointerException when verifyEnabled is false, and checkEnabled
        // then only decides whether tickA is updated first; both start out true, so that branch is
        // skipped.
        val checkEnabled: Boolean
        val verifyEnabled: Boolean

        // initStatics runs first so that emptyBytes is non-null before the counters and constants
        // are assigned.
        init {
            initStatics()
            tickA = 0
            tickB = 1
            tickC = 0
            tickD = 1
            seedKey = -7514851105654615022L
            charTable = charArrayOf()
            sizeLimit = 1898751228
            checkEnabled = true
            verifyEnabled = true
        }

        fun initStatics() {
            emptyBytes = byteArrayOf()
        }

        // Builds a reflective method name from the byte table.
        fun buildLookupName(s: Short, b: Byte, b1: Byte): String {
            // The result is 1 - 4*b bytes long, so b must be 0 or less. Each further byte
            // subtracts the next emptyBytes entry from i2, starting at index 4 - 2*s. With b = 0,
            // the only form used here, the loop returns after writing one byte, so the table is
            // never read. Example: b1 = 0x13 gives i2 = 116 - 19 = 97, and the returned name is
            // that single byte.
            val i = b * 4
            var i1 = 4 - s * 2
            var i2 = 116 - b1
            val bs = ByteArray(1 - i)
            val i3 = 0 - i
            val table = emptyBytes
            var i4: Int
            if (table == null) {
                val i5 = i1
                i4 = 0
                i1++
                i2 += -i5
            } else {
                i4 = 0
            }
            while (true) {
                bs[i4] = i2.toByte()
                if (i4 == i3) {
                    return String(bs, Charsets.ISO_8859_1)
                }
                i4++
                val b2 = table!![i1]
                i1++
                i2 += -b2
            }
        }

        // Decodes a protected string; the result is stored in os[0].
        fun decryptString(s: String, i: Int, os: Array<Any?>) {
            // When tickA + 69 is even the method throws at once, and the outer catch passes that
            // exception on. With tickA at its starting value 0 the sum is 69, which is odd, so the
            // else branch runs.
            try {
                val i1 = tickA + 69
                tickB = i1 % 128
                val cs: CharArray
                if (i1 % 2 == 0) {
                    cs = s.toCharArray()
                    throw ArithmeticException("/ by zero")
                } else {
                    cs = s.toCharArray()
                }
                val cs1 = cs
                val state = XorDecodeState()
                val key = seedKey
                // The loop starts at index 4 and builds the result from index 4 onward, so the
                // first four chars of the prepared array act only as a repeating key. For a 7-char
                // array, indices 4, 5 and 6 are XORed with chars 0, 1 and 2.
                val cs2 = XorDecodeState.prepare(0xece45d975dedad32uL.toLong() xor key, cs1, i)
                state.index = 4
                // Nothing in this loop changes state.index itself; it relies on the second helper
                // call, which receives the state, to move it forward so the index can reach
                // cs2.size.
                while (true) {
                    val index = state.index
                    if (index >= cs2.size) {
                        break
                    }
                    tickA = (tickB + 89) % 128
                    val i2 = index - 4
                    state.offset = i2
                    val l = (cs2[index].code xor cs2[index % 4].code).toLong()
                    val l1 = i2.toLong()
                    // The block returns the first Throwable raised or null. Method.invoke wraps an
                    // exception from the target in InvocationTargetException, so the check below
                    // throws the cause when one exists and the wrapper otherwise.
                    val failure = run {
                        try {
                            val os1 = arrayOf<Any?>(l, l1, key)
                            // lookup is tried first, and resolve with the computed arguments is
                            // used only when lookup returns null.
                            var method: Any? = ReflectionCache.lookup(408957760)
                            if (method == null) {
                                // These arguments come from platform calls that return constants
                                // for these inputs; for example, axisFromString("") yields -1, so
                                // i4 is 41.
                                val i3 = ExpandableListView.getPackedPositionChild(0L) + 3403
                                val i4 = MotionEvent.axisFromString("") + 42
                                val c =
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).let { 47621 - it }
                                        .toChar()
                                val b: Byte = 0
                                val b1: Byte = b
                                val s1 = buildLookupName(
                                    b.toShort(),
                                    b1,
                                    (b1.toInt() or 0x13).toByte()
                                )
                                val cs3 = arrayOf<Class<*>>(
                                    Long::class.javaPrimitiveType!!,
                                    Long::class.javaPrimitiveType!!,
                                    Long::class.javaPrimitiveType!!
                                )
                                method =
                                    ReflectionCache.resolve(i3, i4, c, -224303238, false, s1, cs3)
                            }
                            // The helper receives the XORed char code, the output position and the
                            // key as three longs, and its Char result replaces the char in place.
                            cs2[index] = (method as Method).invoke(null, *os1) as Char
                        } catch (e1: Throwable) {
                            return@run e1
                        }
                        try {
                            val os1 = arrayOf<Any?>(state, state)
                            var method: Any? = ReflectionCache.lookup(359448991)
                            if (method == null) {
                                val i3 =
                                    ExpandableListView.getPackedPositionType(0L).let { 4204 - it }
                                val i4 = (ViewConfiguration.getTouchSlop() shr 8).let { 37 - it }
                                val c =
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                                val b: Byte = 0
                                val b1: Byte = b
                                method = ReflectionCache.resolve(
                                    i3, i4, c, -5401179, false,
                                    buildLookupName(
                                        b.toShort(),
                                        b1,
                                        (b1.toInt() or 0x10).toByte()
                                    ),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *os1)
                        } catch (e1: Throwable) {
                            return@run e1
                        }
                        tickB = (tickA + 49) % 128
                        null
                    }
                    if (failure != null) {
                        val cause = failure.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw failure
                    }
                }
                // Only the chars after the four-char prefix form the result, which is stored in
                // os[0] for the caller.
                os[0] = String(cs2, 4, cs2.size - 4)
            } catch (undeclared: Throwable) {
                // rethrow throws its argument itself, so the caller sees the original exception
                // unchanged.
                throw rethrow(undeclared)
            }
        }

        // Decodes a protected string through the char table; the result is stored in os[0].
        fun encodeString(s: String, i: Int, os: Array<Any?>) {
            // Like decryptString, this routine takes the throwing branch when the counter sum is
            // even; with tickA at 0 the sum is 23, which is odd.
            try {
                val i1 = tickA + 23
                tickB = i1 % 128
                if (i1 % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                val bytes = s.toByteArray(charset(""))
                val from = ByteDecoder()
                var table = charTable
                val intType = Int::class.javaPrimitiveType!!
                var failure: Throwable? = null
                // run is inline, so return@run leaves only this block after recording failure,
                // while the plain return inside it leaves encodeString directly.
                run {
                    // Each table char is mapped through the resolved int-to-Char helper into a new
                    // array, which then replaces the local table; charTable itself is never
                    // reassigned.
                    if (table != null) {
                        val length = table!!.size
                        val cs = CharArray(length)
                        for (i2 in 0 until length) {
                            val c1 = table!![i2]
                            try {
                                val os1 = arrayOf<Any?>(c1.code)
                                var method: Any? = ReflectionCache.lookup(-1689325443)
                                if (method == null) {
                                    val i3 = View.MeasureSpec.getSize(0).let { 4373 + it }
                                    val i4 = KeyEvent.getModifierMetaStateMask().toByte().let { 46 + it }
                                    val c2 =
                                        ExpandableListView.getPackedPositionType(0L)
                                            .let { 29075 + it }.toChar()
                                    val b: Byte = 0
                                    val b1: Byte = b
                                    method = ReflectionCache.resolve(
                                        i3, i4, c2, 1905239111, false,
                                        buildLookupName(b.toShort(), b1, b1),
                                        arrayOf<Class<*>>(intType)
                                    )
                                }
                                cs[i2] = (method as Method).invoke(null, *os1) as Char
                            } catch (e1: Throwable) {
                                failure = e1
                                return@run
                            }
                        }
                        table = cs
                    }
                    // sizeLimit passed through a resolved helper gives intValue, which is then
                    // subtracted from every output char.
                    val limit = sizeLimit
                    val intValue: Int
                    try {
                        val os1 = arrayOf<Any?>(limit)
                        var method: Any? = ReflectionCache.lookup(-1695856741)
                        if (method == null) {
                            val i2 = Color.green(0).let { 2074 - it }
                            val i3 = MotionEvent.axisFromString("").let { 87 - it }
                            val c1 = Color.alpha(0).let { 64399 - it }.toChar()
                            val b: Byte = 0
                            val b1: Byte = b
                            method = ReflectionCache.resolve(
                                i2, i3, c1, 1881805729, false,
                                buildLookupName(b.toShort(), b1, (b1 + 2).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        intValue = (method as Method).invoke(null, *os1) as Int
                    } catch (e1: Throwable) {
                        failure = e1
                        return@run
                    }
                    if (!verifyEnabled) {
                        if (!(!checkEnabled)) {
                            tickA = (tickB + 65) % 128
                            throw NullPointerException()
                        }
                        throw NullPointerException()
                    }
                    val i2 = tickB + 37
                    tickA = i2 % 128
                    val cs: CharArray
                    if (i2 % 2 != 0) {
                        from.end = bytes.size
                        cs = CharArray(from.end)
                        from.position = 1
                    } else {
                        from.end = bytes.size
                        cs = CharArray(from.end)
                        from.position = 0
                    }
                    // The loop leaves position advancing to the helper called with the
                    // ByteDecoder, since it never changes from.position itself.
                    while (true) {
                        val position = from.position
                        var end = from.end
                        if (position >= end) {
                            os[0] = String(cs)
                            return
                        }
                        end--
                        cs[position] = (table!![bytes[end - position] + i].code - intValue).toChar()
                        try {
                            val os1 = arrayOf<Any?>(from, from)
                            var method: Any? = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                val i3 =
                                    ViewConfiguration.getKeyRepeatDelay().let { 3188 - (it shr 16) }
                                val i4 =
                                    ViewConfiguration.getMaximumDrawingCacheSize()
                                        .let { 44 - (it shr 24) }
                                val c1 = TextUtils.getOffsetAfter("", 0).let { 9568 - it }.toChar()
                                val b: Byte = 0
                                val b1: Byte = b
                                method = ReflectionCache.resolve(
                                    i3, i4, c1, -367668450, false,
                                    buildLookupName(
                                        b.toShort(),
                                        b1,
                                        (b1 + 1).toByte()
                                    ),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *os1)
                        } catch (e1: Throwable) {
                            failure = e1
                            return@run
                        }
                    }
                }
                // This check runs only when the block stopped on a failure; a completed loop
                // returned from the method before reaching it.
                val e = failure
                if (e != null) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            } catch (undeclared: Throwable) {
                throw rethrow(undeclared)
            }
        }

        // This is declared to return RuntimeException only so callers can write throw rethrow(x);
        // it always throws x, checked or not, since Kotlin does not enforce checked exceptions.
        private fun rethrow(thrown: Throwable): RuntimeException {
            throw thrown
        }
    }

    /**
     * Fields are compared in declaration order with !=, which uses equals and treats two nulls as
     * equal. Several branches also update tickC or tickD, so comparing instances changes shared
     * companion state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CustomizationSettings) {
            tickD = (tickC + 31) % 128
            return false
        }
        val that = other
        if (title != that.title) {
            val i = tickD + 25
            tickC = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        // A mismatch in primaryColor, maxTries, secondaryStyle, timeoutMs or retryCount returns
        // false without touching the counters.
        if (primaryColor != that.primaryColor) {
            return false
        }
        if (secondaryColor != that.secondaryColor) {
            val i = tickD + 113
            tickC = i % 128
            return i % 2 != 0
        }
        if (primaryStyle != that.primaryStyle) {
            val i = tickC + 69
            tickD = i % 128
            return i % 2 == 0
        }
        if (timeout != that.timeout) {
            tickD = (tickC + 35) % 128
            return false
        }
        if (maxTries != that.maxTries) {
            return false
        }
        if (secondaryStyle != that.secondaryStyle) {
            return false
        }
        if (timeoutMs != that.timeoutMs) {
            return false
        }
        if (retryCount != that.retryCount) {
            return false
        }
        if (tertiaryStyle != that.tertiaryStyle) {
            val i = tickD + 7
            tickC = i % 128
            return i % 2 != 0
        }
        // Reaching here means all ten fields matched; the counter update is the only side effect.
        tickD = (tickC + 107) % 128
        return true
    }

    /**
     * Each step adds a field's hash and multiplies by 31, and a null field adds 0. Example: with
     * title and both colors null, i2, i3 and i4 are all 0, so i5 is primaryStyle.hashCode() * 31.
     */
    override fun hashCode(): Int {
        var i = 0
        val titleValue = title
        val i1: Int
        if (titleValue == null) {
            i1 = 0
        } else {
            i1 = titleValue.hashCode()
            tickC = (tickD + 89) % 128
        }
        val i2 = i1 * 31
        val i3 = (i2 + (primaryColor?.hashCode() ?: 0)) * 31
        val i4 = (i3 + (secondaryColor?.hashCode() ?: 0)) * 31
        val i5 = (primaryStyle.hashCode() + i4) * 31
        val i6 = (i5 + (timeout?.hashCode() ?: 0)) * 31
        // i starts at 0, so a null maxTries adds nothing; that branch only advances tickD.
        val maxTriesValue = maxTries
        if (maxTriesValue == null) {
            tickD = (tickC + 103) % 128
        } else {
            i = maxTriesValue.hashCode()
        }
        val i7 = (i6 + i) * 31
        val i8 = (secondaryStyle.hashCode() + i7) * 31
        // The two non-null Int fields go through IntMath.combineHash with 31 as its last argument,
        // and tertiaryStyle's hash is added at the end without a further multiply.
        val timeoutHash = IntMath.combineHash(timeoutMs, i8, 31)
        val retryHash = IntMath.combineHash(retryCount, timeoutHash, 31)
        return tertiaryStyle.hashCode() + retryHash
    }
    /**
     * Each separator string comes from decryptString or encodeString called with an empty string
     * and an index built from platform calls; for example, View.combineMeasuredStates(0, 0)
     * returns 0, so the first index is 0.
     */
    override fun toString(): String {
        val combineMeasuredStates = View.combineMeasuredStates(0, 0)
        val os = arrayOfNulls<Any?>(1)
        decryptString("", combineMeasuredStates, os)
        // Interning makes repeated toString calls share one String instance per separator.
        val decoded = (os[0] as String).intern()
        val titleValue = title
        val normalizeMetaState = KeyEvent.normalizeMetaState(0)
        val os1 = arrayOfNulls<Any?>(1)
        decryptString("", normalizeMetaState, os1)
        val decoded1 = (os1[0] as String).intern()
        // primaryColor is an Int?, and toString on a null value returns the text "null" rather
        // than throwing, so null fields still format.
        val decoded2 = primaryColor.toString()
        val i = ViewConfiguration.getScrollBarSize() shr 8
        val os2 = arrayOfNulls<Any?>(1)
        decryptString("", i, os2)
        val decoded3 = (os2[0] as String).intern()
        val decoded4 = secondaryColor.toString()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // SystemClock.currentThreadTimeMillis is never below 0, so its sign gives 1 for a positive
        // time and 0 for zero, making i1 either 0 or -1.
        val i1 = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1
        val os3 = arrayOfNulls<Any?>(1)
        decryptString("", i1, os3)
        val decoded5 = (os3[0] as String).intern()
        val decoded6 = primaryStyle.toString()
        val i2 = KeyEvent.keyCodeFromString("") + 127
        val os4 = arrayOfNulls<Any?>(1)
        encodeString("", i2, os4)
        val decoded7 = (os4[0] as String).intern()
        val decoded8 = timeout.toString()
        val i3 = ImageFormat.getBitsPerPixel(0) + 128
        val os5 = arrayOfNulls<Any?>(1)
        encodeString("", i3, os5)
        val decoded9 = (os5[0] as String).intern()
        val decoded10 = maxTries.toString()
        // Gravity.getAbsoluteGravity(0, 0) returns 0, so this index is 127.
        val i4 = Gravity.getAbsoluteGravity(0, 0).let { 127 - it }
        val os6 = arrayOfNulls<Any?>(1)
        encodeString("", i4, os6)
        val decoded11 = (os6[0] as String).intern()
        val decoded12 = secondaryStyle.toString()
        val i5 = ViewConfiguration.getDoubleTapTimeout().let { 127 - (it shr 16) }
        val os7 = arrayOfNulls<Any?>(1)
        encodeString("", i5, os7)
        val decoded13 = (os7[0] as String).intern()
        val timeoutMsValue = timeoutMs
        val i6 = ViewConfiguration.getTapTimeout().let { 127 + (it shr 16) }
        val os8 = arrayOfNulls<Any?>(1)
        encodeString("", i6, os8)
        val decoded14 = (os8[0] as String).intern()
        val i7 = retryCount
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val i8 = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).let { 127 - it }
        val os9 = arrayOfNulls<Any?>(1)
        encodeString("", i8, os9)
        // The parts are joined in a fixed order, each separator followed by its field, ending with
        // tertiaryStyle and an empty string.
        val result = decoded + titleValue + decoded1 + decoded2 + decoded3 + decoded4 + decoded5 + decoded6 +
                decoded7 + decoded8 + decoded9 + decoded10 + decoded11 + decoded12 + decoded13 + timeoutMsValue +
                decoded14 + i7 + (os9[0] as String).intern() + tertiaryStyle + ""
        // The counter is updated only after the whole string has been built, so an exception in
        // any decode step skips it.
        tickD = (tickC + 89) % 128
        return result
    }

}
