package com.zenmebex.internal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object OzAbstractMediaCompanion {
    private var byteTable: ByteArray? = null
    private var tableOffset: Int = 0
    private var keySeed: Long = 0L
    private var charTable: CharArray? = null
    private var rotation: Int = 0
    private var nextRotation: Int = 0
    private var initCounter: Int = 0
    private var initCounterNext: Int = 0
    private var scanCounter: Int = 0
    private var scanCounterNext: Int = 0

    private const val DEFAULT_LETTER_OFFSET = 1

    private val allowedPackages: List<String>

    init {
        initByteTable()
        rotation = 0
        nextRotation = 1
        initCounter = 0
        initCounterNext = 1
        scanCounter = 0
        scanCounterNext = 1
        resetTables()

        allowedPackages = listOf(
            decodeString("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1).intern(),
            decodeCharArray("", IntArray(0), false).intern(),
            decodeCharArray("", IntArray(0), true).intern(),
            decodeString("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 1).intern(),
            decodeCharArray(null, IntArray(0), true).intern(),
            decodeCharArray("", IntArray(0), true).intern(),
            decodeCharArray("", IntArray(0), true).intern(),
            decodeString(
                "",
                DEFAULT_LETTER_OFFSET - (ViewConfiguration.getPressedStateDuration() shr 16)
            ).intern(),
            decodeCharArray("", IntArray(0), true).intern(),
            decodeCharArray("", IntArray(0), true).intern(),
            decodeString("", (Process.myPid() shr 22) + 1).intern(),
            decodeCharArray("", IntArray(0), false).intern(),
            decodeString("", SystemClock.elapsedRealtime().compareTo(0L)).intern(),
            decodeCharArray("", IntArray(0), false).intern(),
            decodeString("", -ExpandableListView.getPackedPositionChild(0L)).intern(),
            decodeCharArray("", IntArray(0), false).intern(),
            decodeString("", Process.getElapsedCpuTime().compareTo(0L)).intern(),
            decodeCharArray("", IntArray(0), false).intern(),
            decodeString("", (Process.myPid() shr 22) + 1).intern(),
            decodeString("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).intern(),
            decodeString(
                "",
                (ViewConfiguration.getPressedStateDuration() shr 16) + 1
            ).intern(),
            decodeString(
                "",
                DEFAULT_LETTER_OFFSET + ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
            ).intern(),
            decodeString("", DEFAULT_LETTER_OFFSET - Color.blue(0)).intern()
        )
        initCounterNext = (initCounter + 93) % 128
    }

    // Collects the packages of all activities matching the intent and reports those on the allowed list.
    fun checkInstalledPackages(context: Context) {
        val listed: List<String>? = try {
            val intent = Intent(decodeString("", SystemClock.elapsedRealtimeNanos().compareTo(0L)).intern())
            intent.addCategory(
                decodeString("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1).intern()
            )
            val packageNames = ArrayList<String>()
            for (resolveInfo in context.packageManager.queryIntentActivities(intent, 0)) {
                val activityInfo = resolveInfo.activityInfo
                val packageName: String? = if (activityInfo != null) {
                    scanCounterNext = (scanCounter + 35) % 128
                    activityInfo.packageName
                } else {
                    null
                }
                if (packageName != null) {
                    scanCounterNext = (scanCounter + 93) % 128
                    packageNames.add(packageName)
                }
            }
            val matches = ArrayList<String>()
            for (packageName in packageNames) {
                if (!allowedPackages.contains(packageName)) continue
                val next = scanCounterNext + 95
                scanCounter = next % 128
                matches.add(packageName)
                if (next % 2 != 0) throw NullPointerException()
            }
            matches
        } catch (e: Throwable) {
            val next = scanCounterNext + 11
            scanCounter = next % 128
            if (next % 2 != 0) throw NullPointerException()
            null
        }
        if (listed != null && listed.isNotEmpty()) {
            val next = scanCounterNext + 19
            scanCounter = next % 128
            val args = arrayOf<Any?>(listed)
            val firstKey = DispatchKeys.next()
            val secondKey = DispatchKeys.next()
            val thirdKey = DispatchKeys.next()
            EventDispatcher.dispatch(
                secondKey, DispatchKeys.next(), 571075465, -571075461, args, firstKey, thirdKey
            )
            if (next % 2 != 0) throw NullPointerException()
        } else {
            scanCounter = (scanCounterNext + 87) % 128
        }
    }

    @JvmStatic
    fun resetTables() {
        keySeed = 7825420628940795511L
        charTable = charArrayOf()
    }

    @JvmStatic
    fun initByteTable() {
        byteTable = ByteArray((0 shl 3) shr 3)
        tableOffset = 88 shl 1
    }

    // Decodes an obfuscated string with the key seed and reflectively resolved char transforms.
    private fun decodeString(encoded: String?, index: Int): String {
        val chars: CharArray?
        if (encoded != null) {
            val next = rotation + 1
            nextRotation = next % 128
            if (next % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = XorDecodeState()
        val buffer = XorDecodeState.prepare(keySeed xor 0xECE45D975DEDAD32uL.toLong(), chars, index)
        state.index = 4
        while (true) {
            val idx = state.index
            if (idx >= buffer.size) break
            val step = idx - 4
            state.offset = step
            val key = (buffer[idx].code xor buffer[idx % 4].code).toLong()
            val seed = keySeed
            try {
                val decodeMethod = MethodCache.lookup(408957760) ?: MethodCache.resolve(
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 3402,
                    View.combineMeasuredStates(0, 0) + 41,
                    (Color.red(0) + 47621).toChar(),
                    -224303238,
                    false,
                    decodeChunk(0, 0, 0),
                    arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                )
                buffer[idx] = (decodeMethod as Method).invoke(null, key, step.toLong(), seed) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                val advanceMethod = MethodCache.lookup(359448991) ?: MethodCache.resolve(
                    View.combineMeasuredStates(0, 0) + 4204,
                    36 - TextUtils.indexOf("", '0', 0, 0),
                    TypedValue.complexToFloat(0).compareTo(0f).toChar(),
                    -5401179,
                    false,
                    decodeChunk(0, 0, 3),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decoded = String(buffer, 4, buffer.size - 4)
        val next = nextRotation + 65
        rotation = next % 128
        if (next % 2 != 0) throw NullPointerException()
        return decoded
    }

    // Decodes a string from a slice of the char table; indices hold start, length, shift and rotation.
    private fun decodeCharArray(
        encoded: String?,
        indices: IntArray,
        reverse: Boolean
    ): String {
        var bytes: ByteArray? = null
        if (encoded != null) {
            nextRotation = (rotation + 59) % 128
            bytes = encoded.toByteArray(charset(""))
        }
        val state = TableDecodeState()
        val start = indices[0]
        val length = indices[1]
        val shift = indices[2]
        val rotate = indices[3]
        var table = charTable
        if (table != null) {
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                val current = table[i]
                try {
                    val mapMethod = MethodCache.lookup(-1472096497) ?: MethodCache.resolve(
                        4876 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        36 - TextUtils.indexOf("", "", 0),
                        (1 - ViewConfiguration.getScrollFriction().compareTo(0f)).toChar(),
                        1115734837,
                        false,
                        decodeChunk(0, 0, 7),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                    mapped[i] = (mapMethod as Method).invoke(null, current.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = mapped
        }
        var chars = CharArray(length)
        System.arraycopy(table, start, chars, 0, length)
        if (bytes != null) {
            val next = nextRotation + 15
            rotation = next % 128
            val output = CharArray(length)
            state.position = if (next % 2 != 0) 1 else 0
            var previous = '\u0000'
            while (true) {
                val pos = state.position
                if (pos >= length) break
                val current = chars[pos]
                try {
                    if (bytes[pos].toInt() == 1) {
                        val markedMethod = MethodCache.lookup(-1252299814) ?: MethodCache.resolve(
                            SystemClock.elapsedRealtime().compareTo(0L) + 39,
                            40 - (ViewConfiguration.getScrollBarSize() shr 8),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            1603944416,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                        output[pos] = (markedMethod as Method).invoke(null, current.code, previous.code) as Char
                    } else {
                        val plainMethod = MethodCache.lookup(-785313474) ?: MethodCache.resolve(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 3908,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 52,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            1005602052,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                        output[pos] = (plainMethod as Method).invoke(null, current.code, previous.code) as Char
                    }
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                previous = output[state.position]
                try {
                    val advanceMethod = MethodCache.lookup(494981385) ?: MethodCache.resolve(
                        2894 - Process.getElapsedCpuTime().compareTo(0L),
                        72 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (54702 - TextUtils.indexOf("", '0', 0)).toChar(),
                        -146701005,
                        false,
                        decodeChunk(0, 0, 9),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = output
        }
        if (rotate > 0) {
            val buf = CharArray(length)
            System.arraycopy(chars, 0, buf, 0, length)
            val tail = length - rotate
            System.arraycopy(buf, 0, chars, tail, rotate)
            System.arraycopy(buf, rotate, chars, 0, tail)
        }
        if (reverse) {
            val rev = CharArray(length)
            state.position = 0
            while (true) {
                val pos = state.position
                if (pos >= length) break
                rev[pos] = chars[length - pos - 1]
                state.position = pos + 1
                rotation = (nextRotation + 91) % 128
            }
            chars = rev
        }
        if (shift > 0) {
            state.position = 0
            while (true) {
                val pos = state.position
                if (pos >= length) break
                chars[pos] = (chars[pos].code - indices[2]).toChar()
                state.position = pos + 1
            }
        }
        return String(chars)
    }

    // Builds a short name from the byte table; each byte maps to the char with the same low byte.
    private fun decodeChunk(start: Byte, span: Byte, base: Int): String {
        val table = byteTable
        var value = base + 97
        val doubled = span * 2
        var pos = start * 4 + 4
        val buffer = ByteArray(1 - doubled)
        val last = 0 - doubled
        var out = 0
        var delta: Int
        if (table == null) {
            delta = pos
        } else {
            buffer[out] = value.toByte()
            if (out++ == last) return String(buffer, Charsets.ISO_8859_1)
            delta = table[pos].toInt()
        }
        while (true) {
            pos++
            value += -delta
            buffer[out] = value.toByte()
            if (out++ == last) break
            delta = table!![pos].toInt()
        }
        return String(buffer, Charsets.ISO_8859_1)
    }
}
