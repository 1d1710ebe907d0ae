/*
 * Delivers a stored result to a ResultListener from inside a coroutine body, and keeps static
 * helpers that build strings used as reflective method names. Control enters at invoke, goes to
 * invokeRequest, which calls create to make a fresh instance with the same listener and result and
 * then runs that copy's invokeSuspend with Result.success(Unit). On the first state, invokeSuspend
 * calls onSuccess; on any other state it builds a message with decodeString and throws. All
 * methods update the shared companion counters flowState and flowStateNext modulo 128. The
 * companion init fills the name tables and decodeKey before any helper reads them.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.zenmebex.liveness.sdk.core.ResultListener

import java.lang.reflect.Method

import kotlin.coroutines.Continuation

import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Arity 2 for SuspendLambda matches the Function2 of (scope, continuation); listener and result
 * are copied into each new instance made by create.
 */
class AnalysisResultContinuation(
    private var listener: ResultListener?,
    private var result: Any?,
    continuation: Continuation<*>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    /**
     * State read only by invokeSuspend; it starts at 0, and 0 is the only value that leads to the
     * listener call.
     */
    private var label: Int = 0

    /**
     * Returns whatever the fresh copy's invokeSuspend returns, so the receiver's own label is
     * never consulted here; the parity of flowState + 3 picks the branch, e.g. flowState 0 gives
     * 3, stores 3 in flowStateNext and takes the odd path that returns the value.
     */
    private fun invokeRequest(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val i = flowState + 3
        flowStateNext = i % 128
        val i1 = i % 2
        // The scope argument is passed on but not kept by create, so the copy holds only listener,
        // result and the continuation.
        val e = create(scope, continuation) as AnalysisResultContinuation
        val unit = Unit
        if (i1 == 0) {
            e.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        val o = e.invokeSuspend(Result.success(unit))
        val i2 = flowState + 9
        flowStateNext = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return o
    }

    /**
     * Builds the runnable copy bound to the given continuation; obj (the scope) is ignored, and
     * flowStateNext is advanced from flowState + 7.
     */
    override fun create(obj: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val e = AnalysisResultContinuation(listener, result, continuation)
        val i = flowState + 7
        flowStateNext = i % 128
        if (i % 2 == 0) {
            val i1 = 39 / 0
        }
        return e
    }

    /**
     * Entry point used when the object is called as a two-argument function, for example by a
     * coroutine builder; it adds 95 to the counter first and then delegates.
     */
    override fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        flowStateNext = (flowState + 95) % 128
        val o2 = invokeRequest(scope, continuation)
        val i = flowState + 87
        flowStateNext = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return o2
    }

    /**
     * getOrThrow rethrows any failure carried in obj before the listener is touched, so a failed
     * resumption never reaches onSuccess.
     */
    override fun invokeSuspend(obj: Result<Any?>): Any? {
        flowState = (flowStateNext + 39) % 128
        if (label == 0) {
            obj.getOrThrow()
            val currentListener = listener
            // With a null listener nothing is called; only the counter moves and Unit is still
            // returned.
            if (currentListener != null) {
                currentListener.onSuccess(result)
            } else {
                flowState = (flowStateNext + 13) % 128
            }
            return Unit
        }
        // KeyEvent.getMaxKeyCode() shifted right by 16 is 0 for any maximum key code below 65536,
        // leaving a seed of 13093.
        val i = 13093 - (KeyEvent.getMaxKeyCode() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString("", i, out)
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
    }

    /**
     * Static state shared by every instance and thread, with no locking around the counter
     * updates.
     */
    companion object {
        @JvmField
        val ZERO: Int

        /**
         * Tables and seeds set by initNames and initLookupNames; decodeMethodName reads
         * encodedNames and decodeLookupName reads encodedLookupNames.
         */
        private var encodedNames: ByteArray? = null
        private var encodedNamesSeed = 0
        private var encodedLookupNames: ByteArray? = null
        private var lookupNamesSeed = 0
        private var decodeState = 0
        private var decodeStateNext = 0
        /**
         * Round-robin counters kept in 0..127 by every method's modulo 128 update.
         */
        private var flowState = 0
        private var flowStateNext = 0
        /**
         * Used only in decodeString, where it is XORed with a second constant to form the mask
         * applied to each helper result.
         */
        private var decodeKey = 0L

        /**
         * The order matters: both tables and decodeKey must be set before decodeString or the name
         * decoders run.
         */
        init {
            ZERO = 0
            initLookupNames()
            decodeState = 0
            decodeStateNext = 1
            initNames()
            flowState = 0
            flowStateNext = 1
            decodeKey = -6533593609568294255L
        }

        // Decodes a string character by character through reflectively resolved helper methods.
        private fun decodeString(s: String?, seed: Int, out: Array<Any?>) {
            // Only advances decodeState; the output does not depend on these counter updates.
            var step = decodeStateNext
            decodeState = (step + 61) % 128
            val source: Any?
            if (s != null) {
                step += 21
                decodeState = step % 128
                source = s.toCharArray()
            } else {
                source = s
            }
            // A null s reaches this cast as null and throws, so callers must pass a non-null
            // string.
            val chars = source as CharArray
            // The seed and the running index travel in this object to both reflective helpers; the
            // loops below never change state.index themselves, so progress depends on the helper
            // that receives state.
            val state = CharDecodeState()
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // First pass turns each input char into a masked long in values; when the index runs
            // past the end, a second pass turns those longs into chars.
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    val decoded = CharArray(length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position >= chars.size) {
                            out[0] = String(decoded)
                            return
                        }
                        // toInt().toChar() keeps only the low 16 bits of each masked long.
                        decoded[position] = values[position].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            // MethodCache.find returns a cached Method for the id; on a miss,
                            // resolve is called with arguments from Android calls, here
                            // View.getDefaultSize(0, 0) is 0 giving 4164, a zero vector length
                            // gives 40, and Color.rgb(0,0,0) + 16813229 gives char 36013.
                            var method = MethodCache.find(-1628893784)
                            if (method == null) {
                                val i2 = View.getDefaultSize(0, 0) + 4164
                                val length1 = PointF.length(0.0f, 0.0f)
                                val i3 = (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 40
                                val c = (Color.rgb(0, 0, 0) + 16813229).toChar()
                                val b: Byte = 0
                                val b1: Byte = b
                                method = MethodCache.resolve(i2, i3, c, 1948801426, false,
                                        decodeLookupName(b, b1, b1.toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Reflection wraps a helper's exception in InvocationTargetException;
                            // rethrowing the cause lets the original exception reach the caller,
                            // and e itself is thrown when there is no cause.
                            throw e.cause ?: e
                        }
                    }
                }
                decodeState = (decodeStateNext + 95) % 128
                val c = chars[index]
                val longValue: Long
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = c.code
                    var method = MethodCache.find(112962522)
                    if (method == null) {
                        method = MethodCache.resolve(ImageFormat.getBitsPerPixel(0) + 621,
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 36, (46770 - Color.red(0)).toChar(),
                                -327483424, false, "",
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java))
                    }
                    // The helper must return a boxed Long; any other type fails at this cast.
                    longValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask decodeKey xor the constant is the same for every char of one call,
                // since decodeKey is set only in init.
                values[index] = longValue xor (decodeKey xor -0x62a3100f8f3ee594L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.find(-1628893784)
                    if (method == null) {
                        // These inputs yield the same arguments as the other resolve site for
                        // -1628893784: Color.green(0) is 0 giving 4164, lastIndexOf on an empty
                        // string is -1 giving 40, and the shifted timeout is 0 giving 36013.
                        val i2 = 4164 - Color.green(0)
                        val i3 = 39 - TextUtils.lastIndexOf("", '0')
                        val c1 = (36013 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        method = MethodCache.resolve(i2, i3, c1, 1948801426, false,
                                decodeLookupName(b, b1, b1.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Packs value and high into one long by XOR, e.g. value 5 and high 1 give 0x1_0000_0005; a
         * negative value has its top bits flipped by high rather than replaced.
         */
        @JvmStatic
        fun applyCombinedValue(value: Long, high: Long) {
            flowState = (flowStateNext + 55) % 128
            val combined = value xor (high shl 32)
            // The static field getMediaSet of RuntimeHook supplies the receiver for the first call
            // and the first argument of the second.
            val target = RuntimeHook::class.java.getField("getMediaSet").get(null)
            flowStateNext = (flowState + 1) % 128
            try {
                val args = arrayOf<Any?>(903)
                val b = (encodedNames!![4] + 1).toByte()
                val b1 = b
                val names = arrayOfNulls<Any>(1)
                decodeMethodName(b.toInt(), b1, b1, names)
                val name = names[0] as String
                val types = arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                // getMethod finds public methods only, including inherited ones, so the decoded
                // name must name a public method taking one int.
                val method = RuntimeHook::class.java.getMethod(name, *types)
                method.isAccessible = true
                method.invoke(target, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val target2 = RuntimeHook::class.java.getField("getMediaSet").get(null)
            try {
                val args = arrayOf<Any?>(combined)
                val i = View.MeasureSpec.makeMeasureSpec(0, 0) + 40903
                val names = arrayOfNulls<Any>(1)
                decodeString("", i, names)
                val name = (names[0] as String).intern()
                val types = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!)
                // Invoked with a null receiver, so the named method of java.lang.Long must be
                // static and take a primitive long.
                val method = Long::class.javaObjectType.getMethod(name, *types)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val args2 = arrayOfNulls<Any>(6)
                args2[5] = null
                args2[4] = 4
                args2[3] = false
                args2[2] = boxed
                args2[1] = 203
                args2[0] = target2
                val i1 = 49991 - TextUtils.getCapsMode("", 0, 0)
                val names2 = arrayOfNulls<Any>(1)
                decodeString("",
                        i1, names2)
                val name2 = (names2[0] as String).intern()
                // getMethod needs an exact type match; the third parameter is the boxed Long, not
                // primitive long.
                val types2 = arrayOf<Class<*>>(RuntimeHook::class.java, Int::class.javaPrimitiveType!!,
                        Long::class.javaObjectType, Boolean::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!, Any::class.java)
                val method2 = RuntimeHook::class.java.getMethod(name2, *types2)
                method2.isAccessible = true
                method2.invoke(null, *args2)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val i = flowStateNext + 55
            flowState = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Builds b1 * 3 + 1 bytes, each after the first found by subtracting the next table entry;
         * with b1 = 0, as at both call sites, one byte is written and the table is not read.
         */
        private fun decodeLookupName(b: Byte, b1: Byte, s: Short): String {
            var offset = 3 - b * 2
            var value = s * 2 + 121
            val table = encodedLookupNames
            val last = b1 * 3
            val bytes = ByteArray(last + 1)
            var position = 0
            if (table == null) {
                value += -last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                offset++
                position++
                value += -table!![offset]
            }
        }

        /**
         * Builds 11 - 4 * b1 bytes; the first is b * 4 + 103, and each later byte is the previous
         * one minus the next table entry minus 3, reading from index i * 2 + 4 onward.
         */
        private fun decodeMethodName(i: Int, b: Byte, b1: Byte, out: Array<Any?>) {
            val table = encodedNames
            val length = 11 - b1 * 4
            var current = i * 2 + 4
            val bytes = ByteArray(length)
            var delta = b * 4 + 103
            run decode@{
                var written: Int
                var position: Int
                if (table == null) {
                    written = 0
                    position = current
                } else {
                    position = current
                    current = delta
                    written = 1
                    bytes[0] = current.toByte()
                    if (written == length) {
                        return@decode
                    }
                    delta = table[position].toInt()
                }
                while (true) {
                    // The Int arithmetic may leave the byte range; toByte keeps only the low 8
                    // bits.
                    current = current - delta - 3
                    position++
                    bytes[written++] = current.toByte()
                    if (written == length) {
                        break
                    }
                    delta = table!![position].toInt()
                }
            }
            // ISO-8859-1 maps each byte to exactly one char, so the string length equals the byte
            // count.
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun initNames() {
            encodedNames = byteArrayOf()
            encodedNamesSeed = 186
        }

        @JvmStatic
        fun initLookupNames() {
            encodedLookupNames = byteArrayOf()
            lookupNamesSeed = 103
        }
    }
}
