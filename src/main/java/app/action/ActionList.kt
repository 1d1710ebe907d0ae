/*
 * Holds an ordered list of OzAction values as an ActionSource and carries it through a Parcel:
 * writeToParcel writes the count and then each action, and ActionListCreator reads them back in
 * the same order. toString maps cipherChars through a reflectively looked-up per-character method.
 * It then combines the result with a key and a byte array, and hands the builder, the actions and
 * ')' to CollectionJoiner.appendAndClose. The companion's init fills nameTable and the cipher
 * fields before CREATOR is assigned, and decodeName reads nameTable to form the names passed when
 * a method has to be looked up.
 */
package app.action

import android.graphics.Color
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import camera.pigeon.CollectionJoiner
import com.zenmebex.internal.BlockCipherState
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method

/**
 * Data class containing source actions as a list of actions ([actions])
 *
 * @param actions Represents a sequence of actions
 */
data class ActionList(
    override val actions: List<OzAction>
) : ActionSource() {

    /**
     * The count must come first because readActionList reads this int to size its loop, so any
     * change to the order or encoding here must be matched there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(actions.size)
        for (action in actions) {
            action.writeToParcel(parcel, flags)
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // View.getDefaultSize returns the given size 0 for a zero measure spec, so offset is 127;
        // it shifts each byte read from bytes into an index into chars.
        val offset = View.getDefaultSize(0, 0) + 127
        val bytes = "".toByteArray(charset("ISO-8859-1"))
        val state = BlockCipherState()
        var chars = cipherChars
        val intClass = Int::class.java
        // The mapping step runs only when cipherChars is set; when it is null, chars stays null.
        if (chars != null) {
            val length = chars.size
            val decodedChars = CharArray(length)
            var index = 0
            while (index < length) {
                // With PARITY_SEED = 1 the test is (1 + 121) % 2 = 0, so each character takes the
                // path below and index advances by one.
                if ((PARITY_SEED + 121) % 2 != 0) {
                    val code = chars[index]
                    decodedChars[index] = unwrapping {
                        // A lookup is made from the values below only when getAnalyses returns
                        // null for this id. The method is then invoked statically (null receiver)
                        // with the character code, and its Char result replaces the character.
                        var method = MethodCache.getAnalyses(-1689325443)
                        if (method == null) {
                            val first = 4373 - Gravity.getAbsoluteGravity(0, 0)
                            val second = Color.red(0) + 45
                            val marker = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 29075).toChar()
                            val low: Byte = -1
                            val high = (low + 1).toByte()
                            method = MethodCache.e1(
                                first, second, marker, 1905239111, false,
                                decodeName(low, high, high.toShort()), arrayOf<Class<*>>(intClass)
                            )
                        }
                        (method as Method).invoke(null, code.code) as Char
                    }
                    index = index shr 1
                    continue
                }
                val code = chars[index]
                decodedChars[index] = unwrapping {
                    var method = MethodCache.getAnalyses(-1689325443)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val first = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 4373
                        val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 45
                        val marker = (View.resolveSize(0, 0) + 29075).toChar()
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = MethodCache.e1(
                            first, second, marker, 1905239111, false,
                            decodeName(low, high, high.toShort()), arrayOf<Class<*>>(intClass)
                        )
                    }
                    (method as Method).invoke(null, code.code) as Char
                }
                index++
            }
            // Only the local chars refers to the mapped copy, so cipherChars is unchanged and each
            // toString call maps it afresh.
            chars = decodedChars
        }
        // key is the Int result of the reflective method applied to cipherKey, and it is
        // subtracted from each looked-up character below.
        val key = unwrapping {
            var method = MethodCache.getAnalyses(-1695856741)
            if (method == null) {
                val nanos = SystemClock.elapsedRealtimeNanos()
                val first = 2075 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                val second = 87 - TextUtils.indexOf("", '0')
                val marker = (KeyEvent.keyCodeFromString("") + 64399).toChar()
                val low: Byte = -1
                val high = (low + 3).toByte()
                method = MethodCache.e1(
                    first, second, marker, 1881805729, false,
                    decodeName(low, high, (high - 2).toByte().toShort()), arrayOf<Class<*>>(intClass)
                )
            }
            (method as Method).invoke(null, cipherKey) as Int
        }
        // initCipher sets cipherEnabled to true, so after companion initialisation this check
        // passes.
        if (!cipherEnabled) {
            if (cipherFallback) {
                throw NullPointerException()
            }
            throw NullPointerException()
        }
        // state holds the loop bounds: getAnalyses is the length of bytes, and setAnalyses is the
        // write position, starting at 0.
        state.getAnalyses = bytes.size
        val result = CharArray(state.getAnalyses)
        state.setAnalyses = 0
        // Nothing in this loop body assigns state.setAnalyses, so the loop ends only when the call
        // that receives state brings it up to state.getAnalyses.
        while (true) {
            val position = state.setAnalyses
            var limit = state.getAnalyses
            if (position >= limit) {
                break
            }
            // (1 + 119) % 2 is 0 with PARITY_SEED = 1, so the else branch is taken.
            if ((PARITY_SEED + 119) % 2 != 0) {
                result[position] = (chars!![bytes[(limit ushr 1) / position] / offset].code * key).toChar()
                unwrapping {
                    var method = MethodCache.getAnalyses(13928228)
                    if (method == null) {
                        val first = 3188 - ExpandableListView.getPackedPositionType(0L)
                        val second = Color.rgb(0, 0, 0) + 16777260
                        val marker = (ExpandableListView.getPackedPositionGroup(0L) + 9568).toChar()
                        val low: Byte = -1
                        val high = (-low).toByte()
                        method = MethodCache.e1(
                            first, second, marker, -367668450, false,
                            decodeName(low, high, (high - 1).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                }
            } else {
                // Only the local copy drops by one, while state.getAnalyses keeps the full length,
                // so bytes is read from the end as position rises. For length 5 and position 1
                // this reads bytes[3], adds 127 to get the index into chars, and then subtracts
                // key from that char.
                limit--
                result[position] = (chars!![bytes[limit - position] + offset].code - key).toChar()
                unwrapping {
                    var method = MethodCache.getAnalyses(13928228)
                    if (method == null) {
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val first = (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 3187
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val second = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 43
                        val marker = (9568 - Color.argb(0, 0, 0, 0)).toChar()
                        val low: Byte = -1
                        val high = (-low).toByte()
                        method = MethodCache.e1(
                            first, second, marker, -367668450, false,
                            decodeName(low, high, (high - 1).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
        }
        // The mapped characters are interned and appended to builder, which appendAndClose
        // receives with actions and ')' to give the returned string.
        return CollectionJoiner.appendAndClose(builder.append(String(result).intern()), actions, ')')
    }

    companion object {
        /**
         * These fields are set by initCipher during companion initialisation and read by toString:
         * cipherChars feeds the per-character mapping and cipherKey the key lookup.
         */
        private var cipherChars: CharArray? = null
        private var cipherKey = 0
        private var cipherFallback = false
        private var cipherEnabled = false
        private var nameTable: ByteArray? = null
        private const val PARITY_SEED = 1

        /**
         * Companion initialisers run in textual order, so this block sets nameTable and the cipher
         * fields before CREATOR is assigned and before any instance exists.
         */
        init {
            initNameTable()
            initCipher()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ActionList> = ActionListCreator()

        private fun initNameTable() {
            nameTable = byteArrayOf()
        }

        private fun initCipher() {
            cipherChars = charArrayOf()
            cipherKey = 1898751223
            cipherFallback = true
            cipherEnabled = true
        }

        // Builds a lookup name from the offsets stored in the name table.
        private fun decodeName(first: Byte, second: Byte, count: Short): String {
            // The output length is 1 - 3 * count and the last index written is -3 * count. With
            // count 0 one byte is written and the function returns before reading the table; count
            // -1 gives four bytes. The first byte is 116 - second, or first + 4 + last when
            // nameTable is null, and each later byte adds the next table entry, starting at index
            // first + 5.
            var index = first + 4
            val scaled = count * 3
            var value = 116 - second
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = -1
            val table = nameTable
            if (table == null) {
                value = index + last
            }
            while (true) {
                index++
                position++
                out[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 turns each byte into one char with code 0 to 255.
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![index]
            }
        }
    }

}

// Runs a reflective call and rethrows the underlying cause of any failure.
private inline fun <T> unwrapping(block: () -> T): T {
    // Method.invoke wraps whatever the target throws in InvocationTargetException, and rethrowing
    // the cause exposes the original exception. Any throwable with a cause is unwrapped the same
    // way, and one without a cause is rethrown as it is.
    try {
        return block()
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}
