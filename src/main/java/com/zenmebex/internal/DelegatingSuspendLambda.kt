/*
 * Wraps a one-argument function that takes a continuation as a two-argument suspend lambda, built
 * on Kotlin's internal SuspendLambda. The file-level suppressions are what allow that internal
 * class and Result.value to be used. A call to invoke goes through runInvoke to create, which
 * builds a fresh instance bound to the caller's continuation. That instance is then started
 * through invokeSuspend, whose label decides whether it runs the wrapped function or returns the
 * resumed value. The companion holds counters shared by every instance and a character-pair
 * decoder whose round and step helpers are looked up by id in MethodRegistry.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.coroutines.intrinsics.CoroutineSingletons

/**
 * The arity of 2 passed to SuspendLambda matches the Function2 interface. The wrapped block
 * receives this lambda itself as its continuation, so when it resumes, control comes back into
 * invokeSuspend.
 */
internal class DelegatingSuspendLambda(
    private val block: Function1<Any?, Any?>,
    completion: Continuation<*>?
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Holds 0 before the block has been started and 1 once it has been started. invokeSuspend
     * treats any other value as an invalid state.
     */
    private var label: Int = 0

    /**
     * Returns a new instance that shares block but is bound to the given completion, so each start
     * has its own label. The scope argument is not kept.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val lambda = DelegatingSuspendLambda(this.block, completion)
        val step = branchSeed + 41
        // The shared counters are always reduced modulo 128, so they stay within 0..127.
        branchState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        @Suppress("UNCHECKED_CAST")
        return lambda as Continuation<Unit>
    }

    /**
     * Casts its arguments to CoroutineScope and Continuation, so an argument of any other non-null
     * type fails with ClassCastException before anything runs.
     */
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        branchSeed = (branchState + 67) % 128
        val outcome = runInvoke(scope as CoroutineScope?, continuation as Continuation<*>?)
        val step = branchSeed + 125
        branchState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return outcome
    }

    /**
     * The state machine works in two steps. On the first call (label 0), a failed result is
     * rethrown. Otherwise label becomes 1 and block(this) runs, and its value is returned, which
     * may be the suspension marker. When the block later resumes this continuation with a value v,
     * label is 1, getOrThrow rethrows a failure, and v, already read into outcome, is returned.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        branchState = (branchSeed + 13) % 128
        val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
        var outcome: Any? = result.value
        val state = this.label
        if (state != 0) {
            if (state != 1) {
                val length = Color.rgb(0, 0, 0) + 16777263
                val out = arrayOfNulls<Any>(1)
                decodeString("", length, out)
                val message = (out[0] as String).intern()
                throw IllegalStateException(message)
            }
            // Resumption path: the value was taken from result.value above, so this call only
            // turns a failure into a thrown exception.
            result.getOrThrow()
        } else {
            result.getOrThrow()
            // Set before calling block, so that a resume arriving during or after the block takes
            // the label-1 branch rather than starting the block again.
            this.label = 1
            outcome = block.invoke(this)
            // Compared by identity, because COROUTINE_SUSPENDED is a singleton marker. Returning
            // it tells the caller that the result will arrive later through resumption.
            if (outcome === suspended) {
                val step = branchState + 35
                branchSeed = step % 128
                if (step % 2 != 0) {
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val unused = 97 / 0
                }
                return suspended
            }
        }
        val step = branchSeed + 109
        branchState = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 85 / 0
        }
        return outcome
    }

    /**
     * Requires a non-null continuation, because the !! below throws otherwise. The receiver's own
     * label is never touched; only the fresh instance from create is started, with
     * Result.success(Unit) as its first input.
     */
    private fun runInvoke(scope: CoroutineScope?, continuation: Continuation<*>?): Any? {
        val step = branchSeed + 89
        branchState = step % 128
        val parity = step % 2
        val reference = create(scope, continuation!!) as DelegatingSuspendLambda
        val unit = Unit
        if (parity == 0) {
            reference.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        val outcome = reference.invokeSuspend(Result.success(unit))
        branchState = (branchSeed + 107) % 128
        return outcome
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var seedValue: Int = 0

        // Counters advanced by the string decoder.
        private var outerCounter: Int = 0
        private var innerCounter: Int = 0

        // Counters driving the branch checks of the instance methods.
        private var branchSeed: Int = 0
        private var branchState: Int = 0

        // Round keys of the string decoder.
        private var secondRoundKey: Char = '\u0000'
        private var secondExtraKey: Char = '\u0000'
        private var firstRoundKey: Char = '\u0000'
        private var firstExtraKey: Char = '\u0000'

        /**
         * Runs once, when the class is loaded, before any companion method. It sets the counters
         * and the four round keys that decodeString reads.
         */
        init {
            initEncodedBytes()
            outerCounter = 0
            innerCounter = 1
            branchSeed = 0
            branchState = 1
            secondRoundKey = '\uab0a'
            secondExtraKey = '\u2f83'
            firstRoundKey = '\uf255'
            firstExtraKey = '\ua330'
        }

        // Decodes character pairs in 16 rounds each; the round function and the
        // counter step are resolved reflectively through MethodRegistry.
        @JvmStatic
        private fun decodeString(ciphertext: String?, length: Int, out: Array<Any?>) {
            // A null ciphertext makes the !! on the next line throw. Each round consumes
            // chars[index + 1], so the input is expected to have an even length.
            val chars = ciphertext?.toCharArray()
            val count = IndexHolder()
            val decodedChars = CharArray(chars!!.size)
            count.index = 0
            val block = CharArray(2)
            while (true) {
                val index = count.index
                if (index >= chars.size) {
                    break
                }
                block[0] = chars[index]
                block[1] = chars[index + 1]
                outerCounter = (innerCounter + 33) % 128
                // sum starts at 58224 and drops by 40503 each round, giving 17721 after round one
                // and -22782 after round two. It is plain Int arithmetic and is reset for every
                // pair.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    innerCounter = (outerCounter + 81) % 128
                    val right = block[1]
                    val left = block[0]
                    // The round key is combined by XOR with a fixed 64-bit value and cut to 16
                    // bits through toInt().toChar() before being added to the shifted half.
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val extraKey = firstExtraKey
                    val intType: Class<*>? = Int::class.javaPrimitiveType
                    val newRight: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = extraKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // The helper is fetched from MethodRegistry's cache by id and is resolved
                        // only on a miss. It takes four ints, and its Char result replaces the
                        // right half of the block.
                        var method: Any? = MethodRegistry.cached(1588842985)
                        if (method == null) {
                            val first = Color.blue(0) + 1601
                            val second = 44 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val third = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                            val b: Byte = 0
                            val b1: Byte = b
                            method = MethodRegistry.resolve(
                                first, second, third, -1267563053, false,
                                decodeLiteral(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt()),
                                arrayOf(intType, intType, intType, intType)
                            )
                        }
                        // Invoked with a null receiver, so the resolved method must be static.
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflective failure when there is one, so the
                        // helper's own exception reaches the caller instead of the reflection
                        // wrapper.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val left2 = block[0]
                    // Uses the right half just produced, not the old one. Because of this order,
                    // each round updates the right half first and then the left half from it.
                    val mixed2 = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted2 = newRight.code ushr 5
                    val extraKey2 = secondExtraKey
                    val newLeft: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = extraKey2.code
                        args[2] = shifted2
                        args[1] = mixed2
                        args[0] = left2.code
                        var method: Any? = MethodRegistry.cached(1588842985)
                        if (method == null) {
                            val first = (android.os.Process.myTid() shr 22) + 1601
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val second = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 44
                            val third = TextUtils.getCapsMode("", 0, 0).toChar()
                            val b: Byte = 0
                            val b1: Byte = b
                            method = MethodRegistry.resolve(
                                first, second, third, -1267563053, false,
                                decodeLiteral(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt()),
                                arrayOf(intType, intType, intType, intType)
                            )
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The decoded pair is written back to the same two positions it was read from, so
                // the output keeps the input's layout.
                val position = count.index
                decodedChars[position] = block[0]
                decodedChars[position + 1] = block[1]
                // The shown loop changes count.index nowhere else. Moving on to the next pair, and
                // ending the loop, therefore depends on this helper, which receives count as both
                // of its arguments.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = count
                    args[0] = count
                    var method: Any? = MethodRegistry.cached(606158476)
                    if (method == null) {
                        val first = View.resolveSize(0, 0) + 4373
                        val second = 45 - TextUtils.indexOf("", "")
                        val third = (View.MeasureSpec.getMode(0) + 29075).toChar()
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        method = MethodRegistry.resolve(
                            first, second, third, -824153418, false,
                            decodeLiteral(b.toInt(), b1.toInt(), (-b1).toByte().toInt()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length characters, so length must not exceed the number of
            // decoded characters.
            out[0] = String(decodedChars, 0, length)
        }

        // Builds a short name from encodedBytes, one byte per step.
        @JvmStatic
        private fun decodeLiteral(length: Int, startIndex: Int, offset: Int): String {
            // Allocates 1 - 2*length bytes. With length 0, as every shown call passes, the array
            // holds one byte and lastIndex is 0. The method then returns right after writing
            // startIndex + 119, without reading encodedBytes.
            val doubled = length * 2
            val source = encodedBytes
            var sourceIndex = offset + 4
            var value = startIndex + 119
            val bytes = ByteArray(1 - doubled)
            val lastIndex = 0 - doubled
            var position: Int
            if (source == null) {
                value = -value + sourceIndex
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                sourceIndex++
                val next = position + 1
                if (position == lastIndex) {
                    // ISO-8859-1 maps each byte to exactly one character, so the string length
                    // equals the byte count.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Each further byte is the running value minus the next source byte. This needs a
                // non-null encodedBytes.
                value = -source!![sourceIndex] + value
                position = next
            }
        }

        @JvmStatic
        fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            seedValue = 175
        }
    }
}
