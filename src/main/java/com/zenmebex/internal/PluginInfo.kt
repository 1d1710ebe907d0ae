/*
 * Holds a plugin's name, numeric type and optional vendor, maps them to JSON fields through Gson
 * annotations, and gives value equality over all three fields plus a labelled toString. The labels
 * in toString are not stored as literals. decodeInto rebuilds each one from cipherChars, and each
 * per-character step is fetched from MethodCache and called by reflection. The companion counters
 * stateA to stateD are shared by every instance and are updated by decodeInto, toString, equals
 * and hashCode, so their values depend on the order of earlier calls.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The three constructor properties are the only fields that equals and hashCode compare. A null
 * vendor is allowed and is appended by StringBuilder as the text null in toString.
 */
data class PluginInfo(
    @com.google.gson.annotations.SerializedName("name")
    val name: String,
    @com.google.gson.annotations.SerializedName("type")
    val type: Int,
    @com.google.gson.annotations.SerializedName("vendor")
    val vendor: String?
) {
    /**
     * Everything here is shared state for the whole class, not for each instance. Nothing guards
     * it against concurrent use.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keyIndex = 0

        /**
         * Each counter is only ever reassigned as a non-negative sum taken % 128, so it stays
         * within 0..127.
         */
        private var stateA = 0
        private var stateB = 1
        private var stateC = 0
        private var stateD = 1

        private var cipherChars = CharArray(0)

        private var seed = 6057277871814590422L

        /**
         * Runs initKey before anything else so keyBytes is set before decodeLiteral can read it,
         * then puts the counters, cipherChars and seed back to their declared starting values.
         */
        init {
            initKey()
            stateA = 0
            stateB = 1
            stateC = 0
            stateD = 1
            cipherChars = CharArray(0)
            seed = 6057277871814590422L
        }

        /**
         * Replaces keyBytes and keyIndex, which changes every result decodeLiteral produces
         * afterwards.
         */
        fun initKey() {
            keyBytes = ByteArray(0)
            keyIndex = 24
        }

        // Builds a string from [keyBytes] by subtracting successive key bytes from a running value.
        private fun decodeLiteral(b1: Byte, b2: Byte, i: Int): String {
            val bs = keyBytes
            // The output holds b1 * 4 + 1 bytes. For example, b1 = 1, b2 = 0 and i = 1 gives five
            // bytes: first 100, then 100 - keyBytes[4], and each later byte subtracts the next key
            // byte in turn.
            val i1 = (b1 * 4)
            var i2 = (101 - i)
            var i3 = (b2 * 3) + 4
            val bs1 = ByteArray(i1 + 1)
            // The labelled block allows the single-byte case to leave straight after writing the
            // first byte, without running the loop.
            run block@{
                var i4: Int
                var i5: Int
                if (bs == null) {
                    i4 = i1
                    i5 = 0
                } else {
                    val i6 = 0
                    bs1[i6] = i2.toByte()
                    i5 = i6 + 1
                    if (i6 == i1) {
                        return@block
                    }
                    i4 = bs[i3].toInt()
                }
                // i2 is a running value, so each byte depends on every key byte subtracted before
                // it. The loop stops after the byte at index i1 has been written.
                while (true) {
                    i3++
                    i2 -= i4
                    val i6 = i5
                    bs1[i6] = i2.toByte()
                    i5 = i6 + 1
                    if (i6 == i1) {
                        break
                    }
                    i4 = bs!![i3].toInt()
                }
            }
            // each byte becomes the char with the same low eight bits
            return String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() })
        }

        // Decodes `count` characters of [cipherChars], starting at `offset`, into out[0].
        private fun decodeInto(count: Int, key: Char, offset: Int, out: Array<Any?>) {
            // The cursor is passed by reflection to the advance method. That call is the only
            // thing in each loop that can change cursor.index, so both loops end only through it.
            val cursor = IndexHolder()
            val ls = LongArray(count)

            cursor.index = 0
            try {
                while (cursor.index < count) {
                    val position = cursor.index
                    stateB = (stateA + 71) % 128
                    val cipherChar = cipherChars[offset + position]

                    // Each step uses the same pattern: take the cached Method if find returns one,
                    // otherwise build it through MethodCache.resolve. The result is cast straight
                    // to Method, so anything else causes a ClassCastException that the catch below
                    // rethrows.
                    var charStep: Any? = MethodCache.find(-572730255)
                    if (charStep == null) {
                        val repeatTimeout = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3188
                        val length = PointF.length(0.0f, 0.0f)
                        val b1: Byte = 0
                        val b2: Byte = b1
                        charStep = MethodCache.resolve(
                            repeatTimeout,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 44,
                            (Color.rgb(0, 0, 0) + 16786784).toChar(),
                            924680267,
                            false,
                            decodeLiteral(b1, b2, (b2 + 2).toByte().toInt()),
                            arrayOf<Class<*>>(Int::class.java),
                        )
                    }
                    // Maps the code of one cipher character to a Long that feeds the mixing step.
                    val charValue = (charStep as Method).invoke(null, cipherChar.code) as Long

                    var mixStep: Any? = MethodCache.find(1318105616)
                    if (mixStep == null) {
                        val b1: Byte = 0
                        val b2: Byte = b1
                        mixStep = MethodCache.resolve(
                            4118 - (ViewConfiguration.getTapTimeout() shr 16),
                            Color.rgb(0, 0, 0) + 16777262,
                            (Color.alpha(0) + 19123).toChar(),
                            -1538136534,
                            false,
                            decodeLiteral(b1, b2, b2.toInt()),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java),
                        )
                    }
                    // Combines the character value with its position, the shared seed and the
                    // caller's key char. Identical characters at different positions can therefore
                    // decode differently.
                    ls[position] = (mixStep as Method).invoke(
                        null,
                        charValue,
                        position.toLong(),
                        seed,
                        key.code,
                    ) as Long

                    var advance: Any? = MethodCache.find(1429364011)
                    if (advance == null) {
                        val b1: Byte = 0
                        val b2: Byte = b1
                        advance = MethodCache.resolve(
                            TextUtils.indexOf("", '0') + 4042,
                            77 - (ViewConfiguration.getTapTimeout() shr 16),
                            (TextUtils.indexOf("", "", 0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeLiteral(b1, b2, (b2 + 3).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }

                // The second pass narrows each Long to Int and then to Char, so only the low 16
                // bits of each value survive.
                val cs = CharArray(count)

                // The cursor is reset because the first pass left it at count.
                cursor.index = 0
                while (cursor.index < count) {
                    val position = cursor.index
                    // Each character updates stateA from stateB, and the parity of the sum decides
                    // which branch runs.
                    val parity = stateB + 57
                    stateA = parity % 128
                    if (parity % 2 != 0) {
                        cs[position] = ls[position].toInt().toChar()
                        var advance: Any? = MethodCache.find(1429364011)
                        if (advance == null) {
                            val b1: Byte = 0
                            val b2: Byte = b1
                            advance = MethodCache.resolve(
                                Color.argb(0, 0, 0, 0) + 4041,
                                KeyEvent.getModifierMetaStateMask().toByte() + 78,
                                (52131 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                -1074591471,
                                false,
                                decodeLiteral(b1, b2, (b2 + 3).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                        throw NullPointerException()
                    }

                    cs[position] = ls[position].toInt().toChar()
                    var advance: Any? = MethodCache.find(1429364011)
                    if (advance == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val b1: Byte = 0
                        val b2: Byte = b1
                        advance = MethodCache.resolve(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 4041,
                            76 - TextUtils.indexOf("", '0'),
                            (View.MeasureSpec.getMode(0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeLiteral(b1, b2, (b2 + 3).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                    // stateA is updated again after each character, so its final value depends on
                    // count.
                    stateA = (stateB + 27) % 128
                }

                // out acts as an out parameter. Callers read slot 0 back and cast it to String.
                out[0] = String(cs)
            } catch (e: Throwable) {
                // Method.invoke wraps any exception thrown by the called method in
                // InvocationTargetException. Rethrowing its cause brings out the original, and a
                // throwable with no cause is rethrown unchanged.
                throw e.cause ?: e
            }
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // Each label is built from a length, a key char and an offset into cipherChars, and these
        // are passed to decodeInto in that order.
        val prefixLength = View.getDefaultSize(0, 0) + 16
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val prefix = arrayOfNulls<Any>(1)
        decodeInto(
            prefixLength,
            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
            View.resolveSize(0, 0),
            prefix,
        )
        // Interning makes repeated toString calls share one instance of each decoded label.
        builder.append((prefix[0] as String).intern()).append(name)

        val typeLabel = arrayOfNulls<Any>(1)
        decodeInto(
            (7 - (ViewConfiguration.getLongPressTimeout() shr 16)),
            (TextUtils.getCapsMode("", 0, 0) + 37904).toChar(),
            (16 - Gravity.getAbsoluteGravity(0, 0)),
            typeLabel,
        )
        builder.append((typeLabel[0] as String).intern()).append(type)

        val vendorLabelLength = 9 - (ViewConfiguration.getEdgeSlop() shr 16)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val vendorLabel = arrayOfNulls<Any>(1)
        decodeInto(
            vendorLabelLength,
            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 11365).toChar(),
            (23 + Color.red(0)),
            vendorLabel,
        )
        // Output order is prefix, name, type label, type, vendor label, vendor and a closing
        // parenthesis.
        val result = builder.append((vendorLabel[0] as String).intern()).append(vendor).append(')').toString()

        // With the starting stateD of 1, parity is 106, which is even, so the result is returned
        // and stateC becomes 106.
        val parity = stateD + 105
        stateC = parity % 128
        if (parity % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Compares identity first, then type, then name, type and vendor in that order. Some branches
     * also update stateD from stateC.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PluginInfo) {
            val parity = stateC + 91
            stateD = parity % 128
            return parity % 2 == 0
        }

        // String comparison with != calls equals, so two different String instances with the same
        // text count as equal.
        if (name != other.name) {
            return false
        }

        if (type != other.type) {
            val parity = stateC + 53
            stateD = parity % 128
            if (parity % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }

        // Null-safe comparison: two null vendors are equal, and a null vendor never equals a
        // non-null one.
        if (vendor != other.vendor) {
            return false
        }

        return true
    }

    /**
     * The parity of stateD + 55 chooses the formula. With stateD = 1 the parity is 56, which is
     * even, so the result is (name.hashCode() * 31 + type) * 31 and stateC becomes 56.
     */
    override fun hashCode(): Int {
        val parity = stateD + 55
        stateC = parity % 128
        val result = if (parity % 2 != 0) {
            ((name.hashCode() shr 59) - type.hashCode()) % 125
        } else {
            (name.hashCode() * 31 + type.hashCode()) * 31
        }
        // A null vendor adds 0 and also updates stateD from stateC.
        val vendorHash = if (vendor != null) {
            vendor.hashCode()
        } else {
            stateD = (stateC + 97) % 128
            0
        }
        return result + vendorHash
    }
}
