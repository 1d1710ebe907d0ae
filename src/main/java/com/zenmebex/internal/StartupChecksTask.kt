/*
 * Runs startup security checks as a coroutine body: invoke builds a fresh task through create and
 * resumes it once, and invokeSuspend then runs the runner, install path and package checks in
 * order before returning Unit. Companion counters shared by all instances are stepped mod 128 on
 * each call and choose between branches. Any other resume state throws IllegalStateException,
 * whose message comes from decryptString.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlin.coroutines.jvm.internal.SuspendLambda
import java.lang.reflect.Method
import kotlin.coroutines.Continuation

@Suppress("UNCHECKED_CAST")
internal class StartupChecksTask(private val appContext: Context, continuation: Continuation<in StartupChecksTask>?) :
    SuspendLambda(2, continuation as Continuation<Any?>?),
    Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    /**
     * Resume label; only this class can assign it and none of its code does, so every resume takes
     * the check path.
     */
    private var state: Int = 0

    /**
     * Creates a new task bound to the caller's continuation and resumes it with Unit, returning
     * what invokeSuspend returns.
     */
    private fun runTask(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val next = branchCounter + 81
        parityCounter = next % 128
        // The copy starts with state 0, so the checks run on it, not on this receiver.
        val task = create(scope, continuation) as StartupChecksTask
        if (next % 2 != 0) {
            task.invokeSuspend(Result.success(Unit))
            throw NullPointerException()
        }
        val result = task.invokeSuspend(Result.success(Unit))
        val after = parityCounter + 125
        branchCounter = after % 128
        if (after % 2 == 0) {
            val unused = 30 / 0
        }
        return result
    }

    /**
     * value is not used; completion becomes the new task's parent continuation, and appContext is
     * shared.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return StartupChecksTask(appContext, completion as Continuation<in StartupChecksTask>).also { branchCounter = (parityCounter + 115) % 128 }
    }

    override operator fun invoke(p1: CoroutineScope, p2: Continuation<in Unit>): Any? {
        // Both counters stay in 0..127; with parityCounter 0, next is 7, odd, so runTask's result
        // is returned.
        val next = parityCounter + 7
        branchCounter = next % 128
        if (next % 2 == 0) {
            runTask(p1, p2)
            throw NullPointerException()
        }
        return runTask(p1, p2)
    }

    override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        parityCounter = (branchCounter + 35) % 128
        if (state == 0) {
            // A failure passed in at resume is rethrown here, so no check runs after it.
            `$result`.getOrThrow()
            // Each check runs synchronously; an exception from one propagates and skips the ones
            // after it.
            SecurityCheckRunner(appContext).runChecks()
            InstallPathVerifier(FilesDirChecker, appContext).verifyInstallPath()
            OzAbstractMediaCompanion.checkInstalledPackages(appContext)
            val next = parityCounter + 53
            branchCounter = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return Unit
        }
        // The message is written by decryptString into out[0] and interned before being thrown.
        val key = Color.rgb(0, 0, 0) + 16818857
        val out = arrayOfNulls<Any>(1)
        decryptString("", key, out)
        throw IllegalStateException((out[0] as String).intern())
    }

    companion object {
        /**
         * Byte table read by decodeString; initKeys sets it to an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex = 0
        private var decryptCounter = 0
        private var decryptParity = 1
        private var parityCounter = 0
        private var branchCounter = 1
        /**
         * XORed with a fixed mask to form the per-character whitening value in decryptString.
         */
        private var cipherSeed = 1912129866330181865L

        init {
            initKeys()
        }

        // Decodes an encrypted string through reflectively resolved cipher steps; the result is stored in out[0].
        private fun decryptString(value: String?, key: Int, out: Array<Any?>) {
            // A null value reaches the !! below and throws NullPointerException.
            val chars = value?.toCharArray()
            val cipher = CipherState()
            cipher.code = key
            val length = chars!!.size
            val mixed = LongArray(length)
            // cipher.state is the loop index and is moved only by the reflectively invoked advance
            // method, so the loop ends only if that method increments it.
            cipher.state = 0
            while (cipher.state < chars.size) {
                val index = cipher.state
                val ch = chars[index]
                val mixedValue: Long
                try {
                    // Resolve is called only when lookup yields null, and it is given the
                    // parameter types the invoke below passes.
                    var mixer = ReflectionCache.lookup(112962522)
                    if (mixer == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        mixer = ReflectionCache.resolve(
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 619,
                            (ViewConfiguration.getTapTimeout() shr 16) + 36,
                            (46770 - TextUtils.getCapsMode("", 0, 0)).toChar(), -327483424, false, "",
                            arrayOf(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    // Static call with the char code and the cipher passed twice; a non-Long
                    // result fails the cast.
                    mixedValue = (mixer as Method).invoke(null, ch.code, cipher, cipher) as Long
                } catch (e: Throwable) {
                    // Reflection wraps thrown exceptions in InvocationTargetException; rethrowing
                    // the cause surfaces the original.
                    throw e.cause ?: e
                }
                // The mixer output is XORed with cipherSeed and the mask, and the second pass
                // reads it from mixed.
                mixed[index] = mixedValue xor (cipherSeed xor 0x9d5ceff070c11a6cUL.toLong())
                try {
                    var advance = ReflectionCache.lookup(-1628893784)
                    if (advance == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advance = ReflectionCache.resolve(
                            4164 - Color.red(0),
                            40 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (36013 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                            1948801426, false, decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cipher, cipher)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Second pass resets the index and keeps the low 16 bits of each mixed value as a
            // char.
            val decoded = CharArray(length)
            cipher.state = 0
            while (cipher.state < chars.size) {
                val index = cipher.state
                decryptParity = (decryptCounter + 51) % 128
                decoded[index] = mixed[index].toInt().toChar()
                try {
                    var advance = ReflectionCache.lookup(-1628893784)
                    if (advance == null) {
                        advance = ReflectionCache.resolve(
                            4164 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            40 - KeyEvent.normalizeMetaState(0),
                            (-16741203 - Color.rgb(0, 0, 0)).toChar(),
                            1948801426, false, decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cipher, cipher)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // decryptCounter is updated once per decode, after both passes.
            decryptCounter = (decryptParity + 87) % 128
            out[0] = String(decoded)
        }

        /**
         * Output length is 1 - 4*size; bytes start at 121 - 2*start, each later one is the
         * previous minus the next keyBytes entry read from offset 4 - 2*shift, and the loop
         * returns when pos reaches last.
         */
        private fun decodeString(shift: Byte, start: Short, size: Short): String {
            var value = 121 - start * 2
            val count = size * 4
            var keyPos = 4 - shift * 2
            val key = keyBytes
            val decoded = ByteArray(1 - count)
            val last = 0 - count
            var pos: Int
            if (key == null) {
                var next = keyPos
                next++
                value = -keyPos + last
                keyPos = next
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                decoded[pos] = value.toByte()
                if (pos == last) {
                    // This String constructor sets each char's high byte to the given 0 and its
                    // low byte to the decoded byte.
                    return java.lang.String(decoded, 0).toString()
                }
                pos++
                val step = key!![keyPos]
                keyPos++
                value = -step + value
            }
        }

        /**
         * Runs from the companion init, so keyBytes and keyIndex are set before any decode.
         */
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyIndex = 184
        }
    }
}
