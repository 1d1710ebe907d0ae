package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Has no instance state, so every instance reads the same companion lists and shares the same
 * mutable counters.
 */
internal class BuildPropertyCheck : DeviceCheck {

    /**
     * Compares the Build fields with the decoded names and name lists.
     * Returns true as soon as one of them matches.
     */
    override fun check(): Boolean {
        // Reads the eight Build fields once at the start; each one is then used in a prefix,
        // suffix or case-insensitive substring test.
        val brand = Build.BRAND
        val device = Build.DEVICE
        val finger = Build.FINGERPRINT
        val hardware = Build.HARDWARE
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val product = Build.PRODUCT
        val board = Build.BOARD

        // Each single name is decoded on every call. decryptString fills the one-element array,
        // and intern() returns the canonical String instance for that text.
        val brandPrefix = (arrayOfNulls<Any>(1).also {
            decryptString(568463655 - (ViewConfiguration.getPressedStateDuration() shr 16), "", "", (Process.myPid() shr 22).toChar(), "", it)
        }[0] as String).intern()
        // Brand and device form one pair: the pair returns true only when both prefixes match. A
        // brand match with a device mismatch falls through to the fingerprint tests.
        if (brand.startsWith(brandPrefix)) {
            // The thread time is reduced to its sign (-1, 0 or 1), and that sign shifts the seed
            // passed to the decoder.
            val threadTime = SystemClock.currentThreadTimeMillis()
            val devicePrefix = (arrayOfNulls<Any>(1).also {
                decryptString(568463656 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1), "", "", (-1 - MotionEvent.axisFromString("")).toChar(), "", it)
            }[0] as String).intern()
            if (device.startsWith(devicePrefix)) {
                return true
            }
        }
        // Only the sign of this result is used, as a -1, 0 or 1 offset on the seed.
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val fingerprintPrefix = (arrayOfNulls<Any>(1).also {
            decryptString(-436056184 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1), "", "", KeyEvent.keyCodeFromString("").toChar(), "", it)
        }[0] as String).intern()
        // A fingerprint that starts with this prefix skips everything else and reaches the final
        // return true. The suffix, board and brand tests below likewise each return true on a
        // match, so only a device that passes all of them reaches the list loops.
        if (!finger.startsWith(fingerprintPrefix)) {
            val minVolume = AudioTrack.getMinVolume()
            val fingerprintSuffix = (arrayOfNulls<Any>(1).also {
                decryptString(-1397075566 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1), "", "", (AndroidCharacter.getMirror('0').code - 48).toChar(), "", it)
            }[0] as String).intern()
            if (!finger.endsWith(fingerprintSuffix)) {
                // Derives stateA from stateB. On the first call, stateB is still 1 from init, so
                // stateA becomes (1 + 95) % 128 = 96.
                stateA = (stateB + 95) % 128
                val boardName = (arrayOfNulls<Any>(1).also {
                    decryptString(-281448234 - TextUtils.lastIndexOf("", '0'), "", "", (Color.argb(0, 0, 0, 0) + 18924).toChar(), "", it)
                }[0] as String).intern()
                // Board and brand are matched as case-insensitive substrings, not as prefixes.
                if (!board.contains(boardName, ignoreCase = true)) {
                    val brandName = (arrayOfNulls<Any>(1).also {
                        decryptString(TextUtils.indexOf("", '0', 0) - 281448232, "", "", (18924 - Color.blue(0)).toChar(), "", it)
                    }[0] as String).intern()
                    if (!brand.contains(brandName, ignoreCase = true)) {
                        // Lists are searched in the order hardware, model, manufacturer, product,
                        // each entry as a case-insensitive substring. The first hit in any list
                        // returns true.
                        for (s8 in hardwareBlocklist) {
                            if (hardware.contains(s8, ignoreCase = true)) {
                                return true
                            }
                        }
                        // stateB takes next mod 128, and an even next takes the throwing branch
                        // instead of the model loop. With stateA at 96, next is 215, which is odd,
                        // so the loop runs.
                        var next = stateA + 119
                        stateB = next % 128
                        if (next % 2 == 0) {
                            modelBlocklist.isEmpty()
                            throw NullPointerException()
                        }
                        for (s9 in modelBlocklist) {
                            if (model.contains(s9, ignoreCase = true)) {
                                return true
                            }
                        }
                        // Same pattern for the manufacturer list: with stateA at 96, next is 139,
                        // which is odd, so the loop runs.
                        stateB = (stateA + 63) % 128
                        next = stateA + 43
                        stateB = next % 128
                        if (next % 2 == 0) {
                            manufacturerBlocklist.isEmpty()
                            throw NullPointerException()
                        }
                        for (s10 in manufacturerBlocklist) {
                            if (manufacturer.contains(s10, ignoreCase = true)) {
                                // stateB is updated once more before the match is reported.
                                stateB = (stateA + 43) % 128
                                return true
                            }
                        }
                        // With stateA at 96, next is 195, which is odd, so the product loop runs.
                        next = stateA + 99
                        stateB = next % 128
                        if (next % 2 == 0) {
                            throw NullPointerException()
                        }
                        for (s11 in productBlocklist) {
                            if (product.contains(s11, ignoreCase = true)) {
                                return true
                            }
                        }
                        // Reached only when no prefix, suffix, substring or list test matched.
                        return false
                    } else {
                        return true
                    }
                } else {
                    return true
                }
            }
        }
        // Reached when the fingerprint starts with the prefix or ends with the suffix.
        return true
    }

    private companion object {

        /**
         * XOR masks: decryptString folds KEY_MASK into keyA, keyC and keyD for each char.
         * decryptWithOffset passes keyB xor OFFSET_KEY_MASK to OffsetCipherState.prepare.
         */
        private const val KEY_MASK = -0x2deba3888abdeb8eL
        private const val OFFSET_KEY_MASK = -0x131ba268a21252ceL

        /**
         * Read by decodeName; initKeyBytes sets it to an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var nameSeed = 0
        private var keyC = 0
        private var keyA: Long = 0
        private var keyB: Long = 0
        private var keyD: Char = 0.toChar()
        /**
         * Counters kept modulo 128 by decryptString and decryptWithOffset; init starts them at 0
         * and 1.
         */
        private var decodeCountA = 0
        private var decodeCountB = 0
        private var initCountA = 0
        private var initCountB = 0
        /**
         * Counters updated by check(); their parity picks a branch there.
         */
        private var stateA = 0
        private var stateB = 0

        /**
         * Each list is assigned exactly once in init and then only read by check().
         */
        private val hardwareBlocklist: List<String>
        private val modelBlocklist: List<String>
        private val productBlocklist: List<String>
        private val manufacturerBlocklist: List<String>

        /**
         * Order matters: keyBytes and the keys must be set before the first decode. Otherwise
         * decryptString and decryptWithOffset would fold in zero-valued keys, and decodeName would
         * see a null keyBytes.
         */
        init {
            initKeyBytes()
            decodeCountA = 0
            decodeCountB = 1
            initCountA = 0
            initCountB = 1
            stateA = 0
            stateB = 1
            initObfuscationKeys()

            // Builds the four-entry hardware list. It mixes both decoders, each with a seed and a
            // mask computed from platform calls.
            val hardware0 = (arrayOfNulls<Any>(1).also {
                decryptString((Process.getThreadPriority(0) + 20) shr 6, "", "", (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(), "", it)
            }[0] as String).intern()
            val hardware1 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", KeyEvent.keyCodeFromString(""), it)
            }[0] as String).intern()
            val hardware2 = (arrayOfNulls<Any>(1).also {
                decryptString(ViewConfiguration.getPressedStateDuration() shr 16, "", "", (53332 - ExpandableListView.getPackedPositionType(0L)).toChar(), "", it)
            }[0] as String).intern()
            val hardware3 = (arrayOfNulls<Any>(1).also {
                decryptString(-281448232 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()), "", "", (18923 - TextUtils.indexOf("", '0', 0, 0)).toChar(), "", it)
            }[0] as String).intern()
            // List order is the order check() searches in.
            hardwareBlocklist = listOf(hardware0, hardware1, hardware2, hardware3)

            // Builds the five-entry model list the same way.
            val model0 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", 1 - java.lang.Long.signum(SystemClock.elapsedRealtime()), it)
            }[0] as String).intern()
            val model1 = (arrayOfNulls<Any>(1).also {
                decryptString(ExpandableListView.getPackedPositionGroup(0L) + 1137623319, "", "", (47438 - View.MeasureSpec.getMode(0)).toChar(), "", it)
            }[0] as String).intern()
            val model2 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", TextUtils.indexOf("", ""), it)
            }[0] as String).intern()
            val model3 = (arrayOfNulls<Any>(1).also {
                val seed = -1456024114 - Color.green(0)
                val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                decryptString(seed, "", "", (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1).toChar(), "", it)
            }[0] as String).intern()
            val model4 = (arrayOfNulls<Any>(1).also {
                decryptString(-884958919 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), "", "", TextUtils.indexOf("", "", 0, 0).toChar(), "", it)
            }[0] as String).intern()
            modelBlocklist = listOf(model0, model1, model2, model3, model4)

            // Builds the nine-entry product list. The sign-of-value pattern (-1, 0 or 1) again
            // feeds some seeds and masks.
            val product0 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", KeyEvent.getDeadChar(0, 0), it)
            }[0] as String).intern()
            val product1 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", TextUtils.getCapsMode("", 0, 0), it)
            }[0] as String).intern()
            val product2 = (arrayOfNulls<Any>(1).also {
                decryptString(-1945968353 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()), "", "", (50068 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(), "", it)
            }[0] as String).intern()
            val product3 = (arrayOfNulls<Any>(1).also {
                val seed = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 917001007
                val minVolume = AudioTrack.getMinVolume()
                decryptString(seed, "", "", (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(), "", it)
            }[0] as String).intern()
            val product4 = (arrayOfNulls<Any>(1).also {
                decryptString(TextUtils.indexOf("", "", 0), "", "", (55827 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(), "", it)
            }[0] as String).intern()
            val product5 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout()) - 1, it)
            }[0] as String).intern()
            val product6 = (arrayOfNulls<Any>(1).also {
                decryptString(KeyEvent.normalizeMetaState(0), "", "", (ViewConfiguration.getTapTimeout() shr 16).toChar(), "", it)
            }[0] as String).intern()
            val product7 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", ViewConfiguration.getPressedStateDuration() shr 16, it)
            }[0] as String).intern()
            val product8 = (arrayOfNulls<Any>(1).also {
                val seed = -281448233 - Color.green(0)
                val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                decryptString(seed, "", "", (18924 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)).toChar(), "", it)
            }[0] as String).intern()
            productBlocklist = listOf(product0, product1, product2, product3, product4, product5, product6, product7, product8)

            // Builds the two-entry manufacturer list. Here the seed is the sign of the maximum
            // volume minus 1.
            val manufacturer0 = (arrayOfNulls<Any>(1).also {
                decryptWithOffset("", Gravity.getAbsoluteGravity(0, 0), it)
            }[0] as String).intern()
            val manufacturer1 = (arrayOfNulls<Any>(1).also {
                val maxVolume = AudioTrack.getMaxVolume()
                val seed = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
                decryptString(seed, "", "", TextUtils.indexOf("", "").toChar(), "", it)
            }[0] as String).intern()
            manufacturerBlocklist = listOf(manufacturer0, manufacturer1)

            // initCountA is still 0 at this point, so initCountB becomes (0 + 33) % 128 = 33.
            initCountB = (initCountA + 33) % 128
        }

        /**
         * Runs first in init, so decodeName finds a non-null keyBytes and skips its null branch.
         */
        fun initKeyBytes() {
            keyBytes = byteArrayOf()
            nameSeed = 99
        }

        /**
         * Sets keyA, keyC and keyD, which decryptString reads for each char, and keyB, which
         * decryptWithOffset reads.
         */
        fun initObfuscationKeys() {
            keyA = -3308918158072343438L
            keyC = -1531644849
            keyD = '\u1472'
            keyB = 3368782321214748736L
        }

        /**
         * Decodes [encoded] into out[0], using [keyText], [tableText], [seed] and [mask]
         * and cipher steps that are looked up through [MethodCache].
         */
        private fun decryptString(seed: Int, tableText: String?, keyText: String?, mask: Char, encoded: String?, out: Array<Any?>) {
            // encoded, keyText and tableText must be non-null, because the !! below throws
            // otherwise. The table must hold at least three chars for table[2]. The key needs up
            // to four chars, because key[index % 4] is read.
            val chars = if (encoded != null) {
                decodeCountB = (decodeCountA + 75) % 128
                encoded.toCharArray()
            } else {
                null
            }
            val keyChars = if (keyText != null) {
                val next = decodeCountB + 121
                decodeCountA = next % 128
                if (next % 2 != 0) {
                    keyText.toCharArray()
                    throw NullPointerException()
                }
                keyText.toCharArray()
            } else {
                null
            }
            // The table counter step mirrors the key step above, but throws on an even sum instead
            // of an odd one.
            val tableChars = if (tableText != null) {
                val next = decodeCountA + 121
                decodeCountB = next % 128
                if (next % 2 == 0) {
                    tableText.toCharArray()
                    throw NullPointerException()
                }
                tableText.toCharArray()
            } else {
                null
            }
            // CipherState carries index and current between the reflective steps; the loop reads
            // both after each step.
            val state = CipherState()
            val keyLength = keyChars!!.size
            val key = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val table = CharArray(tableLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            System.arraycopy(tableChars, 0, table, 0, tableLength)
            // XORing the mask into key[0] and adding the seed to table[2] make the same encoded
            // text decode differently per call site.
            key[0] = (key[0].code xor mask.code).toChar()
            table[2] = (table[2].code + seed).toChar()
            val length = chars!!.size
            val result = CharArray(length)
            state.index = 0
            // For each char, two reflective steps compute tableIndex and keyIndex from the state.
            // A third feeds the state key[index % 4] * 32718 and a table char. A fourth mixes
            // key[keyIndex] * 32718 with a table char into a new table entry.
            while (state.index < length) {
                val tableIndex = try {
                    // find is tried first, and resolve runs only when find returns null. The null
                    // receiver in invoke means a static method is called.
                    var method = MethodCache.find(2041468518)
                    if (method == null) {
                        method = MethodCache.resolve(
                            5369 - (ViewConfiguration.getScrollBarSize() shr 8),
                            40 - View.combineMeasuredStates(0, 0),
                            (5591 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())).toChar(),
                            -1821441444, false, decodeName(0, 0, 0x34),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause, for example of an InvocationTargetException, so callers
                    // see the target's own exception; it falls back to e when there is no cause.
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    var method = MethodCache.find(292433533)
                    if (method == null) {
                        method = MethodCache.resolve(
                            4606 - TextUtils.getOffsetAfter("", 0),
                            (ViewConfiguration.getTouchSlop() shr 8) + 46,
                            (TextUtils.indexOf("", "", 0, 0) + 26522).toChar(),
                            -72385977, false, decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // index % 4 keeps this key read within the first four slots, for example index 6
                // reads key[2].
                val keyProduct = key[state.index % 4].code * 32718
                val tableChar = table[tableIndex]
                try {
                    var method = MethodCache.find(-913819564)
                    if (method == null) {
                        method = MethodCache.resolve(
                            KeyEvent.keyCodeFromString("") + 405,
                            42 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (17866 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixProduct = key[keyIndex].code * 32718
                val mixChar = table[tableIndex]
                val mixed = try {
                    var method = MethodCache.find(-140328202)
                    if (method == null) {
                        method = MethodCache.resolve(
                            2469 - TextUtils.indexOf("", '0', 0),
                            42 - TextUtils.indexOf("", '0', 0),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            493065932, false, decodeName(0, 0, 1),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, mixProduct, mixChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table is written at keyIndex before the key. state.current is read only
                // after all four steps, so it reflects whatever they stored.
                table[keyIndex] = mixed
                val current = state.current
                key[keyIndex] = current
                val index = state.index
                // The decoded char is current XOR the encoded char, folded with the three masked
                // keys. keyC is cut to 32 bits and keyD to 16 bits before folding, and the final
                // toChar() keeps the low 16 bits. Because the keys are fixed after init, the same
                // input always decodes to the same text.
                result[index] = (((current.code xor chars[index].code).toLong()
                        xor (keyA xor KEY_MASK)
                        xor (keyC.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyD.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt()).toChar()
                state.index = index + 1
            }

            // out[0] is written only after the counter check passes.
            val text = String(result)
            val next = decodeCountA + 103
            decodeCountB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            out[0] = text
        }

        /** Decodes a method name from [keyBytes]. */
        private fun decodeName(index: Int, offset: Byte, seed: Int): String {
            // With index 0, count and last are both 0, so result holds one byte and the loop
            // returns on its first pass. That byte is seed + 65, for example 52 + 65 = 117 for
            // seed 0x34, and keyBytes is never indexed.
            var position = offset * 4 + 4
            var value = seed + 65
            val count = index * 3
            val key = keyBytes
            val result = ByteArray(1 - count)
            val last = 0 - count
            // Taken only while keyBytes is null, that is before initKeyBytes has run.
            if (key == null) {
                position++
                value = -value + last
            }
            var i = 0
            while (true) {
                result[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                }
                // Each further byte subtracts the next key byte from the running value.
                value = -key!![position] + value
                position++
                i++
            }
        }

        /**
         * Decodes [encoded] into out[0]; the first four chars of the prepared buffer
         * only seed the cipher and are left out of the result.
         */
        private fun decryptWithOffset(encoded: String?, key: Int, out: Array<Any?>) {
            // A null encoded passes on to prepare as null data.
            val data = if (encoded != null) {
                decodeCountB = (decodeCountA + 17) % 128
                val chars = encoded.toCharArray()
                decodeCountA = (decodeCountB + 41) % 128
                chars
            } else {
                null
            }
            val state = OffsetCipherState()
            // prepare builds the working buffer from the masked keyB, the data and key. Its first
            // four chars seed the cipher, so decoding starts at position 4.
            val buffer = OffsetCipherState.prepare(keyB xor OFFSET_KEY_MASK, data, key)
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= buffer.size) {
                    break
                }
                decodeCountB = (decodeCountA + 37) % 128
                // state.index is set to the output index so the reflective step can read it; for
                // example, position 9 gives index 5.
                val index = position - 4
                state.index = index
                // Each char is XORed with one of the four seed chars; position 9 uses buffer[1].
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val step = index.toLong()
                val keyValue = keyB
                // This step turns mixed, the output index and the unmasked keyB into the new char
                // stored in place.
                buffer[position] = try {
                    var method = MethodCache.find(408957760)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = MethodCache.resolve(
                            3403 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            TextUtils.indexOf("", '0') + 42,
                            (47620 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            -224303238, false, decodeName(0, 0, 0x20),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                        )
                    }
                    (method as Method).invoke(null, mixed, step, keyValue) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The loop has no increment of its own. It ends only once this step has moved
                // state.position to buffer.size or beyond.
                try {
                    var method = MethodCache.find(359448991)
                    if (method == null) {
                        method = MethodCache.resolve(
                            4204 - Color.alpha(0),
                            38 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                            View.MeasureSpec.getSize(0).toChar(),
                            -5401179, false, decodeName(0, 0, 0x23),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Skips the four seed chars, so the buffer must hold at least four chars.
            out[0] = String(buffer, 4, buffer.size - 4)
        }
    }
}
