/*
 * MetaData holds one nullable string that Gson maps to and from the JSON key "property", and it
 * offers data-class style members: destructuring, copy, equals, hashCode and toString. Every one
 * of these members also reads and rewrites two counters, branchState and branchStep, which live in
 * the companion and are shared by all instances. toString builds its prefix text through
 * decodeString. decodeString looks up helper methods through ReflectionCache and builds their
 * names with buildName. Those names are read from nameBytes, which the companion's init block
 * fills through initNames before any decoding can run.
 */
package com.zenmebex.liveness.sdk.network.model

import camera.pigeon.CollectionJoiner
import com.google.gson.annotations.SerializedName

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.ReflectionCache
import com.zenmebex.internal.CipherCursor

import java.lang.reflect.Method

/**
 * The single field is the whole state of an instance, so equality, hashing and toString all depend
 * only on it.
 */
class MetaData(@field:SerializedName("property") private val property: String?) {

    /**
     * Supports destructuring such as val (p) = data; it adds 5 to branchState and stores the
     * remainder mod 128 in branchStep, so branchState 126 gives 131 and branchStep 3.
     */
    operator fun component1(): String? {
        val state = branchState
        val property = this.property
        val next = state + 5
        branchStep = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return property
    }

    /**
     * The default argument reuses this instance's property; afterwards branchState becomes
     * (branchStep + 107) mod 128, so branchStep 1 yields 108.
     */
    fun copy(property: String? = this.property): MetaData {
        val data = MetaData(property)
        branchState = (branchStep + 107) % 128
        return data
    }

    override fun equals(other: Any?): Boolean {
        // Adds 11 to branchStep and keeps the remainder mod 128 in both next and branchState; with
        // branchStep 1 both become 12.
        val step = branchStep + 11
        var next = step % 128
        branchState = next
        if (step % 2 != 0) {
            // Faults on purpose when this branch is taken
            val trap = 76 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        // A null or non-MetaData argument is unequal; next grows by 29 before going into
        // branchStep, so next 12 leaves branchStep at 41.
        if (other !is MetaData) {
            next += 29
            branchStep = next % 128
            return false
        }
        // Kotlin's != on String? is null-safe, so two instances whose properties are both null
        // compare equal.
        if (property != other.property) {
            // The two counters are chained: branchStep is derived from branchState and then feeds
            // the new branchState, e.g. branchState 12 gives branchStep 95 and branchState 104.
            branchStep = (branchState + 83) % 128
            branchState = (branchStep + 9) % 128
            return false
        }
        return true
    }

    fun getProperty(): String? {
        // Adds 7 to branchStep and stores the remainder mod 128 in branchState; with branchStep 1
        // that is 8.
        val step = branchStep + 7
        branchState = step % 128
        if (step % 2 != 0) {
            val property = this.property
            val trap = 36 / 0
            return property
        }
        return this.property
    }

    /**
     * A null property hashes to 0, and otherwise the String hash is returned, so instances that
     * equals treats as equal get the same hash code.
     */
    override fun hashCode(): Int {
        var step = branchStep
        val next = step + 63
        branchState = next % 128
        if (next % 2 != 0) {
            val property = this.property
            val trap = 53 / 0
            if (property == null) {
                step += 107
                branchState = step % 128
                return 0
            }
        } else if (this.property == null) {
            // Adds 107 to the value read from branchStep before the remainder goes into
            // branchState; branchStep 1 leaves 108.
            step += 107
            branchState = step % 128
            return 0
        }
        return this.property.hashCode()
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // The decoded prefix length comes from the platform's maximum fling velocity shifted right
        // by 16 and taken from 18.
        val length: Int = 18 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val currentThreadTimeMillis: Long = SystemClock.currentThreadTimeMillis()
        // key is 1 minus the sign of the thread time, so a positive time gives char 0 and a time
        // of exactly 0 gives char 1.
        val key: Char = (1 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
        val drawingCacheSize: Int = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
        // decodeString returns nothing, so it hands back the decoded text through this single-slot
        // array.
        val obj: Array<Any?> = arrayOfNulls(1)
        decodeString(length, key, drawingCacheSize, obj)
        // The decoded prefix is interned, appended to the builder, and passed with the property
        // and ')' to CollectionJoiner.appendWithSuffix, whose result is returned.
        val result: String = CollectionJoiner.appendWithSuffix(builder.append((obj[0] as String).intern()), property, ')')
        branchState = (branchStep + 89) % 128
        return result
    }

    companion object {
        /**
         * Source of the per-character deltas that buildName subtracts; the init block fills it
         * through initNames.
         */
        private var nameBytes: ByteArray? = null

        private var nameSeed: Int = 0

        /**
         * decodeTick and decodeTickSeed are counters that decodeString reads and updates,
         * following the same mod-128 pattern as the branch counters.
         */
        private var decodeTick: Int = 0

        private var decodeTickSeed: Int = 1

        /**
         * Companion-level, so every MetaData call moves the same pair of counters no matter which
         * instance is used.
         */
        private var branchState: Int = 0

        private var branchStep: Int = 1

        /**
         * decodeString reads its input characters from this array, starting at the offset it is
         * given.
         */
        private var encodedChars: CharArray = charArrayOf()

        /**
         * Passed unchanged as the third argument of the second reflective helper for every
         * character.
         */
        private var decodeKey: Long = -2678263731799986306L

        /**
         * Runs once when the companion is initialized, so nameBytes is set before toString can
         * reach buildName.
         */
        init {
            initNames()
        }

        // Decodes `length` characters from encodedChars into out[0] through reflectively resolved helpers
        private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            // Runs two passes over the cursor: the first turns each encoded char into a long in
            // values, and the second narrows those longs into chars.
            val cursor = CipherCursor()
            val values = LongArray(length)
            cursor.index = 0
            decodeTick = (decodeTickSeed + 109) % 128
            while (true) {
                val index: Int = cursor.index
                if (index >= length) {
                    break
                }
                val tick = decodeTickSeed + 85
                decodeTick = tick % 128
                val longType: Class<*> = java.lang.Long.TYPE
                val intType: Class<*> = Integer.TYPE
                // Both branches make the same three reflective calls; they differ in how
                // encodedChars is indexed and in how the lookup arguments are computed.
                if (tick % 2 != 0) {
                    val encoded: Char = encodedChars[offset * index]
                    val scrambled: Long = try {
                        val args: Array<Any?> = arrayOf(encoded.code)
                        // ReflectionCache.cached returns a previously resolved Method or null;
                        // only on null are the lookup arguments computed and resolve called.
                        var method: Any? = ReflectionCache.cached(-572730255)
                        if (method == null) {
                            val globalActionKeyTimeout: Long = ViewConfiguration.getGlobalActionKeyTimeout()
                            // For a positive timeout this gives 3188, the same id that the other
                            // branch reaches when the minimum volume is 0.
                            val id = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 3187
                            val size = (Process.myPid() shr 22) + 44
                            val mask = (9568 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                            val b1: Byte = 0
                            val b2: Byte = (b1 + 1).toByte()
                            method = ReflectionCache.resolve(id, size, mask, 924680267, false,
                                buildName(b1.toInt(), b2.toInt(), (b2 - 1).toByte()), arrayOf<Class<*>>(intType))
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException,
                        // so rethrowing the cause lets callers see the helper's own exception.
                        throw t.cause ?: t
                    }
                    val position: Long = index.toLong()
                    val decoded: Long = try {
                        // The first helper's result is combined with the character's position,
                        // decodeKey and key to produce the value stored for that position.
                        val args: Array<Any?> = arrayOf(scrambled, position, decodeKey, key.code)
                        var method: Any? = ReflectionCache.cached(1318105616)
                        if (method == null) {
                            val id = TextUtils.indexOf("", "", 0, 0) + 4118
                            val size = 45 - KeyEvent.getModifierMetaStateMask().toByte()
                            val mask = (Color.argb(0, 0, 0, 0) + 19123).toChar()
                            val b1: Byte = 0
                            val b2: Byte = (b1 + 3).toByte()
                            method = ReflectionCache.resolve(id, size, mask, -1538136534, false,
                                buildName(b1.toInt(), b2.toInt(), (b2 - 3).toByte()),
                                arrayOf<Class<*>>(longType, longType, longType, intType))
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    values[index] = decoded
                    try {
                        // Nothing else in the loop changes cursor.index, so ending the loop
                        // depends on this call, which receives the cursor twice, advancing it.
                        val args: Array<Any?> = arrayOf(cursor, cursor)
                        var method: Any? = ReflectionCache.cached(1429364011)
                        if (method == null) {
                            val id = ExpandableListView.getPackedPositionChild(0L) + 4042
                            val packedPositionForChild: Long = ExpandableListView.getPackedPositionForChild(0, 0)
                            val size = 76 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                            val mask = (52130 - TextUtils.indexOf("", '0', 0)).toChar()
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = ReflectionCache.resolve(id, size, mask, -1074591471, false,
                                buildName(b1.toInt(), b2.toInt(), b2), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    val encoded: Char = encodedChars[offset + index]
                    val scrambled: Long = try {
                        val args: Array<Any?> = arrayOf(encoded.code)
                        var method: Any? = ReflectionCache.cached(-572730255)
                        if (method == null) {
                            val minVolume: Float = AudioTrack.getMinVolume()
                            val id = 3188 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            val size = TextUtils.lastIndexOf("", '0') + 45
                            val mask = (9567 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                            val b1: Byte = 0
                            val b2: Byte = (b1 + 1).toByte()
                            method = ReflectionCache.resolve(id, size, mask, 924680267, false,
                                buildName(b1.toInt(), b2.toInt(), (b2 - 1).toByte()), arrayOf<Class<*>>(intType))
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    val position: Long = index.toLong()
                    val decoded: Long = try {
                        val args: Array<Any?> = arrayOf(scrambled, position, decodeKey, key.code)
                        var method: Any? = ReflectionCache.cached(1318105616)
                        if (method == null) {
                            val id = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 4118
                            val complexToFloat: Float = TypedValue.complexToFloat(0)
                            val size = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46
                            val zoomControlsTimeout: Long = ViewConfiguration.getZoomControlsTimeout()
                            val mask = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 19122).toChar()
                            val b1: Byte = 0
                            val b2: Byte = (b1 + 3).toByte()
                            method = ReflectionCache.resolve(id, size, mask, -1538136534, false,
                                buildName(b1.toInt(), b2.toInt(), (b2 - 3).toByte()),
                                arrayOf<Class<*>>(longType, longType, longType, intType))
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    values[index] = decoded
                    try {
                        val args: Array<Any?> = arrayOf(cursor, cursor)
                        var method: Any? = ReflectionCache.cached(1429364011)
                        if (method == null) {
                            val id = 4041 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val size = 77 - View.MeasureSpec.getMode(0)
                            val mask = (Color.blue(0) + 52131).toChar()
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = ReflectionCache.resolve(id, size, mask, -1074591471, false,
                                buildName(b1.toInt(), b2.toInt(), b2), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // The second pass resets the cursor and turns each stored long into one char.
            val chars = CharArray(length)
            cursor.index = 0
            while (true) {
                val index: Int = cursor.index
                if (index >= length) {
                    // This is the only exit: the filled array becomes the result string in out[0].
                    out[0] = String(chars)
                    return
                }
                // toInt().toChar() keeps only the low 16 bits, so 65601 (0x10041) becomes char
                // code 65.
                chars[index] = values[index].toInt().toChar()
                try {
                    val args: Array<Any?> = arrayOf(cursor, cursor)
                    var method: Any? = ReflectionCache.cached(1429364011)
                    if (method == null) {
                        val id = 4040 - ExpandableListView.getPackedPositionChild(0L)
                        val size = (ViewConfiguration.getJumpTapTimeout() shr 16) + 77
                        val mask = (TextUtils.indexOf("", '0', 0) + 52132).toChar()
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method = ReflectionCache.resolve(id, size, mask, -1074591471, false,
                            buildName(b1.toInt(), b2.toInt(), b2), arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
        }

        // Rebuilds a reflective member name from nameBytes
        private fun buildName(start: Int, base: Int, count: Byte): String {
            // The name has count * 3 + 1 bytes; the first byte is base + 98, and each later byte
            // is the previous one minus the next delta from source.
            val source: ByteArray? = nameBytes
            var value = base + 98
            val size = count * 3 + 1
            var position = 4 - start * 2
            val name = ByteArray(size)
            var written: Int
            // When source is null, position moves ahead by one and value is reset to size minus
            // the old position; for start 0 and count 0 that is 1 - 4 = -3.
            if (source == null) {
                var next = position
                next++
                value = -position + size
                position = next
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                name[written] = value.toByte()
                // With count 0, size is 1, so the first byte is written and the method returns
                // before source is read; every call in decodeString passes count 0.
                if (next == size) {
                    // This String constructor takes a high byte of 0, so each byte becomes a char
                    // with the same low 8 bits.
                    return java.lang.String(name, 0).toString()
                }
                val delta: Byte = source!![position]
                position++
                value = -delta + value
                written = next
            }
        }

        @JvmStatic
        fun initNames() {
            nameBytes = byteArrayOf()
            nameSeed = 180
        }
    }
}
