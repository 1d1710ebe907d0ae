/*
 * Turns a Gson-read JSON element into text by putting a string built at run time in front of it.
 * toString calls decodeChars. That method maps each char of the shared encoded table, and the
 * shared key, through a method found by reflection. It then rebuilds the output two chars at a
 * time by a grid substitution over that table and XORs every char with a fixed mask. Reflected
 * methods come from ReflectionCache by integer id; if the lookup returns null,
 * ReflectionCache.cipher is called with a name from decodeChunk. The companion's rotation and
 * counter fields are mutable state shared by every call, with no synchronization.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Gson fills the private field from the "records" key. The overridden toString replaces the
 * generated data-class text with the decoded prefix followed by the element itself.
 */
data class RecordsPayload(
    @field:SerializedName("records")
    private val records: JsonElement
) {
    override fun toString(): String {
        val b = (TextUtils.getOffsetBefore("", 0) + 87).toByte()
        val length = 29 - Drawable.resolveOpacity(0, 0)
        val result = arrayOfNulls<Any>(1)
        // decodeChars returns nothing and puts its string in result[0], so the cast on the next
        // line depends on that slot having been written.
        decodeChars(b, length, "", result)
        // The prefix is interned and then concatenated with records, which contributes the
        // element's own toString text.
        val text = (result[0] as String).intern() + records + ""
        opCounter = (cursor + 69) % 128
        return text
    }

    /**
     * These fields belong to the companion, so every instance and every call reads and updates the
     * same values.
     */
    companion object {
        /**
         * The substitution table: each char is passed through the reflected method before use, and
         * table indexes are formed as row times width plus column.
         */
        private var encoded: CharArray = charArrayOf()
        /**
         * Mapped through the same reflected method to give charValue, the grid width used in every
         * row-times-width-plus-column index.
         */
        private var key: Char = '\u1344'
        private var keyOffset: Int = 102
        /**
         * Read by decodeChunk, which starts at index offset plus one and moves forward one byte
         * per output char.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * rotationA and rotationB are rewritten modulo 128 during decoding; the only place their
         * value changes control flow is the odd-length branch.
         */
        private var rotationA: Int = 0
        private var rotationB: Int = 1
        private var opCounter: Int = 0
        private var cursor: Int = 1

        // Decodes a pair-substitution encoded string of the given length into objArr[0].
        private fun decodeChars(b: Byte, i: Int, s: String, objArr: Array<Any?>) {
            val charArray = s.toCharArray()
            // DecodeState carries the pair index, the two chars and their rows and columns between
            // this method and the reflected helpers, which receive it as arguments.
            val state = DecodeState()
            val source = encoded
            val cArr = CharArray(source.size)
            var i2 = 0
            // Builds table as a same-length copy of encoded, each char replaced by the reflected
            // method's result for its code.
            while (i2 < source.size) {
                rotationA = (rotationB + 47) % 128
                val c = source[i2]
                val decoded = try {
                    val objArr2 = arrayOf<Any>(Integer.valueOf(c.code))
                    val method = (ReflectionCache.lookup(1934443532) ?: ReflectionCache.cipher(
                        4652 - Color.argb(0, 0, 0, 0),
                        41 - java.lang.Long.signum(SystemClock.uptimeMillis()),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                        -1718874058,
                        false,
                        decodeChunk(0, 0, 2),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )) as Method
                    method.invoke(null, *objArr2) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause makes callers see the helper's own exception.
                    throw e.cause ?: e
                }
                cArr[i2] = decoded
                i2++
            }
            val table = cArr
            val charValue = try {
                val objArr3 = arrayOf<Any>(Integer.valueOf(key.code))
                val keyMethod = (ReflectionCache.lookup(1934443532) ?: ReflectionCache.cipher(
                    4652 - Color.argb(0, 0, 0, 0),
                    View.MeasureSpec.getSize(0) + 40,
                    (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                    -1718874058,
                    false,
                    decodeChunk(0, 0, 2),
                    arrayOf<Class<*>>(Integer.TYPE)
                )) as Method
                keyMethod.invoke(
                    null,
                    *objArr3
                ) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Output buffer of exactly i chars; every slot below i is written either by the pair
            // loop or by the odd-tail step.
            val cArr2 = CharArray(i)
            // An odd length leaves one char without a partner, so it is decoded alone and excluded
            // from pairing. For example, with i = 29 and an odd step, index 28 is shifted down by
            // b and pairs cover indexes 0 to 27.
            val pairLimit =
                if (i % 2 != 0) {
                    val step = rotationA + 77
                    rotationB = step % 128
                    if (step % 2 == 0) {
                        cArr2[i + 97] = (charArray[i + 97].code / b).toChar()
                        i + 97
                    } else {
                        cArr2[i - 1] = (charArray[i - 1].code - b).toChar()
                        i - 1
                    }
                } else i
            // At least two chars are needed to form a pair; otherwise the buffer goes straight to
            // the XOR pass.
            if (pairLimit > 1) {
                state.index = 0
                rotationB = (rotationA + 39) % 128
                while (state.index < pairLimit) {
                    rotationA = (rotationB + 45) % 128
                    val first = charArray[state.index]
                    state.first = first
                    val second = charArray[state.index + 1]
                    state.second = second
                    // A pair of identical chars skips the table and is only shifted down by b,
                    // char by char.
                    if (first == second) {
                        cArr2[state.index] =
                            (first.code - b).toChar()
                        cArr2[state.index + 1] =
                            (second.code - b).toChar()
                    } else {
                        // After this call the code reads state.secondColumn, firstRow and
                        // secondRow, so the helper is relied on to have filled them from the
                        // current pair as well as returning the first char's column.
                        val column = try {
                            val objArr4: Array<Any?> =
                                arrayOf<Any?>(
                                    state,
                                    state,
                                    Integer.valueOf(charValue.code),
                                    state,
                                    state,
                                    Integer.valueOf(charValue.code),
                                    state,
                                    state,
                                    Integer.valueOf(charValue.code),
                                    state,
                                    state,
                                    Integer.valueOf(charValue.code),
                                    state
                                )
                            val columnMethod = (ReflectionCache.lookup(-1112602864) ?: ReflectionCache.cipher(
                                1564 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                37 - (android.os.Process.myTid() shr 22),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                1466848042,
                                false,
                                decodeChunk(0, 0, 1),
                                arrayOf<Class<*>>(
                                    Any::class.java, Any::class.java, Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE, Any::class.java)
                            )) as Method
                            columnMethod.invoke(
                                null,
                                *objArr4
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same column: a second helper gives the first output index, and the
                        // second is computed directly from the second char's row and column.
                        if (column == secondColumn) {
                            val position = try {
                                val objArr5: Array<Any?> =
                                    arrayOf<Any?>(
                                        state,
                                        state,
                                        Integer.valueOf(charValue.code),
                                        Integer.valueOf(charValue.code),
                                        state,
                                        state,
                                        Integer.valueOf(charValue.code),
                                        Integer.valueOf(charValue.code),
                                        state,
                                        Integer.valueOf(charValue.code),
                                        state
                                    )
                                val positionMethod = (ReflectionCache.lookup(-733282636) ?: ReflectionCache.cipher(
                                    (android.os.Process.myTid() shr 22) + 3443,
                                    45 - KeyEvent.keyCodeFromString(""),
                                    (java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) + 11313).toChar(),
                                    1049340558,
                                    false,
                                    decodeChunk(0, 0, 0),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java, Integer.TYPE, Any::class.java)
                                )) as Method
                                positionMethod.invoke(
                                    null,
                                    *objArr5
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // With width 8, secondRow 2 and secondColumn 3, this gives table index
                            // 19.
                            val secondIndex = state.secondRow * charValue.code + state.secondColumn
                            cArr2[state.index] =
                                table[position]
                            cArr2[state.index + 1] =
                                table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: each column is passed to IntMath.wrapAdd with 1 and the
                            // width before lookup, and the updated columns are stored back into
                            // state.
                            if (firstRow == secondRow) {
                                state.firstColumn =
                                    IntMath.wrapAdd(
                                        state.firstColumn,
                                        charValue.code,
                                        1,
                                        charValue.code
                                    )
                                state.secondColumn =
                                    IntMath.wrapAdd(
                                        secondColumn,
                                        charValue.code,
                                        1,
                                        charValue.code
                                    )
                                cArr2[state.index] =
                                    table[firstRow * charValue.code + state.firstColumn]
                                cArr2[state.index + 1] =
                                    table[secondRow * charValue.code + state.secondColumn]
                            } else {
                                val secondIndex = secondRow * charValue.code + state.firstColumn
                                cArr2[state.index] =
                                    table[firstRow * charValue.code + secondColumn]
                                cArr2[state.index + 1] =
                                    table[secondIndex]
                                rotationA = (rotationB + 21) % 128
                            }
                        }
                    }
                    // Moves to the next pair; the loop stops at pairLimit, so an odd tail is never
                    // read as the start of a pair.
                    state.index += 2
                }
            }
            // The XOR with 0x359a covers all i chars, including an odd tail and identical-pair
            // chars, and it runs after substitution.
            var i3 = 0
            while (i3 < i) {
                cArr2[i3] = (cArr2[i3].code xor 0x359a).toChar()
                i3++
            }
            val str = String(cArr2)
            rotationA = (rotationB + 21) % 128
            // The string is returned through the caller's array, as toString expects.
            objArr[0] = str
        }

        // Builds a short string from keyBytes, one byte per char.
        private fun decodeChunk(s: Short, i: Int, b: Byte): String {
            // The result always has length + 1 chars, because the loop writes before it tests for
            // the end.
            val length = i * 4
            var offset = 3 - s * 2
            var value = 111 - b * 2
            val source = keyBytes
            val bArr = ByteArray(length + 1)
            var position = -1
            // When keyBytes is null, the start value is recomputed from offset and length.
            if (source == null) {
                value = -offset + length
                position = -1
            }
            // Each pass writes value as one byte, then subtracts the next keyBytes byte from it.
            // With i = 0, as in every call shown, length is 0, so a single byte is written and
            // returned before keyBytes is touched.
            while (true) {
                position++
                bArr[position] = value.toByte()
                if (position == length) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // the array length.
                    return bArr.toString(Charsets.ISO_8859_1)
                }
                offset++
                value = -source!![offset] + value
            }
        }

    }


}
