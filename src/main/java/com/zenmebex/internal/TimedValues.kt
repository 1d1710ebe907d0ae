/*
 * Holds a float array with a nanosecond timestamp as a Gson-mapped, Parcelable value, along with
 * file-level helpers that rebuild strings at runtime from a byte table and a char table. The
 * companion initializer fills those tables when the class is first used, and toString later calls
 * decodeString to produce the text placed around the array and the timestamp. Top-level counters
 * such as requestIdx, stateD, tempIndexA and tempIndexB are shared by every instance and by the
 * decoder. The class methods advance them modulo 128 and branch on their parity. writeToParcel and
 * createFromParcel must keep the same field order: the float array first, then the long.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.Arrays

/**
 * Byte table read by buildKeyString and by the key lookups in decodeString. It stays null until
 * initKeys runs from the companion initializer.
 */
private var cipherTable: ByteArray? = null
private var initSeed: Int = 0
/**
 * Source characters that decodeString copies from. When the table is present, each entry is first
 * passed through a method fetched by reflection.
 */
private var charTable: CharArray? = null
private var tempIndexA: Int = 0
private var tempIndexB: Int = 1
private var containerIdx: Int = 0
private var folderIdx: Int = 1
private var requestIdx: Int = 0
private var stateD: Int = 1

private fun initKeys() {
    cipherTable = byteArrayOf()
    initSeed = 17
}

private fun initCharTable() {
    charTable = charArrayOf()
}

// Rebuilds a string from the character table using the mask in text and the offset, length, shift and rotation in params.
private fun decodeString(flag: Boolean, text: String?, params: IntArray, outs: Array<Any?>) {
    // A null text leaves the mask null, which skips the per-character mask stage entirely.
    val mask = text?.let { (it as java.lang.String).getBytes("") }
    val listener = DecoderState()
    // The params layout is offset, count, shift and rotate, in that order. The array must have at
    // least four elements.
    val offset = params[0]
    val count = params[1]
    val shift = params[2]
    val rotate = params[3]
    val intClass = Int::class.javaPrimitiveType
    try {
        var src = charTable
        if (src != null) {
            val mapped = CharArray(src.size)
            for (index in mapped.indices) {
                // MethodCache is checked by key first, and a method is loaded only when that
                // lookup misses. The result replaces src before the substring is copied out.
                val method = MethodCache.find(-1472096497) ?: run {
                    val first = cipherTable!![3]
                    val second = (first - 1).toByte()
                    MethodCache.load(TextUtils.getCapsMode("", 0, 0) + 4876, Color.rgb(0, 0, 0) + 16777252, View.combineMeasuredStates(0, 0).toChar(), 1115734837, false, buildKeyString(first.toInt(), second.toInt(), second.toInt()), arrayOf(intClass))
                }
                mapped[index] = (method as Method).invoke(null, src[index].code) as Char
            }
            src = mapped
        }
        // Takes count characters starting at offset. The range must fit inside src.
        var chars = CharArray(count)
        System.arraycopy(src, offset, chars, 0, count)
        if (mask != null) {
            val buffer = CharArray(count)
            listener.cipher = 0
            var previous = '\u0000'
            // Each mask byte equal to 1 chooses one two-argument method, and any other value
            // chooses the other. Both receive the current char and the previous output char, so
            // every output depends on the one before it. The advance method is what moves
            // listener.cipher forward.
            while (true) {
                val index = listener.cipher
                if (index >= count) {
                    chars = buffer
                    break
                }
                if (mask[index] == 1.toByte()) {
                    tempIndexB = (tempIndexA + 109) % 128
                    val method = MethodCache.find(-1252299814) ?: MethodCache.load(TextUtils.lastIndexOf("", '0', 0) + 41, 40 - Color.argb(0, 0, 0, 0), Drawable.resolveOpacity(0, 0).toChar(), 1603944416, false, "", arrayOf(intClass, intClass))
                    buffer[index] = (method as Method).invoke(null, chars[index].code, previous.code) as Char
                } else {
                    val method = MethodCache.find(-785313474) ?: MethodCache.load(TextUtils.lastIndexOf("", '0') + 3909, 52 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), Color.argb(0, 0, 0, 0).toChar(), 1005602052, false, "", arrayOf(intClass, intClass))
                    buffer[index] = (method as Method).invoke(null, chars[index].code, previous.code) as Char
                }
                previous = buffer[listener.cipher]
                val advance = MethodCache.find(494981385) ?: run {
                    val cpuTime = Process.getElapsedCpuTime()
                    val seed = (cipherTable!![3] - 1).toByte()
                    MethodCache.load(cpuTime.compareTo(0L) + 2892, 71 - Process.getGidForName(""), (54703 - TextUtils.getTrimmedLength("")).toChar(), -146701005, false, buildKeyString(seed.toInt(), seed.toInt(), seed.toInt()), arrayOf(Any::class.java, Any::class.java))
                }
                (advance as Method).invoke(null, listener, listener)
            }
        }
        // Rotates left by rotate places. For example, with count 5 and rotate 2, split is 3, so
        // "abcde" becomes "cdeab".
        if (rotate > 0) {
            val copy = CharArray(count)
            System.arraycopy(chars, 0, copy, 0, count)
            val split = count - rotate
            System.arraycopy(copy, 0, chars, split, rotate)
            System.arraycopy(copy, rotate, chars, 0, split)
        }
        // Reverses the characters so that position i takes chars[count - 1 - i]. For example,
        // "abc" becomes "cba".
        if (flag) {
            val counter = tempIndexA + 43
            tempIndexB = counter % 128
            val reversed: CharArray
            if (counter % 2 == 0) {
                reversed = CharArray(count)
                listener.cipher = 1
            } else {
                reversed = CharArray(count)
                listener.cipher = 0
            }
            // invert
            while (true) {
                if (listener.cipher >= count) {
                    break
                }
                reversed[listener.cipher] = chars[count - listener.cipher - 1]
                listener.cipher = (listener.cipher + 1)
            }
            chars = reversed
        }
        // Lowers each char code by params[2]. For example, 'd' with a shift of 3 becomes 'a'.
        if (shift > 0) {
            listener.cipher = 0
            var counter = tempIndexB + 93
            // subtract
            while (true) {
                tempIndexA = counter % 128
                if (listener.cipher >= count) break

                chars[listener.cipher] = (chars[listener.cipher].code - params[2]).toChar()
                listener.cipher = (listener.cipher + 1)
                counter = tempIndexB + 95
            }
        }
        outs[0] = String(chars)
    } catch (e: Throwable) {
        // Reflective invoke wraps exceptions thrown by the target, so the cause is rethrown
        // whenever one exists.
        throw e.cause ?: e
    }
}

/**
 * Builds length*4+1 bytes. The first byte is 106 - 2*seed, and each later byte is the previous one
 * minus the next table entry, reading from index offset*2+4 onward. For example, seed 3 gives a
 * first byte of 100.
 */
private fun buildKeyString(seed: Int, offset: Int, length: Int): String {
    val table = cipherTable
    var index = offset * 2 + 4
    var value = 106 - seed * 2
    val size = length * 4 + 1
    val result = ByteArray(size)
    var step: Int
    var position: Int
    if (table == null) {
        step = size
        position = 0
    } else {
        result[0] = value.toByte()
        position = 1
        if (position == size) {
            // The one-byte case returns right away, before any table entry is read.
            return java.lang.String(result, 0).toString()
        }
        step = table[index].toInt()
    }
    while (true) {
        index++
        value += -step
        result[position++] = value.toByte()
        if (position == size) {
            break
        }
        step = table!![index].toInt()
    }
    // Each byte becomes one char, with the high byte set to zero.
    return java.lang.String(result, 0).toString()
}

/**
 * Field names are fixed for Gson with SerializedName, so renaming the properties does not change
 * the JSON keys.
 */
data class TimedValues(
    @field:com.google.gson.annotations.SerializedName("values") val values: FloatArray,
    @field:com.google.gson.annotations.SerializedName("time_ns") val timeNs: Long
) : Parcelable {
    /**
     * Advances requestIdx from stateD, and what happens next depends on the parity of that
     * counter.
     */
    override fun describeContents(): Int {
        val counter = stateD + 39
        requestIdx = counter % 128
        if (counter % 2 != 0) throw NullPointerException()
        return 0
    }

    /**
     * The counter update happens before the class check and does not affect the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other != null) {
            requestIdx = (stateD + 9) % 128
        } else {
            stateD = (requestIdx + 67) % 128
        }
        if (other?.javaClass != javaClass) return false

        other as TimedValues

        // FloatArray equality defaults to reference comparison, so the arrays are compared by
        // content here.
        if (!values.contentEquals(other.values)) return false
        if (timeNs != other.timeNs) return false

        return true
    }

    override fun hashCode(): Int {
        val counter = stateD + 67
        requestIdx = counter % 128
        var result: Int
        // The parity of the counter picks the formula. The even branch uses the usual 31*h
        // combination of the timestamp and the array content hash.
        if (counter % 2 != 0) {
            result = (timeNs.hashCode() + 38) / values.contentHashCode()
        } else {
            result = timeNs.hashCode()
            result = 31 * result + values.contentHashCode()
        }
        val check = requestIdx + 77
        stateD = check % 128
        if (check % 2 == 0) throw NullPointerException()
        return result
    }

    /**
     * Two decoded fragments surround the array text. The layout is head, then values, then
     * separator, then timeNs.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeString(false, "", intArrayOf(), prefix)
        val head = (prefix[0] as String).intern()
        val valuesText = Arrays.toString(values)
        val separator = arrayOfNulls<Any>(1)
        decodeString(true, "", intArrayOf(), separator)
        val result = "${head}${valuesText}${(separator[0] as String).intern()}${timeNs}"
        val counter = requestIdx + 113
        stateD = counter % 128
        if (counter % 2 == 0) throw NullPointerException()
        return result
    }

    /**
     * The write order must match createFromParcel, which reads the float array first and then the
     * long.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val counter = requestIdx + 31
        stateD = counter % 128
        val parity = counter % 2
        if (parity == 0) {
            parcel.writeFloatArray(values)
            parcel.writeLong(timeNs)
            throw NullPointerException()
        }
        parcel.writeFloatArray(values)
        parcel.writeLong(timeNs)
    }

    /**
     * Android finds the creator through the name CREATOR. Its initializer fills both tables on
     * class initialization, before toString can decode anything.
     */
    companion object CREATOR : Parcelable.Creator<TimedValues> {
        init {
            initKeys()
            initCharTable()
            containerIdx = (folderIdx + 75) % 128
        }

        override fun createFromParcel(parcel: Parcel): TimedValues {
            // The !! is needed because createFloatArray is nullable, while writeToParcel never
            // writes a null array.
            return TimedValues(parcel.createFloatArray()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<TimedValues?> {
            return arrayOfNulls(size)
        }
    }
}
