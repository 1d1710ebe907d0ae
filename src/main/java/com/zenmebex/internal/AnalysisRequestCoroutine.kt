/*
 * This class is a two-argument suspend lambda. invoke calls create to build a fresh instance, then
 * runs invokeSuspend on it. When label is 0, invokeSuspend executes the worker that CoroutineHost
 * returns for owner and returns Unit. Any other label makes it throw an IllegalStateException
 * whose message comes from decryptString. The coroutine entry points and reportValues update the
 * shared companion counters modulo 128, and the parity of those sums chooses between branches,
 * several of which throw. The companion's reportValues passes a mixed long and integer codes to
 * RuntimeHook members that it finds by reflection, using names built by decodeBytes and
 * decryptString.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Arity 2 matches the Function2 signature. owner is passed unchanged to every instance that create
 * builds, so each resumed copy runs the same host's worker.
 */
@Suppress("UNCHECKED_CAST")
class AnalysisRequestCoroutine(private val owner: CoroutineHost, completion: Continuation<in AnalysisRequestCoroutine>?) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<CoroutineScope, Continuation<in Unit>, Any?> {
    /**
     * Coroutine state index read by invokeSuspend. Nothing in this class assigns it after
     * construction, so each new instance starts at 0 and takes the worker path.
     */
    private var label: Int = 0

    companion object {
        /**
         * Byte source for decodeBytes. It is read at fixed positions starting from index 4.
         */
        private var encodedBytesA: ByteArray? = null
        private var encodedOffsetA: Int = 0
        /**
         * Byte source for decodeEncodedString. Its bytes are subtracted one by one from a running
         * value.
         */
        private var encodedBytesB: ByteArray? = null
        private var encodedOffsetB: Int = 0
        // Counters that drive the branch selection in this class.
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1
        private var mediaSet: Int = 0
        private var cursor: Int = 1
        /**
         * Key material for decryptString. Each entry is passed through a reflectively resolved
         * int-to-int method before it is used as a round key.
         */
        private var table: IntArray? = intArrayOf()

        /**
         * Table B is set before table A, and the counters are reset to the same values their
         * declarations give. This class reads them only after this block has run.
         */
        init {
            initEncodedB()
            sequenceA = 0
            sequenceB = 1
            initEncodedA()
            mediaSet = 0
            cursor = 1
            AnalysisRequestCoroutine.table = intArrayOf()
        }

        @JvmStatic
        fun initEncodedA() {
            encodedBytesA = byteArrayOf()
            encodedOffsetA = 8
        }

        @JvmStatic
        fun initEncodedB() {
            encodedBytesB = byteArrayOf()
            encodedOffsetB = 25
        }

        // Passes a value mixed from both arguments to the runtime hook through reflection.
        @JvmStatic
        fun reportValues(l: Long, l2: Long) {
            // The new mediaSet is cursor + 25 mod 128, and the parity of the unreduced sum picks
            // the mixing branch. For example, cursor 1 gives 26, which is even, so the xor branch
            // runs with code 903.
            val i = cursor + 25
            mediaSet = i % 128
            val mixed: Long
            val hook: Any?
            val code: Int
            if (i % 2 != 0) {
                // Kotlin masks Long shift counts to their low six bits, so ushr 72 shifts by 8.
                // The result is l2's upper 56 bits times l.
                mixed = (l2 ushr 72) * l
                hook = RuntimeHook::class.java.getField("getMediaSet").get(null)
                code = 1204
            } else {
                // The low 32 bits of the result equal those of l. The high 32 bits are l's high
                // half xored with l2's low half.
                mixed = l xor (l2 shl 32)
                hook = RuntimeHook::class.java.getField("getMediaSet").get(null)
                code = 903
            }
            // This overwrites the mediaSet just computed, so the value from the earlier step only
            // affected the branch choice.
            mediaSet = (cursor + 79) % 128
            val intClass: Class<Int>? = Int::class.javaPrimitiveType
            try {
                val args = arrayOf<Any?>(code)
                // The same byte is passed as all three decodeBytes arguments, so one table entry
                // sets the name length, the start value and the read offset.
                val b = (encodedBytesA!![4] - 1).toByte()
                val b1 = b
                val os1 = arrayOfNulls<Any>(1)
                decodeBytes(b.toInt(), b1.toShort(), b1.toInt(), os1)
                val name = os1[0] as String
                val method = RuntimeHook::class.java.getMethod(name, intClass)
                method.isAccessible = true
                // Invokes the named single-int method on the hook object read from the static
                // field, passing the branch code.
                method.invoke(hook, *args)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target, so the cause is rethrown so
                // callers see the original exception. If there is no cause, the exception is
                // rethrown as it is.
                throw e.cause ?: e
            }
            val hook1 = RuntimeHook::class.java.getField("getMediaSet").get(null)
            try {
                val args = arrayOf<Any?>(mixed)
                val empty = intArrayOf()
                val length = 6 - ImageFormat.getBitsPerPixel(0)
                val os1 = arrayOfNulls<Any>(1)
                decryptString(empty, length, os1)
                val name = (os1[0] as String).intern()
                // A static method on java.lang.Long that takes a primitive long. It is called with
                // the mixed value, and its boxed result becomes the third argument below.
                val method = java.lang.Long::class.java.getMethod(name, Long::class.javaPrimitiveType)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                // The slots line up with parameterClasses: hook object, int, Long, boolean, int,
                // Object.
                val arguments = arrayOfNulls<Any>(6)
                arguments[5] = null
                arguments[4] = 4
                arguments[3] = false
                arguments[2] = boxed
                arguments[1] = 203
                arguments[0] = hook1
                val empty1 = intArrayOf()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                // The sign of the float result (-1, 0 or 1) is subtracted from 24 to give the name
                // length.
                val length1 = 24 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                val os2 = arrayOfNulls<Any>(1)
                decryptString(empty1, length1, os2)
                val name1 = (os2[0] as String).intern()
                val booleanClass: Class<Boolean>? = Boolean::class.javaPrimitiveType
                val parameterClasses = arrayOf<Class<*>?>(RuntimeHook::class.java, intClass, java.lang.Long::class.java, booleanClass, intClass, Any::class.java)
                val method1 = RuntimeHook::class.java.getMethod(name1, *parameterClasses)
                method1.isAccessible = true
                // A null receiver means the resolved method must be static.
                method1.invoke(null, *arguments)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // cursor is moved from the final mediaSet. An even sum throws NullPointerException
            // only after both reflective calls have already run.
            val i2 = mediaSet + 3
            cursor = i2 % 128
            if (i2 % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes a string of i chars from packed ints with a 16-round Feistel cipher keyed by the static table.
        private fun decryptString(table: IntArray, i: Int, out: Array<Any?>) {
            // Holds the two 32-bit halves of the current block and the index of the next input
            // int, shared across rounds and with the resolved helpers.
            val success = CipherBlock()
            val cs = CharArray(4)
            // Each block of two input ints yields four chars, so the buffer holds twice as many
            // chars as the input has ints.
            val cs1 = CharArray(table.size * 2)
            val intClass: Class<Int>? = Int::class.javaPrimitiveType
            var is1 = AnalysisRequestCoroutine.table
            if (is1 != null) {
                val length = is1.size
                val is2 = IntArray(length)
                var i1 = 0
                while (i1 < length) {
                    val i2 = sequenceB + 25
                    sequenceA = i2 % 128
                    // The parity of sequenceB + 25 picks the branch. Both branches transform the
                    // entry with the method cached under the same id.
                    if (i2 % 2 != 0) {
                        val i3 = is1[i1]
                        val intValue = try {
                            val args = arrayOf<Any?>(i3)
                            // The cache is checked first. Only on a miss are resolution arguments
                            // computed from runtime constants and the method resolved.
                            var method: Any? = MethodCache.lookup(135063419)
                            if (method == null) {
                                val i4 = 1799 - Color.red(0)
                                val i5 = 85 - Color.red(0)
                                val c1 = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                                val b: Byte = 0
                                val b1 = b
                                method = MethodCache.resolve(i4, i5, c1, -489835711, false, decodeEncodedString(b.toInt(), b1.toInt(), b1), arrayOf<Class<*>?>(intClass))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        is2[i1] = intValue
                        i1 = i1 shl 1
                        continue
                    }
                    // This path transforms the entry and advances by one.
                    val i3 = is1[i1]
                    val intValue = try {
                        val args = arrayOf<Any?>(i3)
                        var method: Any? = MethodCache.lookup(135063419)
                        if (method == null) {
                            val i4 = TextUtils.lastIndexOf("", '0', 0) + 1800
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val i5 = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 85
                            val c1 = KeyEvent.normalizeMetaState(0).toChar()
                            val b: Byte = 0
                            val b1 = b
                            method = MethodCache.resolve(i4, i5, c1, -489835711, false, decodeEncodedString(b.toInt(), b1.toInt(), b1), arrayOf<Class<*>?>(intClass))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    is2[i1] = intValue
                    i1++
                }
                is1 = is2
            }
            val length2 = is1!!.size
            val is3 = IntArray(length2)
            // A second transform of the static key table. Its first length2 entries become the
            // round keys in is3.
            var source = AnalysisRequestCoroutine.table
            if (source != null) {
                val length = source.size
                val decoded = IntArray(length)
                for (i1 in 0 until length) {
                    sequenceA = (sequenceB + 101) % 128
                    val i2 = source[i1]
                    val intValue = try {
                        val args = arrayOf<Any?>(i2)
                        var method: Any? = MethodCache.lookup(135063419)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val i3 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1798
                            val i4 = 85 - KeyEvent.normalizeMetaState(0)
                            val c1 = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            val b: Byte = 0
                            val b1 = b
                            method = MethodCache.resolve(i3, i4, c1, -489835711, false, decodeEncodedString(b.toInt(), b1.toInt(), b1), arrayOf<Class<*>?>(intClass))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i1] = intValue
                }
                source = decoded
            }
            // length2 equals the table size, so the whole transformed table is copied.
            System.arraycopy(source, 0, is3, 0, length2)
            // The loop exits only when index reaches the input size, checked at the start of each
            // block.
            success.index = 0
            while (true) {
                var e1 = success.index
                if (e1 >= table.size) {
                    // The output is truncated to i chars, so i must not exceed twice the input
                    // size.
                    out[0] = String(cs1, 0, i)
                    return
                }
                val i1 = table.get(e1)
                // Each int is split into its high and low 16 bits. For example, 0x00410042 gives
                // chars 0x0041 and 0x0042.
                val c1 = (i1 shr 16).toChar().also { cs.set(0, it) }
                val c2 = i1.toChar().also { cs.set(1, it) }
                val c3 = (table.get(e1 + 1) shr 16).toChar().also { cs.set(2, it) }
                e1 = e1 + 1
                val c4 = table.get(e1).toChar().also { cs.set(3, it) }
                // Rejoining the chars rebuilds the original ints, so left equals table[index] and
                // right equals table[index + 1].
                success.left = (c1.code shl 16) + c2.code
                success.right = (c3.code shl 16) + c4.code
                // Called once before the rounds and once after them on the same key array.
                CipherBlock.reverseKeys(is3)
                // Sixteen rounds use keys 0 to 15, and the final step uses keys 16 and 17, so the
                // transformed table needs at least 18 entries or indexing fails.
                for (i2 in 0 until 16) {
                    success.left = success.left xor is3[i2]
                    val roundValue = CipherBlock.round(success.left)
                    val intValue = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = success
                        args[2] = success
                        args[1] = roundValue
                        args[0] = success
                        var method: Any? = MethodCache.lookup(-1001374723)
                        if (method == null) {
                            val i3 = ExpandableListView.getPackedPositionChild(0L) + 2471
                            val i4 = 43 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val c5 = View.combineMeasuredStates(0, 0).toChar()
                            val b: Byte = 0
                            val b1 = b
                            method = MethodCache.resolve(i3, i4, c5, 781283271, false, decodeEncodedString(b.toInt(), b1.toInt(), (b1 + 1).toByte()), arrayOf<Class<*>?>(Any::class.java, intClass, Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e2: Throwable) {
                        throw e2.cause ?: e2
                    }
                    success.left = success.right
                    success.right = intValue
                }
                // These steps undo the last round's swap, then xor the halves with the two
                // remaining keys.
                val oldLeft = success.left
                success.left = success.right
                val i2 = success.left
                success.right = oldLeft
                val i3 = oldLeft xor is3[16]
                success.right = i3
                val i4 = i2 xor is3[17]
                success.left = i4
                // Left is written before right, high half first, which mirrors how the input was
                // split.
                cs[0] = (i4 ushr 16).toChar()
                cs[1] = i4.toChar()
                cs[2] = (i3 ushr 16).toChar()
                cs[3] = i3.toChar()
                CipherBlock.reverseKeys(is3)
                val position = success.index
                // index counts input ints, and each int yields two chars, so the block's four
                // chars start at index * 2.
                cs1[position * 2] = cs.get(0)
                cs1.set(position * 2 + 1, cs.get(1))
                cs1.set(position * 2 + 2, cs.get(2))
                cs1.set(position * 2 + 3, cs.get(3))
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = success
                    args[0] = success
                    var method: Any? = MethodCache.lookup(-2063145078)
                    if (method == null) {
                        val i5 = (KeyEvent.getMaxKeyCode() shr 16) + 1523
                        val i6 = MotionEvent.axisFromString("") + 42
                        val c5 = (35846 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        val b: Byte = 0
                        val b1 = b
                        method = MethodCache.resolve(i5, i6, c5, 1875358640, false, decodeEncodedString(b.toInt(), b1.toInt(), (b1 + 3).toByte()), arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e2: Throwable) {
                    throw e2.cause ?: e2
                }
                // sequenceB is updated once per block from sequenceA, which feeds the branch
                // choice on the next call.
                sequenceB = (sequenceA + 109) % 128
            }
        }

        // Builds a short string from the encoded byte table.
        private fun decodeBytes(i: Int, s: Short, i2: Int, os: Array<Any?>) {
            // The output has 11 - 4s bytes. The first byte is 4*i2 + 103. Each later byte adds the
            // next table byte, read from 4i + 4 onward, and then subtracts 3.
            val i3 = s * 4
            var i4 = i2 * 4 + 103
            val bs = encodedBytesA
            var i6 = i * 4 + 4
            val bArr = ByteArray(11 - i3)
            val i7 = 10 - i3
            var i5: Int
            if (bs == null) {
                i5 = 0
                i4 = i7 + i4 - 3
                i6++
            } else {
                i5 = 0
            }
            while (true) {
                bArr.set(i5, i4.toByte())
                if (i5 == i7) {
                    // This String constructor takes a high-byte argument of 0, so each byte maps
                    // to a char from 0 to 255.
                    os[0] = java.lang.String(bArr, 0).toString()
                    return
                }
                val b = bs!!.get(i6)
                i5++
                i4 = i4 + b - 3
                i6++
            }
        }

        // Builds a short string from the second encoded byte table.
        private fun decodeEncodedString(i: Int, i2: Int, b: Byte): String {
            val bs = encodedBytesB
            // The output has 1 - 3*i2 bytes, starting at b + 67. Each later byte subtracts the
            // next table byte, read from offset 4 - 2i. With i2 = 0 the size is 1, so the table is
            // never read.
            var i3 = 4 - i * 2
            val size = 1 - i2 * 3
            var b2 = b + 67
            val bArr = ByteArray(size)
            var i5: Int
            if (bs == null) {
                var i6 = i3
                i6++
                b2 = -i3 + b2
                i3 = i6
                i5 = 0
            } else {
                i5 = 0
            }
            while (true) {
                val i6 = i5 + 1
                bArr.set(i5, b2.toByte())
                if (i6 == size) {
                    return java.lang.String(bArr, 0).toString()
                }
                val b1 = bs!!.get(i3)
                i3++
                b2 = -b1 + b2
                i5 = i6
            }
        }
    }

    /**
     * The parity of cursor + 59 decides the outcome. When it is odd, the new instance's body runs
     * to completion and then a NullPointerException is thrown.
     */
    private fun createAndResume(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val i = cursor + 59
        mediaSet = i % 128
        val i1 = i % 2
        // create ignores the scope value and copies only owner, so the scope does not influence
        // the body.
        val coroutine = create(scope, continuation) as AnalysisRequestCoroutine
        val unit = Unit
        if (i1 != 0) {
            coroutine.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        return coroutine.invokeSuspend(Result.success(unit))
    }

    /**
     * Builds the resumable copy with the same owner. When mediaSet + 47 is even, the division by
     * zero throws ArithmeticException after the instance is built but before it is returned.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val o = AnalysisRequestCoroutine(owner, completion as Continuation<in AnalysisRequestCoroutine>)
        val i = mediaSet + 47
        cursor = i % 128
        if (i % 2 == 0) {
            val zero = 39 / 0
        }
        return o as Continuation<Unit>
    }

    /**
     * Entry point through Function2. When mediaSet + 73 is even, the worker path still runs
     * through createAndResume before the NullPointerException.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<in Unit>): Any? {
        val i = mediaSet + 73
        cursor = i % 128
        val i1 = i % 2
        if (i1 == 0) {
            createAndResume(p1, p2)
            throw NullPointerException()
        }
        val result = createAndResume(p1, p2)
        mediaSet = (cursor + 31) % 128
        return result
    }

    /**
     * The body never returns the coroutine suspension marker, so the call completes synchronously.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        val i = mediaSet + 109
        cursor = i % 128
        val resumed: Boolean
        // When mediaSet + 109 is even, the division by zero throws ArithmeticException before
        // label affects anything.
        if (i % 2 == 0) {
            val state = label
            val zero = 39 / 0
            resumed = state != 0
        } else {
            resumed = label != 0
        }
        if (!resumed) {
            // A failed result is rethrown here, before the worker is touched.
            result.getOrThrow()
            // The worker runs on the calling thread inside this call, and Unit is returned once
            // execute returns.
            CoroutineHost.getWorker(owner).execute()
            val unit = Unit
            mediaSet = (cursor + 17) % 128
            return unit
        }
        // Any label other than 0 ends here. The exception message is decoded from an empty input
        // with a length derived from a runtime value.
        val empty = intArrayOf()
        val length = 47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val os = arrayOfNulls<Any>(1)
        decryptString(empty, length, os)
        val message = (os[0] as String).intern()
        throw IllegalStateException(message)
    }
}
