/*
 * Streams an in-memory byte array as an OkHttp request body in 8192-byte chunks, reporting an
 * integer percent to an optional listener before each chunk goes to the sink. contentType returns
 * null unless hasContentType is set; otherwise it builds the media type from a string that
 * decodeLiteral produces. decodeLiteral remaps a character table and derives a subtrahend through
 * methods fetched from MethodCache, loaded on a cache miss with a name from blendFunction, then
 * reads its input in reverse against that table. The companion counters slotA, slotB, decodeSlotA
 * and decodeSlotB are shared by every instance and are stepped modulo 128 on most calls.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.ByteArrayInputStream
import java.lang.reflect.Method
import okio.BufferedSink

/**
 * listener, when non-null, gets one truncated percent per chunk, taken before that chunk is
 * counted; with 20000 bytes the chunks are 8192, 8192 and 3616, and the even-parity formula
 * reports 0, 40 and 81.
 */
internal class ProgressRequestBody(
    private val content: ByteArray,
    private val hasContentType: Boolean = false,
    private val listener: ((Int) -> Unit)?,
) : RequestBody() {

    override fun contentType(): MediaType? {
        if (hasContentType) {
            // Counter parity chosen here steers branches elsewhere, such as the percent formula in
            // writeTo.
            slotA = (slotB + 37) % 128
            // Color.blue(0) takes the low byte of 0, so offset is 127.
            val offset = Color.blue(0) + 127
            val out = arrayOfNulls<Any>(1)
            decodeLiteral(null, offset, null, "", out)
            // decodeLiteral leaves its result in out[0]; intern makes equal results share one
            // String instance.
            val type = (out[0] as String).intern()
            // OkHttp's toMediaType throws IllegalArgumentException when the text is not a
            // well-formed media type.
            return with(MediaType) { type.toMediaType() }
        }
        slotA = (slotB + 119) % 128
        return null
    }

    override fun contentLength(): Long {
        val i = (slotB + 61) % 128
        slotA = i
        // The full array size, which matches the number of bytes writeTo emits.
        val length = content.size.toLong()
        val next = i + 61
        slotB = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return length
    }

    override fun writeTo(sink: BufferedSink) {
        val total = content.size.toLong()
        val bufferSize = 8192
        // One buffer is reused, so the listener and sink only ever see the current chunk.
        val buffer = ByteArray(bufferSize)
        var uploaded: Long = 0
        // use closes the stream whether the loop ends normally or throws; read returns -1 only
        // after the last byte.
        ByteArrayInputStream(content).use { fis ->
            var read: Int
            while (fis.read(buffer).also { read = it } != -1) {
                val i = slotA + 45
                slotB = i % 128
                // The parity of slotA+45 picks the formula; the even branch gives the share
                // already written, e.g. 16384 of 20000 bytes yields 81.92.
                val percent = if (i % 2 != 0) {
                    (100.0f - uploaded) / total
                } else {
                    uploaded * 100.0f / total
                }
                val callback = listener
                // A null listener only skips the report; the chunk is still written.
                if (callback != null) {
                    callback.invoke(percent.toInt())
                    slotA = (slotB + 101) % 128
                }
                // The count grows after the report, so each percent covers earlier chunks and
                // never the current one.
                uploaded += read
                // Writes only read bytes, since the final chunk usually fills part of the buffer.
                sink.write(buffer, 0, read)
                slotA = (slotB + 97) % 128
            }
        }
    }

    companion object {
        /**
         * Set by initKey; decodeLiteral reads its element 3, and blendFunction walks it from
         * start*3+4 upward.
         */
        private var key: ByteArray? = null

        private var keySize = 0

        private var decodeSlotA = 0

        private var decodeSlotB = 1

        private var slotB = 0

        private var slotA = 1

        /**
         * decodeLiteral remaps a local copy of this table on each call; when it is null the remap
         * is skipped.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * Fed through a looked-up method to give the value subtracted from every decoded char.
         */
        private var charKey = 1898751169

        /**
         * decodeFromBytes is tested first and selects the bytesText path; decodeFromChars false
         * selects codes; otherwise chars is used.
         */
        private var decodeFromChars = true

        private var decodeFromBytes = true

        /**
         * Runs once when the companion is first used, so key is set before any decode.
         */
        init {
            initKey()
        }

        @JvmStatic
        fun initKey() {
            key = byteArrayOf()
            keySize = 183
        }

        // Decodes an obfuscated string literal into out[0].
        @JvmStatic
        private fun decodeLiteral(
            chars: String?,
            offset: Int,
            codes: IntArray?,
            bytesText: String?,
            out: Array<Any?>,
        ) {
            // The parity of decodeSlotB+103 decides whether decoding proceeds; with the initial
            // decodeSlotB of 1 the sum is 104, even, so the first call continues.
            val round = decodeSlotB + 103
            decodeSlotA = round % 128
            if (round % 2 != 0) {
                throw NullPointerException()
            }
            var bytes: ByteArray? = null
            if (bytesText != null) {
                // ISO-8859-1 turns each char below 256 into one byte of equal value, so the bytes
                // mirror bytesText.
                bytes = bytesText.toByteArray(charset("ISO-8859-1"))
                decodeSlotB = (decodeSlotA + 47) % 128
            }
            val charInput = chars?.toCharArray()
            val cursor = DecodeCursor()
            var table = charTable
            val intType = Int::class.javaPrimitiveType!!
            // Each table char is mapped through the method cached under -1689325443; the result
            // replaces table for this call only, leaving charTable as it was.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        var method = MethodCache.cachedMethod(-1689325443)
                        // On a cache miss the Method is loaded with arguments built from platform
                        // calls and blendFunction, then invoked with a null receiver as a static
                        // method.
                        if (method == null) {
                            val first = 4372 - TextUtils.lastIndexOf("", '0', 0, 0)
                            val second = 45 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val third = (View.combineMeasuredStates(0, 0) + 29075).toChar()
                            val b = (key!![3] - 1).toByte()
                            val b1 = b
                            method = MethodCache.loadMethod(
                                first, second, third, 1905239111, false,
                                blendFunction(b, b1.toInt(), (b1 + 2).toByte()),
                                arrayOf<Class<*>>(intType),
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        // Reflection wraps the target's exception, so its cause is rethrown to
                        // surface the original error.
                        throw t.cause ?: t
                    }
                    mapped[index] = charValue
                }
                decodeSlotA = (decodeSlotB + 59) % 128
                table = mapped
            }
            val intValue = try {
                val args = arrayOf<Any?>(charKey)
                var method = MethodCache.cachedMethod(-1695856741)
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val first = 2075 - elapsedRealtimeNanos.compareTo(0L)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val second = elapsedRealtime.compareTo(0L) + 87
                    val third = (64399 - TextUtils.getOffsetBefore("", 0)).toChar()
                    val b = (key!![3] - 1).toByte()
                    val b1 = b
                    method = MethodCache.loadMethod(
                        first, second, third, 1881805729, false,
                        blendFunction(b, b1.toInt(), b1),
                        arrayOf<Class<*>>(intType),
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // result[i] takes source[length-1-i], reversing the input; for 3 bytes result[0] uses
            // source[2], and the signed byte plus offset indexes the table.
            if (decodeFromBytes) {
                val source = bytes!!
                cursor.length = source.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val index = cursor.position
                    var last = cursor.length
                    if (index >= last) {
                        out[0] = String(result)
                        return
                    }
                    decodeSlotB = (decodeSlotA + 97) % 128
                    last--
                    result[index] = (table!![source[last - index] + offset].code - intValue).toChar()
                    // position is not advanced in this loop itself; the looked-up method gets
                    // cursor as both arguments, and the loop ends only if that call raises
                    // position.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = MethodCache.cachedMethod(13928228)
                        if (method == null) {
                            val first = View.MeasureSpec.getSize(0) + 3188
                            val second = 43 - KeyEvent.getModifierMetaStateMask().toByte()
                            val third = (9567 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            val b = key!![3]
                            val b1 = (b - 1).toByte()
                            method = MethodCache.loadMethod(
                                first, second, third, -367668450, false,
                                blendFunction(b1, b1.toInt(), b),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // Here position is advanced inline, and offset is subtracted from each code instead of
            // added.
            if (!decodeFromChars) {
                val source = codes!!
                cursor.length = source.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    var index = cursor.position
                    var last = cursor.length
                    if (index >= last) {
                        break
                    }
                    last--
                    result[index] = (table!![source[last - index] - offset].code - intValue).toChar()
                    index++
                    cursor.position = index
                }
                out[0] = String(result)
                return
            }
            // The chars path subtracts offset from each char code and, like the bytes path, relies
            // on the looked-up method to advance cursor.
            val source = charInput!!
            cursor.length = source.size
            val result = CharArray(cursor.length)
            cursor.position = 0
            while (true) {
                val index = cursor.position
                var last = cursor.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = (table!![source[last - index].code - offset].code - intValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = MethodCache.cachedMethod(13928228)
                    if (method == null) {
                        val first = 3188 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val second = (ViewConfiguration.getJumpTapTimeout() shr 16) + 44
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val third = (packedPositionForChild.compareTo(0L) + 9569).toChar()
                        val b = key!![3]
                        val b1 = (b - 1).toByte()
                        method = MethodCache.loadMethod(
                            first, second, third, -367668450, false,
                            blendFunction(b1, b1.toInt(), b),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        // Builds a lookup string from the key bytes.
        @JvmStatic
        private fun blendFunction(
            start: Byte,
            end: Int,
            offset: Byte,
        ): String {
            // Builds 1-4*end bytes: the first is offset+114 and each next is the previous value
            // minus key[index]; with end -1 the array holds 5 bytes, with end 0 just the one.
            val source = key
            var index = start * 3 + 4
            val count = end * 4
            var value = offset + 114
            val result = ByteArray(1 - count)
            val last = 0 - count
            var position: Int
            // A null key negates the start value, adds last and skips one index; with end 0 the
            // loop returns before key is read.
            if (source == null) {
                value = -value + last
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                // Returns after filling position last, so last+1 bytes are written, exactly the
                // array size.
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                // The sum is computed as Int and toByte keeps its low 8 bits, so overflow wraps.
                value = -source!![index] + value
                index++
                position = next
            }
        }
    }
}
