/*
 * Attaches an access-token header to each outgoing OkHttp request and, when the server answers
 * 401, refreshes the token once and retries. The header name and the path segment that marks the
 * refresh call itself are produced at run time by decodeString, which reads key state that the
 * companion's init block fills before any decode runs. processResult reads the error body from a
 * cloned buffer, so the body is left unread, parses it with Gson and accepts only error codes 6, 7
 * and 8. A refresh that ends in one of those codes raises ReAuthorizationRequiredException; every
 * other refresh or retry failure raises TokenRefreshFailedException.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import okhttp3.Interceptor.Chain
import okhttp3.Interceptor
import okhttp3.Request.Builder
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.lang.reflect.Method
import kotlinx.coroutines.runBlocking
import okhttp3.internal.http.RealInterceptorChain
import retrofit2.HttpException

/**
 * requestHandler is asked for the current token on every request and for a new one only on a
 * qualifying 401.
 */
internal class AuthInterceptor(private val requestHandler: NetworkRequestHandler) : Interceptor {

    // Rebuilds the request with the header carrying the given token (empty when there is none).
    private fun addAuthHeader(chain: Chain, token: AuthToken?): Request {
        // Requires OkHttp's RealInterceptorChain; the cast throws ClassCastException for any other
        // Chain implementation.
        chain as RealInterceptorChain
        val builder: Builder = chain.request().newBuilder()
        // Any key repeat timeout below 65536 shifts to 0 here, which leaves an offset of 127 for
        // the decode.
        val keyRepeatTimeout2 = ViewConfiguration.getKeyRepeatTimeout() shr 16
        val offset = 127 - keyRepeatTimeout2
        val strings2 = arrayOfNulls<Any>(1)
        decodeString(null, offset, null, "", strings2)
        val headerName = (strings2[0] as String).intern()
        // With no token, or a null accessToken, the header is still sent, with an empty value.
        var media = token?.accessToken
        if (media == null) {
            media = ""
        }
        // header() replaces any value the incoming request already had under this name.
        builder.header(headerName, media)
        return builder.build()
    }

    override fun intercept(chain: Chain): Response {
        val request: Request = addAuthHeader(chain, requestHandler.currentToken())
        val realChain: RealInterceptorChain = chain as RealInterceptorChain
        val response: Response = realChain.proceed(request)
        // Only a 401 is examined; every other status returns unchanged at the end.
        if (response.code == 401) {
            val path = realChain.request().url.encodedPath
            // For an empty text at position 0 the offset before is 0, so the decode again receives
            // 127.
            val offsetBefore = TextUtils.getOffsetBefore("", 0)
            val offset = 127 - offsetBefore
            val strings2 = arrayOfNulls<Any>(1)
            decodeString(null, offset, null, "", strings2)
            val refreshSegment = (strings2[0] as String).intern()
            // A 401 from a URL whose path contains this segment is never refreshed, so a failing
            // refresh request cannot start another refresh.
            val refreshPath = path.contains(refreshSegment)
            // Refresh the token once and retry the request with it.
            if (!refreshPath && processResult(response.body)) {
                // The try covers the refresh and the retry, so an IOException from the second
                // proceed also ends up as TokenRefreshFailedException.
                try {
                    // runBlocking holds the OkHttp calling thread until the suspending refresh
                    // finishes.
                    val refreshed = runBlocking { requestHandler.refreshToken() }
                    // The first response is closed so its connection is released before the chain
                    // is asked to proceed a second time.
                    response.close()
                    // A null refreshed token produces the same empty header value as a missing
                    // one.
                    val newReq: Request = addAuthHeader(chain, refreshed)
                    // The retry's response is returned whatever its status, so a second 401 is
                    // passed to the caller without another refresh.
                    return realChain.proceed(newReq)
                } catch (e: Throwable) {
                    // Retrofit's HttpException carries the refresh response; its error body goes
                    // through the same code check as the original 401.
                    if (e is HttpException) {
                        val httpResponse = e.response()
                        val reAuth = processResult(httpResponse?.errorBody())
                        if (reAuth) {
                            throw ReAuthorizationRequiredException()
                        }
                    }
                    val other = TokenRefreshFailedException()
                    throw other
                }
            }
        }
        return response
    }

    // Checks whether the error body carries one of the authorization error codes.
    private fun processResult(body: ResponseBody?): Boolean {
        return runCatching {
            // These returns leave processResult itself, not only the runCatching block, because
            // the lambda is inlined.
            if (body == null) {
                return false
            }
            val source = body.source()
            if (source == null) {
                return false
            }
            // Buffers the whole body so the clone below sees all of it.
            source.request(Long.MAX_VALUE)
            val buffer = source.buffer
            // Reading from the clone leaves the original buffer intact, so the body can still be
            // consumed downstream.
            val clone = buffer.clone()
            val contentsStr = clone.readUtf8()
            val gson: Gson = GsonProvider.getGson()
            // Gson returns null for empty input, so getErrorCode then throws and runCatching turns
            // that, like malformed JSON, into false.
            val fromJson = gson.fromJson(contentsStr, ErrorResponse::class.java)
            val code = fromJson.getErrorCode()
            arrayOf(6, 7, 8).contains(code)
        }.getOrDefault(false)
    }

    companion object {
        /**
         * Assigned once in the init block from decodeString.
         */
        private val decodedLookupKey: String

        /**
         * keyBytes, keyIndex, keyChars, decodeShift and both flags are set by init0 and initChars
         * before the first decode.
         */
        private var keyBytes: ByteArray? = null
        private var keyIndex: Int = 0
        private var keyChars: CharArray? = null
        private var decodeShift: Int = 0
        private var decodeFlagA: Boolean = false
        private var decodeFlagB: Boolean = false

        // Decodes an obfuscated string into res[0].
        @JvmStatic
        private fun decodeString(str: String?, x: Int, arr: IntArray?, str2: String?, res: Array<Any?>) {
            var bytes: ByteArray? = null
            if (str2 != null) {
                bytes = str2.toByteArray(charset(""))
            }
            val charArray = if (str != null) str.toCharArray() else null
            // Holds the loop index and length; the registered helper receives this object and
            // moves the index forward.
            val cVar = CharLoopState()
            // Each key char is mapped through a registered method; with the empty array set by
            // initChars, the loop runs zero times and arr2 becomes an empty array.
            var arr2: CharArray? = keyChars
            if (arr2 != null) {
                val arrLen = arr2.size
                val arr3 = CharArray(arrLen)
                var i = 0
                while (i < arrLen) {
                    val cc = arr2[i]
                    arr3[i] = try {
                        val args = arrayOf<Any?>(cc.code)
                        // The Method is looked up by id and registered only on the first miss, so
                        // later calls reuse it.
                        var method = MethodRegistry.lookup(-1689325443)
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val id = 4373 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            val size = (android.os.Process.myTid() shr 22) + 45
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val key = (29076 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                            val b: Byte = 0
                            method = MethodRegistry.register(
                                id, size, key, 1905239111, false,
                                decodeKey(b.toShort(), b.toInt(), b), arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps thrown errors in InvocationTargetException;
                        // rethrowing the cause lets callers see the error thrown inside the
                        // method.
                        throw e.cause ?: e
                    }
                    ++i
                }
                arr2 = arr3
            }
            val shift = try {
                val args = arrayOf<Any?>(decodeShift)
                var method = MethodRegistry.lookup(-1695856741)
                if (method == null) {
                    val id = TextUtils.getCapsMode("", 0, 0) + 2074
                    val size = View.MeasureSpec.getSize(0) + 88
                    val key = (Color.red(0) + 64399).toChar()
                    val b: Byte = 2
                    val b1 = (b - 2).toByte()
                    method = MethodRegistry.register(
                        id, size, key, 1881805729, false,
                        decodeKey(b.toShort(), b1.toInt(), b1), arrayOf<Class<*>>(Int::class.java)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // initChars sets both flags, so this byte branch runs and returns; the other two
            // branches are reached only when decodeFlagA is false.
            if (decodeFlagA) {
                val byteArr = bytes!!
                cVar.length = byteArr.size
                val str3 = CharArray(cVar.length)
                cVar.index = 0
                while (true) {
                    // The loop has no increment of its own; it ends only once the registered
                    // helper has moved cVar.index up to cVar.length.
                    val pos = cVar.index
                    var end = cVar.length
                    if (pos >= end) {
                        res[0] = String(str3)
                        return
                    }
                    end--
                    str3[pos] = (arr2!![byteArr[end - pos] + x].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cVar
                        args[0] = cVar
                        var method = MethodRegistry.lookup(13928228)
                        if (method == null) {
                            val id = 3188 - KeyEvent.getDeadChar(0, 0)
                            val friction = ViewConfiguration.getScrollFriction()
                            val size = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 43
                            val key = (Color.rgb(0, 0, 0) + 16786784).toChar()
                            // After init0, keyIndex is 125, so b is 125 and 3 = 1 and b1 is 0;
                            // decodeKey(1, 0, 0) then builds a one-character name.
                            val b = (keyIndex and 3).toByte()
                            val b1 = (b - 1).toByte()
                            method = MethodRegistry.register(
                                id, size, key, -367668450, false,
                                decodeKey(b.toShort(), b1.toInt(), b1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same reversed walk as the byte branch, but over chars with x subtracted instead of
            // added.
            if (decodeFlagB) {
                val chars = charArray!!
                cVar.length = chars.size
                val str3 = CharArray(cVar.length)
                cVar.index = 0
                while (true) {
                    val pos = cVar.index
                    var end = cVar.length
                    if (pos >= end) {
                        res[0] = String(str3)
                        return
                    }
                    end--
                    str3[pos] = (arr2!![chars[end - pos].code - x].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cVar
                        args[0] = cVar
                        var method = MethodRegistry.lookup(13928228)
                        if (method == null) {
                            val id = 3188 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            val size = 44 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            val key = (9568 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                            val b = (keyIndex and 3).toByte()
                            val b1 = (b - 1).toByte()
                            method = MethodRegistry.register(
                                id, size, key, -367668450, false,
                                decodeKey(b.toShort(), b1.toInt(), b1),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Int-array branch; unlike the others it advances cVar.index itself and exits by
            // break.
            val ints = arr!!
            cVar.length = ints.size
            val str3 = CharArray(cVar.length)
            cVar.index = 0
            while (true) {
                var pos = cVar.index
                var end = cVar.length
                if (pos >= end) {
                    break
                }
                end--
                str3[pos] = (arr2!![ints[end - pos] - x].code - shift).toChar()
                pos++
                cVar.index = pos
            }
            res[0] = String(str3)
        }

        /**
         * Builds r*3+1 bytes: the first is 116 - y, and each later one subtracts the next keyBytes
         * entry, starting at index 4 - x*3. For r = 0 the length is 1, so it returns after writing
         * one byte and never indexes keyBytes.
         */
        private fun decodeKey(y: Short, x: Int, r: Byte): String {
            val source = keyBytes
            var index = 4 - x * 3
            val length = r * 3 + 1
            var value = 116 - y
            val out = ByteArray(length)
            if (source == null) {
                value = -value + index++
            }
            var pos = 0
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 turns each byte into exactly one char, so the string's length
                    // equals length.
                    return String(out, Charsets.ISO_8859_1)
                }
                val step = source!![index]
                index++
                value = -step + value
                pos = next
            }
        }

        @JvmStatic
        fun init0() {
            var r: ByteArray?
            r = ByteArray(0)
            AuthInterceptor.keyBytes = r
            AuthInterceptor.keyIndex = 125
        }

        @JvmStatic
        fun initChars() {
            Companion.keyChars = CharArray(0)
            Companion.decodeShift = 1898751076
            Companion.decodeFlagB = true
            Companion.decodeFlagA = true
        }

        /**
         * Runs on first use of the companion; init0 and initChars must come before decodeString,
         * which reads the fields they set.
         */
        init {
            keyIndex = 0
            init0()
            initChars()
            val offset = 127 - KeyEvent.getDeadChar(0, 0)
            val strings = arrayOfNulls<Any>(1)
            decodeString(null, offset, null, "", strings)
            decodedLookupKey = (strings[0] as String).intern()
        }
    }
}
