/*
 * Holds a source and an integer mode with value equality, and renders them as text whose fixed
 * pieces are produced at run time by decode. decode takes the input two chars at a time and runs
 * each pair through 16 rounds; each round replaces one half with the result of a static method
 * that it gets from ReflectionCache by id, or else resolves using a name from decodeName.
 * decodeName reads nameKey, which the companion's init block sets before either method can run,
 * and a DecodeCursor carries the position from one block to the next.
 */
package com.zenmebex.liveness.sdk.customization

import com.zenmebex.liveness.sdk.customization.SlotIndex as ResourceColor
import com.zenmebex.liveness.sdk.customization.ErrorType as ColorResolver
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeCursor
import com.zenmebex.internal.ReflectionCache
import camera.pigeon.CollectionJoiner
import java.lang.reflect.Method

/**
 * @property source цвет
 */
data class CustomizationSettings2(val source: ColorResolver, val mode: Int) {
    /**
     * Uses fixed defaults and ignores i, so every instance made this way equals every other one.
     */
    constructor(i: Int) : this(ResourceColor(2131099771), 56)
    constructor() : this(0)

    /**
     * Compares by reference first, then by type, then by source and mode, which keeps it
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CustomizationSettings2) {
            return false
        }
        if (source != other.source) {
            return false
        }
        return mode == other.mode
    }

    override fun hashCode(): Int {
        // Combines the hashes in the usual 31-multiplier way: if the source hash is 2 and mode is
        // 56, the result is 2*31 + 56 = 118.
        val sourceHash = source.hashCode() * 31
        val result = mode.hashCode() + sourceHash
        return result
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // The prefix and separator are not literals: each is decoded into slot 0 of a one-element
        // array and interned.
        val prefixLength = ExpandableListView.getPackedPositionGroup(0L) + 40
        val prefix = arrayOfNulls<Any>(1)
        decode("", prefixLength, prefix)
        val withSource = builder.append((prefix[0] as String).intern()).append(source)
        val separatorLength = (Process.myPid() shr 22) + 18
        val separator = arrayOfNulls<Any>(1)
        decode("", separatorLength, separator)
        // Finishes the text by passing the builder, the mode and a closing parenthesis to
        // CollectionJoiner.appendWithSuffix.
        return CollectionJoiner.appendWithSuffix(
            withSource.append((separator[0] as String).intern()),
            mode,
            ')'
        )
    }

    companion object {
        const val KEY_0: Char = '\u27e6'
        const val KEY_1: Char = '\udbc9'
        const val KEY_2: Char = '\ua966'
        const val KEY_3: Char = '\uaa85'

        /**
         * Shared by all calls to decodeName, which dereferences it with !! whenever it has to read
         * a key byte.
         */
        @JvmField
        var nameKey: ByteArray? = null

        /**
         * Runs when the class is initialised, so nameKey is set before any decodeName call.
         */
        init {
            initNameKey()
        }

        @JvmStatic
        fun initNameKey() {
            nameKey = byteArrayOf()
        }

        /**
         * Декодирует имя метода из [nameKey].
         */
        @JvmStatic
        fun decodeName(seed: Int, length: Short, offset: Short): String {
            // Starts from 120 minus seed, and when nameKey is null it starts from last minus that
            // value instead.
            var value = 120 - seed
            val last = length * 4
            var keyIndex = 3 - offset * 4
            // Holds length*4 + 1 bytes, so a length of 0 yields one byte, and the loop returns
            // before it reads any key byte.
            val bytes = ByteArray(last + 1)
            val key = nameKey
            var index = 0
            if (key == null) {
                value = -value + last
            }
            while (true) {
                keyIndex++
                bytes[index] = value.toByte()
                if (index == last) {
                    // старший байт каждого символа равен нулю
                    return String(bytes, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus the next key byte, with the key
                // index moving forward by one per byte.
                val next = key!![keyIndex]
                index++
                value = -next + value
            }
        }

        /**
         * Расшифровывает строку блоками по два символа (16 раундов) и кладёт первые
         * [length] символов результата в out[0].
         */
        @JvmStatic
        fun decode(encoded: String, length: Int, out: Array<Any?>) {
            val input = encoded.toCharArray()
            val cursor = DecodeCursor()
            val output = CharArray(input.size)
            cursor.position = 0
            val block = CharArray(2)
            // Reads input[position + 1] on every pass, so the input length has to be even.
            while (cursor.position < input.size) {
                block[0] = input[cursor.position]
                block[1] = input[cursor.position + 1]
                // Starts the round constant here and lowers it by 40503 after each of the 16
                // rounds, letting the Int go negative.
                var sum = 58224
                try {
                    for (round in 0 until 16) {
                        val right = block[1]
                        val left = block[0]
                        val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (KEY_2.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val leftShift = left.code ushr 5
                        val leftArgs = arrayOf<Any>(right.code, leftMix, leftShift, KEY_3.code)
                        // Looks up the round method by id, and resolves it only when the lookup
                        // returns null, passing decodeName's result as the name and four int
                        // parameter types.
                        var roundMethod = ReflectionCache.find(1588842985)
                        if (roundMethod == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            roundMethod = ReflectionCache.resolve(
                                1601 - (ViewConfiguration.getTouchSlop() shr 8),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 44,
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                -1267563053,
                                false,
                                decodeName(1, 0, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        // Calls the method statically with a null receiver, and its char result
                        // becomes the new right half.
                        val newRight = (roundMethod as Method).invoke(null, *leftArgs) as Char
                        block[1] = newRight
                        val currentLeft = block[0]
                        // Builds the second half-round from the new right half, so the two steps
                        // must run in this order.
                        val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (KEY_0.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                        val rightShift = newRight.code ushr 5
                        val rightArgs = arrayOf<Any>(currentLeft.code, rightMix, rightShift, KEY_1.code)
                        var secondMethod = ReflectionCache.find(1588842985)
                        if (secondMethod == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            secondMethod = ReflectionCache.resolve(
                                1601 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                TextUtils.indexOf("", "", 0) + 44,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                -1267563053,
                                false,
                                decodeName(1, 0, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        block[0] = (secondMethod as Method).invoke(null, *rightArgs) as Char
                        sum -= 40503
                    }
                    output[cursor.position] = block[0]
                    output[cursor.position + 1] = block[1]
                    // The cursor does not move by itself: the resolved method receives the cursor
                    // twice and moves it on to the next block.
                    var advanceMethod = ReflectionCache.find(606158476)
                    if (advanceMethod == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        advanceMethod = ReflectionCache.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 4373,
                            (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 44,
                            (29075 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            -824153418,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    // сдвигает позицию курсора к следующему блоку
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in an
                    // InvocationTargetException, so the cause is rethrown to surface the original
                    // error.
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length chars, so length must not exceed the input size, or
            // String throws.
            out[0] = String(output, 0, length)
        }
    }
}
