/*
 * Adds a fixed set of identifying and credential headers to each request that passes through this
 * OkHttp interceptor. intercept reads the SDK session and journal identifiers and builds a Basic
 * credential from them. It picks a prefix and suffix from OzActionCompanion's getters, or decoded
 * defaults when those are empty. It then adds header pairs whose names and values come mostly from
 * the companion's two decoders before proceeding down the chain. Each decoder writes its result
 * into slot 0 of a one-element array supplied by the caller. The counters stateCounter,
 * stateParity, analysisIndex and instantIndex are companion state shared by all instances and
 * calls, and they are updated modulo 128.
 */
package com.zenmebex.internal

import okhttp3.Credentials
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.lang.reflect.Method
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The context may be null; the language header then falls back to an empty string, and the second
 * package header falls back to an empty string as well.
 */
class DataContainer(private val context: Context?, private val companion: OzActionCompanion) :
    Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val sessionId = LivenessSdk.sessionId
        // The journal id becomes the last part of the Basic credential's user name, after a
        // decoded substring is stripped from it.
        val journalId = LivenessSdk.getJournalId()
        val os = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), os)
        // Every occurrence of the decoded text is removed before take(16), so an id shorter than
        // 16 characters is kept whole. For example, if the text occurs four times in a
        // 36-character id, 32 characters remain and the first 16 are kept.
        val hash: String = journalId.replace((os[0] as String).intern(), "").take(16)
        val builder = StringBuilder()
        val os1 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - KeyEvent.normalizeMetaState(0), os1)
        // The user name is a decoded prefix, then the session id, a hyphen and the shortened
        // journal hash.
        val hashedSuffix = builder.append((os1[0] as String).intern()).append(sessionId).append('-').append(hash)
        val os2 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            3 - TextUtils.indexOf("", ""),
            true,
            AndroidCharacter.getMirror('0').code + 152,
            "",
            (Process.myTid() shr 22) + 2,
            os2
        )
        // Credentials.basic returns "Basic " followed by the Base64 of user:password, and that
        // value is sent as a header near the end of intercept.
        val basic: String = Credentials.basic(hashedSuffix.toString(), os2[0] as String)

        // The companion's prefix is kept only when it is non-empty, stateCounter + 41 is odd, and
        // it differs from a decoded literal. In every other case content is cleared below and the
        // fallback path runs. For example, stateCounter 0 gives step 41, which is odd, so the
        // comparison runs; stateCounter 1 gives 42, so a non-empty prefix is still dropped.
        val candidate = OzActionCompanion.getHeaderPrefix()
        var content: String? = candidate
        var accepted = false
        if (candidate.length > 0) {
            val step = stateCounter + 41
            stateParity = step % 128
            if (step % 2 != 0) {
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val os3 = arrayOfNulls<Any>(1)
                buildKeyedStringInto(
                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 6,
                    false,
                    265 - KeyEvent.keyCodeFromString(""),
                    "",
                    TextUtils.indexOf("", "") + 4,
                    os3
                )
                if (candidate != (os3[0] as String).intern()) {
                    stateParity = (stateCounter + 75) % 128
                    accepted = true
                }
            }
        }
        if (!accepted) {
            content = null
        }
        // Order of preference is the accepted prefix, then a non-empty fallback prefix, then a
        // decoded default. After this block content is non-null.
        if (content == null) {
            val fallback = OzActionCompanion.getFallbackHeaderPrefix()
            if (fallback.length > 0) {
                stateParity = (stateCounter + 79) % 128
                content = fallback
            }
            if (content == null) {
                val step = stateCounter + 51
                stateParity = step % 128
                val os3 = arrayOfNulls<Any>(1)
                if (step % 2 == 0) {
                    buildKeyedStringInto(
                        103 shr ((Process.getThreadPriority(1) ushr 104) + 13),
                        true,
                        22217 ushr (Process.myPid() + 70),
                        "",
                        5 / TextUtils.indexOf("", 'k'),
                        os3
                    )
                } else {
                    buildKeyedStringInto(
                        7 - ((Process.getThreadPriority(0) + 20) shr 6),
                        false,
                        (Process.myPid() shr 22) + 265,
                        "",
                        3 - TextUtils.indexOf("", '0'),
                        os3
                    )
                }
                content = (os3[0] as String).intern()
            }
        }

        // An empty suffix is treated like a missing one and replaced by a decoded default, so the
        // combined header below never has an empty second half.
        var suffix: String? = OzActionCompanion.getHeaderSuffix()
        if (suffix!!.length > 0) {
            stateParity = (stateCounter + 75) % 128
        } else {
            suffix = null
        }
        if (suffix == null) {
            val os3 = arrayOfNulls<Any>(1)
            buildKeyedStringInto(
                View.combineMeasuredStates(0, 0) + 7,
                false,
                Color.green(0) + 265,
                "",
                (ViewConfiguration.getEdgeSlop() shr 16) + 4,
                os3
            )
            suffix = (os3[0] as String).intern()
        }

        // Only the first locale in the configuration's list is used; its language code fills one
        // header.
        val deviceLanguage = context?.resources?.configuration?.locales?.get(0)
        // newBuilder starts from the original request, and addHeader appends, so existing headers
        // with the same names are kept alongside the ones added here.
        val requestBuilder = chain.request().newBuilder()

        val os3 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - (ViewConfiguration.getPressedStateDuration() shr 16), os3)
        val os4 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16), os4)
        requestBuilder.addHeader((os3[0] as String).intern(), (os4[0] as String).intern())

        val os5 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            Color.argb(0, 0, 0, 0) + 24,
            false,
            242 - TextUtils.indexOf("", "", 0, 0),
            "",
            4 - (ViewConfiguration.getPressedStateDuration() shr 16),
            os5
        )
        requestBuilder.addHeader((os5[0] as String).intern(), Build.VERSION.RELEASE)

        val os6 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            20 - Drawable.resolveOpacity(0, 0),
            true,
            SystemClock.elapsedRealtime().compareTo(0L) + 242,
            "",
            ((Process.getThreadPriority(0) + 20) shr 6) + 8,
            os6
        )
        // The prefix and suffix are joined by a single space. For example, prefix "A" and suffix
        // "B" give the value "A B".
        requestBuilder.addHeader((os6[0] as String).intern(), "$content $suffix")

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val os7 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            Color.alpha(0) + 20,
            true,
            243 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            "",
            15 - KeyEvent.getDeadChar(0, 0),
            os7
        )
        // The header carries only the language code of the first locale, or an empty string when
        // there is no context or locale.
        requestBuilder.addHeader((os7[0] as String).intern(), deviceLanguage?.language ?: "")

        val os8 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            21 - Color.blue(0),
            false,
            Process.getElapsedCpuTime().compareTo(0L) + 243,
            "",
            View.getDefaultSize(0, 0) + 3,
            os8
        )
        val packageHeader = (os8[0] as String).intern()
        // A null package name skips the host value; whether it then becomes an empty string
        // depends on the parity of stateCounter + 109.
        var packageName: String? = context?.packageName
        if (packageName == null) {
            val step = stateCounter + 109
            stateParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            packageName = ""
        }
        requestBuilder.addHeader(packageHeader, packageName)

        val os9 = arrayOfNulls<Any>(1)
        decodeStringInto("", -Process.getGidForName(""), os9)
        val os10 = arrayOfNulls<Any>(1)
        decodeStringInto("", -ImageFormat.getBitsPerPixel(0), os10)
        requestBuilder.addHeader((os9[0] as String).intern(), (os10[0] as String).intern())

        val os11 = arrayOfNulls<Any>(1)
        decodeStringInto("", Process.getElapsedCpuTime().compareTo(0L), os11)
        val os12 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - (ViewConfiguration.getKeyRepeatDelay() shr 16), os12)
        requestBuilder.addHeader((os11[0] as String).intern(), (os12[0] as String).intern())

        val os13 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - (ViewConfiguration.getScrollDefaultDelay() shr 16), os13)
        val os14 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - Color.alpha(0), os14)
        requestBuilder.addHeader((os13[0] as String).intern(), (os14[0] as String).intern())

        val os15 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - TextUtils.indexOf("", "", 0, 0), os15)
        val os16 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - KeyEvent.getDeadChar(0, 0), os16)
        requestBuilder.addHeader((os15[0] as String).intern(), (os16[0] as String).intern())

        val os17 = arrayOfNulls<Any>(1)
        decodeStringInto("", 1 - KeyEvent.keyCodeFromString(""), os17)
        val os18 = arrayOfNulls<Any>(1)
        decodeStringInto("", Color.rgb(0, 0, 0) + 16777217, os18)
        requestBuilder.addHeader((os17[0] as String).intern(), (os18[0] as String).intern())

        val os19 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            TextUtils.lastIndexOf("", '0', 0) + 25,
            false,
            238 - KeyEvent.keyCodeFromString(""),
            "",
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 12,
            os19
        )
        // This second package header is read again from context rather than reusing packageName,
        // and it becomes an empty string when context is null.
        val packageHeader1 = (os19[0] as String).intern()
        val packageName1: String?
        if (context != null) {
            stateParity = (stateCounter + 125) % 128
            packageName1 = context.packageName
        } else {
            packageName1 = null
        }
        requestBuilder.addHeader(packageHeader1, packageName1 ?: "")

        val os20 = arrayOfNulls<Any>(1)
        buildKeyedStringInto(
            14 - KeyEvent.getDeadChar(0, 0),
            true,
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 238,
            "",
            13 - (ViewConfiguration.getTouchSlop() shr 8),
            os20
        )
        // A new random UUID is generated on each call, so no two requests share this header value.
        requestBuilder.addHeader((os20[0] as String).intern(), UUID.randomUUID().toString())

        val os21 = arrayOfNulls<Any>(1)
        decodeStringInto("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 1, os21)
        // The Basic credential built at the start of intercept is added last, after all other
        // headers.
        requestBuilder.addHeader((os21[0] as String).intern(), basic)

        // The counters are updated only after the chain returns, so the next request's branch
        // choices depend on this call's stateParity.
        val response = chain.proceed(requestBuilder.build())
        val step = stateParity + 65
        stateCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return response
    }

    companion object {
        /**
         * keyBytes is set by init0 and read by bytesToString when it builds method names.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var analysisIndex: Int = 0
        private var instantIndex: Int = 0
        /**
         * stateCounter and stateParity pick the branches in intercept, and each update keeps them
         * in the range 0 to 127.
         */
        private var stateCounter: Int = 0
        private var stateParity: Int = 0
        /**
         * decodeSeed is passed to every character step in decodeStringInto and, XORed with a
         * constant, to CharCursor.expand. shiftSeed is passed to every character step in
         * buildKeyedStringInto.
         */
        private var decodeSeed: Long = 0L
        private var shiftSeed: Int = 0

        /**
         * The companion initializer runs once, when the class is first used. It sets the key
         * through init0 and the seeds before any decoder can read them.
         */
        init {
            init0()
            analysisIndex = 0
            instantIndex = 1
            stateCounter = 0
            stateParity = 1
            decodeSeed = -5004009491309625901L
            shiftSeed = 1255640759
        }

        @JvmStatic
        fun init0() {
            keyBytes = byteArrayOf()
            keyOffset = 80
        }

        // Builds the name of a reflectively resolved method from the key bytes.
        private fun bytesToString(len: Short, start: Byte, idx: Int): String {
            // The output has 1 - 2*len bytes. For len 0 the loop returns on its first pass with a
            // single byte equal to start + 97, without reading keyBytes.
            val doubled = len * 2
            val key = keyBytes
            var pos = idx + 4
            var value = start + 97
            val res = ByteArray(1 - doubled)
            val last = 0 - doubled
            if (key == null) {
                value = pos + last
            }
            var index = 0
            while (true) {
                pos++
                res[index] = value.toByte()
                if (index == last) {
                    return String(res, 0, res.size, Charsets.ISO_8859_1)
                }
                index++
                value += key!![pos]
            }
        }

        // Decodes an obfuscated string literal; the result is stored in os[0].
        private fun decodeStringInto(buf: String?, pos: Int, os: Array<Any?>) {
            // The parity of instantIndex + 115 decides a branch before decoding starts, and the
            // result is stored in analysisIndex.
            val step = instantIndex + 115
            analysisIndex = step % 128
            if (step % 2 != 0) {
                61 / 0
            }
            val data: CharArray?
            if (buf == null) {
                data = null
            } else {
                data = buf.toCharArray()
                analysisIndex = (instantIndex + 123) % 128
            }
            val state = CharCursor()
            // CharCursor.expand builds the working array from the seed, the input characters and
            // pos. The first four entries are used only as mixing keys and are left out of the
            // result.
            val chars = CharCursor.expand(decodeSeed xor 0xECE45D975DEDAD32uL.toLong(), data, pos)
            state.position = 4
            while (true) {
                val index = state.position
                if (index >= chars.size) {
                    break
                }
                state.offset = index - 4
                // Each character from index 4 onward is XORed with one of the first four, chosen
                // by index % 4, before the resolved method transforms it.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val offset = (index - 4).toLong()
                val seed = decodeSeed
                try {
                    // MethodRegistry.find is tried first, and resolve runs only when find returns
                    // null; the resolved method receives the mixed value, the offset and
                    // decodeSeed.
                    var method = MethodRegistry.find(408957760)
                    if (method == null) {
                        method = MethodRegistry.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 3402,
                            TextUtils.indexOf("", "", 0) + 41,
                            (47620 - TextUtils.lastIndexOf("", '0')).toChar(),
                            -224303238,
                            false,
                            bytesToString(0, 0, -1),
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        )
                    }
                    chars[index] = (method as Method).invoke(null, mixed, offset, seed) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap exceptions thrown inside the invoked method, so the
                    // underlying cause is rethrown whenever there is one.
                    throw e.cause ?: e
                }
                try {
                    // state.position is changed only by this invoked method, so the loop can
                    // finish only if that method moves the cursor forward.
                    var method = MethodRegistry.find(359448991)
                    if (method == null) {
                        method = MethodRegistry.resolve(
                            KeyEvent.getDeadChar(0, 0) + 4204,
                            36 - TextUtils.lastIndexOf("", '0', 0),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            -5401179,
                            false,
                            bytesToString(0, 3, -1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded string is everything after the four key characters, so its length is the
            // expanded array's size minus 4.
            val finalString = String(chars, 4, chars.size - 4)
            val step1 = instantIndex + 103
            analysisIndex = step1 % 128
            if (step1 % 2 != 0) {
                throw NullPointerException()
            }
            // The result is written into os[0] only after the final parity check, so callers read
            // slot 0 of the array they passed in.
            os[0] = finalString
        }

        // Decodes a shifted, rotated and optionally reversed string; the result is stored in os[0].
        private fun buildKeyedStringInto(
            length: Int,
            reverse: Boolean,
            shift: Int,
            key: String?,
            length2: Int,
            os: Array<Any?>
        ) {
            var keyArr: CharArray? = null
            if (key != null) {
                val step = instantIndex + 101
                analysisIndex = step % 128
                keyArr = key.toCharArray()
                if (step % 2 != 0) {
                    83 / 0
                }
            }
            val state = ShiftCursor()
            // length fixes the output size, and each position is filled from the key character at
            // the same index plus shift.
            var result = CharArray(length)
            state.position = 0
            while (true) {
                val index = state.position
                if (index >= length) {
                    break
                }
                // The character is first offset by shift, then replaced by what the resolved
                // method returns for that code and shiftSeed.
                state.current = keyArr!![index]
                val c = (shift + state.current.code).toChar()
                result[index] = c
                val seed = shiftSeed
                try {
                    var method = MethodRegistry.find(2116983379)
                    if (method == null) {
                        method = MethodRegistry.resolve(
                            5326 - (ViewConfiguration.getScrollBarSize() shr 8),
                            42 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                            (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 29028).toChar(),
                            -1796223383,
                            false,
                            bytesToString(0, 5, -1),
                            arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                        )
                    }
                    result[index] = (method as Method).invoke(null, c.code, seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // As in decodeStringInto, the loop's progress depends on this invoked method
                // changing state.position.
                try {
                    var method = MethodRegistry.find(97372616)
                    if (method == null) {
                        method = MethodRegistry.resolve(
                            (ViewConfiguration.getTapTimeout() shr 16) + 1219,
                            TextUtils.lastIndexOf("", '0') + 57,
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            -284385806,
                            false,
                            bytesToString(0, 11, -1),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The array is rotated left by length2, which must lie between 1 and length. For
            // example, "abcde" with length2 2 becomes "cdeab".
            if (length2 > 0) {
                state.rotation = length2
                val arr = CharArray(length)
                System.arraycopy(result, 0, arr, 0, length)
                System.arraycopy(arr, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(arr, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal happens after the rotation, so "cdeab" becomes "baedc"; this loop also
            // advances instantIndex from analysisIndex.
            if (reverse) {
                val reversed = CharArray(length)
                state.position = 0
                while (true) {
                    val index = state.position
                    if (index >= length) {
                        break
                    }
                    instantIndex = (analysisIndex + 43) % 128
                    reversed[index] = result[length - index - 1]
                    try {
                        var method = MethodRegistry.find(97372616)
                        if (method == null) {
                            method = MethodRegistry.resolve(
                                1220 - SystemClock.uptimeMillis().compareTo(0L),
                                (ViewConfiguration.getTouchSlop() shr 8) + 56,
                                (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                                -284385806,
                                false,
                                bytesToString(0, 11, -1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    instantIndex = (analysisIndex + 53) % 128
                }
                result = reversed
            }
            // The final rotated and possibly reversed characters are returned through os[0] as a
            // new String.
            os[0] = String(result)
        }
    }
}
