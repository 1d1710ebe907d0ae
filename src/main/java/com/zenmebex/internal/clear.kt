package com.zenmebex.internal

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName as b_2
import java.lang.reflect.Method
import kotlin.math.sign

data class clear private constructor(@field:SerializedName("activationToken") private val activationToken: String?) {

    fun getActivationToken(): String? {
        val i = feedbackSize + 33
        stateIndex = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return activationToken
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            stateIndex = (feedbackSize + 7) % 128
            return true
        }
        if (other !is clear) {
            return false
        }
        if (this.activationToken == other.activationToken) {
            return true
        }

        feedbackSize = (stateIndex + 91) % 128
        return false
    }

    override fun hashCode(): Int {
        val r: Int
        val v = activationToken
        if (v == null) {
            stateIndex = (feedbackSize + 45) % 128
            r = 0
        } else {
            r = v.hashCode()
        }

        val i = stateIndex + 37
        feedbackSize = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return r
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val count = timeout.sign + 41
        val results = arrayOfNulls<Any>(1)
        decodeString("", count, results)
        val result = builder.append((results[0] as String).intern()).append(activationToken).append(')').toString()
        val i = feedbackSize + 1
        stateIndex = i % 128
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    companion object {
        @JvmStatic
        private var EMPTY_BYTES: ByteArray? = null
        @JvmStatic
        private var xorKey = 0
        @JvmStatic
        private var sequenceHead = 0
        @JvmStatic
        private var sequenceTail = 1
        @JvmStatic
        private var stateIndex = 0
        @JvmStatic
        private var feedbackSize = 1
        @JvmStatic
        private val keyMaskLow = '\u9a41'
        @JvmStatic
        private val keyMaskMid = '\u60f4'
        @JvmStatic
        private val keyMaskHigh = '\u57ba'
        @JvmStatic
        private val keyMaskTop = '\uc4b8'

        init {
            initKeys()
        }

        // Decodes the key in 16-round blocks of two chars; each round half is computed by a method resolved reflectively.
        private fun decodeString(key: String, count: Int, results: Array<Any?>) {
            sequenceHead = (sequenceTail + 7) % 128
            val keyChars = key.toCharArray()

            val index = IndexHolder()
            val roundKeys = CharArray(keyChars.size)
            index.index = 0
            val chunk = CharArray(2)
            val intType = Int::class.javaPrimitiveType!!
            while (index.index < keyChars.size) {
                chunk[0] = keyChars[index.index]
                chunk[1] = keyChars[index.index + 1]
                var currentKey = 58224
                var round = 0
                while (round < 16) {
                    val right = chunk[1]
                    val left = chunk[0]
                    val mixedLeft = (left.code + currentKey) xor
                        ((left.code shl 4) + ((keyMaskHigh.code.toLong() xor 0x29968EB57E2A3B87L).toInt() and 0xFFFF))
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, left.code ushr 5, keyMaskTop.code)
                        var method = ReflectionCache.lookup(1588842985)
                        if (method == null) {
                            val b1 = (xorKey and 3).toByte()
                            val b2 = (b1 - 1).toByte()
                            method = ReflectionCache.resolve(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1601,
                                43 - MotionEvent.axisFromString(""),
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                -1267563053,
                                false,
                                decodeSymbol(b1, b2.toShort(), b2.toShort()),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    chunk[1] = newRight

                    val first = chunk[0]
                    val mixedRight = (newRight.code + currentKey) xor
                        ((newRight.code shl 4) + ((keyMaskLow.code.toLong() xor 0x29968EB57E2A3B87L).toInt() and 0xFFFF))
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(first.code, mixedRight, newRight.code ushr 5, keyMaskMid.code)
                        var method = ReflectionCache.lookup(1588842985)
                        if (method == null) {
                            val b1 = (xorKey and 3).toByte()
                            val b2 = (b1 - 1).toByte()
                            method = ReflectionCache.resolve(
                                1601 - ((Process.getThreadPriority(0) + 20) shr 6),
                                43 - TextUtils.indexOf("", '0', 0),
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                -1267563053,
                                false,
                                decodeSymbol(b1, b2.toShort(), b2.toShort()),
                                arrayOf<Class<*>>(intType, intType, intType, intType)
                            )
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    chunk[0] = newLeft

                    currentKey -= 40503
                    round++
                    sequenceTail = (sequenceHead + 93) % 128
                }
                roundKeys[index.index] = chunk[0]
                roundKeys[index.index + 1] = chunk[1]
                try {
                    val args = arrayOf<Any?>(index, index)
                    var method = ReflectionCache.lookup(606158476)
                    if (method == null) {
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method = ReflectionCache.resolve(
                            4373 - (KeyEvent.getMaxKeyCode() shr 16),
                            45 - View.MeasureSpec.getMode(0),
                            (29075 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            -824153418,
                            false,
                            decodeSymbol(b1, b2.toShort(), b2.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            results[0] = String(roundKeys, 0, count)
        }

        @JvmStatic
        private fun decodeSymbol(seed: Byte, span: Short, start: Short): String {
            var value = 120 - seed
            var position = 3 - start * 4
            val buffer = EMPTY_BYTES
            val scaled = span * 3
            val temp = ByteArray(1 - scaled)
            val last = 0 - scaled
            var j = 0
            if (buffer == null) {
                value = position + -last
            }

            while (true) {
                position++
                temp[j] = value.toByte()

                if (j == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(temp, Charsets.ISO_8859_1)
                }

                j++
                value += -buffer!![position]
            }
        }

        @JvmStatic
        fun initKeys() {
            EMPTY_BYTES = byteArrayOf()
            xorKey = 109
        }
    }
}
