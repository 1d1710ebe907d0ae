/*
 * Waits for a session on OzNetworkApi and, in its companion, holds string decoding and an
 * environment check that fills a packed result array. invokeSuspend starts
 * OzNetworkApi.awaitSession with this object as the continuation. Once label is set, it hands back
 * the resumed value instead. In the companion, decodeString and the keyTableA loop in getMediaSet
 * build short strings from byte tables. decryptStrings turns key and data strings into text
 * through reflectively resolved helpers, and getMediaSet uses that text as class names, method
 * names, file paths and expected file lines. The static counters stateA to stateD are read and
 * rewritten by invokeSuspend, decryptStrings and getMediaSet.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.zenmebex.liveness.sdk.network

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.AnalysisRequestAnalysisStatusUploadingMedia
import com.zenmebex.internal.IntMath
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.ObjectHelpers
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Reader
import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation for one awaitSession call; api is the instance passed to awaitSession each time the
 * block starts.
 */
class `ZenmeBexService$getIndex`(
    @JvmField val api: OzNetworkApi,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    @JvmField var outerApi: OzNetworkApi? = null
    @JvmField var nextApi: OzNetworkApi? = null
    /**
     * Holds the Result object most recently handed to invokeSuspend, stored before the label
     * check.
     */
    @JvmField var result: Any? = null
    /**
     * Zero until the first invokeSuspend; any nonzero value makes the next call return the resumed
     * value.
     */
    @JvmField var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Advances the shared counter: with stateC 0 the counter is 109, stateD becomes 109 and
        // parity is 1, so the final return branch runs.
        val counter = stateC + 109
        stateD = counter % 128
        val parity = counter % 2
        val api = this.api
        this.result = result
        // The await has already run once: its resumption delivers its result.
        if (label != 0) return result.getOrThrow()
        // Setting the top bit makes label nonzero before awaitSession starts, so a later resume of
        // this object takes the early return above.
        label = label or Int.MIN_VALUE
        if (parity == 0) {
            (suspend { OzNetworkApi.awaitSession(api) }).startCoroutineUninterceptedOrReturn(this)
            throw NullPointerException()
        }
        // startCoroutineUninterceptedOrReturn runs the block on the current thread with this
        // object as completion; it returns COROUTINE_SUSPENDED when awaitSession suspends, or
        // awaitSession's value when it finishes at once, and that value is returned unchanged.
        return (suspend { OzNetworkApi.awaitSession(api) }).startCoroutineUninterceptedOrReturn(this)
    }

    /**
     * Static state and helpers shared by every instance and caller; each counter update takes a
     * nonnegative sum modulo 128, so the counters stay in 0..127.
     */
    companion object {
        /**
         * Byte table read by the name-building loop in getMediaSet, starting with the entry at
         * index 4.
         */
        @JvmField var keyTableA: ByteArray? = null
        /**
         * Byte table read by decodeString; a null table takes the reset branch there.
         */
        @JvmField var keyTableB: ByteArray? = null
        /**
         * stateA and stateB are advanced only by decryptStrings.
         */
        @JvmField var stateA: Int = 0
        @JvmField var stateB: Int = 1
        /**
         * stateC and stateD are shared by invokeSuspend and getMediaSet, each set from the other
         * or from itself plus a constant.
         */
        @JvmField var stateC: Int = 0
        @JvmField var stateD: Int = 1

        /**
         * These three seeds are XORed with KEY_MASK inside decryptStrings; all are constants, so
         * their combined term is the same for every decoded character.
         */
        const val seedLong = -3308918158072343438L
        const val seedInt = 1967264882
        const val seedChar = '\uACD3'

        // 0xD2145C7775421472 as a signed long
        private const val KEY_MASK = -0x2DEBA3888ABDEB8EL

        /**
         * Fills both tables when the companion first loads, keyTableB first, so neither is null by
         * the time a companion method reads it.
         */
        init {
            initKeyTableB()
            initKeyTableA()
        }

        @JvmStatic
        fun initKeyTableA() {
            keyTableA = byteArrayOf()
        }

        @JvmStatic
        fun initKeyTableB() {
            keyTableB = byteArrayOf()
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 3 * count bytes. The first byte is 117 - offset, and
         * each following byte subtracts the next keyTableB entry, starting at index 4 - 3 * start.
         * With count 0 the array has one byte and the loop returns after writing it, never reading
         * the table. With count -1 it writes four bytes and reads three entries.
         */
        @JvmStatic
        fun decodeString(offset: Int, start: Short, count: Short): String {
            var value = 117 - offset
            val scaledCount = count * 3
            var index = 4 - start * 3
            val bytes = ByteArray(1 - scaledCount)
            val last = 0 - scaledCount
            val table = keyTableB
            var position = -1
            // Without a table, value is rebased to index - last and index moves one step before
            // the loop.
            if (table == null) {
                value = index - last
                index++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the result length equals
                    // the byte count.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = table!![index]
                index++
                value -= step
            }
        }

        /**
         * Decodes data into out[0] one character at a time, with key and shift perturbing local
         * copies of keyString and a char table. Each step reads two indexes from helpers invoked
         * on the media cursor and updates the cursor with a key char and a table char. It stores a
         * combined char into the table, copies the cursor's currentChar into the key copy, then
         * XORs that char with the data char and the seed term. out needs at least one slot.
         */
        @JvmStatic
        fun decryptStrings(key: Char, shift: Int, keyString: String, data: String, out: Array<Any?>) {
            // Updates stateA from stateB, then stateB from stateA + 105; both stay in 0..127 for
            // nonnegative inputs.
            stateA = (stateB + 19) % 128
            val dataChars = data.toCharArray()
            val keyChars = keyString.toCharArray()
            val counter = stateA + 105
            stateB = counter % 128
            if (counter % 2 == 0) {
                "".toCharArray()
                throw NullPointerException()
            }
            val tableChars = "".toCharArray()
            // Its index is the loop position and its currentChar is read after each step's helper
            // calls; the same object is passed to three of the four helpers.
            val media = AnalysisRequestAnalysisStatusUploadingMedia()
            val keyLength = keyChars.size
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars.size
            val table = CharArray(tableLength)
            // Working on copies leaves keyString and the table source untouched while key chars
            // and table entries are overwritten during decoding.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, table, 0, tableLength)
            // Only the first key char and the third table char take the caller's key and shift, so
            // these parameters alter the stream without changing array sizes.
            keyCopy[0] = (keyCopy[0].code xor key.code).toChar()
            table[2] = (table[2].code + shift).toChar()
            val dataLength = dataChars.size
            val decoded = CharArray(dataLength)
            val intType: Class<*> = Int::class.java
            media.index = 0
            while (media.index < dataLength) {
                val secondIndex: Int
                val combined: Char
                try {
                    // Each helper is looked up in MethodCache by a fixed int id and resolved with
                    // resolveMethod only when getAnalyses returns null. Arguments such as
                    // getLongPressTimeout() shr 16 give 0 for any value below 65536, leaving just
                    // the added constants.
                    var firstMethod = MethodCache.getAnalyses(2041468518)
                    if (firstMethod == null) {
                        firstMethod = MethodCache.resolveMethod(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 5369,
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 40,
                            (5590 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            -1821441444,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java),
                        )
                    }
                    // The helper is invoked with a null target, as a static method; its Int result
                    // indexes the table copy.
                    val firstIndex = (firstMethod as Method).invoke(null, media) as Int

                    var secondMethod = MethodCache.getAnalyses(292433533)
                    if (secondMethod == null) {
                        val axis = MotionEvent.axisFromString("") + 4607
                        val minVolume = AudioTrack.getMinVolume()
                        val volumeSign = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46
                        val marker = (ExpandableListView.getPackedPositionGroup(0L) + 26522).toChar()
                        secondMethod = MethodCache.resolveMethod(
                            axis,
                            volumeSign,
                            marker,
                            -72385977,
                            false,
                            decodeString(0x34, 0, 0),
                            arrayOf<Class<*>>(Any::class.java),
                        )
                    }
                    secondIndex = (secondMethod as Method).invoke(null, media) as Int

                    // Key chars are taken at media.index % 4, so keyString needs at least four
                    // chars; the char code is multiplied by 32718 before the update call.
                    val mixedKey = keyCopy[media.index % 4].code * 32718
                    val tableChar = table[firstIndex]
                    var updateMethod = MethodCache.getAnalyses(-913819564)
                    if (updateMethod == null) {
                        val capsMode = TextUtils.getCapsMode("", 0, 0) + 405
                        val deadChar = KeyEvent.getDeadChar(0, 0) + 42
                        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        updateMethod = MethodCache.resolveMethod(
                            capsMode,
                            deadChar,
                            ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 17865).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType),
                        )
                    }
                    (updateMethod as Method).invoke(null, media, mixedKey, tableChar.code)

                    val mixedSecond = keyCopy[secondIndex].code * 32718
                    val secondTableChar = table[firstIndex]
                    var combineMethod = MethodCache.getAnalyses(-140328202)
                    if (combineMethod == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val first = 2470 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        val second = View.resolveSizeAndState(0, 0, 0) + 43
                        val marker = (android.os.Process.myTid() shr 22).toChar()
                        combineMethod = MethodCache.resolveMethod(
                            first,
                            second,
                            marker,
                            493065932,
                            false,
                            decodeString(0x33, 0, 0),
                            arrayOf<Class<*>>(intType, intType),
                        )
                    }
                    // The combine helper takes two ints and returns a Char, which becomes the new
                    // table entry at secondIndex.
                    combined = (combineMethod as Method).invoke(null, mixedSecond, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause shows callers the original exception, and one without a
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
                table[secondIndex] = combined
                val current = media.currentChar
                // Storing currentChar back at secondIndex makes later steps depend on earlier
                // ones, so characters must be decoded strictly in order.
                keyCopy[secondIndex] = current
                val position = media.index
                // Only current and the data char vary per position; the seed term is the same
                // constant each time.
                decoded[position] = ((current.code xor dataChars[position].code).toLong() xor
                    (seedLong xor KEY_MASK) xor
                    (seedInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (seedChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                media.index = position + 1
            }
            out[0] = String(decoded)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getMediaSet(flags: Int, seed: Int): Array<Any?> {
            var adjusted: Int
            try {
                val firstShift = (ViewConfiguration.getEdgeSlop() shr 16) + 1705107170
                val firstKey = ((ViewConfiguration.getPressedStateDuration() shr 16) + 782).toChar()
                val methodNames = arrayOfNulls<String>(2)
                val firstOut = arrayOfNulls<Any>(1)
                decryptStrings(firstKey, firstShift, "", "", firstOut)
                methodNames[0] = (firstOut[0] as String).intern()
                val secondShift = ViewConfiguration.getLongPressTimeout() shr 16
                val threadTime = SystemClock.currentThreadTimeMillis()
                val secondKey = (18199 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                val secondOut = arrayOfNulls<Any>(1)
                decryptStrings(secondKey, secondShift, "", "", secondOut)
                methodNames[1] = (secondOut[0] as String).intern()
                // adjusted starts equal to flags and changes only on a true check with an odd
                // counter (xor 1) or on any exception (xor 2); for flags 0x10 these give 0x11 and
                // 0x12.
                adjusted = flags
                var index = 0
                while (index < 2) {
                    val methodName = methodNames[index]
                    val classShift = ViewConfiguration.getMinimumFlingVelocity() shr 16
                    val classKey = (35502 - KeyEvent.getDeadChar(0, 0)).toChar()
                    val classOut = arrayOfNulls<Any>(1)
                    decryptStrings(classKey, classShift, "", "", classOut)
                    // The class name is decoded again on each pass with the same key and shift, so
                    // both method names are looked up on one class.
                    val checkClass = Class.forName((classOut[0] as String).intern())
                    // getMethod finds a public no-arg method; reflection ignores the receiver for
                    // a static method, and a non-Boolean result fails the cast and lands in the
                    // catch.
                    if (checkClass.getMethod(methodName).invoke(checkClass) as Boolean) {
                        val counter = stateC + 57
                        stateD = counter % 128
                        // With stateC 0 the counter is 57, which is odd, so a true result sets
                        // adjusted to flags xor 1; an even counter leaves it equal to flags.
                        if (counter % 2 != 0) {
                            adjusted = flags xor 1
                        }
                        break
                    }
                    index++
                }
            } catch (e: Exception) {
                adjusted = flags xor 2
            }

            // Calls a no-arg method taken from MethodCache and reads its Long result; on a cache
            // miss the method name is built from keyTableA in the loop below.
            val timeValue = try {
                var method = MethodCache.getAnalyses(2031876389)
                if (method == null) {
                    val first = 3960 - View.MeasureSpec.getMode(0)
                    val second = 36 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val marker = (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar()
                    val table = keyTableA
                    val tableSeed = table!![4]
                    val scaled = tableSeed * 3
                    // Same scheme as decodeString but additive: 2 - 3 * seed bytes, starting from
                    // 101 - 4 * seed, each next byte adding table[index] - 52 from index 4 - 3 *
                    // seed.
                    var index = 4 - tableSeed * 3
                    var current = 101 - tableSeed * 4
                    val bytes = ByteArray(2 - scaled)
                    val last = 1 - scaled
                    var position = 0
                    while (true) {
                        bytes[position] = current.toByte()
                        if (position == last) {
                            method = MethodCache.resolveMethod(
                                first,
                                second,
                                marker,
                                -1814385377,
                                false,
                                String(bytes, Charsets.ISO_8859_1),
                                arrayOf<Class<*>>(),
                            )
                            break
                        }
                        position++
                        current = current + table[index] - 52
                        index++
                    }
                }
                (method as Method).invoke(null) as Long
            } catch (e: Throwable) {
                // The invoked method's exception is rethrown as its cause; unlike the checks
                // above, a failure here leaves getMediaSet.
                throw e.cause ?: e
            }

            // mixedValue combines base, timeValue and the hash of 491694306 through bitwise terms
            // weighted 614, -1228 and -613; only its high and low 32-bit halves are used below.
            val base = -636728190L
            val hash = ObjectHelpers.hash(491694306)
            val factor = 614L
            val hashValue = hash.toLong()
            val allBits = -1L
            val notBase = base xor allBits
            val partial = (notBase or timeValue) xor allBits
            val notTime = timeValue xor allBits
            val notHash = hashValue xor allBits
            val mixedValue = factor * (((notBase or notTime or notHash) xor allBits) or (allBits xor (notHash or base or timeValue))) +
                (-1228L * (((notBase or notHash) xor allBits) or partial or ((notHash or timeValue) xor allBits)) +
                    ((hashValue or partial or ((notTime or base) xor allBits)) * factor + (-613L * timeValue + 615L * base))) +
                1819689793L

            val uptime = SystemClock.uptimeMillis().toInt()
            val notUptime = uptime.inv()
            val elapsed = SystemClock.elapsedRealtime().toInt()
            // highMask and lowMask come from the current uptime and elapsed realtime, truncated to
            // Int, through fixed masks and weights.
            val highMask = ((uptime or 0xbbfeffaf.toInt()).inv() or ((notUptime or 0x7fcf7dd4).inv() or (0xeeb7aefb.toInt() or uptime).inv())) * 867 +
                (((0x6e872cd0 or uptime).inv() or 0x8030822b.toInt() or (0x3bce7d84 or uptime).inv()) * -1734 +
                    (((0x6e872cd0 or notUptime).inv() or (0x3bce7d84 or notUptime).inv()) * -867 + 1972008040))
            val lowMask = (elapsed or 0x32bd7df0) * 104 +
                ((elapsed.inv() or 0x77bd7df5).inv() * -104 +
                    (((0x8867d39a.toInt() or elapsed).inv() or 0x32982c60) * 104 + 2005432269))
            // integrity is zero only when the masked high half ORed with the masked low half
            // equals 1.
            val integrity = (((mixedValue shr 32).toInt() and highMask) or (mixedValue.toInt() and lowMask)) xor 1
            // (x or -x) shr 31 is all ones for any nonzero x, Int.MIN_VALUE included, and 0 for x
            // = 0, giving a branchless select mask; 5 gives -1 and 0 gives 0.
            val integrityMask = (integrity or -integrity) shr 31
            val adjustedDiff = flags xor adjusted
            val adjustedMask = (adjustedDiff or -adjustedDiff) shr 31
            // If adjusted differs from flags it wins; otherwise a nonzero integrity keeps flags
            // and a zero one gives flags xor 0xa, so flags 0x10 with integrity 0 yields 0x1A.
            val checkedFlags = (((flags and integrityMask) or ((flags xor 0xa) and integrityMask.inv())) and adjustedMask.inv()) or
                (adjusted and adjustedMask)

            var line: String? = null
            try {
                val pathShift = ExpandableListView.getPackedPositionType(0L)
                val pathKey = (22974 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                val pathOut = arrayOfNulls<Any>(1)
                decryptStrings(pathKey, pathShift, "", "", pathOut)
                val file = File((pathOut[0] as String).intern())
                // line stays set only when the file is readable and its first line differs from
                // the decoded expected text. A matching line, an unreadable or empty file, or any
                // exception leaves it null.
                if (file.canRead()) {
                    val reader: Reader = FileReader(file)
                    val bufferedReader = BufferedReader(reader)
                    val matches = try {
                        line = bufferedReader.readLine()
                        val expectedShift = (ViewConfiguration.getTapTimeout() shr 16) - 1794098155
                        val expectedKey = (12389 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                        val expectedOut = arrayOfNulls<Any>(1)
                        decryptStrings(expectedKey, expectedShift, "", "", expectedOut)
                        line == (expectedOut[0] as String).intern()
                    } catch (e: Throwable) {
                        // Both readers are closed before the exception is rethrown, and the outer
                        // catch then clears line.
                        reader.close()
                        bufferedReader.close()
                        throw e
                    }
                    reader.close()
                    bufferedReader.close()
                    if (matches) {
                        line = null
                    }
                } else {
                    line = null
                }
            } catch (e: Exception) {
                line = null
            }

            var secondMatches = false
            try {
                val pathShift = 1292159853 - ExpandableListView.getPackedPositionChild(0L)
                val pathKey = (TextUtils.indexOf("", '0', 0) + 56313).toChar()
                val pathOut = arrayOfNulls<Any>(1)
                decryptStrings(pathKey, pathShift, "", "", pathOut)
                val file = File((pathOut[0] as String).intern())
                if (file.canRead()) {
                    val reader: Reader = FileReader(file)
                    val bufferedReader = BufferedReader(reader)
                    try {
                        val firstLine = bufferedReader.readLine()
                        val expectedShift = 1658156896 - TextUtils.getOffsetAfter("", 0)
                        val expectedKey = (5141 - Color.blue(0)).toChar()
                        val expectedOut = arrayOfNulls<Any>(1)
                        decryptStrings(expectedKey, expectedShift, "", "", expectedOut)
                        secondMatches = firstLine == (expectedOut[0] as String).intern()
                    } finally {
                        reader.close()
                        bufferedReader.close()
                    }
                } else {
                    // Only this unreadable-file path advances stateC, from stateD + 25.
                    stateC = (stateD + 25) % 128
                    secondMatches = false
                }
            } catch (e: Exception) {
                secondMatches = false
            }

            var found: Array<Any?>? = null
            // The third file is read only after the second matched. found is set only when the
            // third matches too and line is non-null; its flags are flags xor 0x14, so 0x10
            // becomes 0x04.
            if (secondMatches) {
                var thirdMatches = false
                try {
                    val pathShift = ExpandableListView.getPackedPositionGroup(0L)
                    val pathKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    val pathOut = arrayOfNulls<Any>(1)
                    decryptStrings(pathKey, pathShift, "", "", pathOut)
                    val file = File((pathOut[0] as String).intern())
                    if (file.canRead()) {
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        try {
                            val firstLine = bufferedReader.readLine()
                            val expectedShift = 1658156896 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val expectedKey = (5141 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                            val expectedOut = arrayOfNulls<Any>(1)
                            decryptStrings(expectedKey, expectedShift, "", "", expectedOut)
                            thirdMatches = firstLine == (expectedOut[0] as String).intern()
                        } finally {
                            reader.close()
                            bufferedReader.close()
                        }
                        stateD = (stateC + 63) % 128
                    }
                } catch (e: Exception) {
                    thirdMatches = false
                }
                if (thirdMatches && line != null) {
                    found = arrayOf<Any?>(arrayOf<String>(line), intArrayOf(flags xor 0x14))
                }
            }
            // Without a full match the paths are empty and the stored flags equal flags.
            val paths = found ?: arrayOf<Any?>(arrayOf<String>(), intArrayOf(flags))

            val storedFlags = (paths[1] as IntArray)[0]
            val checkedDiff = flags xor checkedFlags
            val checkedMask = (checkedDiff or -checkedDiff) shr 31
            // storedFlags is used only when checkedFlags equals flags; flags 0x10, checkedFlags
            // 0x10 and storedFlags 0x04 give 0x04.
            val selectedFlags = (checkedMask and checkedFlags) or (checkedMask.inv() and storedFlags)
            val storedPaths = paths[0] as Array<String>
            val output = arrayOfNulls<Any>(4)
            val choice = arrayOfNulls<Any>(2)
            val storedDiff = flags xor storedFlags
            // slot is 1 when storedFlags differs from flags, else 0; the null goes to slot and
            // storedPaths to the other index. With slot 1, (-1 or 1) shr 31 is -1, inverted to 0,
            // so choice[0] holds storedPaths only in the differing case.
            val slot = ((storedDiff or -storedDiff) shr 31) and 1
            choice[slot] = null
            choice[((-slot or slot) shr 31).inv() and 1] = storedPaths
            val chosenPaths = choice[0] as Array<String>?
            output[0] = IntArray(1)
            val selectedHolder = IntArray(1)
            val flagsHolder = IntArray(1)
            val selectedXor = flags xor selectedFlags
            flagsHolder[0] = flags
            selectedHolder[0] = selectedFlags
            output[1] = selectedHolder
            output[2] = flagsHolder
            output[3] = chosenPaths
            // totalMemory is truncated to Int and combined with constants; the fourth argument is
            // 0x10 when selectedFlags differs from flags and 0 otherwise, and seed passes through
            // unchanged.
            val memory = Runtime.getRuntime().totalMemory().toInt()
            val notMemory = memory.inv()
            val mixResult = IntMath.mix(
                (notMemory or 0x19fbde4a).inv(),
                301,
                ((memory or 0xf1dca078.toInt()).inv() or 0x8235e02 or (0x1ffbdfcf or notMemory).inv()) * -301 +
                    (((0xf1dca078.toInt() or notMemory).inv() or 0x19fbde4a) * -602 - 503363184),
                ((selectedXor or -selectedXor) shr 31) and 0x10,
                seed,
            )
            // The shift-xor steps 13, 17 (unsigned) and 5 of a 32-bit xorshift scramble the mix
            // result before it is stored in output[0].
            val shifted = mixResult xor (mixResult shl 13)
            val folded = shifted xor (shifted ushr 17)
            (output[0] as IntArray)[0] = folded xor (folded shl 5)
            return output
        }
    }
}
