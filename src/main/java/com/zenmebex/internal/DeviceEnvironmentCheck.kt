/*
 * Flags a device when any one of three probes matches: the app's installer package, the existence
 * of a file path, or the connected Wi-Fi SSID. Each value compared against is built at run time by
 * decrypt. decrypt maps the whole KEY table through a reflectively loaded transform and slices out
 * length chars at offset. It can then chain each char with the previous output char, and rotate,
 * reverse and shift the result. Reflective Methods are looked up by an integer key through
 * MethodCache before any load.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.PointF
import android.net.wifi.WifiManager
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.File
import java.lang.reflect.Method
import kotlin.math.sign

class DeviceEnvironmentCheck(private val context: Context) : SecurityCheck {

    /**
     * The || operators short-circuit in order, so the file and Wi-Fi probes run only while every
     * earlier probe is false.
     */
    override fun isCompromised(): Boolean =
        hasUntrustedInstaller(context) || hasSuspiciousFile() || hasUnknownWifi(context)

    private fun hasUntrustedInstaller(context: Context): Boolean {
        // The installer name can be null, for example for sideloaded installs, and a null never
        // equals the decoded String, so that case is not flagged.
        val installer: String? =
            context.packageManager.getInstallerPackageName(context.packageName)
        return installer == decrypt(true, "", intArrayOf()).intern()
    }

    /**
     * Only existence is tested, so a directory at that path also counts.
     */
    private fun hasSuspiciousFile(): Boolean =
        File(decrypt(false, "", intArrayOf()).intern()).exists()

    private fun hasUnknownWifi(context: Context): Boolean =
        runCatching {
            // as? yields null when the service is missing or of another type, and the ?. chain
            // then leaves ssid null, which never matches.
            val wifiManager = context.applicationContext
                .getSystemService(decrypt(false, "", intArrayOf()).intern()) as? WifiManager
            val ssid = wifiManager?.connectionInfo?.ssid
            ssid == decrypt(false, "", intArrayOf()).intern()
        }.getOrDefault(false)

    companion object {
        // Source table for the decoded string constants.
        private val KEY = charArrayOf()

        // Source bytes for the reflective method names.
        private val NAME_BYTES = byteArrayOf()

        // Decodes an obfuscated string constant through the cached reflective transforms.
        private fun decrypt(reverse: Boolean, data: String?, params: IntArray): String {
            val flags = data?.toByteArray(charset(""))
            val cursor = IndexHolder()
            // params holds four values in order: the start offset into the built table, the result
            // length, the character shift and the rotation count.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]

            // The full table is rebuilt on every call, and each KEY char is passed through a
            // reflective transform that takes one int.
            val key = CharArray(KEY.size)
            for (i in KEY.indices) {
                val source = KEY[i]
                key[i] = unwrapping {
                    // The load branch and its arguments are used only when find returns null for
                    // this key.
                    var method = MethodCache.find(-1472096497)
                    if (method == null) {
                        method = MethodCache.load(
                            4876 - ExpandableListView.getPackedPositionType(0L),
                            ExpandableListView.getPackedPositionForGroup(0).sign + 36,
                            floatSign(TypedValue.complexToFloat(0)).toChar(),
                            1115734837,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, source.code) as Char
                }
            }

            var chars = CharArray(length)
            // offset + length must not exceed the table size, or arraycopy throws.
            System.arraycopy(key, offset, chars, 0, length)
            if (flags != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val position = cursor.index
                    val current = chars[position]
                    // A flag byte of 1 picks the first transform and any other value picks the
                    // second, so flags needs at least length bytes.
                    mixed[position] = if (flags[position] == 1.toByte()) {
                        unwrapping {
                            var method = MethodCache.find(-1252299814)
                            if (method == null) {
                                method = MethodCache.load(
                                    39 - TextUtils.indexOf("", '0', 0),
                                    floatSign(PointF.length(0.0f, 0.0f)) + 40,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    1603944416,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        unwrapping {
                            var method = MethodCache.find(-785313474)
                            if (method == null) {
                                method = MethodCache.load(
                                    3908 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    52 - (Process.myTid() shr 22),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    1005602052,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // previous is taken from the output rather than the input, so a change at one
                    // position carries into every later one.
                    previous = mixed[cursor.index]
                    // Nothing else in this loop changes cursor.index, so the loop moves forward
                    // only through this call, which receives the holder as both arguments.
                    unwrapping {
                        var method = MethodCache.find(494981385)
                        if (method == null) {
                            method = MethodCache.load(
                                2892 - TextUtils.indexOf("", '0', 0),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 72,
                                (54703 - View.combineMeasuredStates(0, 0)).toChar(),
                                -146701005,
                                false,
                                decodeName(1, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                chars = mixed
            }

            // This rotates left by rotation, so length 5 and rotation 2 turn ABCDE into CDEAB, and
            // rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reversal comes after rotation, so ABCDE with rotation 2 and reverse set becomes
            // BAEDC.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }

            // Each code drops by shift, so shift 3 turns 'd' into 'a', and codes below shift wrap
            // within the 16-bit char range.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = (chars[cursor.index].code - shift).toChar()
                    cursor.index++
                }
            }
            return String(chars)
        }

        // Rethrows the underlying failure of a reflective call.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // A reflective invoke wraps the target's exception in InvocationTargetException,
                // so throwing the cause surfaces the original error, and a throwable with no cause
                // is rethrown as is.
                throw e.cause ?: e
            }

        // NaN fails both tests and gives -1.
        private fun floatSign(value: Float): Int =
            if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Builds a reflective method name from NAME_BYTES.
        private fun decodeName(seed: Int, size: Int, start: Int): String {
            // The output has size*3+1 bytes, so size 0 gives a single-byte name.
            val count = size * 3 + 1
            var index = start * 2 + 4
            // The first byte is seed*2+104, so seed 1 starts at 106, and each later byte is the
            // previous value minus the next NAME_BYTES entry, read from index start*2+4 onward.
            var value = seed * 2 + 104
            val out = ByteArray(count)
            var position = 0
            while (true) {
                out[position] = value.toByte()
                position++
                if (position == count) {
                    // Each byte is read as unsigned, so values that went negative become chars 128
                    // to 255.
                    return String(CharArray(count) { (out[it].toInt() and 0xFF).toChar() })
                }
                value -= NAME_BYTES[index]
                index++
            }
        }
    }
}
