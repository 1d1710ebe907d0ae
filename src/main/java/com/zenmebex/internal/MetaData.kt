/*
 * Holds a five-field string record (key, value, id, createdAt, updatedAt) whose fields Gson maps
 * by name, and builds instances only through the companion's create, which `copy$default` calls.
 * Accessors, equals, hashCode, toString and both builders read and rewrite two shared companion
 * counters, runIndex and listenerSlot, always modulo 128, and several branch on their parity.
 * toString gets its label text from two private decoders that return their result through a
 * one-element array. The decoders resolve helper methods reflectively through MethodCache by
 * integer id and name them with buildName, which reads keyBytes. The companion init block sets
 * keyBytes before any of these run.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor is private, and the only call to it is in the companion's create. Each field is
 * annotated on its backing field, so Gson reads and writes the JSON names key, value, id,
 * createdAt and updatedAt straight into these non-null strings.
 */
class MetaData private constructor(
    @field:SerializedName("key") private val key: String,
    @field:SerializedName("value") private val value: String,
    @field:SerializedName("id") private val id: String,
    @field:SerializedName("createdAt") private val createdAt: String,
    @field:SerializedName("updatedAt") private val updatedAt: String
) {

    /**
     * Steps the shared counters around the read: runIndex becomes (listenerSlot + 1) % 128 and
     * listenerSlot becomes (runIndex + 17) % 128. Example: listenerSlot 1 gives i = 2 and runIndex
     * 2, then i1 = 19, so listenerSlot 19 and the value is returned.
     */
    fun getValue(): String {
        val i = listenerSlot + 1
        var i1 = i % 128
        runIndex = i1
        val s: String
        if (i % 2 != 0) {
            s = value
            val i2 = 99 / 0
        } else {
            s = value
        }
        // i1 is the already reduced runIndex, so the new listenerSlot stays within 0..127.
        i1 += 17
        listenerSlot = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        return s
    }

    /**
     * The second runIndex write replaces the first and is based on the listenerSlot read at entry,
     * not on i1. Example: listenerSlot 1 gives i1 = 82, runIndex 82, then i = 36, so runIndex ends
     * at 36 and the key is returned.
     */
    fun getKey(): String {
        var i = listenerSlot
        val i1 = i + 81
        runIndex = i1 % 128
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
        val key = this.key
        i += 35
        runIndex = i % 128
        return key
    }

    /**
     * Compares fields in the order key, value, id, createdAt, updatedAt and stops at the first
     * difference it finds. Identity returns true and a non-MetaData argument returns false before
     * any field is read.
     */
    override fun equals(other: Any?): Boolean {
        var result = true
        if (this === other) {
            // Only the identity and type-mismatch exits update listenerSlot this early, from
            // runIndex plus a fixed step.
            listenerSlot = (runIndex + 107) % 128
            return true
        }
        if (other !is MetaData) {
            listenerSlot = (runIndex + 63) % 128
            return false
        }
        // Uses Kotlin's structural !=, so this compares string contents.
        if (key != other.key) {
            return false
        }
        // A differing value skips the whole block and reaches the final false.
        if (value == other.value) {
            if (id != other.id) {
                var run = runIndex
                val i = run + 77
                listenerSlot = i % 128
                if (i % 2 != 0) {
                    result = false
                }
                run += 123
                listenerSlot = run % 128
                if (run % 2 == 0) {
                    val i1 = 48 / 0
                }
                return result
            }
            // The remaining comparisons are reached only when key, value and id all match.
            if (createdAt != other.createdAt) {
                return false
            }
            // All five fields match here, so the result is true.
            if (updatedAt == other.updatedAt) {
                return true
            }
            val i = listenerSlot + 27
            runIndex = i % 128
            if (i % 2 != 0) {
                return true
            }
        }
        return false
    }

    /**
     * Starts from key.hashCode() * 31. It passes the running total, the next field and 31 to
     * ObjectHelpers.combineHash for value, id and createdAt in that order, then adds
     * updatedAt.hashCode() without another multiplication.
     */
    override fun hashCode(): Int {
        // Both counter writes take runIndex as their base, so the second overwrites the first with
        // (runIndex + 35) % 128.
        listenerSlot = (runIndex + 11) % 128
        val f = ObjectHelpers.combineHash(
            ObjectHelpers.combineHash(ObjectHelpers.combineHash(key.hashCode() * 31, value, 31), id, 31),
            createdAt,
            31
        )
        val i = updatedAt.hashCode() + f
        listenerSlot = (runIndex + 35) % 128
        return i
    }

    /**
     * Builds the text by alternating five decoded labels with the fields key, value, id and
     * createdAt. ObjectHelpers.appendAndClose receives updatedAt and ')' last. Each label arrives
     * in os[0] of a fresh one-element array from decryptFirstLabel or decryptSecondLabel and is
     * cast to String and interned before it is appended.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        // 14 minus the fling velocity shifted right 16 bits, so the byte stays 14 for any velocity
        // below 65536.
        val b1 = (14 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Adds the sign of complexToFraction (-1, 0 or 1) to 26.
        val i = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 26
        val os = arrayOfNulls<Any>(1)
        decryptFirstLabel(b1, i, "", os)
        val builder1 = builder.append((os[0] as String).intern()).append(key)
        val c = (KeyEvent.getMaxKeyCode() shr 16).toChar()
        val mode = View.MeasureSpec.getMode(0)
        val os1 = arrayOfNulls<Any>(1)
        decryptSecondLabel(c, "", "", "", mode, os1)
        val builder2 = builder1.append((os1[0] as String).intern()).append(value)
        val b2 = (ExpandableListView.getPackedPositionChild(0L) + 118).toByte()
        val i1 = 5 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val os2 = arrayOfNulls<Any>(1)
        decryptFirstLabel(b2, i1, "", os2)
        val builder3 = builder2.append((os2[0] as String).intern()).append(id)
        val c1 = TextUtils.indexOf("", "", 0).toChar()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // 1 minus the comparison of the thread time against -1, so any time of 0 or more gives 0.
        val i2 = 1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val os3 = arrayOfNulls<Any>(1)
        decryptSecondLabel(c1, "", "", "", i2, os3)
        val builder4 = builder3.append((os3[0] as String).intern()).append(createdAt)
        val c2 = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
        // Same derivation as i2, from a second time reading taken just before.
        val i3 = 1 - (if (currentThreadTimeMillis1 < -1L) -1 else if (currentThreadTimeMillis1 == -1L) 0 else 1)
        val os4 = arrayOfNulls<Any>(1)
        decryptSecondLabel(c2, "", "", "", i3, os4)
        val s = ObjectHelpers.appendAndClose(builder4.append((os4[0] as String).intern()), updatedAt, ')')
        // After the text is built, listenerSlot becomes (runIndex + 113) % 128.
        val i4 = runIndex + 113
        listenerSlot = i4 % 128
        if (i4 % 2 == 0) {
            throw NullPointerException()
        }
        return s
    }

    companion object {
        /**
         * Byte source for buildName; initialize replaces it when the companion loads.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex = 0
        private var slotA = 0
        private var slotB = 1
        /**
         * runIndex and listenerSlot are companion state shared by every instance and thread, and
         * updates to them are not synchronized.
         */
        private var runIndex = 0
        private var listenerSlot = 1
        /**
         * Substitution table for decryptFirstLabel, which maps each entry through a reflective
         * call into a local copy and leaves this array unchanged.
         */
        private var cipherChars: CharArray? = charArrayOf()
        /**
         * Mapped by the same reflective call into keyValue, which decryptFirstLabel uses as the
         * table's row width in row * width + column indexing.
         */
        private var keyChar = '\u1344'
        /**
         * block, mask and keyMask are each XORed with a fixed 64-bit value in decryptSecondLabel
         * before they are mixed into every output character.
         */
        private var block = -6955248554576820043L
        private var mask = 1967264882
        private var keyMask = '\u1472'

        /**
         * Runs once when the companion is loaded, so keyBytes is set before buildName or any
         * decoder can read it.
         */
        init {
            initialize()
        }

        // Decodes an obfuscated label into os[0] using a pair-substitution table.
        private fun decryptFirstLabel(
            s: Byte,
            i: Int,
            s2: String?,
            os: Array<Any?>
        ) {
            // c2cArray holds the encoded input. Its pairs are decoded against the mapped table,
            // and s is subtracted from characters that bypass the table.
            val c2cArray = s2?.toCharArray()
            val cipherState = PairCipherState()
            // When cipherChars is non-null, each entry is passed by its code to the static method
            // with id 1934443532, and the local table becomes that decoded copy.
            var table = cipherChars
            val intType = Integer.TYPE
            if (table != null) {
                slotA = (slotB + 99) % 128
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val decodedChar: Char
                    try {
                        val args = arrayOf<Any?>(table[index].code)
                        // MethodCache.find is checked first. Only on null is MethodCache.load
                        // called, with arguments derived from framework calls and a name from
                        // buildName.
                        var method = MethodCache.find(1934443532)
                        if (method == null) {
                            val i2 = KeyEvent.normalizeMetaState(0) + 4652
                            val i3 = (ViewConfiguration.getWindowTouchSlop() shr 8) + 40
                            val c2 = TextUtils.getTrimmedLength("").toChar()
                            val b2: Byte = 0
                            method = MethodCache.load(
                                i2, i3, c2, -1718874058, false,
                                buildName(b2.toShort(), (b2.toInt() or 0x2a).toShort(), -1),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        // The null receiver means the resolved method is static, and its Char
                        // result becomes the table entry.
                        decodedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause when one exists, so a wrapped exception from the
                        // reflective call surfaces as the callee's own exception.
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedChar
                }
                table = decoded
            }
            val keyValue: Char
            try {
                // keyChar goes through the same method id as the table entries, and the result is
                // the row width used below.
                val args = arrayOf<Any?>(keyChar.code)
                var method = MethodCache.find(1934443532)
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val i1 = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 4652
                    val i2 = 39 - TextUtils.indexOf("", '0', 0, 0)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val c1 = ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar()
                    val b2: Byte = 0
                    method = MethodCache.load(
                        i1, i2, c1, -1718874058, false,
                        buildName(b2.toShort(), (b2.toInt() or 0x2a).toShort(), -1),
                        arrayOf<Class<*>>(intType)
                    )
                }
                keyValue = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output always has i characters, however many pairs are decoded.
            val result = CharArray(i)
            val limit: Int
            // An odd length leaves one trailing character outside the pairs. Example: i = 7 with
            // the i - 1 branch gives limit 6, so the pairs are (0,1), (2,3) and (4,5), and char 6
            // is only shifted by s.
            if (i % 2 != 0) {
                val step = slotA + 45
                slotB = step % 128
                if (step % 2 == 0) {
                    limit = i + 12
                    result[limit] = (c2cArray!![limit].code - s).toChar()
                } else {
                    limit = i - 1
                    result[limit] = (c2cArray!![limit].code - s).toChar()
                }
            } else {
                limit = i
            }
            // Pair decoding needs at least one full pair, so limit must exceed 1.
            if (limit > 1) {
                val step = slotB + 75
                slotA = step % 128
                cipherState.index = 0
                while (true) {
                    var pos = cipherState.index
                    if (pos >= limit) {
                        break
                    }
                    val step2 = slotB + 37
                    slotA = step2 % 128
                    cipherState.first = c2cArray!![pos]
                    // On the even-step path the pair is the adjacent characters pos and pos + 1.
                    cipherState.second = if (step2 % 2 != 0) c2cArray[pos ushr 1] else c2cArray[pos + 1]
                    // Two equal characters are not looked up in the table; each is shifted down by
                    // s.
                    if (cipherState.first == cipherState.second) {
                        result[pos] = (cipherState.first.code - s).toChar()
                        pos++
                        result[pos] = (cipherState.second.code - s).toChar()
                    } else {
                        // Locates both characters in the table (rows and columns end up in cipherState).
                        val firstLookup: Int
                        try {
                            val args = arrayOf<Any?>(
                                cipherState, cipherState, keyValue.code,
                                cipherState, cipherState, keyValue.code,
                                cipherState, cipherState, keyValue.code,
                                cipherState, cipherState, keyValue.code,
                                cipherState
                            )
                            var method = MethodCache.find(-1112602864)
                            if (method == null) {
                                val i6 = 1564 - (ViewConfiguration.getEdgeSlop() shr 16)
                                val i7 = 37 - View.getDefaultSize(0, 0)
                                val c1 = View.getDefaultSize(0, 0).toChar()
                                val b2: Byte = 0
                                val name = buildName(b2.toShort(), (b2.toInt() or 0x2c).toShort(), -1)
                                val objectType = Any::class.java
                                val types = arrayOf<Class<*>>(
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType
                                )
                                method = MethodCache.load(i6, i7, c1, 1466848042, false, name, types)
                            }
                            firstLookup = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // secondColumn is read from cipherState after the lookup call, which
                        // receives cipherState as an argument.
                        val secondColumn = cipherState.secondColumn
                        // When the lookup result equals the second character's column, the first
                        // output comes from the index returned by a second reflective call, and
                        // the second output comes from secondRow * width + secondColumn.
                        if (firstLookup == secondColumn) {
                            slotA = (slotB + 9) % 128
                            val secondLookup: Int
                            try {
                                val args = arrayOf<Any?>(
                                    cipherState, cipherState, keyValue.code, keyValue.code,
                                    cipherState, cipherState, keyValue.code, keyValue.code,
                                    cipherState, keyValue.code, cipherState
                                )
                                var method = MethodCache.find(-733282636)
                                if (method == null) {
                                    val i6 = Color.red(0) + 3443
                                    val i7 = (android.os.Process.myTid() shr 22) + 45
                                    val c1 = (Color.rgb(0, 0, 0) + 16788530).toChar()
                                    val b2: Byte = 0
                                    val name = buildName(b2.toShort(), (b2.toInt() or 0x2e).toShort(), -1)
                                    val objectType = Any::class.java
                                    val types = arrayOf<Class<*>>(
                                        objectType, objectType, intType, intType,
                                        objectType, objectType, intType, intType,
                                        objectType, intType, objectType
                                    )
                                    method = MethodCache.load(i6, i7, c1, 1049340558, false, name, types)
                                }
                                secondLookup = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Example: width 5, secondRow 2 and secondColumn 3 give table index
                            // 13.
                            val secondIndex = cipherState.secondRow * keyValue.code + cipherState.secondColumn
                            val at = cipherState.index
                            result[at] = table!![secondLookup]
                            result[at + 1] = table[secondIndex]
                        } else {
                            val firstRow = cipherState.firstRow
                            val secondRow = cipherState.secondRow
                            // Both characters are in the same row, so each column is moved by
                            // CipherMath.shift with the width and a step of 1, and then read from
                            // that row.
                            if (firstRow == secondRow) {
                                slotA = (slotB + 71) % 128
                                cipherState.firstColumn =
                                    CipherMath.shift(cipherState.firstColumn, keyValue.code, 1, keyValue.code)
                                val firstColumn = cipherState.firstColumn
                                cipherState.secondColumn =
                                    CipherMath.shift(secondColumn, keyValue.code, 1, keyValue.code)
                                val newSecondColumn = cipherState.secondColumn
                                val at = cipherState.index
                                // Example: width 5, row 2 and shifted column 4 give index 14.
                                result[at] = table!![firstRow * keyValue.code + firstColumn]
                                result[at + 1] = table[secondRow * keyValue.code + newSecondColumn]
                            } else {
                                // Different rows and columns swap columns, so the first output
                                // uses firstRow with secondColumn and the second uses secondRow
                                // with firstColumn. Example: width 5, (1,0) and (3,4) give indices
                                // 9 and 15.
                                val secondIndex = secondRow * keyValue.code + cipherState.firstColumn
                                val at = cipherState.index
                                result[at] = table!![firstRow * keyValue.code + secondColumn]
                                result[at + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Moves by a whole pair, and the loop ends once the index reaches limit.
                    cipherState.index += 2
                }
            }
            // Every output character, including a lone trailing one, is XORed with the same fixed
            // 16-bit value after pair decoding.
            for (index in 0 until i) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            // The caller reads os[0] and casts it to String.
            os[0] = String(result)
        }

        // Decodes an obfuscated label into os[0] using a rolling key stream.
        private fun decryptSecondLabel(
            c: Char,
            closingText: String?,
            openingText: String?,
            tag: String?,
            i: Int,
            os: Array<Any?>
        ) {
            // The output has one character per tag character, and openingText and closingText seed
            // the message and key arrays.
            val tagArr = tag?.toCharArray()
            val openTagArr: CharArray?
            if (openingText != null) {
                openTagArr = openingText.toCharArray()
                slotB = (slotA + 61) % 128
            } else {
                openTagArr = null
            }
            val closingArr = closingText?.toCharArray()
            val media = CharPositionHolder()
            // openingText, closingText and tag must all be non-null, or the !! operators throw
            // NullPointerException.
            val length = openTagArr!!.size
            val messageArr = CharArray(length)
            val length1 = closingArr!!.size
            val keyArr = CharArray(length1)
            // The seeds are copied so that later writes to messageArr and keyArr change only these
            // working arrays.
            System.arraycopy(openTagArr, 0, messageArr, 0, length)
            System.arraycopy(closingArr, 0, keyArr, 0, length1)
            // The char argument c perturbs only the first message character.
            messageArr[0] = (messageArr[0].code xor c.code).toChar()
            // Adds i to the third key character, so closingText needs at least three characters.
            keyArr[2] = (keyArr[2].code + i.toChar().code).toChar()
            val length2 = tagArr!!.size
            val closingTextArr = CharArray(length2)
            val xorKey = 0xd2145c7775421472uL.toLong()
            val intType = Integer.TYPE
            // media.pos is the loop index and is handed to the reflective helpers, so they see the
            // current position.
            media.pos = 0
            slotA = (slotB + 1) % 128
            while (media.pos < length2) {
                slotA = (slotB + 83) % 128
                val gammaIndex: Int
                val betaIndex: Int
                try {
                    val args = arrayOf<Any?>(media)
                    var method = MethodCache.find(2041468518)
                    if (method == null) {
                        val i1 = KeyEvent.getModifierMetaStateMask().toByte() + 5370
                        val i2 = 40 - TextUtils.getOffsetBefore("", 0)
                        val c1 = (5589 - android.os.Process.getGidForName("")).toChar()
                        val b1: Byte = 0
                        method = MethodCache.load(
                            i1, i2, c1, -1821441444, false,
                            buildName(b1.toShort(), (b1.toInt() or 0x34).toShort(), -1),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // gammaIndex and betaIndex are computed per step from media by two reflective
                    // calls, and they select key and message slots below.
                    gammaIndex = (method as Method).invoke(null, *args) as Int
                    val args1 = arrayOf<Any?>(media)
                    var method1 = MethodCache.find(292433533)
                    if (method1 == null) {
                        val i1 = (ViewConfiguration.getEdgeSlop() shr 16) + 4606
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val i2 = 47 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
                        val c1 = (26523 - (if (currentThreadTimeMillis1 < -1L) -1 else if (currentThreadTimeMillis1 == -1L) 0 else 1)).toChar()
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method1 = MethodCache.load(
                            i1, i2, c1, -72385977, false,
                            buildName(b1.toShort(), b2.toShort(), (b2 - 1).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    betaIndex = (method1 as Method).invoke(null, *args1) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The message character is taken at pos % 4, so only the first four message slots
                // feed this product.
                val i1 = messageArr[media.pos % 4].code * 32718
                val c1 = keyArr[gammaIndex]
                try {
                    val args = arrayOf<Any?>(media, i1, c1.code)
                    var method = MethodCache.find(-913819564)
                    if (method == null) {
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = MethodCache.load(
                            405 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                            42 - Drawable.resolveOpacity(0, 0),
                            (17866 - TextUtils.getTrimmedLength("")).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // betaIndex is read after the preceding call, so it uses whatever message state
                // that step left.
                val i2 = messageArr[betaIndex].code * 32718
                val c3 = keyArr[gammaIndex]
                val letter: Char
                try {
                    val args = arrayOf<Any?>(i2, c3.code)
                    var method = MethodCache.find(-140328202)
                    if (method == null) {
                        val i3 = ExpandableListView.getPackedPositionType(0L) + 2470
                        val i4 = (ViewConfiguration.getTapTimeout() shr 16) + 43
                        val c4 = Color.argb(0, 0, 0, 0).toChar()
                        val b1: Byte = 0
                        val b2 = (b1 + 1).toByte()
                        method = MethodCache.load(
                            i3, i4, c4, 493065932, false,
                            buildName(b1.toShort(), b2.toShort(), (-b2).toByte().toInt()),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    letter = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes the produced letter back into the key and media.lastChar back into the
                // message. Later positions therefore depend on earlier ones, and the steps must
                // run in order.
                keyArr[betaIndex] = letter
                val lastChar = media.lastChar
                messageArr[betaIndex] = lastChar
                val pos = media.pos
                // Each output character is lastChar XOR the tag character XOR block, mask and
                // keyMask, each first XORed with xorKey. The mask term is cut to 32 bits and the
                // keyMask term to 16 bits before widening, and the final toInt().toChar() keeps
                // only the low 16 bits.
                closingTextArr[pos] = (lastChar.code.toLong()
                        xor tagArr[pos].code.toLong()
                        xor (block xor xorKey)
                        xor (mask.toLong() xor xorKey).toInt().toLong()
                        xor (keyMask.code.toLong() xor xorKey).toInt().toChar().code.toLong()).toInt().toChar()
                // pos is advanced from the local copy taken before the write, so the loop covers
                // each tag index once.
                media.pos = pos + 1
            }
            os[0] = String(closingTextArr)
        }

        /**
         * Bridge for default arguments: each set bit in defaults takes that field from data
         * instead of the argument, with bit 1 for key, 2 for value, 4 for id, 8 for createdAt and
         * 0x10 for updatedAt. Example: defaults 0x05 copies key and id from data and uses the
         * passed value, createdAt and updatedAt.
         */
        @JvmStatic
        fun `copy$default`(
            data: MetaData,
            key: String?,
            value: String?,
            id: String?,
            createdAt: String?,
            updatedAt: String?,
            defaults: Int,
            marker: Any?
        ): MetaData {
            var newKey = key
            var newValue = value
            var newId = id
            var newCreatedAt = createdAt
            var newUpdatedAt = updatedAt
            // runIndex is set from listenerSlot before any field is chosen, and the later parity
            // checks use this value as i1.
            var i1 = (listenerSlot + 119) % 128
            runIndex = i1
            if ((defaults and 1) != 0) {
                newKey = data.key
            }
            if ((defaults and 2) != 0) {
                val i2 = i1 + 109
                listenerSlot = i2 % 128
                if (i2 % 2 == 0) {
                    throw NullPointerException()
                }
                newValue = data.value
            }
            if ((defaults and 4) != 0) {
                newId = data.id
            }
            if ((defaults and 8) != 0) {
                val i2 = i1 + 73
                listenerSlot = i2 % 128
                if (i2 % 2 == 0) {
                    newCreatedAt = data.createdAt
                    val i3 = 0 / 0
                } else {
                    newCreatedAt = data.createdAt
                }
                i1 += 123
                listenerSlot = i1 % 128
            }
            if ((defaults and 0x10) != 0) {
                newUpdatedAt = data.updatedAt
                runIndex = (listenerSlot + 61) % 128
            }
            // A field whose bit is clear must be passed non-null, or the !! operator throws
            // NullPointerException.
            return create(newKey!!, newValue!!, newId!!, newCreatedAt!!, newUpdatedAt!!)
        }

        /**
         * The only path to the private constructor. After construction it sets runIndex to
         * (listenerSlot + 15) % 128.
         */
        private fun create(
            _key: String,
            _value: String,
            _id: String,
            _createdAt: String,
            _updatedAt: String
        ): MetaData {
            val data = MetaData(_key, _value, _id, _createdAt, _updatedAt)
            val i = listenerSlot + 15
            runIndex = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return data
        }

        // Builds a short reflective lookup name from keyBytes.
        private fun buildName(s: Short, s1: Short, i: Int): String {
            // The output has s * 2 + 1 bytes. The first byte is s1 + 65, and each later byte adds
            // keyBytes[i1] with i1 starting at i + 5. With s = 0 the loop returns after one byte
            // and never reads keyBytes.
            var i1 = i + 4
            val i2 = s * 2 + 1
            var i3 = s1 + 65
            val bs = keyBytes
            val bs1 = ByteArray(i2)
            var i4 = 0
            // A null keyBytes raises the starting byte by the output length.
            if (bs == null) {
                i3 += i2
            }
            while (true) {
                i1++
                bs1[i4] = i3.toByte()
                if (++i4 == i2) {
                    // The deprecated String(bytes, hibyte) constructor turns each byte into a char
                    // whose high 8 bits are 0.
                    return java.lang.String(bs1, 0).toString()
                }
                i3 += bs!![i1]
            }
        }

        @JvmStatic
        fun initialize() {
            keyBytes = byteArrayOf()
            keyIndex = 103
        }
    }
}
