/*
 * Holds a request record of four values (an output string, a length, an insert policy and a list
 * of LosslessFrameType) whose fields map to JSON keys through Gson annotations. The getters,
 * equals, hashCode and toString all read and rewrite a pair of counters in the companion object,
 * and some of them throw depending on those counters' parity, so each call's outcome depends on
 * the calls made before it. toString builds its field labels at run time: fillCharsViaReflection
 * turns slices of a char table into strings by calling methods looked up reflectively through
 * MethodCache. unpackText supplies the names of those methods from the companion's key bytes.
 */
package com.zenmebex.internal

import camera.pigeon.CollectionJoiner
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Field names differ from the JSON keys only where SerializedName says so, and the transformation
 * list is read and written by FrameTypeListAdapter rather than Gson's default list handling.
 */
internal data class TransformationRequest private constructor(
        @SerializedName("output") private val output: String,
        @SerializedName("length") private val length: Int,
        @SerializedName("insert_policy") private val insertPolicy: String,
        @JsonAdapter(FrameTypeListAdapter::class)
        @SerializedName("transformation")
        private val transformation: List<LosslessFrameType>) {

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        /**
         * Runs once when the companion is loaded, so keyBytes is set before any unpackText call
         * reads it.
         */
        init {
            initKeyBytes()
        }

        // Counters consulted by the control-flow checks below
        private var stateA: Int = 0
        /**
         * stateA and stateB are rewritten inside the decoding loop, while flowState and folderId
         * are shared by every instance's getters, equals, hashCode and toString; each update takes
         * the result modulo 128.
         */
        private var stateB: Int = 1
        private var flowState: Int = 0
        private var folderId: Int = 1
        private var charTable = CharArray(0)
        private var feedbackSize = -3520299794196452879L

        @JvmStatic
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyOffset = 156
        }

        // Builds a method name from the key bytes
        private fun unpackText(feedbackSize: Short, keyPos: Int, start: Byte): String {
            // The parameter shadows the companion field of the same name, so the starting key
            // position comes from the argument and not from the stored long.
            var pos = feedbackSize * 2 + 4
            var value = start + 98
            // The output length is 1 - 3 * keyPos, so keyPos must be zero or negative: 0 gives one
            // byte, -1 gives four.
            val size = 1 - keyPos * 3
            val keyBytes = keyBytes
            val result = ByteArray(size)
            var i = 0
            if (keyBytes == null) {
                pos++
                value = -value + size
            }
            // Each byte after the first is the previous value minus the next key byte, so a result
            // of size n reads n - 1 key bytes starting at pos.
            while (true) {
                val next = i + 1
                result[i] = value.toByte()
                // The two-argument java.lang.String constructor with a high byte of 0 turns each
                // byte into one char, with no charset decoding.
                if (next == size) return java.lang.String(result, 0).toString()
                val b = keyBytes!![pos]
                pos++
                value = -b + value
                i = next
            }
        }

        // Decodes a string from the char table through reflectively resolved helpers
        private fun fillCharsViaReflection(i: Int, c: Char, double: Int, obj: Array<Any?>) {
            // The loop counter lives in an IndexState object because it is advanced only by the
            // reflective step call, which receives that object. Nothing in this method increments
            // it.
            val scope1 = IndexState()
            // First pass: for each of the i positions, the table char is converted to a long and
            // mixed with its position, feedbackSize and the key char c. The results are stored
            // here.
            val copy = LongArray(i)
            scope1.index = 0
            lateinit var error: Throwable
            while (true) {
                val index = scope1.index
                // Once every position is filled, the counter is reset and a second pass truncates
                // each stored long to a Char.
                if (index >= i) {
                    val cArray = CharArray(i)
                    scope1.index = 0
                    while (true) {
                        val charIndex = scope1.index
                        if (charIndex >= i) {
                            // The decoded text is returned through obj[0] because the method
                            // itself returns nothing.
                            val text = String(cArray)
                            stateA = (stateB + 27) % 128
                            obj[0] = text
                            return
                        }
                        cArray[charIndex] = copy[charIndex].toInt().toChar()
                        try {
                            val stepArgs = arrayOf<Any?>(scope1, scope1)
                            // Each helper is first sought in MethodCache by its integer id. Only
                            // on a miss is it resolved through MethodCache.cipher, using a name
                            // from unpackText and the listed parameter types, and it is always
                            // invoked as a static method.
                            var stepMethod = MethodCache.get(1429364011)
                            if (stepMethod == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val tableLength = 4041 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                val nameLength = 77 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val seedChar = (52131 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                                val seed: Byte = 0
                                stepMethod = MethodCache.cipher(tableLength, nameLength, seedChar, -1074591471, false,
                                        unpackText(seed.toShort(), seed.toInt(), seed),
                                        arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                            }
                            (stepMethod as Method).invoke(null, *stepArgs)
                        } catch (e: Throwable) {
                            // Any failure in a reflective lookup or call leaves both loops and
                            // reaches the rethrow at the end.
                            error = e
                            break
                        }
                        stateA = (stateB + 69) % 128
                    }
                    break
                }
                stateB = (stateA + 95) % 128
                // Reads charTable at double + index, so double + i must not exceed the table's
                // length.
                val tableChar = charTable[double + index]
                val converted: Long
                try {
                    val args = arrayOf<Any?>(tableChar.code)
                    var toLongMethod = MethodCache.get(-572730255)
                    if (toLongMethod == null) {
                        val tableLength = (ViewConfiguration.getTapTimeout() shr 16) + 3188
                        val nameLength = 44 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val seedChar = ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 9567).toChar()
                        val seed: Byte = 0
                        toLongMethod = MethodCache.cipher(tableLength, nameLength, seedChar, 924680267, false,
                                unpackText(seed.toShort(), seed.toInt(), (seed + 1).toByte()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                    }
                    converted = (toLongMethod as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    error = e
                    break
                }
                val position = index.toLong()
                val mixKey = feedbackSize
                val mixed: Long
                try {
                    // The mixing helper takes, in order, the converted char, its position in the
                    // output, the companion's feedbackSize and the key char's code.
                    val mixArgs = arrayOf<Any?>(converted, position, mixKey, c.code)
                    var mixMethod = MethodCache.get(1318105616)
                    if (mixMethod == null) {
                        val tableLength = 4118 - Color.argb(0, 0, 0, 0)
                        val nameLength = 45 - ExpandableListView.getPackedPositionChild(0L)
                        val elapsed = SystemClock.elapsedRealtime()
                        val seedChar = (19124 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
                        val seed: Byte = 0
                        val name = unpackText(seed.toShort(), seed.toInt(), (seed + 3).toByte())
                        val longType = Long::class.javaPrimitiveType
                        val types = arrayOf<Class<*>?>(longType, longType, longType, Int::class.javaPrimitiveType)
                        mixMethod = MethodCache.cipher(tableLength, nameLength, seedChar, -1538136534, false, name, types)
                    }
                    mixed = (mixMethod as Method).invoke(null, *mixArgs) as Long
                } catch (e: Throwable) {
                    error = e
                    break
                }
                copy[index] = mixed
                try {
                    val stepArgs = arrayOf<Any?>(scope1, scope1)
                    var stepMethod = MethodCache.get(1429364011)
                    if (stepMethod == null) {
                        val tableLength = Color.alpha(0) + 4041
                        val nameLength = 77 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val seedChar = (52131 - KeyEvent.getDeadChar(0, 0)).toChar()
                        val seed: Byte = 0
                        stepMethod = MethodCache.cipher(tableLength, nameLength, seedChar, -1074591471, false,
                                unpackText(seed.toShort(), seed.toInt(), seed),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)
                } catch (e: Throwable) {
                    error = e
                    break
                }
            }
            // A reflective invoke wraps the called method's exception in an
            // InvocationTargetException, so the underlying cause is rethrown when present and the
            // throwable itself otherwise.
            val cause = error.cause
            if (cause != null) throw cause
            throw error
        }
    }

    /**
     * Reads folderId and writes flowState. With folderId 1, i is 74, which is even, so no
     * exception; flowState becomes 74 and then 2 after the increment.
     */
    fun getLength(): Int {
        var current = folderId
        val i = current + 73
        flowState = i % 128
        // An odd sum, meaning an even folderId, throws before the field is read.
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        val value = this.length
        current++
        flowState = current % 128
        return value
    }

    override fun equals(other: Any?): Boolean {
        var result = true
        if (this === other) return true
        // For other types, the return value depends on the parity of flowState, and this branch
        // also rewrites folderId.
        if (other !is TransformationRequest) {
            var current = flowState
            val i = current + 45
            folderId = i % 128
            if (i % 2 != 0) {
                result = false
            }
            current += 85
            folderId = current % 128
            if (current % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }
        // Fields are compared in declaration order. Mismatches on length and transformation also
        // update flowState before returning.
        if (this.output != other.output) return false
        if (this.length != other.length) {
            flowState = (folderId + 57) % 128
            return false
        }
        if (this.insertPolicy != other.insertPolicy) return false
        if (this.transformation != other.transformation) {
            flowState = (folderId + 3) % 128
            return false
        }
        return true
    }

    /**
     * Throws when flowState is odd, since only then is flowState + 11 even. Otherwise it records
     * the sum modulo 128 in folderId.
     */
    fun getTransformation(): List<LosslessFrameType> {
        val i = flowState + 11
        folderId = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return transformation
    }

    fun getOutput(): String {
        // Two parity checks follow: the first chooses a branch by folderId + 21, and the second
        // throws when that remainder plus 109 is even.
        val i = folderId + 21
        var i1 = i % 128
        flowState = i1
        val str: String
        if (i % 2 != 0) {
            str = output
            val i2 = 36 / 0
        } else {
            str = output
        }
        i1 += 109
        folderId = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        return str
    }

    override fun hashCode(): Int {
        val i = folderId + 71
        flowState = i % 128
        // Which formula is used depends on the parity of folderId + 71, so the same object can
        // hash differently as the counters change.
        if (i % 2 != 0) {
            return ((((output.hashCode() ushr 18) shl length.hashCode()) shl 5) / insertPolicy.hashCode() shr 113) ushr
                    transformation.hashCode()
        }
        // The even branch chains the fields in declaration order with a multiplier of 31. The
        // output's hash times 31 feeds IntMath.combineHash with length, that result feeds
        // ObjectHelpers.combineHash with insertPolicy, and the list's hash is added last.
        val i1 = output.hashCode() * 31
        val f = ObjectHelpers.combineHash(IntMath.combineHash(length, i1, 31), insertPolicy, 31)
        return transformation.hashCode() + f
    }

    override fun toString(): String {
        // Builds the text as label, output, label, length, label, insertPolicy, label,
        // transformation. Each label is produced by fillCharsViaReflection from a length, key char
        // and table offset computed from platform calls.
        val sb = StringBuilder()
        val complexValue = TypedValue.complexToFloat(0)
        val firstLength = 20 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)
        val cpuTime = Process.getElapsedCpuTime()
        val firstKey = ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 1).toChar()
        val firstStart = ViewConfiguration.getKeyRepeatTimeout() shr 16
        val first = arrayOfNulls<Any>(1)
        fillCharsViaReflection(firstLength, firstKey, firstStart, first)
        // Each decoded label is interned before it is appended, so repeated calls reuse the pooled
        // String.
        val withOutput = sb.append((first[0] as String).intern()).append(output)

        val secondLength = 9 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val elapsed = SystemClock.elapsedRealtime()
        val secondKey = ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar()
        val secondStart = Process.getGidForName("") + 21
        val second = arrayOfNulls<Any>(1)
        fillCharsViaReflection(secondLength, secondKey, secondStart, second)
        val withLength = withOutput.append((second[0] as String).intern()).append(length)

        val thirdLength = (ViewConfiguration.getPressedStateDuration() shr 16) + 16
        val maxVolume = AudioTrack.getMaxVolume()
        val thirdKey = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
        val thirdStart = 29 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val third = arrayOfNulls<Any>(1)
        fillCharsViaReflection(thirdLength, thirdKey, thirdStart, third)
        val withPolicy = withLength.append((third[0] as String).intern()).append(insertPolicy)

        val fourthLength = KeyEvent.getDeadChar(0, 0) + 17
        val fourthKey = (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
        val fourthStart = 45 - View.MeasureSpec.getSize(0)
        val fourth = arrayOfNulls<Any>(1)
        fillCharsViaReflection(fourthLength, fourthKey, fourthStart, fourth)
        // The fourth label is appended first, then CollectionJoiner.appendWithSuffix adds the
        // transformation list and ')' to the same builder.
        val text: String = CollectionJoiner.appendWithSuffix(withPolicy.append((fourth[0] as String).intern()), transformation, ')')
        // Leaves folderId updated from flowState, so a later getter sees the change.
        folderId = (flowState + 67) % 128
        return text
    }
}
