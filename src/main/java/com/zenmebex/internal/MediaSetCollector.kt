/*
 * Runs as a coroutine body that delivers one FolderAnalysis to an AnalysisListener. invoke builds
 * a fresh collector through create and runs its invokeSuspend, which on step 0 hands the analysis
 * to onAnalysisResult and finishes with Unit. The companion holds shared counters and a decode
 * routine that builds strings from stored tables through reflective helpers taken from
 * MethodCache.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope

import analysis.results.FolderAnalysis
import analysis.request.AnalysisListener

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.coroutines.Continuation

import kotlin.coroutines.jvm.internal.SuspendLambda

internal class MediaSetCollector(
    private var listener: AnalysisListener,
    private var analysis: FolderAnalysis,
    continuation: Continuation<in MediaSetCollector>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * Step of this coroutine; it starts at 0, and invokeSuspend returns normally only while it is
     * 0.
     */
    private var label = 0

    /**
     * Each coroutine start gets its own collector with label 0, sharing this one's listener and
     * analysis.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val collector = MediaSetCollector(listener, analysis, completion as Continuation<in MediaSetCollector>)
        stateC = (nextIndex + 1) % 128
        return collector
    }

    /**
     * Called by the coroutine machinery with the scope and the completion continuation; either
     * cast throws ClassCastException for any other type.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        stateC = (nextIndex + 91) % 128
        val result = suspendAnalysis(p1 as CoroutineScope, p2 as Continuation<in Unit>)
        nextIndex = (stateC + 27) % 128
        return result
    }

    private fun suspendAnalysis(f: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val index = stateC + 9
        nextIndex = index % 128
        val parity = index % 2
        val collector = create(f, continuation) as MediaSetCollector
        val unit = Unit
        if (parity == 0) {
            collector.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        return collector.invokeSuspend(Result.success(unit))
    }

    override fun invokeSuspend(value: Result<Any?>): Any? {
        val index = stateC + 35
        nextIndex = index % 128
        if (index % 2 == 0) throw NullPointerException()

        if (label == 0) {
            value.getOrThrow()
            // Runs on the thread that resumes the coroutine, which is the main thread when
            // launched from MediaSetHandler; returning Unit without suspending ends the coroutine.
            listener.onAnalysisResult(analysis)
            val result = Unit
            nextIndex = (stateC + 39) % 128
            return result
        }

        // Reached only if label is not 0; the exception message is built at run time by decode and
        // then interned.
        val uptimeMillis = SystemClock.uptimeMillis()
        throw IllegalStateException(decode(Color.red(0).toByte(), 506713942 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1), -41 - KeyEvent.normalizeMetaState(0), (TextUtils.indexOf("", '0', 0) + 1).toShort(), TextUtils.lastIndexOf("", '0', 0, 0) + 160684600).intern())
    }

    companion object {
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * counterA, counterB, nextIndex and stateC are shared by every instance and updated with %
         * 128, so they stay in 0 to 127 while their inputs are non-negative.
         */
        private var counterA = 0
        private var counterB = 1
        private var nextIndex = 1
        private var seedA = 1349217454
        private var seedB = -1509471921
        private var seedC = 1204510825
        /**
         * decode reads lengths and characters from encodedBytes when it is non-null and from
         * encodedShorts otherwise.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var keyOffset = 156

        private var stateC = 0
        private var encodedShorts: ShortArray? = null

        /**
         * Fills a buffer of 1 - 3c bytes, starting from 3a + 110 and subtracting one keyBytes
         * entry for each further byte, with indexes starting at 4 - 2b.
         */
        private fun buildKeyString(a: Short, b: Int, c: Byte): String {
            var sum = 3 - b * 2
            var initial = a * 3 + 110
            val buffer = ByteArray(1 - c * 3)
            val keys = keyBytes
            var i = 0
            if (keys == null) {
                initial = -initial + sum
                i = 0
            }
            // With c = 0, as in every call made inside decode, the buffer has one byte, so the
            // loop stores it and exits before keyBytes is read.
            while (true) {
                val index = i + 1
                buffer[i] = initial.toByte()
                sum++
                if (index == buffer.size) break
                initial = -keys!![sum] + initial
                i = index
            }
            // Each byte becomes one char with a zero high byte.
            return String(buffer, Charsets.ISO_8859_1)
        }

        /**
         * Builds a string of length chars, where each char after the first adds a transformed
         * table value to the previous char.
         */
        private fun decode(b: Byte, j: Int, i: Int, s: Short, i2: Int): String {
            return try {
                val ref = DecodeState()
                val sb = StringBuilder()
                val intClass: Class<*> = Int::class.java
                var method = MethodCache.get(1761940153)
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = MethodCache.load(View.resolveSizeAndState(0, 0, 0) + 4298,
                        76 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                        (android.os.Process.getGidForName("") + 6904).toChar(), -2084288893, false,
                        buildKeyString(0, 0, 0), arrayOf<Class<*>>(intClass, intClass))
                }
                // The helper takes i and seedB; a result of -1 switches to reading the length from
                // a table indexed through i2.
                var length = (method as Method).invoke(null, i, seedB) as Int
                val useTable = length == -1
                if (useTable) {
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val decoded = ByteArray(bytes.size)
                        for (index in bytes.indices) {
                            var byteMethod = MethodCache.get(227563288)
                            if (byteMethod == null) {
                                byteMethod = MethodCache.load(Color.green(0) + 5206,
                                    42 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    (28681 - android.os.Process.getGidForName("")).toChar(), -414121182, false,
                                    buildKeyString(1, 0, 0), arrayOf<Class<*>>(intClass))
                            }
                            decoded[index] = (byteMethod as Method).invoke(null, bytes[index].toInt()) as Byte
                        }
                        bytes = decoded
                    }
                    if (bytes != null) {
                        counterB = (counterA + 35) % 128
                        var indexMethod = MethodCache.get(1761940153)
                        if (indexMethod == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            // When the clock reads positive, this load computes 4298 and 75 for
                            // its first two arguments, the same as the load above, so both paths
                            // request key 1761940153.
                            indexMethod = MethodCache.load((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 4297,
                                74 - TextUtils.lastIndexOf("", '0'),
                                (TextUtils.indexOf("", '0', 0) + 6904).toChar(), -2084288893, false,
                                buildKeyString(0, 0, 0), arrayOf<Class<*>>(intClass, intClass))
                        }
                        val position = (indexMethod as Method).invoke(null, i2, seedA) as Int
                        // The table byte and seedB are each XORed with the same 64-bit constant
                        // and cut to their low bits; their sum is truncated to a byte, so the
                        // length falls between -128 and 127.
                        length = ((encodedBytes!![position].toLong() xor 0x35516540a6074967L).toInt().toByte() +
                                (seedB.toLong() xor 0x35516540a6074967L).toInt()).toByte().toInt()
                    } else {
                        length = ((encodedShorts!![i2 + (seedA.toLong() xor 0x35516540a6074967L).toInt()].toLong() xor 0x35516540a6074967L).toInt().toShort() +
                                (seedB.toLong() xor 0x35516540a6074967L).toInt()).toShort().toInt()
                    }
                }

                // A length of zero or less skips all building, so nothing is appended.
                if (length > 0) {
                    var count = counterA
                    counterB = (count + 123) % 128
                    // Characters are read backwards from start; on the table path, start moves up
                    // by one when counterA + 87 is odd.
                    val start = i2 + length - 2 + (seedA.toLong() xor 0x35516540a6074967L).toInt()
                    val extra: Int
                    if (useTable) {
                        count += 87
                        counterB = count % 128
                        extra = if (count % 2 != 0) 1 else 0
                    } else {
                        extra = 0
                    }
                    ref.index = start + extra

                    var builderMethod = MethodCache.get(-696819591)
                    if (builderMethod == null) {
                        builderMethod = MethodCache.load(201 - Color.argb(0, 0, 0, 0), TextUtils.getTrimmedLength("") + 35,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(), 1018573891, false,
                            "", arrayOf<Class<*>>(Any::class.java, intClass, intClass, Any::class.java))
                    }
                    // ref.current is appended after the third helper runs on ref, j, seedC and sb,
                    // and it becomes the previous char for the loop.
                    val target = (builderMethod as Method).invoke(null, ref, j, seedC, sb)
                    (target as StringBuilder).append(ref.current)
                    ref.previous = ref.current

                    var decodedBytes = encodedBytes
                    if (decodedBytes != null) {
                        val copy = ByteArray(decodedBytes.size)
                        var index = 0
                        while (index < decodedBytes.size) {
                            counterA = (counterB + 25) % 128
                            val step = counterA
                            copy[index] = (decodedBytes[index].toLong() xor 0x35516540a6074967L).toInt().toByte()
                            index++
                            counterB = (step + 103) % 128
                        }
                        decodedBytes = copy
                    }
                    val isSplit = decodedBytes != null
                    ref.count = 1
                    // Runs length - 1 times, so together with the first char the result holds
                    // length chars.
                    while (ref.count < length) {
                        if (isSplit) {
                            val value = (encodedBytes!![ref.index--].toLong() xor 0x35516540a6074967L).toInt().toByte()
                            // Each new char code is the previous code plus (value + s) cut to a
                            // byte and XORed with b; for example, a previous code of 100 with
                            // value + s = 5 and b = 0 gives 105.
                            ref.current = (ref.previous.code + ((value + s).toByte().toInt() xor b.toInt())).toChar()
                        } else {
                            val value = (encodedShorts!![ref.index--].toLong() xor 0x35516540a6074967L).toInt().toShort()
                            ref.current = (ref.previous.code + ((value + s).toShort().toInt() xor b.toInt())).toChar()
                        }
                        sb.append(ref.current)
                        ref.previous = ref.current
                        ref.count++
                        counterA = (counterB + 107) % 128
                    }
                }
                sb.toString()
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so its
                // cause is rethrown when there is one.
                throw e.cause ?: e
            }
        }
    }
}
