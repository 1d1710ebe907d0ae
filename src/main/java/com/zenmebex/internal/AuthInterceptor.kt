package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.Gson
import okhttp3.Interceptor.Chain as L_2
import okhttp3.Interceptor as M_2
import okhttp3.Request.Builder as Y_2
import okhttp3.Request as Z_2
import okhttp3.Response as f0_2
import okhttp3.ResponseBody as i0_2
import java.lang.reflect.Method
import kotlinx.coroutines.runBlocking
import p7.h_2
import retrofit2.l_2

internal class AuthInterceptor(private val requestHandler: NetworkRequestHandler) : M_2 {

    // Rebuilds the request with the header carrying the given token (empty when there is none).
    private fun addAuthHeader(chain: L_2, token: AccessToken?): Z_2 {
        chain as h_2
        val builder: Y_2 = chain.e.b()
        val keyRepeatTimeout2 = ViewConfiguration.getKeyRepeatTimeout() shr 16
        val offset = 127 - keyRepeatTimeout2
        val strings2 = arrayOfNulls<Any>(1)
        decodeString(null, offset, null, "", strings2)
        val headerName = (strings2[0] as String).intern()
        var media = token?.getValue()
        if (media == null) {
            media = ""
        }
        builder.c(headerName, media)
        return builder.b()
    }

    override fun intercept(chain: L_2): f0_2 {
        val request: Z_2 = addAuthHeader(chain, requestHandler.getCurrentRequest())
        val realChain: h_2 = chain as h_2
        val response: f0_2 = realChain.a(request)
        if (response.f0 == 401) {
            val path = realChain.e.a.b()
            val offsetBefore = TextUtils.getOffsetBefore("", 0)
            val offset = 127 - offsetBefore
            val strings2 = arrayOfNulls<Any>(1)
            decodeString(null, offset, null, "", strings2)
            val refreshSegment = (strings2[0] as String).intern()
            val refreshPath = path.contains(refreshSegment)
            // Refresh the token once and retry the request with it.
            if (!refreshPath && processResult(response.i0)) {
                try {
                    val refreshed = runBlocking { requestHandler.processResult() }
                    response.close()
                    val newReq: Z_2 = addAuthHeader(chain, refreshed)
                    return realChain.a(newReq)
                } catch (e: Throwable) {
                    if (e is l_2) {
                        val httpResponse = e.Z
                        val reAuth = processResult(httpResponse?.c)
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
    private fun processResult(body: i0_2?): Boolean {
        return runCatching {
            if (body == null) {
                return false
            }
            val source = body.d()
            if (source == null) {
                return false
            }
            source.n(Long.MAX_VALUE)
            val buffer = source.e()
            val clone = buffer.clone()
            val contentsStr = clone.U()
            val gson: Gson = GsonProvider.getGson()
            val fromJson = gson.fromJson(contentsStr, ErrorResponse::class.java)
            val code = fromJson.getCode()
            arrayOf(6, 7, 8).contains(code)
        }.getOrDefault(false)
    }

    companion object {
        private val decodedLookupKey: String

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
            val cVar = Cursor()
            var arr2: CharArray? = keyChars
            if (arr2 != null) {
                val arrLen = arr2.size
                val arr3 = CharArray(arrLen)
                var i = 0
                while (i < arrLen) {
                    val cc = arr2[i]
                    arr3[i] = try {
                        val args = arrayOf<Any?>(cc.code)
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
            if (decodeFlagA) {
                val byteArr = bytes!!
                cVar.end = byteArr.size
                val str3 = CharArray(cVar.end)
                cVar.pos = 0
                while (true) {
                    val pos = cVar.pos
                    var end = cVar.end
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
            if (decodeFlagB) {
                val chars = charArray!!
                cVar.end = chars.size
                val str3 = CharArray(cVar.end)
                cVar.pos = 0
                while (true) {
                    val pos = cVar.pos
                    var end = cVar.end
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
            val ints = arr!!
            cVar.end = ints.size
            val str3 = CharArray(cVar.end)
            cVar.pos = 0
            while (true) {
                var pos = cVar.pos
                var end = cVar.end
                if (pos >= end) {
                    break
                }
                end--
                str3[pos] = (arr2!![ints[end - pos] - x].code - shift).toChar()
                pos++
                cVar.pos = pos
            }
            res[0] = String(str3)
        }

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
