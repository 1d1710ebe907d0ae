/*
 * Runs a bitmap through a TensorFlow Lite interpreter and returns the first of four output floats
 * as its score. evaluate passes the image to evaluateBitmap, which waits for the interpreter from
 * the base class, reads the expected input size from the first input tensor, resizes the image and
 * runs inference. getModelName builds its string at run time with decodeChars, which uses the
 * companion's table and key and methods looked up through ReflectionCache. Because the companion's
 * init block calls initStatics, unpackString always sees a table set by initStatics.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.tensorflow.lite.Interpreter
import java.lang.reflect.Method
import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit

internal class BitmapScoreModel(context: Context) :
    InterpreterModel<Bitmap, Float>(context) {

    private val inputConverter = BitmapInputConverter()

    /**
     * Passes the call on to evaluateBitmap, so a null bitmap or a null interpreter gives 1f rather
     * than null.
     */
    override fun evaluate(data: Bitmap?): Float? {
        return evaluateBitmap(data)
    }

    private fun evaluateBitmap(data: Bitmap?): Float? {
        // Future.get blocks for at most five seconds and throws TimeoutException if the
        // interpreter is not ready by then. A null result falls back to a score of 1f.
        val interpreter: Interpreter = getInterpreterFuture().get(5, TimeUnit.SECONDS) ?: return 1f

        // Takes the first input tensor's shape index 2 as width and index 1 as height. A shape of
        // [1, 224, 224, 3] gives a 224 by 224 target.
        val width = interpreter.getInputTensor(0).shape().get(2)
        val height = interpreter.getInputTensor(0).shape().get(1)

        // The interpreter is fetched before this check, so a null bitmap still waits for it.
        data ?: return 1f

        val probability = FloatBuffer.allocate(4)

        // A bitmap no larger than the tensor on both sides is stretched directly with filtering
        // off. For example, 100x80 into 224x224 takes this path, but 300x80 goes to
        // BitmapScaler.scale, which takes height before width.
        val scaledImage = if (data.height <= height) {
            if (data.width <= width) {
                Bitmap.createScaledBitmap(data, width, height, false)
            } else {
                BitmapScaler.scale(data, height, width)
            }
        } else {
            BitmapScaler.scale(data, height, width)
        }

        // toInput is called on the BitmapInputConverter type itself, and the output is written
        // into probability.
        interpreter.run(BitmapInputConverter.toInput(scaledImage), probability)

        // An absolute get at index 0, which is unaffected by the buffer's position.
        return probability[0]
    }

    override fun getModelName(): String {
        // compareTo returns 1 for a positive clock, which makes op 28. Color.rgb(0, 0, 0) is
        // opaque black (-16777216), so shiftValue is 143. Shifting right by 16 turns any value
        // under 65536 into 0, which leaves shiftValueReal at 5.
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val shiftValue = -16777073 - Color.rgb(0, 0, 0)
        val shiftValueReal = 5 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val args = arrayOfNulls<Any>(1)
        decodeChars(elapsedRealtimeNanos.compareTo(0L) + 27, true, shiftValue, "", shiftValueReal, args)
        // intern makes repeated calls return one shared String instance.
        return (args[0] as String).intern()
    }

    companion object {
        /**
         * Read by unpackString and set by initStatics.
         */
        private var stringTable: ByteArray? = null
        private var stringKey = 0

        init {
            initStatics()
        }

        /**
         * Passed as the second argument to the transform method for every char.
         */
        private var transformKey = 1255640606

        /**
         * Decodes [decoded] into [op] chars: each char is offset by [shiftValue] and mapped through a
         * reflectively loaded transform, then the result is rotated by [shiftValueReal] and, if [opNext]
         * is set, reversed. The decoded string is stored in args[0].
         */
        @JvmStatic
        private fun decodeChars(
            op: Int,
            opNext: Boolean,
            shiftValue: Int,
            decoded: String?,
            shiftValueReal: Int,
            args: Array<Any?>
        ) {
            val decodedCharArray = decoded?.toCharArray()
            // The index is kept in a shared object rather than a local because the reflectively
            // invoked method receives the state.
            val state = DecodeState()
            var result = CharArray(op)
            state.index = 0
            while (state.index < op) {
                val index = state.index
                state.current = decodedCharArray!![index]
                // Adding shiftValue to the char code wraps into 16 bits when converted with
                // toChar.
                val shifted = (shiftValue + state.current.code).toChar()
                result[index] = shifted
                val mapped: Char
                try {
                    // A Method is resolved and cached only when the lookup by id returns null.
                    var transform = ReflectionCache.lookup(2116983379)
                    if (transform == null) {
                        transform = ReflectionCache.resolve(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 5326,
                            42 - TextUtils.indexOf("", '0', 0, 0),
                            (ExpandableListView.getPackedPositionType(0L) + 29029).toChar(),
                            -1796223383,
                            false,
                            unpackString(0, -1, 1),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    mapped = (transform as Method).invoke(null, shifted.code, transformKey) as Char
                } catch (t: Throwable) {
                    // This unwraps InvocationTargetException so callers see the exception thrown
                    // inside the invoked method. It falls back to t when there is no cause.
                    throw t.cause ?: t
                }
                result[index] = mapped
                // Moves state.index to the next position
                try {
                    var advance = ReflectionCache.lookup(97372616)
                    if (advance == null) {
                        // The sign of this result (1, 0 or -1) is subtracted from 56.
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advance = ReflectionCache.resolve(
                            1219 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            56 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            -284385806,
                            false,
                            unpackString(0, -1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Rotates the chars left by shiftValueReal. With op 5 and shift 2, "abcde" becomes
            // "cdeab". The shift must not exceed op, or arraycopy throws.
            if (shiftValueReal > 0) {
                state.shift = shiftValueReal
                val newArr = CharArray(op)
                System.arraycopy(result, 0, newArr, 0, op)
                System.arraycopy(newArr, 0, result, op - state.shift, state.shift)
                System.arraycopy(newArr, state.shift, result, 0, op - state.shift)
            }
            if (opNext) {
                val newArr2 = CharArray(op)
                state.index = 0
                while (state.index < op) {
                    val index = state.index
                    // Fills the new array back to front, so the result is reversed.
                    newArr2[index] = result[op - index - 1]
                    try {
                        var advance = ReflectionCache.lookup(97372616)
                        if (advance == null) {
                            advance = ReflectionCache.resolve(
                                ExpandableListView.getPackedPositionGroup(0L) + 1219,
                                56 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                -284385806,
                                false,
                                unpackString(0, -1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                result = newArr2
            }
            args[0] = String(result)
        }

        @JvmStatic
        fun initStatics() {
            // An empty table and a key of 79, set each time this is called.
            stringTable = byteArrayOf()
            stringKey = 79
        }

        /**
         * Builds a string of mask28 * 2 + 1 chars from a running value seeded by currentTime and
         * stepped by entries of the string table starting after shiftValue + 4.
         */
        @JvmStatic
        private fun unpackString(mask28: Byte, shiftValue: Short, currentTime: Byte): String {
            // With mask28 at 0 the length is 1, so the loop returns after writing the first byte
            // and never indexes the table.
            val length = mask28 * 2 + 1
            var tableIndex = shiftValue + 4
            val table = stringTable
            var value = 108 - currentTime * 6
            val result = ByteArray(length)
            // A null table only lowers the starting value. The table!! dereference is reached only
            // when the length is greater than 1.
            if (table == null) {
                value += -length
            }
            var i = 0
            while (true) {
                tableIndex++
                val next = i + 1
                result[i] = value.toByte()
                if (next == length) {
                    // This deprecated constructor uses 0 as the high byte, so each char equals its
                    // byte's unsigned value.
                    return java.lang.String(result, 0).toString()
                }
                // Each later byte is the previous value minus the next table entry, truncated to 8
                // bits when stored.
                value += -table!![tableIndex]
                i = next
            }
        }
    }
}
