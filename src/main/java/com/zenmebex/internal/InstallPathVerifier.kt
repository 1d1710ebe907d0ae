/*
 * Decides whether the app's files directory looks like an expected install location and, when it
 * does not, hands control to CallDispatcher with a fixed target and values from
 * LicensePayload.OnlineLicense.stampValue(). verifyInstallPath asks FilesDirChecker first. It then
 * tests the path against strings produced by decodeString, and finally compares how many segments
 * the path and the package name split into. decodeString turns a small character table into a key
 * through methods fetched from MethodCache, then maps each input unit through that key into
 * ret[0]. The companion counters rotationA, rotationB, containerIndex and mediaIndex are shared by
 * every call and are advanced modulo 128 as the steps run.
 */
package com.zenmebex.internal

import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * Needs a Context, whose filesDir is read again on every verifyInstallPath call, so a changed
 * directory is seen without rebuilding the verifier.
 */
class InstallPathVerifier(
    private val checker: FilesDirChecker,
    private val context: Context
) {

    // Runs the dispatcher unless the files directory passes both the checker and the path checks.
    fun verifyInstallPath() {
        val path = context.filesDir.path
        // Any exception thrown by the check is turned into false. A failing check therefore does
        // not count as flagged, and the path tests below still run.
        val flagged = runCatching {
            FilesDirChecker.check(context.filesDir)
        }.getOrDefault(false)

        if (!flagged) {
            // The parity of step picks which key the same marker string is decoded with. For
            // example, mediaIndex 1 gives step 86 and containerIndex 86, which takes the even
            // branch.
            val step = mediaIndex + 85
            containerIndex = step % 128
            val inFlaggedPath = if (step % 2 != 0) {
                val ret = arrayOfNulls<Any>(1)
                decodeString(null, 25 shl Process.getGidForName(""), null, "\u0081\u0081\u0081", ret)
                // A path containing the decoded marker counts as flagged and falls through to the
                // dispatch below.
                path.contains((ret[0] as String).intern())
            } else {
                val ret = arrayOfNulls<Any>(1)
                decodeString(null, 126 - Process.getGidForName(""), null, "\u0081\u0081\u0081", ret)
                path.contains((ret[0] as String).intern())
            }

            if (!inFlaggedPath) {
                containerIndex = (mediaIndex + 15) % 128
                // The separator used to split the path comes from decodeString with a key built on
                // 127 plus a framework-derived offset.
                val pathKey = View.getDefaultSize(0, 0) + 127
                val pathRet = arrayOfNulls<Any>(1)
                decodeString(null, pathKey, null, "", pathRet)
                // Only the number of pieces matters here. The pieces themselves are discarded.
                val size = path.split((pathRet[0] as String).intern()).size
                val packageName = context.packageName
                val packageKey = (ViewConfiguration.getJumpTapTimeout() shr 16) + 127
                val packageRet = arrayOfNulls<Any>(1)
                decodeString(null, packageKey, null, "", packageRet)
                // The check passes only when the path splits into no more pieces than the package
                // name. For example, 5 path pieces against 3 package pieces fails and reaches the
                // dispatch.
                if (size <= packageName.split((packageRet[0] as String).intern()).size) {
                    // mediaIndex is advanced on the early-return path too, so both exits leave the
                    // counters moved the same way.
                    mediaIndex = (containerIndex + 19) % 128
                    return
                }
            }
        }

        // Reached when one of the checks above fails.
        val args = arrayOf<Any?>(CallDispatcher.defaultTarget)
        // Three stamp values are taken first and a fourth is taken inline. They are passed in the
        // order fourth, first, third, second.
        val first = LicensePayload.OnlineLicense.stampValue()
        val second = LicensePayload.OnlineLicense.stampValue()
        val third = LicensePayload.OnlineLicense.stampValue()
        CallDispatcher.dispatch(
            args,
            181426969,
            -181426967,
            LicensePayload.OnlineLicense.stampValue(),
            first,
            third,
            second
        )
        // This runs only if dispatch returns normally. An exception from dispatch leaves
        // mediaIndex unchanged.
        mediaIndex = (containerIndex + 19) % 128
    }

    /**
     * Holds the decoding tables and counters shared by every InstallPathVerifier instance and by
     * every decodeString call.
     */
    companion object {
        private var cipherBytes: ByteArray? = null
        private var seedValue: Int = 0

        /**
         * Kotlin runs companion initializers in textual order. This block comes after cipherBytes
         * and seedValue get their defaults, so the values set by initKeys win. Moving it above
         * those declarations would let them reset to null and 0.
         */
        init {
            initKeys()
        }

        private var rotationA = 0
        private var rotationB = 1
        private var containerIndex = 0
        private var mediaIndex = 1
        /**
         * decodeString indexes a copy of this table with each source unit plus or minus the key.
         * That sum must fall within 0..1, or the lookup throws ArrayIndexOutOfBoundsException.
         */
        private var charTable: CharArray? = charArrayOf('\uA4FF', '\uA4F4')
        private var lookupSeed: Int = 1898751014
        /**
         * With useBytes true, decodeString always takes the byte branch and returns from it. The
         * useIndexes and char branches below are then not reached.
         */
        private var useIndexes: Boolean = true
        private var useBytes: Boolean = true

        // Decodes text, another or mode (picked by the flags above) through the character table into ret[0].
        private fun decodeString(
            text: String?,
            key: Int,
            another: IntArray?,
            mode: String?,
            ret: Array<Any?>
        ) {
            rotationB = (rotationA + 71) % 128
            val sourceBytes = mode?.toByteArray(Charset.forName("ISO-8859-1"))
            val sourceChars = text?.toCharArray()
            val classDecoder = DecodeCursor()
            val intType = Int::class.javaPrimitiveType!!

            val chars = charTable

            // The transformed table is a new array built on each call, so charTable itself is
            // never changed by decoding.
            val decodedKey = if (chars != null) {
                val length = chars.size
                val dst = CharArray(length)

                var i = 0
                while (i < length) {
                    val step = rotationB + 17
                    rotationA = step % 128
                    if (step % 2 != 0) {
                        val current = chars[i]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code)
                            // MethodCache.resolve is called only when cached returns null for this
                            // id.
                            var analyses = MethodCache.cached(-1689325443)
                            if (analyses == null) {
                                val offset = TextUtils.indexOf("", '0') + 4374
                                val size = 44 - TextUtils.lastIndexOf("", '0')
                                val mask = (29075 - View.resolveSize(0, 0)).toChar()
                                val nameLength: Byte = 0
                                val nameBase = (nameLength + 2).toByte()
                                analyses = MethodCache.resolve(
                                    offset, size, mask, 1905239111, false,
                                    buildDecodedString(nameLength.toInt(), nameBase.toShort(), (nameBase - 2).toByte()),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            (analyses as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflective invoke wraps failures in InvocationTargetException.
                            // Rethrowing the cause lets the caller see the original exception.
                            throw e.cause ?: e
                        }
                        dst[i] = charValue
                        continue
                    }
                    val current = chars[i]
                    val charValue = try {
                        val args = arrayOf<Any?>(current.code)
                        var analyses = MethodCache.cached(-1689325443)
                        if (analyses == null) {
                            val offset = 4373 - View.MeasureSpec.getSize(0)
                            val size = 45 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val mask = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 29075).toChar()
                            val nameLength: Byte = 0
                            val nameBase = (nameLength + 2).toByte()
                            analyses = MethodCache.resolve(
                                offset, size, mask, 1905239111, false,
                                buildDecodedString(nameLength.toInt(), nameBase.toShort(), (nameBase - 2).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (analyses as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    dst[i] = charValue
                    i++
                }

                dst
            } else {
                chars
            }

            // lookupSeed is passed through another looked-up method, and its result, xorCode, is
            // subtracted from or added to every mapped character.
            val init = lookupSeed

            val xorCode = try {
                val args = arrayOf<Any?>(init)
                var analyses = MethodCache.cached(-1695856741)
                if (analyses == null) {
                    val offset = View.MeasureSpec.getMode(0) + 2074
                    val size = 88 - ExpandableListView.getPackedPositionType(0L)
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val mask = (64400 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
                    val nameLength: Byte = 0
                    val nameBase = nameLength
                    analyses = MethodCache.resolve(
                        offset, size, mask, 1881805729, false,
                        buildDecodedString(nameLength.toInt(), nameBase.toShort(), nameBase),
                        arrayOf<Class<*>>(intType)
                    )
                }
                (analyses as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (useBytes) {
                val step = rotationA + 35
                rotationB = step % 128
                val intermediate: CharArray
                if (step % 2 == 0) {
                    classDecoder.length = sourceBytes!!.size
                    intermediate = CharArray(classDecoder.length)
                    classDecoder.index = 1
                } else {
                    classDecoder.length = sourceBytes!!.size
                    intermediate = CharArray(classDecoder.length)
                    classDecoder.index = 0
                }

                // Output is filled in reverse: position p reads sourceBytes[length-1-p], so with
                // length 3, position 0 reads index 2. There is no local increment, so the loop
                // ends only if the method invoked with classDecoder advances classDecoder.index.
                while (true) {
                    val position = classDecoder.index
                    var end = classDecoder.length
                    if (position >= end) {
                        // The result goes into ret[0] rather than a return value. Callers read and
                        // cast ret[0] after the call.
                        ret[0] = String(intermediate)
                        return
                    }
                    rotationB = (rotationA + 93) % 128
                    end--
                    intermediate[position] =
                        (decodedKey!![sourceBytes!![end - position] + key].code - xorCode).toChar()
                    try {
                        val args = arrayOf<Any?>(classDecoder, classDecoder)
                        var analyses = MethodCache.cached(13928228)
                        if (analyses == null) {
                            val offset = 3187 - TextUtils.indexOf("", '0', 0, 0)
                            val size = 44 - TextUtils.getCapsMode("", 0, 0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val mask = (9568 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
                            val nameLength: Byte = 0
                            val nameBase = (nameLength + 1).toByte()
                            analyses = MethodCache.resolve(
                                offset, size, mask, -367668450, false,
                                buildDecodedString(nameLength.toInt(), nameBase.toShort(), (nameBase - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (analyses as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (!useIndexes) {
                // This branch needs a non-null another array. It advances classDecoder.index
                // itself instead of through a reflective call.
                classDecoder.length = another!!.size
                val intermediate = CharArray(classDecoder.length)
                classDecoder.index = 0

                while (true) {
                    var position = classDecoder.index
                    var end = classDecoder.length
                    if (position >= end) {
                        break
                    }
                    end--
                    intermediate[position] =
                        (decodedKey!![another[end - position] - key].code - xorCode).toChar()
                    position++
                    classDecoder.index = position
                }

                ret[0] = String(intermediate)

                return
            }

            // The char branch needs a non-null text argument, or the !! throws
            // NullPointerException.
            classDecoder.length = sourceChars!!.size
            val intermediate = CharArray(classDecoder.length)
            classDecoder.index = 0

            while (true) {
                val position = classDecoder.index
                var end = classDecoder.length
                if (position >= end) {
                    ret[0] = String(intermediate)
                    return
                }
                val step = rotationB + 125
                rotationA = step % 128
                if (step % 2 != 0) {
                    intermediate[position] =
                        (decodedKey!![sourceChars[(end / 0) ushr position].code - key].code + xorCode).toChar()
                    try {
                        val args = arrayOf<Any?>(classDecoder, classDecoder)
                        var analyses = MethodCache.cached(13928228)
                        if (analyses == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val offset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3188
                            val size = 44 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            val mask = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 9568).toChar()
                            val nameLength: Byte = 0
                            val nameBase = (nameLength + 1).toByte()
                            analyses = MethodCache.resolve(
                                offset, size, mask, -367668450, false,
                                buildDecodedString(nameLength.toInt(), nameBase.toShort(), (nameBase - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (analyses as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    end--
                    intermediate[position] =
                        (decodedKey!![sourceChars[end - position].code - key].code - xorCode).toChar()
                    try {
                        val args = arrayOf<Any?>(classDecoder, classDecoder)
                        var analyses = MethodCache.cached(13928228)
                        if (analyses == null) {
                            val offset = 3188 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                            val size = ExpandableListView.getPackedPositionGroup(0L) + 44
                            val maxVolume = AudioTrack.getMaxVolume()
                            val mask = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 9567).toChar()
                            val nameLength: Byte = 0
                            val nameBase = (nameLength + 1).toByte()
                            analyses = MethodCache.resolve(
                                offset, size, mask, -367668450, false,
                                buildDecodedString(nameLength.toInt(), nameBase.toShort(), (nameBase - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (analyses as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds the short name used for the reflective lookups from cipherBytes.
        private fun buildDecodedString(bytesLen: Int, baseVal: Short, cipherOffset: Byte): String {
            // The output holds 3 * bytesLen + 1 bytes. With bytesLen 0, as every call here passes,
            // the loop writes one byte, baseVal + 114, and never reads cipherBytes.
            val length = 3 * bytesLen

            val arr = this@Companion.cipherBytes
            var r = ByteArray(length + 1)
            var outIndex = -1
            // Each step of cipherOffset moves the starting read position in cipherBytes by four.
            // An offset of 0 starts at index 4, and an offset of 1 starts at index 0.
            var sourceIndex = 4 - cipherOffset * 4

            var current = baseVal + 114
            // When cipherBytes is null, the read start shifts by one and the running value is
            // raised by length before any byte is written.
            if (arr == null) {
                sourceIndex++
                current += length
            }

            do {
                outIndex++
                r[outIndex] = current.toByte()
                // The break comes before the read, so exactly length bytes of cipherBytes are
                // consumed for length + 1 bytes written.
                if (outIndex == length) break

                val byte = arr!![sourceIndex]
                sourceIndex++
                current += byte
            } while (true)
            // ISO-8859-1 maps each byte to the char of the same unsigned value, so negative bytes
            // become chars 128 to 255.
            return String(r, Charset.forName("ISO-8859-1"))
        }

        /**
         * Calling this again simply resets cipherBytes to an empty array and seedValue to 146.
         */
        fun initKeys() {
            this@Companion.cipherBytes = ByteArray(0)
            seedValue = 146
        }

    }
}
