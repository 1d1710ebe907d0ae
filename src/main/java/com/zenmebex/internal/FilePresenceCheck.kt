/*
 * Decides whether any path in a fixed set exists on the device and, if none does, whether either
 * of two further files contains a marker string. Every string is built once in the companion's
 * init block by three decoders, which draw on char tables and on methods resolved by reflection
 * through MethodCache. The key and table setters must run before any decoding, because every
 * decoder reads them. check() merges the decoded path arrays, passes any paths that exist to
 * SecurityReporter, and calls readMatches() only when none exist. Several counter pairs step
 * modulo 128, and the parity of each step chooses between branches.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method

/**
 * Looks for a set of known files. Found files are reported; when none exist,
 * two further files are read and searched for marker strings.
 */
class FilePresenceCheck : FileCheck {

    /**
     * Returns true when at least one decoded path exists, or when none exists but readMatches()
     * finds a marker. It returns false only when both tests fail. checkCounter can only be 0 or
     * 20: a call that finds paths from 0 sets checkState to 37 and then checkCounter to (37 + 91)
     * % 128 = 0, and any call that takes the fallback path and succeeds ends at (57 + 91) % 128 =
     * 20.
     */
    override fun check(): Boolean {
        // The order of concatenation sets the order of the reported paths, because filter keeps
        // input order. The marker strings are tested as paths too.
        val paths = listOf(thirdPaths, fourthPaths, markers, firstPaths, secondPaths).flatMap { it.asList() }
        val found = paths.filter { File(it).exists() }
        if (found.isNotEmpty()) {
            val step = checkCounter + 37
            checkState = step % 128
            // Only odd steps report. With checkCounter at 0 or 20, step is 37 or 57, both odd, so
            // found paths are reported on every call.
            if (step % 2 != 0) {
                SecurityReporter.instance.report(found)
            }
        } else {
            checkState = (checkCounter + 79) % 128
        }
        // The file contents are read only when no path exists. A false result from readMatches()
        // ends the call before checkCounter is updated.
        if (found.isEmpty()) {
            checkState = (checkCounter + 57) % 128
            if (!readMatches()) {
                return false
            }
        }
        // This is (57 + 91) % 128 = 20 after the fallback has run, or (37 + 91) % 128 = 0 after
        // paths were found with checkCounter at 0.
        checkCounter = (checkState + 91) % 128
        return true
    }

    /**
     * Holds the decoding keys and tables, the guard counters and the decoded string arrays. All of
     * them are set when the class is first initialised, which happens before check() can use them.
     */
    companion object {
        /**
         * Key bytes for methodName(). Reads start at index start + 5, because the position is
         * incremented before each read.
         */
        private var nameKey: ByteArray? = null
        /**
         * Masked with 7 or 0x1f and passed as the seed whenever a method name is built from
         * nameKey.
         */
        private var nameSeed = 0
        /**
         * Source chars for decodeWithTable(), read from offset to offset + length - 1. It is
         * lateinit, so initTables() must run before any decode.
         */
        private lateinit var longTable: CharArray
        /**
         * Passed unchanged into the per-char reflective transform of decodeWithTable().
         */
        private var longKey = 0L
        /**
         * A grid read row by row with width columns, so a char at row r and column c sits at index
         * r * width + c. decodePairs() transforms a copy of it per char before any lookup.
         */
        private var pairTable: CharArray? = null
        /**
         * Turned by a reflective transform into width, the column count of the grid, once per
         * decodePairs() call.
         */
        private var pairWidth = '\u0000'

        // Guard counters; their parity decides the branches that test them.
        private var decodeCounter = 0
        private var decodeState = 1
        private var initCounter = 0
        private var initState = 1
        private var checkCounter = 0
        private var checkState = 1

        /**
         * Key bytes for readerMethodName(). Reads start at 4 - offset * 3.
         */
        private var readerNameKey: ByteArray? = null
        /**
         * Masked with 7 when building one reader method name.
         */
        private var readerNameSeed = 0
        private var readerDecodeCounter = 0
        private var readerDecodeState = 1
        /**
         * Nothing in this class writes readCounter, so it stays 0 and every step derived from it
         * in readMatches() has a fixed value.
         */
        private var readCounter = 0
        private var readState = 1
        /**
         * Source chars for decodeTransformed(). Each char goes through a reflective transform
         * before the requested slice is copied.
         */
        private var transformTable: CharArray? = charArrayOf()

        /**
         * Terms that readMatches() searches for in file contents. They are also among the paths
         * that check() tests for existence.
         */
        private val markers: Array<String>
        private val firstPaths: Array<String>
        private val secondPaths: Array<String>
        private val thirdPaths: Array<String>
        private val fourthPaths: Array<String>

        /**
         * Sets the keys and tables first, since every decoder reads them, and then fills each
         * string array. Each decoder writes its result to out[0], and a fresh one-element array is
         * made for every call. Platform calls in the arguments are combined with constants to form
         * each length, key, shift and offset.
         */
        init {
            initNameKey()
            initTables()
            initReaderNameKey()

            var out = arrayOfNulls<Any>(1)
            decodeWithTable(
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 7,
                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                1 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                out
            )
            markers = arrayOf((out[0] as String).intern())

            // Both slots are overwritten below, each with the interned result of one decoder call.
            val first = Array(2) { "" }
            out = arrayOfNulls(1)
            decodePairs(17 - TextUtils.getOffsetBefore("", 0), "", (KeyEvent.normalizeMetaState(0) + 29).toByte(), out)
            first[0] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeWithTable(
                TextUtils.lastIndexOf("", '0', 0) + 15,
                (10594 - TextUtils.lastIndexOf("", '0')).toChar(),
                TextUtils.indexOf("", "", 0, 0) + 8,
                out
            )
            first[1] = (out[0] as String).intern()
            firstPaths = first

            val second = Array(8) { "" }
            out = arrayOfNulls(1)
            decodeWithTable(
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 22,
                TextUtils.getTrimmedLength("").toChar(),
                22 - (ViewConfiguration.getTouchSlop() shr 8),
                out
            )
            second[0] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(8 - KeyEvent.keyCodeFromString(""), "", (TextUtils.indexOf("", '0', 0, 0) + 46).toByte(), out)
            second[1] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(
                TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 19,
                "",
                (Color.rgb(0, 0, 0) + 16777282).toByte(),
                out
            )
            second[2] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(
                16 - View.resolveSize(0, 0),
                "",
                (98 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
                out
            )
            second[3] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(TextUtils.indexOf("", '0') + 15, "", (12 - TextUtils.indexOf("", "")).toByte(), out)
            second[4] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(MotionEvent.axisFromString("") + 13, "", (View.resolveSizeAndState(0, 0, 0) + 35).toByte(), out)
            second[5] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(
                14 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                "",
                (71 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toByte(),
                out
            )
            second[6] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(SystemClock.uptimeMillis().compareTo(0L) + 16, "", (Color.red(0) + 105).toByte(), out)
            second[7] = (out[0] as String).intern()
            secondPaths = second

            val third = Array(2) { "" }
            out = arrayOfNulls(1)
            decodePairs(
                9 - TextUtils.indexOf("", '0'),
                "",
                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 73).toByte(),
                out
            )
            third[0] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeWithTable(
                (ViewConfiguration.getLongPressTimeout() shr 16) + 15,
                (56542 - Color.alpha(0)).toChar(),
                43 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                out
            )
            third[1] = (out[0] as String).intern()
            thirdPaths = third

            val fourth = Array(3) { "" }
            out = arrayOfNulls(1)
            decodePairs(
                9 - Color.alpha(0),
                "",
                (TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 13).toByte(),
                out
            )
            fourth[0] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodePairs(
                11 - View.getDefaultSize(0, 0),
                "",
                (121 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toByte(),
                out
            )
            fourth[1] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeWithTable(
                View.combineMeasuredStates(0, 0) + 14,
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 8183).toChar(),
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 59,
                out
            )
            fourth[2] = (out[0] as String).intern()
            fourthPaths = fourth

            // initCounter is 0 here, so step is 69 and initState becomes 69. The step is odd, so
            // the throw is skipped.
            val step = initCounter + 69
            initState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun initNameKey() {
            // An empty array rather than null, so methodName() takes its non-null branch.
            nameKey = byteArrayOf()
            nameSeed = 105
        }

        @JvmStatic
        fun initTables() {
            longTable = charArrayOf()
            // A fixed key handed to every transform call in decodeWithTable().
            longKey = -5184213397486764782L
            pairTable = charArrayOf()
            // Becomes the grid width only after its reflective transform in decodePairs().
            pairWidth = '\u1347'
        }

        @JvmStatic
        fun initReaderNameKey() {
            // Not null, so readerMethodName() skips its null-key adjustment.
            readerNameKey = byteArrayOf()
            readerNameSeed = 145
        }

        // Decodes a string from longTable through reflectively resolved transforms.
        private fun decodeWithTable(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Produces length chars in two passes. The first turns each table char into a Long
            // through two reflective calls, and the second narrows each Long to a char. With
            // length 3 and offset 5, table chars 5, 6 and 7 are read. holder.index is never
            // incremented here, so both loops end only when the third reflective call, given the
            // holder twice, moves the index to length.
            try {
                val holder = IndexHolder()
                val values = LongArray(length)
                holder.index = 0
                decodeCounter = (decodeState + 101) % 128
                // The parameter types given to MethodCache.load() are the primitive int class, not
                // the boxed Integer, so javaPrimitiveType is used.
                val intType: Class<Int> = Int::class.javaPrimitiveType!!
                while (holder.index < length) {
                    val position = holder.index
                    val source = longTable[offset + position]
                    // find() is tried first for each char, and load() with the arguments below
                    // runs only when find() returns null.
                    var method = MethodCache.find(-572730255)
                    if (method == null) {
                        val seed = (nameSeed and 7).toByte()
                        val start = (-seed).toByte()
                        method = MethodCache.load(
                            3188 - ExpandableListView.getPackedPositionGroup(0L),
                            TextUtils.lastIndexOf("", '0') + 45,
                            (9568 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            924680267,
                            false,
                            methodName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    // The resolved method is invoked as static with a null receiver, and the table
                    // char is passed as its code.
                    val seedValue = (method as Method).invoke(null, source.code) as Long

                    method = MethodCache.find(1318105616)
                    if (method == null) {
                        val seed: Byte = 3
                        val start = (seed - 4).toByte()
                        val longType: Class<Long> = Long::class.javaPrimitiveType!!
                        method = MethodCache.load(
                            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 4119,
                            45 - ExpandableListView.getPackedPositionChild(0L),
                            (TextUtils.lastIndexOf("", '0') + 19124).toChar(),
                            -1538136534,
                            false,
                            methodName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                            arrayOf<Class<*>>(longType, longType, longType, intType)
                        )
                    }
                    // Combines the first result with the position, longKey and the key char's code
                    // into the Long stored for this position.
                    values[position] =
                        (method as Method).invoke(null, seedValue, position.toLong(), longKey, key.code) as Long

                    method = MethodCache.find(1429364011)
                    if (method == null) {
                        val seed: Byte = 0
                        val start = (seed - 1).toByte()
                        method = MethodCache.load(
                            4040 - ImageFormat.getBitsPerPixel(0),
                            78 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                            (52131 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            -1074591471,
                            false,
                            methodName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, holder, holder)
                }
                val chars = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    val position = holder.index
                    decodeState = (decodeCounter + 3) % 128
                    // toInt().toChar() keeps the low 16 bits of each Long, so 0x10041 becomes
                    // 0x0041.
                    chars[position] = values[position].toInt().toChar()
                    var method = MethodCache.find(1429364011)
                    if (method == null) {
                        val seed: Byte = 0
                        val start = (seed - 1).toByte()
                        method = MethodCache.load(
                            4040 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (android.os.Process.myTid() shr 22) + 77,
                            (52131 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            -1074591471,
                            false,
                            methodName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, holder, holder)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the invoked method in
                // InvocationTargetException. Rethrowing the cause surfaces the original exception,
                // and any other throwable passes through unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes a string pairwise through the table in pairTable.
        private fun decodePairs(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
            // Decodes two chars at a time. A pair of equal chars is lowered by shift; any other
            // pair is replaced by two chars read from the transformed grid, at positions that
            // reflective lookups store in state. A trailing odd char is handled alone. Every
            // output char is then XORed with 0x359a. For any positive length, encoded must be
            // non-null, because chars is dereferenced with !!.
            try {
                val chars: CharArray? = if (encoded != null) {
                    decodeState = (decodeCounter + 29) % 128
                    encoded.toCharArray()
                } else {
                    null
                }
                val state = PairCipherState()
                var table = pairTable
                val intType: Class<Int> = Int::class.javaPrimitiveType!!
                // When pairTable is set, a transformed copy replaces the grid for this call only.
                // pairTable itself keeps its original chars.
                if (table != null) {
                    val step = decodeCounter + 37
                    decodeState = step % 128
                    val size: Int
                    val decoded: CharArray
                    var index: Int
                    // The step parity sets whether the transform starts at index 0 or 1. With an
                    // odd step, every grid char is transformed.
                    if (step % 2 == 0) {
                        size = table.size
                        decoded = CharArray(size)
                        index = 1
                    } else {
                        size = table.size
                        decoded = CharArray(size)
                        index = 0
                    }
                    while (index < size) {
                        val source = table[index]
                        var method = MethodCache.find(1934443532)
                        if (method == null) {
                            val seed = (nameSeed and 0x1f).toByte()
                            val start: Byte = -1
                            method = MethodCache.load(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4652,
                                40 - Color.green(0),
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                                -1718874058,
                                false,
                                methodName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        decoded[index] = (method as Method).invoke(null, source.code) as Char
                        index++
                    }
                    table = decoded
                }
                var method = MethodCache.find(1934443532)
                if (method == null) {
                    val seed = (nameSeed and 0x1f).toByte()
                    val start: Byte = -1
                    method = MethodCache.load(
                        4653 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                        40 - TextUtils.getOffsetBefore("", 0),
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        -1718874058,
                        false,
                        methodName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                        arrayOf<Class<*>>(intType)
                    )
                }
                // The transformed width is the column count used in every row * width + column
                // index below.
                val width = (method as Method).invoke(null, pairWidth.code) as Char
                val decoded = CharArray(length)
                val limit: Int
                // An odd length leaves one char without a partner. In the odd-step branch, that
                // char sits at length - 1 and is lowered by shift, and limit drops to the even
                // count before it. For length 7, limit is 6 and three pairs follow.
                if (length % 2 != 0) {
                    val step = decodeCounter + 25
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        limit = length + 83
                        decoded[limit] = (chars!![limit].code % shift).toChar()
                    } else {
                        limit = length - 1
                        decoded[limit] = (chars!![limit].code - shift).toChar()
                    }
                } else {
                    limit = length
                }
                // A limit of 0 or 1 leaves no full pair, so only the XOR pass below changes the
                // output.
                if (limit > 1) {
                    state.index = 0
                    while (state.index < limit) {
                        val position = state.index
                        var counter = decodeCounter
                        val step = counter + 101
                        decodeState = step % 128
                        // With an odd step, the pair is the chars at position and position + 1,
                        // and their equality decides whether the grid is consulted at all.
                        val samePair = if (step % 2 == 0) {
                            state.first = chars!![position]
                            state.second = chars[position]
                            state.first == state.second
                        } else {
                            state.first = chars!![position]
                            state.second = chars[position + 1]
                            state.first == state.second
                        }
                        // Both chars of an equal pair are lowered by shift. With shift 12, two
                        // chars of code 0x50 both become 0x44.
                        if (samePair) {
                            counter += 77
                            val next = counter % 128
                            decodeState = next
                            decoded[position] = (state.first.code - shift).toChar()
                            decoded[position + 1] = (state.second.code - shift).toChar()
                            decodeCounter = (next + 117) % 128
                        } else {
                            // This call fills state with a row and a column for each char in a
                            // grid of width columns. Its Int result is then compared with
                            // firstColumn to detect a pair that shares a column.
                            var lookup = MethodCache.find(-1112602864)
                            if (lookup == null) {
                                val start: Byte = -1
                                lookup = MethodCache.load(
                                    Gravity.getAbsoluteGravity(0, 0) + 1564,
                                    38 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                                    (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                    1466848042,
                                    false,
                                    methodName(11.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java
                                    )
                                )
                            }
                            val result = (lookup as Method).invoke(
                                null,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state
                            ) as Int
                            val firstColumn = state.firstColumn
                            // For a shared column, a second lookup returns the grid index of the
                            // first output char, and the second output char comes from secondRow
                            // and firstColumn. With width 5, row 2 and column 3 give index 13.
                            if (result == firstColumn) {
                                lookup = MethodCache.find(-733282636)
                                if (lookup == null) {
                                    val start: Byte = -1
                                    lookup = MethodCache.load(
                                        3443 - (ViewConfiguration.getTapTimeout() shr 16),
                                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 45,
                                        (Drawable.resolveOpacity(0, 0) + 11314).toChar(),
                                        1049340558,
                                        false,
                                        methodName(13.toShort(), start.toInt(), (start + 1).toByte().toInt()),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java
                                        )
                                    )
                                }
                                val mappedIndex = (lookup as Method).invoke(
                                    null,
                                    state, state, width.code, width.code,
                                    state, state, width.code, width.code,
                                    state, width.code, state
                                ) as Int
                                val secondPosition = state.secondRow * width.code + state.firstColumn
                                val target = state.index
                                decoded[target] = table!![mappedIndex]
                                decoded[target + 1] = table[secondPosition]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // For a shared row, both columns go through IndexMath.wrap with
                                // step 1 and width, and are written back into state. Each char
                                // then takes the other's adjusted column in its own row.
                                if (firstRow == secondRow) {
                                    val secondColumn = IndexMath.wrap(state.secondColumn, width.code, 1, width.code)
                                    state.secondColumn = secondColumn
                                    val wrappedFirstColumn = IndexMath.wrap(firstColumn, width.code, 1, width.code)
                                    state.firstColumn = wrappedFirstColumn
                                    val target = state.index
                                    decoded[target] = table!![firstRow * width.code + secondColumn]
                                    decoded[target + 1] = table[secondRow * width.code + wrappedFirstColumn]
                                } else {
                                    val secondPosition = secondRow * width.code + state.secondColumn
                                    val target = state.index
                                    decoded[target] = table!![firstRow * width.code + firstColumn]
                                    decoded[target + 1] = table[secondPosition]
                                    decodeState = (decodeCounter + 19) % 128
                                }
                            }
                        }
                        // Advances by a whole pair; any trailing odd char was already placed
                        // before the loop.
                        state.index += 2
                    }
                }
                // Covers every position up to length, the trailing char included. For example,
                // 0x35fb XOR 0x359a gives 0x0061.
                for (index in 0 until length) {
                    decoded[index] = (decoded[index].code xor 0x359a).toChar()
                }
                out[0] = String(decoded)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds the name of a reflectively resolved method from nameKey.
        private fun methodName(seed: Short, start: Int, count: Int): String {
            // Writes size = count * 4 + 1 bytes. The first byte is seed + 98, and each later byte
            // is the previous one minus the next key byte. With count 0, as when start is -1, size
            // is 1, so only the first byte is written and the key is never read.
            val size = count * 4 + 1
            val key = nameKey
            var value = seed + 98
            var position = start + 4
            val bytes = ByteArray(size)
            var index: Int
            // With a null key, the first byte becomes size - (seed + 98) instead.
            if (key == null) {
                value = -value + size
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has exactly size
                    // chars.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value = -key!![position] + value
                index = next
            }
        }

        // Reads the two decoded files and looks for any marker in their first bytes.
        private fun readMatches(): Boolean {
            readState = (readCounter + 95) % 128
            // Returns true as soon as either file contains any marker. Missing or unreadable
            // files, and files that fail while being read, are skipped, so false means no match
            // was found in either.
            val paths = Array(2) { "" }
            var out = arrayOfNulls<Any>(1)
            // Both paths come from decodeTransformed() with reversal enabled.
            decodeTransformed(true, "", intArrayOf(), out)
            paths[0] = (out[0] as String).intern()
            out = arrayOfNulls(1)
            decodeTransformed(true, "", intArrayOf(), out)
            paths[1] = (out[0] as String).intern()
            for (path in paths) {
                val file = File(path)
                // Existence and readability are both checked before opening, so the open is
                // attempted only on files that pass both checks.
                if (file.exists()) {
                    readState = (readCounter + 111) % 128
                    if (file.canRead()) {
                        // runCatching swallows any exception from opening or reading, so such a
                        // file counts as no match. runCatching is inline, so the return true
                        // inside it leaves readMatches() directly.
                        runCatching {
                            val buffer = ByteArray(1024)
                            // A single read() fills at most 1024 bytes and may return fewer, so
                            // only the start of the file is searched. Unfilled bytes stay 0.
                            FileInputStream(file).use { it.read(buffer) }
                            // Byte sequences that are not valid UTF-8 decode to replacement chars
                            // instead of throwing.
                            val content = String(buffer, Charsets.UTF_8)
                            val terms = markers
                            readState = (readCounter + 25) % 128
                            for (term in terms) {
                                val step = readCounter + 15
                                readState = step % 128
                                // readCounter stays 0, so step is 15, which is odd, and the
                                // case-sensitive contains() is used.
                                val matches = if (step % 2 == 0) {
                                    content.contains(term, ignoreCase = true)
                                } else {
                                    content.contains(term)
                                }
                                if (matches) {
                                    return true
                                }
                            }
                        }
                    }
                }
                readState = (readCounter + 93) % 128
            }
            return false
        }

        // Decodes a string from transformTable: per-char transform, rotation, reversal and shift.
        private fun decodeTransformed(reverse: Boolean, encoded: String?, params: IntArray, out: Array<Any?>) {
            // params holds start, count, shift and rotation, in that order, and needs at least
            // four elements. The steps run in a fixed order: transform the table, copy count chars
            // from start, optionally chain a transform across the chars, rotate, reverse, and
            // lower by shift.
            try {
                val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
                val cursor = PositionHolder()
                val start = params[0]
                val count = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = transformTable
                val intType: Class<Int> = Int::class.javaPrimitiveType!!
                // When transformTable is set, a per-char transformed copy is used for this call
                // and the field keeps its original chars.
                if (table != null) {
                    val step = readerDecodeState + 13
                    readerDecodeCounter = step % 128
                    val size: Int
                    val decoded: CharArray
                    if (step % 2 != 0) {
                        size = table.size
                        decoded = CharArray(size)
                    } else {
                        size = table.size
                        decoded = CharArray(size)
                    }
                    for (index in 0 until size) {
                        val source = table[index]
                        var method = MethodCache.find(-1472096497)
                        if (method == null) {
                            val seed: Byte = 0
                            val countByte: Byte = seed
                            method = MethodCache.load(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4876,
                                37 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                                (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                                1115734837,
                                false,
                                readerMethodName(seed.toInt(), countByte, countByte.toInt()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        decoded[index] = (method as Method).invoke(null, source.code) as Char
                    }
                    table = decoded
                }
                var chars = CharArray(count)
                // Copies table[start] through table[start + count - 1]. If start + count exceeds
                // the table size, arraycopy throws.
                System.arraycopy(table!!, start, chars, 0, count)
                if (bytes != null) {
                    readerDecodeState = (readerDecodeCounter + 65) % 128
                    val transformed = CharArray(count)
                    cursor.position = 0
                    var previous = '\u0000'
                    while (true) {
                        val position = cursor.position
                        if (position >= count) {
                            chars = transformed
                            break
                        }
                        readerDecodeCounter = (readerDecodeState + 117) % 128
                        // A byte of 1 selects one transform and any other value selects the other.
                        // Both receive the char and the previous output char, which starts as NUL,
                        // so each result depends on the one before it.
                        if (bytes[position].toInt() == 1) {
                            val source = chars[position]
                            var method = MethodCache.find(-1252299814)
                            if (method == null) {
                                method = MethodCache.load(
                                    40 - Color.argb(0, 0, 0, 0),
                                    ImageFormat.getBitsPerPixel(0) + 41,
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    1603944416,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            transformed[position] = (method as Method).invoke(null, source.code, previous.code) as Char
                        } else {
                            val source = chars[position]
                            var method = MethodCache.find(-785313474)
                            if (method == null) {
                                method = MethodCache.load(
                                    (ViewConfiguration.getTouchSlop() shr 8) + 3908,
                                    KeyEvent.keyCodeFromString("") + 52,
                                    PointF.length(0.0f, 0.0f).compareTo(0.0f).toChar(),
                                    1005602052,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            transformed[position] = (method as Method).invoke(null, source.code, previous.code) as Char
                        }
                        previous = transformed[cursor.position]
                        // The loop ends only once this call, given cursor twice, moves
                        // cursor.position to count.
                        var method = MethodCache.find(494981385)
                        if (method == null) {
                            val seed = (readerNameSeed and 7).toByte()
                            val countByte = (seed - 1).toByte()
                            method = MethodCache.load(
                                2893 - Color.blue(0),
                                AudioTrack.getMinVolume().compareTo(0.0f) + 72,
                                ((KeyEvent.getMaxKeyCode() shr 16) + 54703).toChar(),
                                -146701005,
                                false,
                                readerMethodName(seed.toInt(), countByte, countByte.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                var index: Int
                // Rotates left by rotation. With count 5 and rotation 2, split is 3, so abcde
                // becomes cdeab: the first two chars move to the end.
                if (rotation > 0) {
                    val copy = CharArray(count)
                    index = 0
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                } else {
                    index = 0
                }
                // Writes reversed[i] = chars[count - 1 - i]. Setting cursor.position and reading
                // it back each time keeps it equal to index.
                if (reverse) {
                    val reversed = CharArray(count)
                    while (true) {
                        cursor.position = index
                        index = cursor.position
                        if (index >= count) {
                            break
                        }
                        readerDecodeCounter = (readerDecodeState + 67) % 128
                        reversed[index] = chars[count - index - 1]
                        index++
                    }
                    chars = reversed
                }
                // Only a positive shift is applied. Each char code is lowered by it, so 0x45 with
                // shift 4 becomes 0x41.
                if (shift > 0) {
                    cursor.position = 0
                    while (true) {
                        var position = cursor.position
                        if (position >= count) {
                            break
                        }
                        // params[2] holds the same value as shift.
                        chars[position] = (chars[position].code - params[2]).toChar()
                        position++
                        cursor.position = position
                    }
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds the name of a reflectively resolved method from readerNameKey.
        private fun readerMethodName(seed: Int, count: Byte, offset: Int): String {
            // Builds count * 4 + 1 bytes. The first byte is seed * 2 + 104, and each later byte
            // adds the key byte at the current position, which starts at 4 - offset * 3. With
            // count 0, only the first byte is written and the key is never read.
            val last = count * 4
            var value = seed * 2 + 104
            val key = readerNameKey
            var position = 4 - offset * 3
            val bytes = ByteArray(last + 1)
            var index = -1
            if (key == null) {
                value = last + position
                position++
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 turns each byte into one char, so the name has last + 1 chars.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = key!![position]
                position++
                value += step
            }
        }
    }
}
