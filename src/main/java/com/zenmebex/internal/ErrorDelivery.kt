/*
 * Delivers a failure to a ResultListener as an ApiException and runs as a suspend function over a
 * CoroutineScope. invoke picks a translation by the error's runtime type. Some known exceptions
 * get fixed codes and messages built by decodeInto, HTTP errors are rebuilt from their JSON error
 * body, and anything else goes to the supplied mapper. decodeInto builds text from the shared
 * character table through reflective methods fetched from MethodCache, and decodeSeedString
 * supplies a name argument for some of those lookups. The companion counters are static, so every
 * instance reads and writes the same values.
 */
package com.zenmebex.internal

import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ResultListener
import app.decode.ApiException
import java.lang.reflect.Method
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

/**
 * Coroutine that turns [error] into an [ApiException] and reports it through [resultListener].
 * Errors it has no own mapping for are converted by [mapper].
 */
internal class ErrorDelivery(
    private var resultListener: ResultListener?,
    private var error: Throwable,
    private var mapper: (Throwable) -> ApiException,
) : suspend (CoroutineScope) -> Unit {

    /**
     * State shared by every instance; the four counters stay in the range 0..127 because each
     * update below takes % 128.
     */
    companion object {
        private val seedBytes: ByteArray? = byteArrayOf()
        private val seedValue = 249
        private var stateA = 0
        private var stateB = 1
        private var passCounter = 0
        private var branchCounter = 1
        private val keyChars: CharArray? = charArrayOf()
    }

    // Decodes an obfuscated string and stores it in out[0].
    private fun decodeInto(flag: Boolean, text: String?, indices: IntArray, out: Array<Any?>) {
        val entry = stateA + 49
        stateB = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        // When text is given, its bytes choose per position which of two combining methods is
        // used, so it needs at least indices[1] bytes.
        val keyBytes: ByteArray? = if (text != null) (text as java.lang.String).getBytes("") else null
        val listener = IndexHolder()
        // indices holds, in order, the start offset into the table, the result length, a code
        // shift and a rotation count, so it must have at least four entries.
        val i1 = indices[0]
        val i2 = indices[1]
        val i3 = indices[2]
        val i4 = indices[3]
        var chars: CharArray? = keyChars
        val intType = Integer.TYPE
        if (chars != null) {
            val length = chars.size
            val decoded = CharArray(length)
            // Each table char is first mapped through a reflective single-int method, which is
            // cached in MethodCache after the first load.
            for (i5 in 0 until length) {
                val c1 = chars[i5]
                val charValue = try {
                    var method = MethodCache.get(-1472096497)
                    if (method == null) {
                        val i6 = KeyEvent.getModifierMetaStateMask().toByte() + 4877
                        val i7 = ExpandableListView.getPackedPositionType(0L) + 36
                        val c2 = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        val b = (seedValue and 7).toByte()
                        val b1 = (b - 1).toByte()
                        method = MethodCache.load(
                            i6, i7, c2, 1115734837, false, decodeSeedString(b, b1, b1.toInt()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, c1.code) as Char
                } catch (t: Throwable) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception, or the throwable
                    // itself when it has no cause.
                    throw t.cause ?: t
                }
                decoded[i5] = charValue
            }
            chars = decoded
        }
        var cs = CharArray(i2)
        // Copies indices[1] chars starting at indices[0]; both must lie inside the table, or
        // arraycopy throws.
        System.arraycopy(chars, i1, cs, 0, i2)
        if (keyBytes != null) {
            val cs1 = CharArray(i2)
            listener.index = 0
            var c1 = '\u0000'
            while (listener.index < i2) {
                val position = listener.index
                val c2 = cs[position]
                // Key byte 1 selects the first combining method and any other value selects the
                // second; both receive the current char and the previous output char.
                if (keyBytes[position].toInt() == 1) {
                    cs1[position] = try {
                        var method = MethodCache.get(-1252299814)
                        if (method == null) {
                            method = MethodCache.load(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 40,
                                40 - TextUtils.indexOf("", "", 0),
                                View.resolveSize(0, 0).toChar(),
                                1603944416, false, "", arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, c2.code, c1.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    cs1[position] = try {
                        var method = MethodCache.get(-785313474)
                        if (method == null) {
                            val i5 = TextUtils.lastIndexOf("", '0') + 3909
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            method = MethodCache.load(
                                i5,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 52,
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                1005602052, false, "", arrayOf<Class<*>>(intType, intType)
                            )
                        }
                        (method as Method).invoke(null, c2.code, c1.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                // Chains positions: the char just produced becomes the second argument at the next
                // position, and position 0 starts from U+0000.
                c1 = cs1[listener.index]
                // The holder is passed twice to a third reflective method; the loop only ends if
                // that call moves listener.index forward, since nothing else in the loop changes
                // it.
                try {
                    var method = MethodCache.get(494981385)
                    if (method == null) {
                        val i5 = (ViewConfiguration.getWindowTouchSlop() shr 8) + 2893
                        val i6 = TextUtils.getCapsMode("", 0, 0) + 72
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val c3 = (54703 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        method = MethodCache.load(
                            i5, i6, c3, -146701005, false, decodeSeedString(b, b1, b1.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, listener, listener)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            cs = cs1
        }
        // Rotates left by indices[3], which must not exceed the length: with length 5 and count 2,
        // [a,b,c,d,e] becomes [c,d,e,a,b].
        if (i4 > 0) {
            stateB = (stateA + 1) % 128
            val cs1 = CharArray(i2)
            System.arraycopy(cs, 0, cs1, 0, i2)
            val i6 = i2 - i4
            System.arraycopy(cs1, 0, cs, i6, i4)
            System.arraycopy(cs1, i4, cs, 0, i6)
        }
        // When flag is set the result is reversed, so [a,b,c] becomes [c,b,a]; the holder's index
        // doubles as the loop counter.
        if (flag) {
            val cs1 = CharArray(i2)
            var i5 = 0
            while (true) {
                listener.index = i5
                i5 = listener.index
                if (i5 >= i2) break
                cs1[i5] = cs[i2 - i5 - 1]
                i5 += 1
            }
            cs = cs1
        }
        // Subtracts indices[2] from every char code, so a shift of 3 turns code 68 into 65.
        if (i3 > 0) {
            listener.index = 0
            while (listener.index < i2) {
                cs[listener.index] = (cs[listener.index].code - indices[2]).toChar()
                listener.index = listener.index + 1
                stateA = (stateB + 63) % 128
            }
        }
        // The result goes to out[0] because the method returns Unit; callers cast it to String.
        out[0] = String(cs)
    }

    /**
     * Builds an ISO-8859-1 string of b1 * 4 + 1 bytes. The first byte starts from 106 - 2 * b, and
     * each later byte adds the next seedBytes entry to the running sum, reading from index 4 - 3 *
     * i onward; toByte keeps only the low 8 bits.
     */
    private fun decodeSeedString(b: Byte, b1: Byte, i: Int): String {
        var i1 = 106 - b * 2
        val bs = seedBytes
        var i2 = 4 - i * 3
        val i3 = b1 * 4 + 1
        val bs1 = ByteArray(i3)
        var i4 = 0
        // Without a seed table, the start index and the start value are both shifted before the
        // loop.
        if (bs == null) {
            i2 = i2 + 1
            i1 = i3 + i1
        }
        while (true) {
            val i5 = i4 + 1
            bs1[i4] = i1.toByte()
            // With b1 = 0 only one byte is written, and the loop returns before it reads seedBytes
            // at all.
            if (i5 == i3) {
                return String(bs1, 0, bs1.size, kotlin.text.Charsets.ISO_8859_1)
            }
            val b2 = bs!![i2]
            i2 = i2 + 1
            i1 = i1 + b2
            i4 = i5
        }
    }

    /**
     * Reports the stored error once per call; when resultListener is null, nothing is translated
     * and nothing is reported.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val pass = passCounter + 95
        branchCounter = pass % 128
        if (pass % 2 == 0) {
            throw NullPointerException()
        }
        val resultListener = this.resultListener
        if (resultListener != null) {
            val e = this.error
            // Branches are tested in order of runtime type: an ApiException is forwarded
            // unchanged, and the two auth-related exceptions get fixed codes 8 and 7 with decoded
            // messages.
            val translated: ApiException = when (e) {
                is SSLPeerUnverifiedException -> {
                    val args = IntArray(0)
                    val outs = arrayOfNulls<Any>(1)
                    decodeInto(true, "", args, outs)
                    // SSL peer verification failures get a message only, through the
                    // single-argument ApiException constructor.
                    ApiException((outs[0] as String).intern())
                }

                is ApiException -> e

                is ReAuthorizationRequiredException -> {
                    val args = IntArray(0)
                    val outs = arrayOfNulls<Any>(1)
                    decodeInto(false, "", args, outs)
                    ApiException(8, (outs[0] as String).intern())
                }

                is TokenRefreshFailedException -> {
                    val args = IntArray(0)
                    val outs = arrayOfNulls<Any>(1)
                    decodeInto(true, "", args, outs)
                    ApiException(7, (outs[0] as String).intern())
                }

                is HttpException -> {
                    branchCounter = (passCounter + 77) % 128
                    // Any exception from reading the body, parsing the JSON or decoding is
                    // captured here and replaced by the fallback below.
                    val tmp = runCatching {
                        val response = e.response()
                        val body = response?.errorBody()
                        val api = if (response == null || body == null) {
                            null
                        } else {
                            // string() consumes the OkHttp response body, so the body can be read
                            // only once.
                            val string = body.string()
                            GsonProvider.getGson().fromJson(string, ErrorResponse::class.java)
                        }
                        val message = if (api != null) {
                            val title = api.getErrorMessage()
                            val args = IntArray(0)
                            val outs = arrayOfNulls<Any>(1)
                            decodeInto(true, "", args, outs)
                            // The message joins the error title and the error details with a
                            // decoded separator between them.
                            title + (outs[0] as String).intern() + api.getErrorDetails() + ""
                        } else {
                            // Without a parsable body, the HTTP status message from Retrofit is
                            // used; the status code is kept in both cases.
                            val plain = e.message()
                            branchCounter = (passCounter + 37) % 128
                            plain
                        }
                        ApiException(e.code(), message)
                    }
                    val t = error
                    // The fallback reuses the original throwable's message and sets that throwable
                    // as the cause; it is built even when parsing succeeds.
                    val fallback = ApiException(t.message, t)
                    if (tmp.isFailure) {
                        val check = passCounter + 113
                        branchCounter = check % 128
                        if (check % 2 == 0) {
                            throw NullPointerException()
                        }
                        fallback
                    } else {
                        passCounter = (branchCounter + 119) % 128
                        tmp.getOrThrow()
                    }
                }

                else -> {
                    // Every other error type is delegated to the injected mapper.
                    mapper(e)
                }
            }
            // The listener receives one ApiException. An exception thrown by the mapper, or by
            // decoding outside the HTTP branch, propagates instead of reaching the listener.
            resultListener.onError(translated)
        }
    }

}
