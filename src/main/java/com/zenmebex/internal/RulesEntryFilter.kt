/*
 * Decides, for each entry of a zip archive, whether it is unpacked as a rule file, by testing
 * whether the entry name ends with a suffix produced by decodeLongs. decodeLongs turns each input
 * char into a long through a reflected method fetched from MethodCache, masks it with valueKey,
 * and then narrows every value back to a char. A second reflected call advances the shared
 * LongDecoderState between chars. The init block has to run initNameTable and initValueKey first,
 * because decodeName reads nameTable and decodeLongs reads valueKey. The counter fields are plain
 * vars that every call rewrites.
 */
package com.zenmebex.internal

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.zip.ZipEntry

/**
 * Selects the archive entries that are unpacked as rule files.
 */
internal object RulesEntryFilter : (ZipEntry) -> Boolean {
    /**
     * Byte source for decodeName; it stays null until initNameTable assigns it.
     */
    private var nameTable: ByteArray? = null
    private var nameTableKey = 0
    /**
     * Combined with a fixed constant to form the XOR mask applied to every decoded long;
     * initValueKey assigns it.
     */
    private var valueKey = 0L
    /**
     * Every counter is rewritten as a sum taken modulo 128, so each one stays in 0..127.
     */
    private var decodeCounterA = 0
    private var decodeCounterB = 0
    private var initCounterA = 0
    private var initCounterB = 0
    private var flowCounterA = 0
    private var flowCounterB = 0

    /**
     * initNameTable and initValueKey run here, before any decode can read nameTable or valueKey.
     */
    init {
        initNameTable()
        decodeCounterA = 0
        decodeCounterB = 1
        initCounterA = 0
        initCounterB = 1
        flowCounterA = 0
        flowCounterB = 1
        initValueKey()
        val step = initCounterA + 41
        initCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes every char into a long through reflected methods.
    private fun decodeLongs(text: String, key: Int): String {
        val step = decodeCounterA + 3
        decodeCounterB = step % 128
        val chars: CharArray
        if (step % 2 == 0) {
            72 / 0
            chars = text.toCharArray()
        } else {
            chars = text.toCharArray()
        }
        // The state carries the key and the current index. This loop never increments the index
        // itself; the reflected call at the end of each pass moves it forward.
        val state = LongDecoderState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        decodeCounterB = (decodeCounterA + 5) % 128
        // The loop ends only when the reflected call made after each char has moved state.index to
        // chars.size or beyond.
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                break
            }
            val c = chars[index]
            val value: Long
            try {
                val args = arrayOf<Any?>(c.code, state, state)
                // find is tried first with a fixed id, and resolve runs only when it returns null,
                // so later chars reuse the cached Method.
                var method = MethodCache.find(112962522)
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    method = MethodCache.resolve(
                        621 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                        36 - View.getDefaultSize(0, 0),
                        ((ViewConfiguration.getScrollBarSize() shr 8) + 46770).toChar(), -327483424, false, "",
                        arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java)
                    )
                }
                value = (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Rethrows the cause, for example the target of an InvocationTargetException, so
                // the caller sees the error raised inside the reflected method; if there is no
                // cause, e itself is rethrown.
                throw e.cause ?: e
            }
            // XOR is its own inverse, so applying the same mask of valueKey XOR constant twice
            // gives back the raw long.
            values[index] = value xor (valueKey xor 0x9d5ceff070c11a6cuL.toLong())
            try {
                val args = arrayOf<Any?>(state, state)
                var method = MethodCache.find(-1628893784)
                if (method == null) {
                    val first = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4164
                    val second = 40 - (ViewConfiguration.getTouchSlop() shr 8)
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val third = (36014 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                    method = MethodCache.resolve(
                        first, second, third, 1948801426, false, decodeName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Second pass: each long keeps its low 16 bits as a char, so the result has exactly as
        // many chars as text.
        val result = CharArray(length)
        // Resets the index, which the first loop left at chars.size.
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                return String(result)
            }
            result[index] = values[index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                var method = MethodCache.find(-1628893784)
                if (method == null) {
                    val first = (android.os.Process.myTid() shr 22) + 4164
                    val second = 40 - TextUtils.indexOf("", "")
                    val third = (TextUtils.indexOf("", '0') + 36014).toChar()
                    method = MethodCache.resolve(
                        first, second, third, 1948801426, false, decodeName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * The suffix is decoded again and interned on every call; an entry matches when its name ends
     * with that suffix.
     */
    private fun isRulesEntry(entry: ZipEntry): Boolean {
        flowCounterB = (flowCounterA + 101) % 128
        val name = entry.name
        val suffix = decodeLongs("", (ViewConfiguration.getScrollBarSize() shr 8) + 31469).intern()
        val matches = name.endsWith(suffix)
        val step = flowCounterA + 73
        flowCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return matches
    }

    /**
     * Delegates to isRulesEntry, so filter(RulesEntryFilter) applies the suffix test to each
     * entry.
     */
    override fun invoke(entry: ZipEntry): Boolean {
        val step = flowCounterB + 43
        flowCounterA = step % 128
        val parity = step % 2
        val matches = isRulesEntry(entry)
        if (parity != 0) {
            46 / 0
        }
        val next = flowCounterA + 51
        flowCounterB = next % 128
        if (next % 2 == 0) {
            21 / 0
        }
        return matches
    }

    @JvmStatic
    fun initValueKey() {
        // Fixed key that decodeLongs reads; it must be set before the first decode, and the init
        // block does this.
        valueKey = 3064425197985087900L
    }

    // Decodes the name of a reflected method; every byte becomes one char.
    private fun decodeName(offset: Int, shift: Byte, half: Short): String {
        // The output has half*3+1 bytes. The first byte is 121 - shift*4. Each later byte adds the
        // next table byte, starting at index 4 - offset*2. With half 0, last is 0, so the loop
        // stores one byte and returns before it reads the table.
        val last = half * 3
        var current = 121 - shift * 4
        var cursor = 4 - offset * 2
        val table = nameTable
        val out = ByteArray(last + 1)
        var index: Int
        if (table == null) {
            val start = cursor
            cursor++
            current = start + last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            out[index] = current.toByte()
            val next = index + 1
            // Stops after writing index last; each byte is mapped to one char through ISO-8859-1.
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val value = table!![cursor]
            cursor++
            current += value
            index = next
        }
    }

    @JvmStatic
    fun initNameTable() {
        // The table and its key are assigned together, before decodeName can read the table.
        nameTable = byteArrayOf()
        nameTableKey = 125
    }
}
