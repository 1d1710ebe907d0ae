/*
 * Holds a core count, a list of ABI strings and optional CPU info text as an immutable value whose
 * fields Gson maps to the JSON keys cores, cpu_abi and cpu_info_content. copy, equals and hashCode
 * work on those three fields. toString joins them with labels produced at run time by the
 * companion's decode, which resolves its per-character transform and cursor step through
 * ReflectionCache using names built by decodeName from the table that initNameTable fills. The
 * companion's counters are shared by every instance and every call, without synchronization.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Информация о процессоре устройства.
 */
internal class CpuInfo(
    @field:SerializedName("cores") private val cores: Int,
    @field:SerializedName("cpu_abi") private val cpuAbi: List<String>,
    @field:SerializedName("cpu_info_content") private val cpuInfoContent: String?
) {

    /**
     * Parameters left out keep this instance's values; Kotlin evaluates defaults left to right, so
     * currentCpuAbi runs before currentCpuInfoContent, and both write branchState before the body
     * starts.
     */
    fun copy(
        cores: Int = this.cores,
        cpuAbi: List<String> = currentCpuAbi(),
        cpuInfoContent: String? = currentCpuInfoContent()
    ): CpuInfo {
        val copy = CpuInfo(cores, cpuAbi, cpuInfoContent)
        val next = branchCounter + 1
        // branchCounter and branchState live in the companion, so each call changes state seen by
        // all instances; the remainder modulo 128 keeps branchState in 0..127.
        branchState = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return copy
    }

    /**
     * Returns the stored list reference itself, so a copy made without a cpuAbi argument shares
     * that list with this instance.
     */
    private fun currentCpuAbi(): List<String> {
        val next = branchCounter + 101
        branchState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return cpuAbi
    }

    private fun currentCpuInfoContent(): String? {
        val next = branchCounter + 27
        branchState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return cpuInfoContent
    }

    override fun equals(other: Any?): Boolean {
        val state = branchState
        var next = (state + 1) % 128
        // The counter is written on every call, before the identity check, so even comparing an
        // object with itself changes companion state.
        branchCounter = next
        if (this === other) {
            next += 111
            branchState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return true
        }
        // The is-check also rejects null, so equals(null) returns false here.
        if (other !is CpuInfo) {
            branchCounter = (state + 67) % 128
            return false
        }
        if (cores != other.cores) {
            return false
        }
        // List equality compares elements in order, so the same ABIs in a different order count as
        // unequal.
        if (cpuAbi != other.cpuAbi) {
            branchState = (branchCounter + 3) % 128
            return false
        }
        // == on nullable strings treats two nulls as equal and null against any text as unequal.
        if (cpuInfoContent != other.cpuInfoContent) {
            branchCounter = (branchState + 45) % 128
            return false
        }
        return true
    }

    /**
     * Combines the fields in the same order equals checks them, and a null content adds 0; for
     * example, cores 4 with an empty list and null content gives (4*31 + 1)*31 = 3875.
     */
    override fun hashCode(): Int {
        val base = (cores.hashCode() * 31 + cpuAbi.hashCode()) * 31
        val content = cpuInfoContent
        val contentHash: Int
        if (content == null) {
            branchCounter = (branchState + 11) % 128
            branchState = (branchCounter + 23) % 128
            contentHash = 0
        } else {
            contentHash = content.hashCode()
        }
        return base + contentHash
    }

    /**
     * Output is first label, cores, second label, cpuAbi in List form, third label, cpuInfoContent
     * (appended as null when absent), then a closing parenthesis.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val firstShift = 2 - (ViewConfiguration.getTouchSlop() shr 8)
        val firstOffset = 178 - Color.alpha(0)
        val nanos = SystemClock.elapsedRealtimeNanos()
        val firstLength = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 13
        val first = arrayOfNulls<Any>(1)
        // decode returns nothing, so each label comes back through a one-slot array.
        decode(firstShift, false, firstOffset, firstLength, "", first)
        // intern yields the pooled instance, so repeated calls reuse one String object per
        // distinct label.
        val withCores = builder.append((first[0] as String).intern()).append(cores)

        val secondShift = 2 - Gravity.getAbsoluteGravity(0, 0)
        val packed = ExpandableListView.getPackedPositionForGroup(0)
        val secondOffset = 155 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
        val secondLength = 6 - (ViewConfiguration.getScrollBarSize() shr 8)
        val second = arrayOfNulls<Any>(1)
        decode(secondShift, true, secondOffset, secondLength, "", second)
        val withAbi = withCores.append((second[0] as String).intern()).append(cpuAbi)

        val thirdShift = View.resolveSizeAndState(0, 0, 0) + 12
        val thirdOffset = View.MeasureSpec.getMode(0) + 176
        val thirdLength = (ViewConfiguration.getEdgeSlop() shr 16) + 17
        val third = arrayOfNulls<Any>(1)
        decode(thirdShift, false, thirdOffset, thirdLength, "", third)
        val result = withAbi.append((third[0] as String).intern())
            .append(cpuInfoContent)
            .append(')')
            .toString()
        branchCounter = (branchState + 109) % 128
        return result
    }

    companion object {
        /**
         * Table read by decodeName; set by initNameTable from the init block.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        private var decodeBase: Int = 0
        private var decodeCounter: Int = 1
        private var branchCounter: Int = 0
        private var branchState: Int = 1
        private val decodeKey: Int = 1255640701

        /**
         * Runs when the companion is initialized, so nameBytes is set before any decode can reach
         * decodeName.
         */
        init {
            initNameTable()
        }

        /**
         * Decodes [length] characters of [text] into `out[0]`: each character is moved by [offset],
         * passed through a reflectively resolved transform, then optionally rotated by [shift]
         * and reversed.
         */
        private fun decode(shift: Int, reverse: Boolean, offset: Int, length: Int, text: String?, out: Array<Any?>) {
            // source is null only when text is null, and then the !! below throws on the first
            // character unless length is 0.
            val source = text?.toCharArray()
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            // Nothing in this loop body changes cursor.index except the reflective step, so the
            // loop ends only if that step advances it.
            while (cursor.index < length) {
                val position = cursor.index
                cursor.current = source!![position]
                // toChar keeps the low 16 bits of the sum, so an offset past 0xFFFF wraps.
                val shifted = (offset + cursor.current.code).toChar()
                result[position] = shifted
                val key = decodeKey
                val decoded: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = key
                    args[0] = shifted.code
                    // A cached Method is looked up by numeric key; only when that returns null is
                    // one resolved from computed arguments, a decodeName result and two Int
                    // parameter types.
                    var method: Any? = ReflectionCache.lookup(2116983379)
                    if (method == null) {
                        val first = Color.red(0) + 5326
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val second = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 43
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val third = (29030 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                        val low = 0.toByte()
                        val high = low
                        val name = decodeName(low, high.toShort(), high.toShort())
                        method = ReflectionCache.resolve(
                            first, second, third, -1796223383, false, name,
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (thrown: Throwable) {
                    // Method.invoke wraps the target's failures in InvocationTargetException;
                    // rethrowing the cause surfaces the target's own exception, or the throwable
                    // itself when it has no cause.
                    throw thrown.cause ?: thrown
                }
                result[position] = decoded
                // Advances the cursor through the reflectively resolved step.
                try {
                    val args = arrayOfNulls<Any>(2)
                    // The same CharCursor fills both argument slots, so the step reads and updates
                    // one object.
                    args[1] = cursor
                    args[0] = cursor
                    var method: Any? = ReflectionCache.lookup(97372616)
                    if (method == null) {
                        val first = TextUtils.indexOf("", '0', 0) + 1220
                        val second = 56 - TextUtils.getOffsetBefore("", 0)
                        val third = View.resolveSizeAndState(0, 0, 0).toChar()
                        // With nameSeed at 157, low is 1 and high 0, so decodeName gets third 0
                        // and returns a one-character name.
                        val low = (nameSeed and 3).toByte()
                        val high = (low - 1).toByte()
                        method = ReflectionCache.resolve(
                            first, second, third, -284385806, false,
                            decodeName(low, high.toShort(), high.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
            }

            // Rotates left by shift: length 5 with shift 2 turns abcde into cdeab; a shift above
            // length makes arraycopy throw IndexOutOfBoundsException.
            if (shift > 0) {
                decodeCounter = (decodeBase + 11) % 128
                cursor.shift = shift
                // Both arraycopy calls write into result, so they must read from this untouched
                // copy.
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
                decodeCounter = (decodeBase + 49) % 128
            }

            if (reverse) {
                val next = decodeBase + 93
                decodeCounter = next % 128
                val reversed = CharArray(length)
                cursor.index = if (next % 2 == 0) 1 else 0
                while (cursor.index < length) {
                    val position = cursor.index
                    reversed[position] = result[length - position - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = ReflectionCache.lookup(97372616)
                        if (method == null) {
                            val first = KeyEvent.getDeadChar(0, 0) + 1219
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val second = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 55
                            val third = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            val low = (nameSeed and 3).toByte()
                            val high = (low - 1).toByte()
                            method = ReflectionCache.resolve(
                                first, second, third, -284385806, false,
                                decodeName(low, high.toShort(), high.toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                }
                // Swapping buffers only after the loop keeps the loop reading the unreversed text.
                result = reversed
            }

            out[0] = String(result)
        }

        /** Builds a method name from the byte table, one Latin-1 character per byte. */
        private fun decodeName(first: Byte, second: Short, third: Short): String {
            // The name has third*4 + 1 characters; the first is the starting value and each later
            // one adds the next table byte to a running Int sum.
            val table = nameBytes
            var value = first * 6 + 102
            var index = 4 - second * 2
            val last = third * 4
            val bytes = ByteArray(last + 1)
            var position = -1
            // A null table shifts the start value and index, yet the loop still dereferences the
            // table with !! once last is above 0.
            if (table == null) {
                value += last
                index++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                // The length check precedes the table read, so a one-character name never touches
                // the table.
                if (position == last) {
                    // Masking with 0xff maps each signed byte to 0..255 before it becomes a
                    // character.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // value is an Int, so carries beyond a byte persist and are cut only when written
                // through toByte.
                value += table!![index]
                index++
            }
        }

        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 157
        }
    }
}
