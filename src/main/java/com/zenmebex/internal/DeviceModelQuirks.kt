/*
 * Answers device-model questions: whether a companion's deviceDescription, or Build.MODEL, is
 * among names that are rebuilt at run time from encoded text or int blocks. The names come from
 * two private decoders, decryptChars (a character table plus a key) and decryptBlocks (16-round
 * Feistel rounds over pairs of ints), and each decoder writes its string into out[0]. Their
 * per-step math runs through methods fetched from MethodCache by id, built with createMethod on
 * first miss. The object's init must run staticInit and initConstants before any decoder, because
 * decodeName reads keyBytes and the decoders read cipherKey, seedA, seedChar and analyses. The
 * flow counters are stepped on every call, and getAnalyses() branches on their parity.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object DeviceModelQuirks {
    /**
     * Byte deltas that decodeName adds one by one to build a method name; staticInit sets it.
     */
    private var keyBytes: ByteArray? = null
    private var keyIndex: Int = 0
    /**
     * Mixed into every char that decryptChars outputs. Only its low 16 bits survive the final
     * toChar.
     */
    private var cipherKey: Long = 0
    /**
     * Source of the round keys for decryptBlocks. Each entry is passed through a cached method
     * before use, and entries 0 to 17 are read as the schedule.
     */
    private var analyses: IntArray? = null
    /**
     * Like seedA, xored into each decryptChars output char after being masked and narrowed.
     */
    private var seedChar: Char = 0.toChar()
    private var seedA: Int = 0

    // Counters that only steer the control flow of the string decoders.
    private var cipherStateA: Int = 0
    private var cipherStateB: Int = 0
    private var initStateA: Int = 0
    private var initStateB: Int = 0
    private var flowStateA: Int = 0
    private var flowStateB: Int = 0

    /**
     * staticInit has to come before the counter resets, and initConstants has to come before any
     * decoder call, since both only set fields that the later code reads.
     */
    init {
        staticInit()
        cipherStateA = 0
        cipherStateB = 1
        initStateA = 0
        initStateB = 1
        flowStateA = 0
        flowStateB = 1
        initConstants()
        val i = initStateB + 93
        initStateA = i % 128
        if (i % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 32 / 0
        }
    }

    // Decodes an obfuscated string with a character table and a key and stores it in out[0].
    private fun decryptChars(
        shift: Int,
        tableText: String?,
        keyText: String?,
        mask: Char,
        cipherText: String?,
        out: Array<Any?>
    ) {
        // Null cipher text leaves this null, and the !! below then throws NullPointerException.
        val cipherChars: CharArray?
        if (cipherText != null) {
            cipherStateB = (cipherStateA + 1) % 128
            cipherChars = cipherText.toCharArray()
        } else {
            cipherChars = null
        }
        // Both sources are copied before use, so the changes to key[0] and table[2] never touch
        // the callers' strings.
        val keySource = keyText?.toCharArray()
        val tableSource = tableText?.toCharArray()
        // Per-call state. Its index drives the loop, and its getAnalyses field, which this method
        // never sets, is read after the cached calls.
        val state = AnalysisRequestAnalysisStatusUploadingMedia()
        val keyLength = keySource!!.size
        val key = CharArray(keyLength)
        val tableLength = tableSource!!.size
        val table = CharArray(tableLength)
        System.arraycopy(keySource, 0, key, 0, keyLength)
        System.arraycopy(tableSource, 0, table, 0, tableLength)
        // The caller's mask flips bits of the first key char. A mask of 0 leaves it unchanged.
        key[0] = (key[0].code xor mask.code).toChar()
        // The caller's shift is added to the third table char, so the table must hold at least 3
        // chars. The Int sum is cut to 16 bits by toChar.
        table[2] = (table[2].code + shift).toChar()
        val length = cipherChars!!.size
        val result = CharArray(length)
        val intClass = Int::class.java
        state.index = 0
        // One output char per cipher char, so the result is exactly as long as cipherText.
        while (state.index < length) {
            cipherStateA = (cipherStateB + 75) % 128
            val first: Int
            val second: Int
            try {
                var method = MethodCache.getAnalyses(2041468518)
                if (method == null) {
                    val b: Byte = 0
                    method = MethodCache.createMethod(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 5369,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 40,
                        (View.resolveSizeAndState(0, 0, 0) + 5590).toChar(),
                        -1821441444, false, decodeName(b, b.toInt() or 0x34, b.toShort()),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                // A null receiver means the cached methods are static. The boxed result is unboxed
                // to Int and later used as an index into table and key.
                first = (method as Method).invoke(null, state) as Int
                var method1 = MethodCache.getAnalyses(292433533)
                if (method1 == null) {
                    val b: Byte = 0
                    val b1: Byte = b
                    method1 = MethodCache.createMethod(
                        4606 - Drawable.resolveOpacity(0, 0),
                        46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (26521 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        -72385977, false, decodeName(b, b1.toInt(), b1.toShort()),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                second = (method1 as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps any thrown exception in InvocationTargetException.
                // Rethrowing the cause lets callers see the original exception.
                throw e.cause ?: e
            }
            // key is indexed modulo 4, so it must hold at least 4 chars or this throws.
            val keyProduct = key[state.index % 4].code * 32718
            val tableChar = table[first]
            try {
                var method = MethodCache.getAnalyses(-913819564)
                if (method == null) {
                    method = MethodCache.createMethod(
                        Drawable.resolveOpacity(0, 0) + 405,
                        View.resolveSizeAndState(0, 0, 0) + 42,
                        (TextUtils.getOffsetBefore("", 0) + 17866).toChar(),
                        592014446, false, "",
                        arrayOf<Class<*>>(Any::class.java, intClass, intClass)
                    )
                }
                (method as Method).invoke(null, state, keyProduct, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyProduct2 = key[second].code * 32718
            val tableChar2 = table[first]
            val mixed: Char
            try {
                var method = MethodCache.getAnalyses(-140328202)
                if (method == null) {
                    val b: Byte = 0
                    val b1 = (b + 1).toByte()
                    method = MethodCache.createMethod(
                        Color.rgb(0, 0, 0) + 16779686,
                        TextUtils.getOffsetAfter("", 0) + 43,
                        (AndroidCharacter.getMirror('0').code - 48).toChar(),
                        493065932, false, decodeName(b, b1.toInt(), (b1 - 1).toShort()),
                        arrayOf<Class<*>>(intClass, intClass)
                    )
                }
                mixed = (method as Method).invoke(null, keyProduct2, tableChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The table and key are rewritten in place, so each later char depends on every
            // earlier step; the chars cannot be decoded out of order.
            table[second] = mixed
            key[second] = state.getAnalyses.toChar()
            val keyChar = key[second]
            val index = state.index
            // The same mask is xored onto cipherKey, seedA and seedChar, so each of them enters
            // the result in masked form.
            val xorMask = 0xd2145c7775421472uL.toLong()
            // Only the low 16 bits survive toChar. For example, a term whose low 16 bits are 0 has
            // no effect, whatever its high bits are.
            result[index] = (keyChar.code.toLong()
                    xor cipherChars[index].code.toLong()
                    xor (cipherKey xor xorMask)
                    xor (seedA.toLong() xor xorMask).toInt().toLong()
                    xor (seedChar.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        // The output slot is the single return path. Callers read out[0] as a String and intern
        // it.
        out[0] = String(result)
    }

    // Decodes an obfuscated string from 32-bit blocks with a 16-round Feistel cipher and stores it in out[0].
    private fun decryptBlocks(blocks: IntArray, length: Int, out: Array<Any?>) {
        // chunk holds the four 16-bit halves of one pair of ints. output holds two chars per int,
        // so blocks.size ints give blocks.size * 2 chars.
        val state = BlockCipherState()
        val chunk = CharArray(4)
        val output = CharArray(blocks.size * 2)
        // If analyses is null, keys stays null and the !! at keyCount throws before any block is
        // decoded.
        var keys = analyses
        val intClass = Int::class.java
        if (keys != null) {
            var counter = cipherStateB
            val next = counter + 17
            cipherStateA = next % 128
            val size: Int
            val transformed: IntArray
            var i: Int
            if (next % 2 != 0) {
                size = keys.size
                transformed = IntArray(size)
                i = 1
            } else {
                size = keys.size
                transformed = IntArray(size)
                i = 0
            }
            counter += 103
            cipherStateA = counter % 128
            // Each key is replaced by the result of cached method 135063419. keys only supplies
            // the schedule length; the schedule values come from the second pass below.
            while (i < size) {
                cipherStateB = (cipherStateA + 21) % 128
                val value = keys[i]
                val converted: Int
                try {
                    var method = MethodCache.getAnalyses(135063419)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val millis = SystemClock.currentThreadTimeMillis()
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        method = MethodCache.createMethod(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1799,
                            millis.compareTo(-1L) + 84,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            -489835711, false, decodeName(b, b1.toInt(), (b1 - 2).toShort()),
                            arrayOf<Class<*>>(intClass)
                        )
                    }
                    converted = (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[i] = converted
                i++
            }
            keys = transformed
        }
        // The schedule is as long as the key array, and the rounds read entries 0 to 17, so fewer
        // than 18 keys makes the round loop throw.
        val keyCount = keys!!.size
        val schedule = IntArray(keyCount)
        // Same per-entry conversion as above, run again on analyses. Its result is what is copied
        // into the schedule.
        var source = analyses
        if (source != null) {
            val size = source.size
            val converted = IntArray(size)
            for (i in 0 until size) {
                val value = source[i]
                val result: Int
                try {
                    var method = MethodCache.getAnalyses(135063419)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        method = MethodCache.createMethod(
                            1799 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 84,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            -489835711, false, decodeName(b, b1.toInt(), (b1 - 2).toShort()),
                            arrayOf<Class<*>>(intClass)
                        )
                    }
                    result = (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[i] = result
            }
            source = converted
        }
        // A copy, so changes to the schedule inside the block loop never reach analyses.
        System.arraycopy(source, 0, schedule, 0, keyCount)
        state.index = 0
        // The local index++ below never writes back to state.index. The loop ends only when
        // state.index reaches blocks.size, so it depends on the cached calls to move state.index
        // forward.
        while (true) {
            var index = state.index
            if (index >= blocks.size) {
                out[0] = String(output, 0, length)
                return
            }
            cipherStateA = (cipherStateB + 21) % 128
            // Each step reads blocks[index] and blocks[index + 1], so blocks must hold an even
            // count of ints. Each int is split into a high and a low 16-bit half.
            val high = blocks[index]
            val c1 = (high shr 16).toChar()
            chunk[0] = c1
            val c2 = high.toChar()
            chunk[1] = c2
            val c3 = (blocks[index + 1] shr 16).toChar()
            chunk[2] = c3
            index++
            val c4 = blocks[index].toChar()
            chunk[3] = c4
            // The two halves of each int are put back together: left from the first int, right
            // from the second. For 0x00010002 that is c1 = 1, c2 = 2, giving left = 65538.
            state.getAnalyses = (c1.code shl 16) + c2.code
            state.setAnalyses = (c3.code shl 16) + c4.code
            BlockCipherState.getMediaSet(schedule)
            // Each round xors a schedule key into the left half, runs the round function, and
            // swaps the halves through the cached mixing call.
            for (round in 0 until 16) {
                state.getAnalyses = state.getAnalyses xor schedule[round]
                val f = BlockCipherState.roundFunction(state.getAnalyses)
                val mixed: Int
                try {
                    var method = MethodCache.getAnalyses(-1001374723)
                    if (method == null) {
                        val b: Byte = 0
                        val b1 = (b + 3).toByte()
                        method = MethodCache.createMethod(
                            (android.os.Process.myTid() shr 22) + 2470,
                            KeyEvent.keyCodeFromString("") + 43,
                            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                            781283271, false, decodeName(b, b1.toInt(), (b1 - 3).toShort()),
                            arrayOf<Class<*>>(Any::class.java, intClass, Any::class.java, Any::class.java)
                        )
                    }
                    mixed = (method as Method).invoke(null, state, f, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.getAnalyses = state.setAnalyses
                state.setAnalyses = mixed
            }
            // After the 16 rounds the last swap is undone, and the halves are then xored with
            // schedule[16] and schedule[17].
            val left = state.getAnalyses
            val right = state.setAnalyses
            state.getAnalyses = right
            state.setAnalyses = left
            val newRight = left xor schedule[16]
            state.setAnalyses = newRight
            val newLeft = right xor schedule[17]
            state.getAnalyses = newLeft
            chunk[0] = (newLeft ushr 16).toChar()
            chunk[1] = newLeft.toChar()
            chunk[2] = (newRight ushr 16).toChar()
            chunk[3] = newRight.toChar()
            BlockCipherState.getMediaSet(schedule)
            // The four chars go to output[pos*2 .. pos*2+3]. This matches two ints per step only
            // if state.index moves by 2.
            val pos = state.index
            output[pos * 2] = chunk[0]
            output[pos * 2 + 1] = chunk[1]
            output[pos * 2 + 2] = chunk[2]
            output[pos * 2 + 3] = chunk[3]
            try {
                var method = MethodCache.getAnalyses(-2063145078)
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val b: Byte = 0
                    val b1 = (b + 5).toByte()
                    method = MethodCache.createMethod(
                        1523 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        41 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (35845 - android.os.Process.getGidForName("")).toChar(),
                        1875358640, false, decodeName(b, b1.toInt(), (b1 - 5).toShort()),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            cipherStateB = (cipherStateA + 105) % 128
        }
    }

    /**
     * True unless the companion's deviceDescription is the one decoded name, so an exact match
     * returns false.
     */
    @JvmStatic
    fun getAnalyses(companion: OzActionCompanion): Boolean {
        flowStateB = (flowStateA + 23) % 128
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // With elapsedRealtimeNanos above 0 the comparison gives 1, and the shift passed to
        // decryptChars is 1 - 1 = 0.
        val sign = elapsedRealtimeNanos.compareTo(0L)
        var z = true
        val mask = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
        val names = arrayOfNulls<String>(1)
        val out = arrayOfNulls<Any>(1)
        decryptChars(1 - sign, "\u0000\u0000\u0000\u0000", "", mask, "", out)
        names[0] = (out[0] as String).intern()
        val set = hashSetOf(names[0])
        // Exact, case-sensitive match through HashSet.contains. A null deviceDescription is only
        // found if the decoded name is null, which intern() rules out.
        if (!set.contains(companion.deviceDescription)) {
            flowStateA = (flowStateB + 113) % 128
        } else {
            z = false
        }
        flowStateB = (flowStateA + 119) % 128
        return z
    }

    /**
     * The result starts as true. The checks below can only lower it to false, and they run only
     * when the flow counter sum is even and SDK_INT is at most 33.
     */
    @JvmStatic
    fun getAnalyses(): Boolean {
        var z = true
        val i = flowStateB + 1
        flowStateA = i % 128
        run check@{
            if (i % 2 == 0 && Build.VERSION.SDK_INT <= 33) {
                val i1 = flowStateB + 1
                flowStateA = i1 % 128
                // The counter parity picks which SDK_INT to test. If the SDK matches and the model
                // equals the decoded name, the check block exits early with true.
                if (if (i1 % 2 != 0) Build.VERSION.SDK_INT == 87 else Build.VERSION.SDK_INT == 30) {
                    val model = Build.MODEL
                    val shift = 856217025 - KeyEvent.keyCodeFromString("")
                    val mask = Drawable.resolveOpacity(0, 0).toChar()
                    val out = arrayOfNulls<Any>(1)
                    decryptChars(shift, "\u0000\u0000\u0000\u0000", "", mask, "", out)
                    if (model == (out[0] as String).intern()) {
                        return@check
                    }
                }
                // The model is tested against three decoded prefixes in turn. A match on any of
                // them keeps the result true.
                val model = Build.MODEL
                val maxVolume = AudioTrack.getMaxVolume()
                val shift = -1374046340 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                val mask = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                val out = arrayOfNulls<Any>(1)
                decryptChars(shift, "\u0000\u0000\u0000\u0000", "", mask, "", out)
                // startsWith is case-sensitive, so a prefix that differs only in letter case does
                // not match.
                if (!model.startsWith((out[0] as String).intern())) {
                    val blocks = intArrayOf()
                    val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 7
                    val out1 = arrayOfNulls<Any>(1)
                    decryptBlocks(blocks, length, out1)
                    if (!model.startsWith((out1[0] as String).intern())) {
                        val shift1 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1223057207
                        val mask1 = KeyEvent.normalizeMetaState(0).toChar()
                        val out2 = arrayOfNulls<Any>(1)
                        decryptChars(shift1, "\u0000\u0000\u0000\u0000", "", mask1, "", out2)
                        if (!model.startsWith((out2[0] as String).intern())) {
                            flowStateB = (flowStateA + 111) % 128
                            // From SDK 31 up, a model with no matching prefix is still accepted if
                            // it equals one of six decoded names. Below 31 it gives false.
                            if (Build.VERSION.SDK_INT >= 31) {
                                val green = Color.green(0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val mask2 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                                val names = arrayOfNulls<String>(6)
                                val out3 = arrayOfNulls<Any>(1)
                                decryptChars(green, "\u0000\u0000\u0000\u0000", "", mask2, "", out3)
                                names[0] = (out3[0] as String).intern()
                                val blocks1 = intArrayOf()
                                val length1 = -16777206 - Color.rgb(0, 0, 0)
                                val out4 = arrayOfNulls<Any>(1)
                                decryptBlocks(blocks1, length1, out4)
                                names[1] = (out4[0] as String).intern()
                                val blocks2 = intArrayOf(-178897480, 430466408, 1084374158, 1887499783)
                                // For a fading edge length below 65536 the shift gives 0, so
                                // length2 is 7: the first 7 of the 8 chars decoded from these four
                                // ints.
                                val length2 = 7 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val out5 = arrayOfNulls<Any>(1)
                                decryptBlocks(blocks2, length2, out5)
                                names[2] = (out5[0] as String).intern()
                                val blocks3 = intArrayOf()
                                val length3 = 10 - (android.os.Process.myPid() shr 22)
                                val out6 = arrayOfNulls<Any>(1)
                                decryptBlocks(blocks3, length3, out6)
                                names[3] = (out6[0] as String).intern()
                                val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
                                val mask3 = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                                val out7 = arrayOfNulls<Any>(1)
                                decryptChars(measureSpec, "\u0000\u0000\u0000\u0000", "", mask3, "", out7)
                                names[4] = (out7[0] as String).intern()
                                val blocks4 = intArrayOf()
                                val length4 = Color.green(0) + 7
                                val out8 = arrayOfNulls<Any>(1)
                                decryptBlocks(blocks4, length4, out8)
                                names[5] = (out8[0] as String).intern()
                                // Array membership uses equals, so only an exact model string
                                // keeps the result true.
                                if (model !in names) {
                                    z = false
                                }
                            } else {
                                z = false
                            }
                        }
                    }
                }
            }
        }
        val i1 = flowStateB + 41
        flowStateA = i1 % 128
        if (i1 % 2 != 0) {
            throw NullPointerException()
        }
        return z
    }

    /**
     * The reverse sense of getAnalyses(companion): true only when deviceDescription equals one of
     * two decoded names.
     */
    @JvmStatic
    fun getMediaSet(companion: OzActionCompanion): Boolean {
        flowStateA = (flowStateB + 53) % 128
        val shift = ViewConfiguration.getScrollDefaultDelay() shr 16
        val mask = (37231 - View.resolveSizeAndState(0, 0, 0)).toChar()
        val names = arrayOfNulls<String>(2)
        val out = arrayOfNulls<Any>(1)
        decryptChars(shift, "\u0000\u0000\u0000\u0000", "", mask, "", out)
        names[0] = (out[0] as String).intern()
        val shift1 = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 449614397
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val mask1 = (13828 - zoomControlsTimeout.compareTo(0L)).toChar()
        val out1 = arrayOfNulls<Any>(1)
        decryptChars(shift1, "\u0000\u0000\u0000\u0000", "", mask1, "", out1)
        names[1] = (out1[0] as String).intern()
        val set = hashSetOf(*names)
        // Both names are decoded on every call; nothing is cached between calls.
        val contains = set.contains(companion.deviceDescription)
        flowStateB = (flowStateA + 47) % 128
        return contains
    }

    /**
     * Sets the values read by both decoders. It must run before either decoder, and the object's
     * init calls it.
     */
    @JvmStatic
    fun initConstants() {
        this.cipherKey = -3308918158072343438L
        this.seedA = 1967264882
        this.seedChar = 10392.toChar()
        this.analyses = intArrayOf()
    }

    // Rebuilds a reflected method name from the key bytes.
    private fun decodeName(b: Byte, i: Int, s: Short): String {
        // b scales the name length: the result holds 1 - 4*b bytes, so b = 0 gives a single byte.
        val count = b * 4
        var value = i + 65
        val bytes = keyBytes
        var pos = s * 2 + 4
        // A negative b makes the array longer. A positive b makes the size negative, and the
        // allocation throws NegativeArraySizeException.
        val result = ByteArray(1 - count)
        val last = 0 - count
        var index: Int
        // With no key bytes, the first value comes from the position and not from i. With key
        // bytes, it is i + 65.
        if (bytes == null) {
            val start = pos
            pos++
            value = start + last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            val next = index + 1
            // With b = 0, last is 0, so the loop returns after writing the first byte and keyBytes
            // is never read. The name is then the char whose code is the low byte of the first
            // value.
            if (index == last) {
                // Each byte becomes the char with the same unsigned value.
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            val delta = bytes!![pos]
            pos++
            value += delta
            index = next
        }
    }

    /**
     * The object's init calls this first, so keyBytes is set before decodeName can run.
     */
    @JvmStatic
    fun staticInit() {
        keyBytes = byteArrayOf()
        keyIndex = 224
    }
}
