/*
 * Runs as a two-argument suspend lambda that, given a CoroutineScope, calls setAnalyses on the
 * recording observer of a CameraXController (when one exists) and then calls shutdown on that
 * controller's executor. invoke casts its arguments, create builds a fresh instance bound to the
 * same controller, and invokeSuspend then runs with a success Unit result. Only state label 0 does
 * work; any other state builds a message through decryptString and throws IllegalStateException.
 * The companion holds counters that are updated modulo 128 on each call, plus keyBytes, which
 * init0 sets when the class loads.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import kotlin.Function2 as p_2
import kotlinx.coroutines.CoroutineScope as F_2
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.Unit as K_2
import kotlin.coroutines.jvm.internal.SuspendLambda as i_2
import com.zenmebex.internal.MethodCache as getPercentage
import com.zenmebex.internal.DecodeState as onStatusChange
import com.zenmebex.internal.CameraXController as internalInitdefault

/**
 * Arity 2 passed to SuspendLambda matches the Function2 signature of (scope, continuation).
 */
internal class SetAnalyses5(
    private val initdefault: internalInitdefault,
    continuation: Continuation<Any?>?
) : i_2(2, continuation), p_2<Any?, Any?, Any?> {
    /**
     * Private and only read in this class, so every instance keeps the value 0 and invokeSuspend
     * takes the working branch.
     */
    private var label = 0

    /**
     * Builds a new instance through create and runs its body at once, so the caller gets Unit back
     * or the exception thrown by invokeSuspend.
     */
    private fun setAnalyses(f: F_2, continuation: Continuation<in K_2>): Any? {
        // Example: with index 1, index1 is 72, analysesState becomes 72 and parity is 0.
        val index1 = index + 71
        analysesState = index1 % 128
        val parity = index1 % 2
        // The cast holds because create always returns a SetAnalyses5.
        val obj = (create(f, continuation) as SetAnalyses5).invokeSuspend(Result.success(K_2))
        if (parity != 0) {
            val unused = 61 / 0
        }
        return obj
    }

    /**
     * The scope argument is ignored; each call wraps the new continuation in its own instance, so
     * state is never shared between runs.
     */
    override fun create(o: Any?, continuation: Continuation<*>): Continuation<K_2> {
        @Suppress("UNCHECKED_CAST")
        val labels = SetAnalyses5(
            this.initdefault,
            continuation as Continuation<Any?>
        )
        // Example: with analysesState 72, index becomes (72 + 91) % 128 = 35.
        index = (analysesState + 91) % 128
        return labels
    }

    /**
     * Throws ClassCastException unless o is a CoroutineScope and o1 is a Continuation.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        analysesState = (index + 75) % 128
        @Suppress("UNCHECKED_CAST")
        val of = setAnalyses(o as F_2, o1 as Continuation<in K_2>)
        index = (analysesState + 103) % 128
        return of
    }

    /**
     * Resumes the state machine; the body never suspends, so it completes within one call.
     */
    override fun invokeSuspend(o: Result<Any?>): Any? {
        if (this.label == 0) {
            // Rethrows the failure carried by the result; on success it returns and the body
            // continues.
            o.getOrThrow()
            // A null observer skips straight to the executor shutdown.
            val listener = internalInitdefault.recordingObserverOf(this.initdefault)
            if (listener != null) {
                val index1 = index + 53
                analysesState = index1 % 128
                if (index1 % 2 != 0) {
                    listener.setAnalyses()
                    throw NullPointerException()
                }
                listener.setAnalyses()
                analysesState = (index + 83) % 128
            }
            // Runs whether or not an observer was found.
            internalInitdefault.executorOf(this.initdefault).shutdown()
            return K_2
        }
        // getMode(0) is 0, so the key passed on is 10243.
        val key = 10243 - View.MeasureSpec.getMode(0)
        val os = arrayOfNulls<Any>(1)
        decryptString("", key, os)
        // decryptString leaves its result in os[0]; the interned string becomes the exception
        // message.
        val message = (os[0] as String).intern()
        throw IllegalStateException(message)
    }

    companion object {

        /**
         * Read by decodeBytes as the table whose entries are subtracted from the running value.
         */
        private var keyBytes: ByteArray? = null
        private var bufferSize = 0
        private var cursor = 0
        private var nextCursor = 1
        private var analysesState = 0
        private var index = 1
        /**
         * Mixed into the XOR mask applied to each value produced in decryptString's first pass.
         */
        private var mediaSetKey = 1447534814007786347L

        /**
         * Sets keyBytes when the class loads, so decodeBytes sees a non-null table unless init0
         * changes it later.
         */
        init {
            init0()
        }

        @JvmStatic
        fun init0() {
            keyBytes = byteArrayOf()
            bufferSize = 124
        }

        // Decodes an obfuscated string with reflectively resolved helpers and stores it in os[0].
        private fun decryptString(s: String?, i: Int, os: Array<Any?>) {
            // The first pass turns each input char into a long through a cached helper method and
            // XORs it with a mask; the second pass narrows each long to a char. After each value,
            // another helper receives the state object twice. Any helper failure ends both passes
            // and is rethrown.
            var step = nextCursor
            val index1 = step + 65
            cursor = index1 % 128
            if (index1 % 2 != 0) {
                throw NullPointerException()
            }
            val cs: CharArray?
            if (s != null) {
                step += 95
                cursor = step % 128
                if (step % 2 != 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                cs = s.toCharArray()
            } else {
                cs = null
            }
            // The loops read stockCs.code as their position but never advance it themselves; they
            // end only once code reaches cs.size or a helper throws.
            val stockCs = onStatusChange()
            stockCs.key = i
            // A null input string fails here with NullPointerException.
            val length = cs!!.size
            val longs = LongArray(length)
            stockCs.code = 0
            lateinit var failure: Throwable
            outer@ while (true) {
                val e = stockCs.code
                if (e >= cs.size) {
                    val cs3 = CharArray(length)
                    stockCs.code = 0
                    while (true) {
                        val e2 = stockCs.code
                        if (e2 >= cs.size) {
                            val s2 = String(cs3)
                            val index2 = cursor + 115
                            nextCursor = index2 % 128
                            if (index2 % 2 == 0) {
                                val unused = 9 / 0
                                os[0] = s2
                                return
                            }
                            os[0] = s2
                            return
                        }
                        // Long to Int to Char keeps only the low 16 bits of each value.
                        cs3[e2] = longs[e2].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = stockCs
                            args[0] = stockCs
                            // Helper methods are resolved once and cached by key.
                            var method: Any? = getPercentage.getAnalyses(-1628893784)
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                // Maps the sign of the scroll friction to -1, 0 or 1 before adding
                                // the base.
                                val first = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 4163
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val second = 40 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                                val c = (View.MeasureSpec.getSize(0) + 36013).toChar()
                                val zero: Byte = 0
                                method = getPercentage.resolveMethod(
                                    first, second, c, 1948801426, false,
                                    decodeBytes(zero, zero.toInt(), zero.toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (th: Throwable) {
                            // Records the error and leaves both loops so it can be rethrown below.
                            failure = th
                            break@outer
                        }
                    }
                }

                val c = cs[e]
                val longValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = stockCs
                    args[1] = stockCs
                    args[0] = c.code
                    var method: Any? = getPercentage.getAnalyses(112962522)
                    if (method == null) {
                        method = getPercentage.resolveMethod(
                            View.MeasureSpec.getMode(0) + 620, KeyEvent.getDeadChar(0, 0) + 36,
                            (ImageFormat.getBitsPerPixel(0) + 46771).toChar(), -327483424, false, "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (th: Throwable) {
                    failure = th
                    break@outer
                }
                // Each stored long is the helper's result XOR mediaSetKey XOR the fixed constant.
                longs[e] = longValue xor (mediaSetKey xor 0x9d5ceff070c11a6cuL.toLong())
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = stockCs
                    args[0] = stockCs
                    var method: Any? = getPercentage.getAnalyses(-1628893784)
                    if (method == null) {
                        val first = TextUtils.getTrimmedLength("") + 4164
                        val second = 40 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        val c1 = (36013 - (android.os.Process.myPid() shr 22)).toChar()
                        val zero: Byte = 0
                        method = getPercentage.resolveMethod(
                            first, second, c1, 1948801426, false,
                            decodeBytes(zero, zero.toInt(), zero.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    failure = th
                    break@outer
                }
            }
            // Method.invoke wraps errors thrown by the target in InvocationTargetException, so the
            // cause is thrown in preference to the wrapper.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        // Builds a string from keyBytes, starting at the given offsets.
        private fun decodeBytes(time1: Byte, mode1: Int, size: Short): String {
            // The output length is 2 * time1 + 1; the first byte is the start value, and each
            // later byte subtracts the next keyBytes entry from the previous value. With time1 0
            // the loop writes one byte and returns before it reads keyBytes.
            var value = 121 - size * 3
            var offset = 3 - mode1 * 3
            val index1 = time1 * 2
            val bytes = keyBytes
            val byteArr = ByteArray(index1 + 1)
            var position: Int
            if (bytes == null) {
                value = -value + index1
                position = 0
            } else {
                position = 0
            }
            while (true) {
                byteArr[position] = value.toByte()
                offset++
                if (position == index1) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // the array length.
                    return String(byteArr, Charsets.ISO_8859_1)
                }
                position++
                value = -bytes!![offset] + value
            }
        }
    }
}
