/*
 * Serializes and deserializes the MediaRequest hierarchy with Gson by handing each value to one of
 * two subtype adapters. On write it checks the runtime class. On read it parses the whole JSON
 * object first and chooses by which marker key the object contains. The marker keys and the error
 * prefix are built at run time by resolveString, which passes each input character through methods
 * fetched from MethodCache and combines the results with keyMask. The companion counters are
 * shared by every instance and by both directions, and every read and write call changes them.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.zenmebex.liveness.sdk.core.MediaRequest
import java.lang.reflect.Method
import com.google.gson.JsonParseException

/**
 * Holds the two delegate adapters given by the factory and writes no JSON structure of its own, so
 * the output is exactly what the chosen delegate writes.
 */
class MediaRequestTypeAdapter(
    private val actionAdapter: TypeAdapter<MediaRequest.ActionMediaRequest>,
    private val userMediaAdapter: TypeAdapter<MediaRequest.UserMedia>
) : TypeAdapter<MediaRequest>() {

    /**
     * Checks ActionMediaRequest first. A value that is neither subtype reaches neither delegate
     * and writes nothing.
     */
    private fun writeRequest(writer: JsonWriter, value: MediaRequest) {
        val i = stepIndex + 25
        mediaState = i % 128
        if (i % 2 != 0) {
            val isAction = value is MediaRequest.ActionMediaRequest
            throw NullPointerException()
        }
        if (value is MediaRequest.ActionMediaRequest) {
            actionAdapter.write(writer, value)
            return
        }
        if (value is MediaRequest.UserMedia) {
            stepIndex = (mediaState + 31) % 128
            userMediaAdapter.write(writer, value)
        }
    }

    // Picks the concrete adapter by the key present in the JSON object.
    private fun readRequest(reader: JsonReader): MediaRequest {
        // Reads one complete JSON value from the reader into a tree, so its keys can be checked
        // before any delegate runs. getAsJsonObject throws if that value is not an object.
        val jsonObject = JsonParser.parseReader(reader).getAsJsonObject()
        val i = 65519 - KeyEvent.keyCodeFromString("")
        val out = arrayOfNulls<Any>(1)
        resolveString("", i, out)
        val actionKey = (out[0] as String).intern()
        // asMap gives the object's members keyed by name, and both marker lookups below run
        // against it.
        val members = jsonObject.asMap()
        val request: MediaRequest
        // The first marker key is checked first, so an object that carries both keys is read as an
        // ActionMediaRequest.
        if (members.containsKey(actionKey)) {
            stepIndex = (mediaState + 25) % 128
            // fromJsonTree lets the delegate read the tree that is already parsed, because the
            // reader has already moved past this value.
            request = actionAdapter.fromJsonTree(jsonObject)
        } else {
            val i1 = 57781 - TextUtils.getCapsMode("", 0, 0)
            val out1 = arrayOfNulls<Any>(1)
            resolveString("", i1, out1)
            // An object with neither key can't be matched to a subtype, so the error message
            // appends the whole object to a resolved prefix.
            if (!members.containsKey((out1[0] as String).intern())) {
                val i2 = Gravity.getAbsoluteGravity(0, 0) + 2297
                val out2 = arrayOfNulls<Any>(1)
                resolveString("", i2, out2)
                val message = (out2[0] as String).intern() + jsonObject
                throw JsonParseException(message)
            }
            val i2 = mediaState + 109
            stepIndex = i2 % 128
            if (i2 % 2 == 0) {
                val discarded: MediaRequest = userMediaAdapter.fromJsonTree(jsonObject)
                throw NullPointerException()
            }
            request = userMediaAdapter.fromJsonTree(jsonObject)
        }
        stepIndex = (mediaState + 123) % 128
        return request
    }

    override fun read(reader: JsonReader): MediaRequest {
        stepIndex = (mediaState + 7) % 128
        val request = readRequest(reader)
        val i = mediaState + 111
        stepIndex = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        return request
    }

    override fun write(writer: JsonWriter, value: MediaRequest) {
        val i = stepIndex + 3
        mediaState = i % 128
        val parity = i % 2
        writeRequest(writer, value)
        if (parity != 0) {
            throw NullPointerException()
        }
        mediaState = (stepIndex + 61) % 128
    }

    companion object {
        /**
         * This is the table that decodeText reads from. initTables sets it to an array, so it is
         * non-null once the companion is initialized.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex: Int = 0

        private var cursorA: Int = 0
        private var cursorB: Int = 0

        /**
         * Both counters are only ever set as (other + positive constant) % 128 from starting
         * values 0 and 1, which keeps each of them in 0..127.
         */
        private var mediaState: Int = 0
        private var stepIndex: Int = 0

        /**
         * keyMask is combined with a fixed constant and XORed into every value the transform
         * method returns in resolveString.
         */
        private var keyMask: Long = 0L

        /**
         * Runs once when the companion is initialized, before any adapter method can read the
         * shared fields.
         */
        init {
            initTables()
            cursorA = 0
            cursorB = 1
            mediaState = 0
            stepIndex = 1
            keyMask = 2728572959015052612L
        }

        @JvmStatic
        fun initTables() {
            keyBytes = byteArrayOf()
            keyIndex = 124
        }

        // Decodes an obfuscated string into out[0] using reflectively loaded transforms.
        private fun resolveString(s: String?, i: Int, out: Array<Any?>) {
            val chars: Any?
            if (s != null) {
                cursorB = (cursorA + 57) % 128
                chars = s.toCharArray()
            } else {
                chars = s
            }
            // A null input fails at this cast, so callers must pass a non-null string. The output
            // has exactly as many characters as the input.
            val cs = chars as CharArray
            // DecodeState carries the caller's i as key and the running position as code. The same
            // instance is passed in both state slots of every reflective call.
            val onStatusChange = DecodeState()
            onStatusChange.key = i
            val length = cs.size
            val keys = LongArray(length)
            onStatusChange.code = 0
            val result = CharArray(length)
            try {
                while (true) {
                    val index = onStatusChange.code
                    // The loop ends only when code reaches the input length, and code changes only
                    // inside the advance method, so the loop depends on that method moving it
                    // forward.
                    if (index >= cs.size) break
                    cursorA = (cursorB + 117) % 128
                    val c = cs[index]
                    // Each reflective method is looked up by id first. The load arguments are
                    // computed only when the cache has no entry.
                    var transform = MethodCache.get(112962522)
                    if (transform == null) {
                        val i1 = 620 - TextUtils.getTrimmedLength("")
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        transform = MethodCache.load(
                            i1,
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 36,
                            (ExpandableListView.getPackedPositionType(0L) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    val value = (transform as Method).invoke(null, c.code, onStatusChange, onStatusChange) as Long
                    // The transform's Long is XORed with keyMask xor a fixed constant, so any
                    // change to keyMask changes every resolved character.
                    keys[index] = value xor (keyMask xor 0x9d5ceff070c11a6cuL.toLong())
                    var advance = MethodCache.get(-1628893784)
                    if (advance == null) {
                        val i1 = View.combineMeasuredStates(0, 0) + 4164
                        val i2 = 39 - ImageFormat.getBitsPerPixel(0)
                        val c1 = (36013 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        advance = MethodCache.load(
                            i1, i2, c1, 1948801426, false, decodeText(b.toInt(), b1.toInt(), b1),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, onStatusChange, onStatusChange)
                }
                // The second pass resets the position and keeps the low 16 bits of each stored
                // Long as one character, through toInt and then toChar.
                onStatusChange.code = 0
                while (true) {
                    val index = onStatusChange.code
                    if (index >= cs.size) break
                    result[index] = keys[index].toInt().toChar()
                    var advance = MethodCache.get(-1628893784)
                    if (advance == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val i1 = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 4163
                        val i2 = 40 - KeyEvent.normalizeMetaState(0)
                        val c = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 36013).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        advance = MethodCache.load(
                            i1, i2, c, 1948801426, false, decodeText(b.toInt(), b1.toInt(), b1),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, onStatusChange, onStatusChange)
                    cursorB = (cursorA + 67) % 128
                }
            } catch (e: Throwable) {
                // Reflective calls wrap the real failure; rethrow its cause when there is one.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The string is built only after both passes finish. If either pass fails, out[0] is
            // left unset.
            out[0] = String(result)
        }

        /**
         * Builds 1 - 2*headerLen bytes. The first byte is headerEnd*2 + 121, and each later byte
         * subtracts the next keyBytes entry, starting at index len*3 + 4, from the running value.
         * With headerLen 0, which both calls here pass, the loop returns after the first byte and
         * never reads the table.
         */
        private fun decodeText(len: Int, headerLen: Int, headerEnd: Byte): String {
            val doubled = headerLen * 2
            var acc = headerEnd * 2 + 121
            val table = keyBytes
            var i = len * 3 + 4
            val out = ByteArray(1 - doubled)
            val x = 0 - doubled
            var outIndex: Int
            // When keyBytes is null, the start index and accumulator are reset first. After
            // initTables the table is non-null and the else branch is taken.
            if (table == null) {
                var next = i
                next++
                acc = -i + x
                i = next
                outIndex = 0
            } else {
                outIndex = 0
            }
            while (true) {
                out[outIndex] = acc.toByte()
                val nextIndex = outIndex + 1
                if (outIndex == x) {
                    // ISO-8859-1 maps each byte to exactly one character, so the string length
                    // equals the byte count.
                    return String(out, Charsets.ISO_8859_1)
                }
                val b = table!![i]
                i++
                acc = -b + acc
                outIndex = nextIndex
            }
        }
    }
}
