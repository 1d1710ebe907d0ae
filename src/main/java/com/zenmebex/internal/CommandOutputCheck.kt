/*
 * Decodes a fixed set of strings into static state when the class loads. At check time it runs a
 * decoded command, splits each output line into a key and a value at a decoded separator, and
 * reports a hit when a key is in one decoded set or maps to an expected decoded value.
 * decodeIndexed and decodePairs each write their result into a one-element out array. Each first
 * translates its static character table through a reflected method, which MethodCache finds by id
 * or resolves with a name built by methodName. initNameBytes and initTables must run before any
 * decode, and the companion init calls them first; the tick/tock counters are shared and updated
 * mod 128 by every call.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method

/**
 * All decoding state lives in the companion object, so every instance shares the same tables, keys
 * and counters and one class-load initialisation.
 */
class CommandOutputCheck : DetectionCheck {
    companion object {
        /**
         * methodName reads these bytes; initNameBytes sets them.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * indexTable and indexKey feed decodeIndexed; pairTable and pairKey below feed
         * decodePairs. Neither decoder writes back to them, because each works on a translated
         * local copy.
         */
        private var indexTable: CharArray? = null
        /**
         * These flags choose which input decodeIndexed reads. initTables sets both, so the bytes
         * path runs first and returns, and the chars and codes paths run only if decodeFromBytes
         * is false.
         */
        private var decodeFromChars = false
        private var decodeFromBytes = false
        private var pairTable: CharArray? = null
        private var indexKey = 0
        private var pairKey = '\u0000'
        /**
         * Counters kept mod 128 and shared across calls. Their parity picks between branches; in
         * the table-copy and bytes-path tests of decodeIndexed both branches do the same work.
         */
        private var decodeTick = 0
        private var decodeTock = 0
        private var initTick = 0
        private var initTock = 0
        private var checkTick = 0
        private var checkTock = 0

        /**
         * Keys whose presence in the command output counts as a hit, whatever their value.
         */
        private val flaggedKeys: Set<String>

        /**
         * Maps an output key to the value that counts as a hit. The value from the output is
         * compared after trimming; the key is not trimmed.
         */
        private val flaggedValues: HashMap<String, String>

        /**
         * The order matters: the name bytes and both tables must be set before the first decode,
         * since the decoders and methodName read them.
         */
        init {
            initNameBytes()
            decodeTick = 0
            decodeTock = 1
            initTick = 0
            initTock = 1
            checkTick = 0
            checkTock = 1
            initTables()

            val firstKeyOut = arrayOfNulls<Any>(1)
            // TextUtils.indexOf on an empty text finds nothing and returns -1, so the offset is
            // 126 - (-1) = 127.
            decodeIndexed(null, 126 - TextUtils.indexOf("", '0', 0, 0), null, "", firstKeyOut)
            val firstKey = (firstKeyOut[0] as String).intern()
            val secondKeyOut = arrayOfNulls<Any>(1)
            // With a scroll-bar fade duration below 65536, the shift by 16 gives 0, so the shift
            // byte is 21.
            decodePairs(
                MotionEvent.axisFromString("") + 26, "",
                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 21).toByte(), secondKeyOut
            )
            val secondKey = (secondKeyOut[0] as String).intern()
            // Both keys are interned, so the set holds the canonical String instances.
            flaggedKeys = setOf(firstKey, secondKey)

            val key0Out = arrayOfNulls<Any>(1)
            // A thread priority lies in -20..19, so adding 20 gives 0..39, and shifting right by 6
            // gives 0; the offset is 127.
            decodeIndexed(null, 127 - ((Process.getThreadPriority(0) + 20) shr 6), null, "", key0Out)
            val key0 = (key0Out[0] as String).intern()
            val value0Out = arrayOfNulls<Any>(1)
            decodeIndexed(null, 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), null, "", value0Out)
            val value0 = (value0Out[0] as String).intern()

            val key1Out = arrayOfNulls<Any>(1)
            // lastIndexOf on an empty text returns -1, so the length is 11 and the shift is 13.
            decodePairs(
                10 - TextUtils.lastIndexOf("", '0', 0), "",
                (12 - TextUtils.lastIndexOf("", '0', 0)).toByte(), key1Out
            )
            val key1 = (key1Out[0] as String).intern()
            val value1Out = arrayOfNulls<Any>(1)
            // getOffsetAfter on an empty text at offset 0 returns 0, so the length is 3; indexOf
            // returns -1, so the shift is 76.
            decodePairs(
                3 - TextUtils.getOffsetAfter("", 0), "",
                (TextUtils.indexOf("", '0') + 77).toByte(), value1Out
            )
            val value1 = (value1Out[0] as String).intern()

            val key2Out = arrayOfNulls<Any>(1)
            // The packed position 0L decodes as a group position, type 0, so the offset is 127.
            decodeIndexed(null, 127 - ExpandableListView.getPackedPositionType(0L), null, "", key2Out)
            val key2 = (key2Out[0] as String).intern()
            // Thread CPU time is never negative, so the comparison yields 1 and the offset below
            // is 128 - 1 = 127.
            val threadTime = SystemClock.currentThreadTimeMillis()
            val value2Out = arrayOfNulls<Any>(1)
            decodeIndexed(
                null, 128 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1), null, "", value2Out
            )
            val value2 = (value2Out[0] as String).intern()

            val key3Out = arrayOfNulls<Any>(1)
            // indexOf on an empty text returns -1, so the offset is 127.
            decodeIndexed(null, TextUtils.indexOf("", '0') + 128, null, "", key3Out)
            val key3 = (key3Out[0] as String).intern()
            val value3Out = arrayOfNulls<Any>(1)
            decodeIndexed(null, 126 - KeyEvent.getModifierMetaStateMask().toByte(), null, "", value3Out)
            val value3 = (value3Out[0] as String).intern()

            val key4Out = arrayOfNulls<Any>(1)
            decodePairs(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 15, "",
                (92 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte(), key4Out
            )
            val key4 = (key4Out[0] as String).intern()
            val value4Out = arrayOfNulls<Any>(1)
            // resolveSizeAndState with an unspecified mode and size 0 returns 0, so the offset is
            // 127; combineMeasuredStates(0, 0) below also gives 0.
            decodeIndexed(null, 127 - View.resolveSizeAndState(0, 0, 0), null, "", value4Out)
            val value4 = (value4Out[0] as String).intern()

            val key5Out = arrayOfNulls<Any>(1)
            decodeIndexed(null, 127 - TextUtils.getOffsetAfter("", 0), null, "", key5Out)
            val key5 = (key5Out[0] as String).intern()
            val value5Out = arrayOfNulls<Any>(1)
            decodeIndexed(null, 127 - View.combineMeasuredStates(0, 0), null, "", value5Out)
            val value5 = (value5Out[0] as String).intern()

            val key6Out = arrayOfNulls<Any>(1)
            decodePairs(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 14, "",
                (51 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(), key6Out
            )
            val key6 = (key6Out[0] as String).intern()
            val value6Out = arrayOfNulls<Any>(1)
            // For the group position 0L, getPackedPositionChild returns -1, so the length is 1.
            // resolveOpacity with equal inputs returns that input, so the shift is 100.
            decodePairs(
                -ExpandableListView.getPackedPositionChild(0L), "",
                (100 - Drawable.resolveOpacity(0, 0)).toByte(), value6Out
            )
            val value6 = (value6Out[0] as String).intern()

            // Seven pairs; a later pair with an equal key would replace an earlier one, since
            // HashMap keeps one value per key.
            flaggedValues = hashMapOf(
                Pair(key0, value0),
                Pair(key1, value1),
                Pair(key2, value2),
                Pair(key3, value3),
                Pair(key4, value4),
                Pair(key5, value5),
                Pair(key6, value6)
            )

            // initTock is still 1 here, because the decoders touch only decodeTick and decodeTock,
            // so tick is 10, initTick becomes 10 and the even test skips the throw.
            val tick = initTock + 9
            initTick = tick % 128
            if (tick % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initTables() {
            indexTable = charArrayOf()
            indexKey = 1898750990
            decodeFromChars = true
            decodeFromBytes = true
            pairTable = charArrayOf()
            pairKey = '\u1344'
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 165
        }

        // Decodes a string through a reflected character table and key; the result is stored in out[0].
        private fun decodeIndexed(text: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            // bytesText becomes a byte array only when it is non-null; the bytes path below
            // dereferences the result with !!, so a null bytesText fails there.
            var bytesSource: Any? = bytesText
            var tick = decodeTick
            decodeTock = (tick + 49) % 128
            if (bytesText != null) {
                tick += 57
                decodeTock = tick % 128
                bytesSource = (bytesText as java.lang.String).getBytes("")
            }
            val bytes = bytesSource as ByteArray?
            val chars: CharArray?
            if (text != null) {
                val textTick = decodeTock + 79
                decodeTick = textTick % 128
                if (textTick % 2 != 0) {
                    chars = text.toCharArray()
                    74 / 0
                } else {
                    chars = text.toCharArray()
                }
            } else {
                chars = null
            }
            // The cursor carries position and limit. It is handed to the reflected step method,
            // which is the only thing that moves position in the bytes and chars loops.
            val cursor = IndexCursor()
            var table = indexTable
            val intType = Int::class.java
            // Each table char is passed as an int to a reflected int-to-Char method, and the
            // results form a local table. Because indexTable itself is left as it is, every call
            // repeats this translation.
            if (table != null) {
                val tableTick = decodeTock + 97
                decodeTick = tableTick % 128
                val length: Int
                val decoded: CharArray
                if (tableTick % 2 != 0) {
                    length = table.size
                    decoded = CharArray(length)
                } else {
                    length = table.size
                    decoded = CharArray(length)
                }
                for (index in 0 until length) {
                    val code = table[index]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(code.code)
                        // MethodCache.lookup is tried first by id; resolve runs only on a miss.
                        // Worked: elapsedRealtime is positive after boot, so first is 4373; second
                        // is 45 when the double-tap timeout is below 65536; MeasureSpec.getMode(0)
                        // is 0, so salt is 29075.
                        var method = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val first = 4374 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            val second = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 45
                            val salt = (View.MeasureSpec.getMode(0) + 29075).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, salt, 1905239111, false,
                                methodName(zero.toInt(), zero.toInt() or 9, (-1).toShort()), arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException, so
                        // rethrowing its cause surfaces the original error to the caller.
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedChar
                }
                table = decoded
            }
            // indexKey goes through a reflected int-to-int method; the result is subtracted from
            // every table char picked below.
            val key = indexKey
            val keyValue = try {
                val args = arrayOf<Any?>(key)
                var method = MethodCache.lookup(-1695856741)
                if (method == null) {
                    // A touch slop below 256 and a key-repeat delay below 65536 give first 2074
                    // and second 88. Thread time is never below -1, so salt is 64399.
                    val first = (ViewConfiguration.getTouchSlop() shr 8) + 2074
                    val second = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 88
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val salt = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 64398).toChar()
                    val zero: Byte = 0
                    method = MethodCache.resolve(
                        first, second, salt, 1881805729, false,
                        methodName(zero.toInt(), zero.toInt() or 7, (-1).toShort()), arrayOf<Class<*>>(intType)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Fills result from the end of the input: position p reads bytes[size - 1 - p]. The
            // local limit is decremented, and cursor.limit keeps the full size.
            if (decodeFromBytes) {
                val bytesTick = decodeTick + 55
                decodeTock = bytesTick % 128
                val result: CharArray
                if (bytesTick % 2 == 0) {
                    cursor.limit = bytes!!.size
                    result = CharArray(cursor.limit)
                } else {
                    cursor.limit = bytes!!.size
                    result = CharArray(cursor.limit)
                }
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var limit = cursor.limit
                    if (position >= limit) {
                        out[0] = String(result)
                        return
                    }
                    limit--
                    result[position] = (table!![bytes!![limit - position] + offset].code - keyValue).toChar()
                    // The loop exits only when cursor.position reaches cursor.limit, and nothing
                    // in this loop changes position except this reflected call, which receives the
                    // cursor twice.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            // Color.rgb(0, 0, 0) is 0xFF000000, that is -16777216, so first is
                            // 3188, the same first the chars path computes. PointF.length(0, 0) is
                            // 0, so second is 44.
                            val first = -16774028 - Color.rgb(0, 0, 0)
                            val length = PointF.length(0.0f, 0.0f)
                            val second = 44 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            val salt = ((ViewConfiguration.getPressedStateDuration() shr 16) + 9568).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, salt, -367668450, false,
                                methodName(zero.toInt(), zero.toInt() or 8, (-1).toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The chars path reads from the end like the bytes path, but subtracts the offset from
            // the char code instead of adding it.
            if (decodeFromChars) {
                val charsTick = decodeTock + 33
                decodeTick = charsTick % 128
                val result: CharArray
                if (charsTick % 2 != 0) {
                    cursor.limit = chars!!.size
                    result = CharArray(cursor.limit)
                    cursor.position = 1
                } else {
                    cursor.limit = chars!!.size
                    result = CharArray(cursor.limit)
                    cursor.position = 0
                }
                while (true) {
                    val position = cursor.position
                    var limit = cursor.limit
                    if (position >= limit) {
                        out[0] = String(result)
                        return
                    }
                    limit--
                    result[position] = (table!![chars!![limit - position].code - offset].code - keyValue).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            // convertQuartSecToDecDegrees(0) is 0.0 and MeasureSpec.getSize(0) is
                            // 0, giving first 3188 and second 44. These match the bytes path, so
                            // both paths resolve the same step method.
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val first = 3188 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            val second = 44 - View.MeasureSpec.getSize(0)
                            val salt = (9568 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, salt, -367668450, false,
                                methodName(zero.toInt(), zero.toInt() or 8, (-1).toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The codes path advances position itself rather than through the reflected step, and
            // reads codes with !!, so it needs a non-null codes array.
            var position = 0
            cursor.limit = codes!!.size
            val result = CharArray(cursor.limit)
            while (true) {
                cursor.position = position
                position = cursor.position
                var limit = cursor.limit
                if (position >= limit) {
                    break
                }
                limit--
                result[position] = (table!![codes[limit - position] - offset].code - keyValue).toChar()
                position++
            }
            out[0] = String(result)
        }

        // Decodes a string two characters at a time through a square character table; the result is stored in out[0].
        private fun decodePairs(length: Int, text: String?, shift: Byte, out: Array<Any?>) {
            // text may be null here; it is dereferenced only when characters are decoded, so a
            // null text fails there.
            val chars = text?.toCharArray()
            val cursor = PairCursor()
            var table = pairTable
            val intType = Int::class.java
            // Builds a translated local copy of pairTable, char by char, through the same
            // reflected int-to-Char method that turns pairKey into keyChar below.
            if (table != null) {
                val tableTick = decodeTock + 3
                decodeTick = tableTick % 128
                val size: Int
                val decoded: CharArray
                if (tableTick % 2 != 0) {
                    size = table.size
                    decoded = CharArray(size)
                } else {
                    size = table.size
                    decoded = CharArray(size)
                }
                for (index in 0 until size) {
                    val code = table[index]
                    val decodedChar = try {
                        val args = arrayOf<Any?>(code.code)
                        var method = MethodCache.lookup(1934443532)
                        if (method == null) {
                            // Color.red(0) is 0, so first is 4652 and second is 40 for a fade
                            // duration below 65536. The keyChar lookup below also computes 4652
                            // and 40, and a salt of 0, so both calls resolve one method.
                            val first = Color.red(0) + 4652
                            val second = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 40
                            val salt = ExpandableListView.getPackedPositionGroup(0L).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, salt, -1718874058, false,
                                methodName(zero.toInt(), zero.toInt(), (zero - 1).toShort()), arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedChar
                }
                table = decoded
            }
            // keyChar.code serves as the row width of the square table: the cell at row r and
            // column c is table[r * width + c].
            val key = pairKey
            val keyChar = try {
                val args = arrayOf<Any?>(key.code)
                var method = MethodCache.lookup(1934443532)
                if (method == null) {
                    val first = 4652 - View.MeasureSpec.getMode(0)
                    val second = TextUtils.lastIndexOf("", '0', 0) + 41
                    val salt = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                    val zero: Byte = 0
                    method = MethodCache.resolve(
                        first, second, salt, -1718874058, false,
                        methodName(zero.toInt(), zero.toInt(), (zero - 1).toShort()), arrayOf<Class<*>>(intType)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // An odd length leaves a last char without a partner. It is decoded alone by
            // subtracting shift: for length 11, evenLength is 10 and result[10] = chars[10] -
            // shift.
            val result = CharArray(length)
            val evenLength: Int
            if (length % 2 != 0) {
                evenLength = length - 1
                result[evenLength] = (chars!![evenLength].code - shift).toChar()
            } else {
                evenLength = length
            }
            // Pairs are decoded at positions 0, 2, 4 and so on, and the cursor position advances
            // by 2 after each pair.
            if (evenLength > 1) {
                cursor.position = 0
                decodeTock = (decodeTick + 89) % 128
                while (true) {
                    var position = cursor.position
                    if (position >= evenLength) {
                        break
                    }
                    val pairTick = decodeTock + 19
                    decodeTick = pairTick % 128
                    val samePair = if (pairTick % 2 != 0) {
                        cursor.first = chars!![position]
                        cursor.second = chars[position % 0]
                        cursor.first == cursor.second
                    } else {
                        cursor.first = chars!![position]
                        cursor.second = chars[position + 1]
                        cursor.first == cursor.second
                    }
                    // A pair of equal chars skips the table: each char is only reduced by shift.
                    if (samePair) {
                        result[position] = (cursor.first.code - shift).toChar()
                        position++
                        result[position] = (cursor.second.code - shift).toChar()
                    } else {
                        // This 13-argument call receives the cursor and the width and returns a
                        // column. The row and column fields read below are not assigned anywhere
                        // else in this method, so their values depend on this call.
                        val otherColumn = try {
                            val args = arrayOf<Any?>(
                                cursor, cursor, keyChar.code, cursor, cursor, keyChar.code, cursor,
                                cursor, keyChar.code, cursor, cursor, keyChar.code, cursor
                            )
                            var method = MethodCache.lookup(-1112602864)
                            if (method == null) {
                                val first = 1564 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                val second = 36 - TextUtils.lastIndexOf("", '0')
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val salt = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                                val zero: Byte = 0
                                val two = (zero + 2).toByte()
                                val name = methodName(zero.toInt(), two.toInt(), (two - 3).toShort())
                                method = MethodCache.resolve(
                                    first, second, salt, 1466848042, false, name,
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                        intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                        Any::class.java, intType, Any::class.java
                                    )
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = cursor.firstColumn
                        // When the returned column equals the first column, a second reflected
                        // call supplies the first output index, and the second output comes from
                        // the second row at the first column.
                        if (otherColumn == firstColumn) {
                            val shiftedIndex = try {
                                val args = arrayOf<Any?>(
                                    cursor, cursor, keyChar.code, keyChar.code, cursor, cursor,
                                    keyChar.code, keyChar.code, cursor, keyChar.code, cursor
                                )
                                var method = MethodCache.lookup(-733282636)
                                if (method == null) {
                                    // Process.getGidForName("") finds no group and returns -1, so
                                    // first is 3443 and second is 45; normalizeMetaState(0) is 0,
                                    // so salt is 11314.
                                    val first = 3442 - Process.getGidForName("")
                                    val second = Process.getGidForName("") + 46
                                    val salt = (11314 - KeyEvent.normalizeMetaState(0)).toChar()
                                    val nameLength = nameBytes!!.size.toByte()
                                    val name = methodName(0, nameLength.toInt(), (nameLength - 5).toByte().toShort())
                                    method = MethodCache.resolve(
                                        first, second, salt, 1049340558, false, name,
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                            Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                        )
                                    )
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = cursor.secondRow * keyChar.code + cursor.firstColumn
                            val target = cursor.position
                            result[target] = table!![shiftedIndex]
                            result[target + 1] = table[secondIndex]
                        } else {
                            // When both chars share a row, each column is replaced through
                            // IndexMath.wrap, both new columns are stored back in the cursor, and
                            // each output char is read at its own row with the new column. Worked:
                            // with width 5, row 2 and column 3, the index is 2 * 5 + 3 = 13.
                            val firstRow = cursor.firstRow
                            val secondRow = cursor.secondRow
                            if (firstRow == secondRow) {
                                val secondColumn = IndexMath.wrap(cursor.secondColumn, keyChar.code, 1, keyChar.code)
                                cursor.secondColumn = secondColumn
                                val shiftedFirstColumn = IndexMath.wrap(firstColumn, keyChar.code, 1, keyChar.code)
                                cursor.firstColumn = shiftedFirstColumn
                                val target = cursor.position
                                result[target] = table!![firstRow * keyChar.code + secondColumn]
                                result[target + 1] = table[secondRow * keyChar.code + shiftedFirstColumn]
                            } else {
                                // Otherwise each output char is read at its own row and column as
                                // the cursor holds them.
                                val secondIndex = secondRow * keyChar.code + cursor.secondColumn
                                val target = cursor.position
                                result[target] = table!![firstRow * keyChar.code + firstColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    }
                    cursor.position += 2
                    decodeTick = (decodeTock + 117) % 128
                }
            }
            // Every char, including a trailing odd one, is finally XORed with 0x359a; this step
            // runs even when no pairs were decoded.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds the name of a reflected method from the name bytes.
        private fun methodName(count: Int, start: Int, offset: Short): String {
            val source = nameBytes
            // Every call here passes count 0, so the length is 1 and the loop returns right after
            // writing start + 107 as the only byte, without reading source.
            val length = count * 2 + 1
            var value = start + 107
            var index = offset + 4
            val result = ByteArray(length)
            var position: Int
            if (source == null) {
                // With no source the first value becomes index - value. A length above 1 would
                // then fail at source!!, since source is null.
                value = -value + index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (++position == length) {
                    // The deprecated String(byte[], int hibyte) constructor with hibyte 0 turns
                    // each byte b into the char (b and 0xFF), so the name is one char per byte.
                    return java.lang.String(result, 0).toString()
                }
                // Each further byte is the previous value minus the next source byte, read from
                // offset + 5 onwards.
                value = -source!![index] + value
            }
        }
    }

    // Runs the decoded command and reports whether its key/value output holds a flagged key or a flagged value.
    override fun isDetected(): Boolean {
        val runtime = Runtime.getRuntime()
        var detected = false
        val commandOut = arrayOfNulls<Any>(1)
        decodeIndexed(null, 127 - View.MeasureSpec.makeMeasureSpec(0, 0), null, "", commandOut)
        // Runtime.exec with a single string splits the command on whitespace. Only standard output
        // is read; a failure to start the command throws an IOException out of this method.
        val inputStream = runtime.exec((commandOut[0] as String).intern()).inputStream
        // use closes the reader, which closes the process's input stream, even when a return or an
        // exception leaves the block.
        BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
            val lines = ArrayList<String>()
            // All output is read to the end before any line is parsed, so the method blocks until
            // the command closes its output.
            reader.forEachLine { lines.add(it) }
            val entries = ArrayList<Pair<String, String>>()
            val iterator = lines.iterator()
            while (iterator.hasNext()) {
                checkTock = (checkTick + 15) % 128
                val line = iterator.next()
                val separatorOut = arrayOfNulls<Any>(1)
                // The separator is decoded again for each line with the same arguments.
                decodeIndexed(null, 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), null, "", separatorOut)
                // Kotlin's split with a String delimiter matches it literally, not as a regex.
                // Only the first two pieces are used, so anything after a second separator is
                // dropped, and a line without the separator gives one piece and is skipped.
                val parts = line.split((separatorOut[0] as String).intern())
                val entry: Pair<String, String>?
                if (parts.size > 1) {
                    val key = parts[0]
                    val value = parts[1]
                    // This first pass keeps a line as a candidate when its untrimmed key is in
                    // flaggedKeys or is a key of flaggedValues; values are not compared yet, and
                    // duplicate lines stay as separate entries.
                    if (key in flaggedKeys) {
                        entry = Pair(key, value)
                    } else {
                        val tick = checkTock + 81
                        checkTick = tick % 128
                        if (tick % 2 != 0) {
                            val known = flaggedValues.keys.contains(key)
                            94 / 0
                            entry = if (known) Pair(key, value) else null
                        } else {
                            entry = if (flaggedValues.keys.contains(key)) Pair(key, value) else null
                        }
                    }
                } else {
                    entry = null
                }
                if (entry != null) {
                    entries.add(entry)
                }
            }
            // When no line produced a candidate, the check reports false.
            if (entries.isEmpty()) {
                checkTock = (checkTick + 17) % 128
                return detected
            }
            for (entry in entries) {
                checkTock = (checkTick + 3) % 128
                val key = entry.first
                val value = entry.second
                // A flagged key alone is enough. For other keys, the value must equal the expected
                // one after trimming: if flaggedValues maps K to V, a line whose value part is " V
                // " trims to "V" and is a hit. The loop returns on the first hit.
                if (key in flaggedKeys || flaggedValues[key] == value.trim()) {
                    checkTick = (checkTock + 63) % 128
                    detected = true
                    return detected
                }
            }
            // Reached only when candidates existed but none had a flagged key or a matching value.
            return detected
        }
    }
}
