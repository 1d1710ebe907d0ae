/*
 * Deserializes a JSON array of strings into a list of MediaSetType values for Gson. readValues
 * reads each string, passes it to NameMapper, which puts a string built by its decode routine in
 * front of it, and then to TypeLookup, which returns the entry whose mediaSet equals the result,
 * or null. Entries with no match are dropped, so the list can be shorter than the array.
 * NameMapper keeps its tables, key and flags in object state that its init block fills by calling
 * initNameBytes and then initCipher before any mapping runs. decode gets its char, key and cursor
 * helpers as reflected static methods.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Method

/**
 * read consumes one whole JSON array per call and returns a list built from its strings, in array
 * order.
 */
class MediaSetTypeListAdapter : TypeAdapter<List<MediaSetType>>() {

    /**
     * Maps a string to the first MediaSetType whose mediaSet equals it, by a linear scan of
     * values() in declaration order. It returns null when nothing matches, which makes mapNotNull
     * in readValues skip that element. If two entries share a mediaSet, the earlier one always
     * wins.
     */
    private object TypeLookup : (String) -> MediaSetType? {

        private fun find(name: String): MediaSetType? {
            for (entry in MediaSetType.values()) {
                if (entry.mediaSet == name) {
                    return entry
                }
            }
            return null
        }

        override fun invoke(name: String): MediaSetType? {
            return find(name)
        }
    }

    /**
     * Turns each incoming string into the key that TypeLookup searches for: a decoded prefix
     * followed by the string itself. It never returns null, so its mapNotNull stage keeps every
     * element. Because it is a singleton object, its fields are shared by all adapter instances.
     */
    private object NameMapper : (String) -> String {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var reversed = false
        private var alphabet: CharArray? = null
        private var cipherKey = 0
        private var useBytes = false
        private var decodeCounter = 0
        private var decodeSeed = 0
        private var initCounter = 0
        private var initSeed = 0
        private var invokeCounter = 0
        private var invokeSeed = 0

        /**
         * Order matters: nameBytes must exist before decodeName runs, and the alphabet, key and
         * flags from initCipher must exist before decode runs. Running both here sets them before
         * the first invoke. The seeds start at 1, and decode's parity checks depend on that value.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeSeed = 1
            initCounter = 0
            initSeed = 1
            invokeCounter = 0
            invokeSeed = 1
            initCipher()
            initCounter = (initSeed + 123) % 128
        }

        // Decodes an obfuscated string into out[0]; the cipher helpers are resolved through reflection.
        private fun decode(text: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            // The flags choose the input. useBytes selects bytes; otherwise reversed selects
            // chars, and the remaining case uses codes. The string is turned into bytes as
            // ISO-8859-1, which maps each char below 256 to one byte.
            val bytes = bytesText?.toByteArray(charset("ISO-8859-1"))
            val chars: CharArray?
            if (text != null) {
                // The parity of decodeSeed + 89 picks the branch. With decodeSeed at 1 from init
                // the sum is 90, which is even, so chars simply holds the text's characters.
                val counter = decodeSeed + 89
                decodeCounter = counter % 128
                if (counter % 2 != 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                chars = text.toCharArray()
            } else {
                chars = null
            }
            val cursor = CursorState()
            var table = alphabet
            val intType = Int::class.java
            // Each alphabet entry is replaced by the Char that a reflected static method returns
            // for its code. The rebuilt table is then the lookup for all three input paths.
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    decodeCounter = (decodeSeed + 19) % 128
                    val code = table[index]
                    val value: Char = try {
                        val args = arrayOf<Any?>(code.code)
                        // When find returns null, load supplies the Method, and the result is then
                        // invoked statically with a null receiver.
                        var method = ReflectionCache.find(-1689325443)
                        if (method == null) {
                            val first = TextUtils.indexOf("", '0', 0, 0) + 4374
                            val maxVolume = AudioTrack.getMaxVolume()
                            val second = 46 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            val third = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 29075).toChar()
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = ReflectionCache.load(first, second, third, 1905239111, false,
                                decodeName(zero, same.toInt(), (same - 1).toByte().toShort()),
                                arrayOf<Class<*>>(intType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the helper in
                        // InvocationTargetException, so the cause is rethrown to surface the
                        // helper's own exception. Other failures have no cause and pass through
                        // unchanged.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                table = decoded
            }
            // The stored cipherKey goes through another reflected method. The Int it returns is
            // what gets subtracted from, or shifted into, each output char.
            val keyValue: Int = try {
                val args = arrayOf<Any?>(cipherKey)
                var method = ReflectionCache.find(-1695856741)
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val first = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2073
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val second = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 87
                    val third = (64399 - TextUtils.getTrimmedLength("")).toChar()
                    val zero: Byte = 0
                    val two = (zero + 2).toByte()
                    method = ReflectionCache.load(first, second, third, 1881805729, false,
                        decodeName(zero, two.toInt(), (two - 3).toByte().toShort()),
                        arrayOf<Class<*>>(intType))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!useBytes) {
                var position = 0
                if (reversed) {
                    // Output index i reads input position size-1-i, so this path emits the
                    // characters in reverse order. Each one is looked up in the table after
                    // subtracting offset and is then lowered by keyValue. The loop never
                    // increments cursor.index itself, so it ends only because the reflected method
                    // that receives the cursor moves it forward.
                    val size = chars!!.size
                    cursor.length = size
                    val result = CharArray(size)
                    cursor.index = 0
                    decodeCounter = (decodeSeed + 67) % 128
                    while (true) {
                        val index = cursor.index
                        var end = cursor.length
                        if (index >= end) {
                            out[0] = String(result)
                            return
                        }
                        end--
                        result[index] = (table!![chars[end - index].code - offset].code - keyValue).toChar()
                        // Advances the cursor through a reflectively resolved method.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method = ReflectionCache.find(13928228)
                            if (method == null) {
                                val first = Gravity.getAbsoluteGravity(0, 0) + 3188
                                val second = 44 - (android.os.Process.myTid() shr 22)
                                val length = PointF.length(0.0f, 0.0f)
                                val third = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 9568).toChar()
                                val zero: Byte = 0
                                val one = (zero + 1).toByte()
                                method = ReflectionCache.load(first, second, third, -367668450, false,
                                    decodeName(zero, one.toInt(), (-one).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Applies the same reversed, offset and key transform as the path above, but over
                // int codes. A local position counter is written back to cursor on each pass.
                val size = codes!!.size
                cursor.length = size
                val result = CharArray(size)
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    var end = cursor.length
                    if (position >= end) {
                        break
                    }
                    decodeCounter = (decodeSeed + 73) % 128
                    end--
                    result[position] = (table!![codes[end - position] - offset].code - keyValue).toChar()
                    position++
                }
                out[0] = String(result)
                return
            }
            // This is the byte path, which initCipher selects by setting useBytes. Kotlin bytes
            // are signed, so a byte of -100 plus an offset of 127 indexes entry 27 of the table.
            val size = bytes!!.size
            cursor.length = size
            val result = CharArray(size)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var end = cursor.length
                if (index >= end) {
                    out[0] = String(result)
                    return
                }
                // With decodeSeed at 1 the sum is 2, which is even, so the else branch runs for
                // every byte.
                val counter = decodeSeed + 1
                decodeCounter = counter % 128
                if (counter % 2 != 0) {
                    end++
                    result[index] = (table!![bytes[end + index] % offset].code shl keyValue).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = ReflectionCache.find(13928228)
                        if (method == null) {
                            val first = View.getDefaultSize(0, 0) + 3188
                            val second = View.resolveSizeAndState(0, 0, 0) + 44
                            val third = (TextUtils.indexOf("", "", 0, 0) + 9568).toChar()
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = ReflectionCache.load(first, second, third, -367668450, false,
                                decodeName(zero, one.toInt(), (-one).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // end-- turns the length into the last valid index, so index 0 reads the final
                    // byte and the output comes out reversed, as in the other paths.
                    end--
                    result[index] = (table!![bytes[end - index] + offset].code - keyValue).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = ReflectionCache.find(13928228)
                        if (method == null) {
                            val first = Color.blue(0) + 3188
                            val second = TextUtils.indexOf("", '0') + 45
                            val third = (9568 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                            val zero: Byte = 0
                            val one = (zero + 1).toByte()
                            method = ReflectionCache.load(first, second, third, -367668450, false,
                                decodeName(zero, one.toInt(), (-one).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        fun initCipher() {
            alphabet = charArrayOf()
            cipherKey = 1898751038
            reversed = true
            useBytes = true
        }

        /**
         * offset is 126 plus the sign of the scroll friction, so it is 125, 126 or 127. decode
         * writes its result into the one-element out array, and that result is interned and placed
         * in front of name.
         */
        private fun mapName(name: String): String {
            invokeCounter = (invokeSeed + 53) % 128
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val offset = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 126
            val out = arrayOfNulls<Any>(1)
            decode(null, offset, null, "", out)
            val mapped = (out[0] as String).intern() + name
            invokeCounter = (invokeSeed + 39) % 128
            return mapped
        }

        /**
         * Delegates to mapName; the counter updates around the call stay within 0..127 because of
         * the % 128 steps.
         */
        override fun invoke(name: String): String {
            invokeCounter = (invokeSeed + 113) % 128
            val mapped = mapName(name)
            invokeSeed = (invokeCounter + 29) % 128
            return mapped
        }

        // Builds a method name from the name bytes; each byte becomes a char with a zero high byte.
        private fun decodeName(count: Byte, start: Int, position: Short): String {
            // Every call here passes a count of 0, so last is 0 and the loop stores value once,
            // returning a one-character name before it reads nameBytes. For larger counts, each
            // further char is the running value minus the next nameBytes entry, starting after
            // index position + 4. If nameBytes were null, the first value would become last minus
            // value.
            var value = 116 - start
            val last = count * 4
            val source = nameBytes
            var index = position + 4
            val result = ByteArray(last + 1)
            var written = -1
            if (source == null) {
                value = -value + last
                written = -1
            }
            while (true) {
                written++
                result[written] = value.toByte()
                if (written == last) {
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                index++
                value = -source!![index] + value
            }
        }

        /**
         * Sets the byte source for decodeName, which is why init calls this before anything else.
         */
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 13
        }
    }

    /**
     * generateSequence stops at the first null, which appears only once hasNext is false, so every
     * array element is read. toList forces the lazy sequence before endArray, so the array is
     * fully consumed before it is closed. nextString throws IllegalStateException on a nested
     * array, an object or a JSON null. An empty array gives an empty list, and duplicate strings
     * give duplicate entries.
     */
    private fun readValues(reader: JsonReader): List<MediaSetType> {
        reader.beginArray()
        val list = generateSequence { if (reader.hasNext()) reader.nextString() else null }
            .mapNotNull(NameMapper)
            .mapNotNull(TypeLookup)
            .toList()
        reader.endArray()
        return list
    }

    /**
     * Each call consumes exactly one JSON array from reader; a value that is not an array makes
     * beginArray throw.
     */
    override fun read(reader: JsonReader): List<MediaSetType> {
        return readValues(reader)
    }

    override fun write(writer: JsonWriter?, value: List<MediaSetType>?) {
    }
}
