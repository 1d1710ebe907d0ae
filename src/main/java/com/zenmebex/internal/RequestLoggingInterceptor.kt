/*
 * Records each outgoing OkHttp request and its outcome as journal events, and hands failed
 * responses and transport errors to CallDispatcher.dispatch. intercept reads a header, uses the
 * URL path to decide whether to log at all, and captures JSON from either a plain JSON body or a
 * matching multipart part. It then forwards the request, peeks at up to 8096 bytes of the response
 * without consuming it, and rethrows any downstream failure once it has been logged. Header names,
 * markers, host suffixes and the JSON media type are decoded once, when the class loads, by the
 * companion's helpers. Those helpers need initNameBytes and initDecodeKeys to run first, and they
 * call static helpers obtained through ReflectionCache. All mutable state lives in the companion,
 * so every instance shares it.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.EOFException
import java.lang.reflect.Method
import okhttp3.internal.http.RealInterceptorChain
import okio.Buffer
import okhttp3.ResponseBody.Companion.asResponseBody

/** Writes outgoing requests and their responses to the journal. */
class RequestLoggingInterceptor(private val journal: EventJournalUploader) : Interceptor {

    /**
     * Returns the JSON object carried by a multipart request part. It returns null for a body-less
     * or non-multipart request, or when no part qualifies. Finding the part is left to
     * findJsonPart, which gets accessors for each MultipartBody.Part's headers and body.
     */
    private fun findJsonBody(request: Request): JsonObject? {
        callCounter = (callParity + 65) % 128
        // Any exception from reading or parsing the chosen part is captured here and turns into
        // null, for example a part whose body is not a JSON object. A malformed part therefore
        // never fails the request itself.
        val result = runCatching {
            val body = request.body
            if (body is MultipartBody) {
                val step = callCounter + 123
                callParity = step % 128
                if (step % 2 == 0) {
                    findJsonPart(body.parts, { it.headers }, { it.body })
                    throw NullPointerException()
                }
                findJsonPart(body.parts, { it.headers }, { it.body })
            } else if (body is MultipartBody) {
                val step = callParity + 43
                callCounter = step % 128
                if (step % 2 != 0) {
                    val json = findJsonPart(body.parts, { it.headers }, { it.body })
                    val trap = 37 / 0
                    json
                } else {
                    findJsonPart(body.parts, { it.headers }, { it.body })
                }
            } else {
                null
            }
        }
        if (result.isFailure) {
            callParity = (callCounter + 53) % 128
        }
        return result.getOrNull()
    }

    /**
     * Logs the request unless its encoded path contains a decoded marker, then forwards it. It
     * logs either the response or the failure, and finally returns or rethrows exactly what
     * chain.proceed produced.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast requires OkHttp's own RealInterceptorChain. Any other Interceptor.Chain
        // implementation makes this throw ClassCastException before anything is logged.
        val request = (chain as RealInterceptorChain).request()
        val headerOut = arrayOfNulls<Any>(1)
        decodeTableString(null, (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127, null, "", headerOut)
        // The decoded header name is interned and looked up on the request. A missing header gives
        // null, and that null is carried into the events and network details below.
        val headerValue = request.header((headerOut[0] as String).intern())
        val url = request.url
        val path = url.encodedPath
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val markerOut = arrayOfNulls<Any>(1)
        decodeTableString(
            null,
            128 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
            null,
            "",
            markerOut
        )
        // When the encoded path contains the decoded marker, startsWithAnother is true and the
        // request is only forwarded. There is then no request or response event, no multipart
        // lookup, no dispatch and no error logging, but a failure is still rethrown.
        val startsWithAnother = path.contains((markerOut[0] as String).intern())
        val host = url.host
        // nullableHost is true when the host ends with one of the skipped suffixes. For such hosts
        // the plain JSON request body is not read and the response text is not parsed, but
        // multipart JSON is still looked up and both events are still written.
        val nullableHost = isSkippedHost(host)

        if (!startsWithAnother) {
            // This timestamp is taken before the body is read, so it marks when logging began
            // rather than when the request leaves.
            val currentTimeMillis = System.currentTimeMillis()
            var requestJson: JsonObject? = null
            val body = request.body
            val contentType = if (body != null) {
                callParity = (callCounter + 69) % 128
                body.contentType()
            } else {
                null
            }
            var requestBody: String? = null
            // MediaType equality compares the full type string, parameters included. A body whose
            // type differs only by an extra charset parameter is not read here, and requestBody
            // stays null.
            if (contentType == contentTypeJson && !nullableHost) {
                // The whole request body is copied into a throwaway Buffer, which use closes
                // afterwards.
                Buffer().use { buffer ->
                    body?.writeTo(buffer)
                    val text = buffer.readUtf8()
                    val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                    requestJson = json
                    // Only a parsed JSON object is kept as requestJson; any other text stays as
                    // raw requestBody. For example, "[1,2]" parses but is not an object, so
                    // asJsonObject throws, json is null and "[1,2]" becomes requestBody.
                    requestBody = if (json != null) null else text
                }
            }
            // The multipart lookup runs whatever the content type or host, because findJsonBody
            // checks the body type itself.
            val multipartJson = findJsonBody(request)
            // The request event is written before chain.proceed, so it is recorded even when the
            // call later fails.
            journal.logJournal(
                JournalEvent.Type.NETWORK_REQUEST,
                JournalEvent.Data(
                    requestBody = requestBody,
                    host = host,
                    method = request.method,
                    requestJson = requestJson,
                    multipartJson = multipartJson,
                    headerValue = headerValue
                ),
                currentTimeMillis
            )
        }

        // runCatching captures any Throwable from the rest of the chain, not only IOException. The
        // response and error paths below therefore both run before the outcome is handed back at
        // the end.
        val result = runCatching { chain.proceed(request) }
        if (result.isSuccess) {
            val step = callCounter + 89
            callParity = step % 128
            val response = result.getOrThrow()
            val currentTimeMillis = System.currentTimeMillis()
            if (step % 2 == 0) {
                val trap = 13 / 0
            }
            if (!startsWithAnother) {
                callParity = (callCounter + 27) % 128
                // Throws if the response carries no body. peek() gives a separate source over the
                // same data, so the bytes read here remain available to whoever later consumes the
                // response.
                val responseBody = response.body!!
                val source = responseBody.source().peek()
                val buffer = Buffer()
                // Reads at most 8096 bytes of the response body without consuming it.
                source.request(8096L)
                // request(8096) tries to buffer at least that many bytes and stops early at the
                // end of the body. The min caps the copy: a 3000-byte body copies 3000 bytes,
                // while a 20000-byte body copies exactly 8096 even if more was buffered.
                var remaining = Math.min(8096L, source.buffer.size)
                while (remaining > 0L) {
                    val read = source.read(buffer, remaining)
                    // This loop sits outside runCatching, so an EOFException thrown here escapes
                    // intercept directly instead of reaching the error path below.
                    if (read == -1L) {
                        throw EOFException()
                    }
                    remaining -= read
                }
                val responseContentType = responseBody.contentType()
                // ResponseBody.string() decodes with the charset named in the content type and
                // falls back to UTF-8. A multi-byte character cut at the 8096-byte limit can
                // therefore end the text with a replacement character.
                val bodyText = buffer.asResponseBody(responseContentType, buffer.size).string()
                // responseJson stays null for skipped hosts. A JSON document cut at the byte limit
                // is incomplete and fails to parse, giving null while bodyText still holds the cut
                // text. Because parseString is lenient, a single bare word can come back as a JSON
                // primitive rather than null.
                val responseJson: JsonElement? = if (!nullableHost) {
                    callCounter = (callParity + 115) % 128
                    runCatching { JsonParser.parseString(bodyText) }.getOrNull()
                } else {
                    null
                }
                val code = response.code
                journal.logJournal(
                    JournalEvent.Type.NETWORK_RESPONSE,
                    JournalEvent.Data(
                        headerValue = headerValue,
                        responseJson = responseJson,
                        responseCode = code
                    ),
                    currentTimeMillis
                )
                // isSuccessful covers codes 200 to 299. Other codes that reach this point, such as
                // 404, lead to the two dispatches below.
                if (!response.isSuccessful) {
                    // errorCode is null in four cases: responseJson is missing, it is not an
                    // object (asJsonObject throws), it lacks the decoded key, or that key's value
                    // cannot be read with asString, such as a nested object or JSON null.
                    val errorCode = runCatching {
                        if (responseJson != null) {
                            val jsonObject = responseJson.asJsonObject
                            val length = PointF.length(0.0f, 0.0f)
                            val codeKeyOut = arrayOfNulls<Any>(1)
                            decodePairString(
                                "",
                                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 10,
                                codeKeyOut
                            )
                            jsonObject.get((codeKeyOut[0] as String).intern())?.asString
                        } else {
                            null
                        }
                    }.getOrNull()
                    // The four slots are filled in a fixed order (journal, body text, network
                    // details, timestamp) and passed as one array to CallDispatcher.dispatch.
                    val details = arrayOfNulls<Any>(4)
                    val networkDetails = JournalEvent.Data.NetworkDetails(headerValue, errorCode, responseJson, code)
                    details[0] = journal
                    details[1] = bodyText
                    details[2] = networkDetails
                    details[3] = currentTimeMillis
                    // DispatchKey.next() runs four times per dispatch: firstKey, then secondKey,
                    // then the first and sixth arguments as the call is evaluated left to right.
                    // The first key drawn therefore lands in the fifth argument and the second in
                    // the third, and reordering these lines changes that mapping.
                    val firstKey = DispatchKey.next()
                    val secondKey = DispatchKey.next()
                    CallDispatcher.dispatch(
                        DispatchKey.next(), 1661767526, secondKey, details, firstKey,
                        DispatchKey.next(), -1661767525
                    )

                    // The three-slot message holds the journal, a decoded tag and the text built
                    // below. The error path further down uses the same constant pair and the same
                    // three-slot shape.
                    val message = arrayOfNulls<Any>(3)
                    message[0] = journal
                    val tagOut = arrayOfNulls<Any>(1)
                    decodeTableString(null, (ViewConfiguration.getTouchSlop() shr 8) + 127, null, "", tagOut)
                    message[1] = (tagOut[0] as String).intern()
                    val prefixOut = arrayOfNulls<Any>(1)
                    decodePairString("", 8 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), prefixOut)
                    val prefix = (prefixOut[0] as String).intern()
                    val urlText = url.toString()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val separatorOut = arrayOfNulls<Any>(1)
                    decodeTableString(
                        null,
                        (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 127,
                        null,
                        "",
                        separatorOut
                    )
                    // The text joins prefix, full URL, separator and body text in that order. The
                    // body part is the possibly truncated text read above, not the whole response.
                    message[2] = prefix + urlText + (separatorOut[0] as String).intern() + bodyText
                    val thirdKey = DispatchKey.next()
                    val fourthKey = DispatchKey.next()
                    CallDispatcher.dispatch(
                        DispatchKey.next(), -1571076259, fourthKey, message, thirdKey,
                        DispatchKey.next(), 1571076261
                    )
                }
            }
        }

        // exceptionOrNull is non-null only when chain.proceed itself failed. Exceptions thrown
        // while handling a response above are not captured here.
        val error = result.exceptionOrNull()
        if (error != null && !startsWithAnother) {
            // error.message can be null and is passed to logError as is. In the concatenation
            // below, a null message becomes the text "null".
            journal.logError(error.message, JournalEvent.Data.NetworkDetails(headerValue))
            val message = arrayOfNulls<Any>(3)
            message[0] = journal
            val tagOut = arrayOfNulls<Any>(1)
            decodeTableString(null, Gravity.getAbsoluteGravity(0, 0) + 127, null, "", tagOut)
            message[1] = (tagOut[0] as String).intern()
            val prefixOut = arrayOfNulls<Any>(1)
            decodePairString("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 8, prefixOut)
            val prefix = (prefixOut[0] as String).intern()
            val urlText = url.toString()
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val separatorOut = arrayOfNulls<Any>(1)
            decodePairString(
                "",
                21 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                separatorOut
            )
            message[2] = prefix + urlText + (separatorOut[0] as String).intern() + error.message
            val firstKey = DispatchKey.next()
            val secondKey = DispatchKey.next()
            CallDispatcher.dispatch(
                DispatchKey.next(), -1571076259, secondKey, message, firstKey,
                DispatchKey.next(), 1571076261
            )
        }
        // Rethrows the captured failure unchanged once it has been logged, so callers see the same
        // exception they would without this interceptor. On success the response is returned with
        // its body still unconsumed.
        val response = result.getOrThrow()
        callParity = (callCounter + 5) % 128
        return response
    }

    /**
     * Holds the state shared by all interceptor instances: the decoding table and keys, the
     * counters, and the values decoded once at class load.
     */
    companion object SuffixMatcher {
        /**
         * nameBytes is read at index 1 by each reflective lookup in the decode helpers and walked
         * by decodeName. It must therefore be set by initNameBytes before any decoding runs.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * decodeTable is indexed by shifted source codes. decodeTableString first maps each of its
         * entries through a reflectively loaded helper before using the result.
         */
        private var decodeTable: CharArray? = null
        private var analyses = 0
        /**
         * decodeTableString checks decodeFromBytes before decodeFromChars. While decodeFromBytes
         * is true, the char and code sources are never read.
         */
        private var decodeFromBytes = false
        private var decodeFromChars = false
        /**
         * The four round keys feed decodePairString. The first-round pair is used in the first
         * half of each round and the second-round pair in the second half.
         */
        private var secondRoundKey = '\u0000'
        private var firstRoundMixKey = '\u0000'
        private var firstRoundKey = '\u0000'
        private var secondRoundMixKey = '\u0000'
        private var decodeCounter = 0
        private var decodeParity = 0
        private var initCounter = 0
        private var initParity = 0
        /**
         * callCounter and callParity start at 0 and 1 and are reduced with % 128 at each update,
         * so they stay in 0..127. They are shared by all calls on all instances.
         */
        private var callCounter = 0
        private var callParity = 0
        /**
         * Holds the three decoded suffixes. Because it is a Set, any duplicates among them
         * collapse.
         */
        private val skippedSuffixes: Set<String>
        private val contentTypeJson: MediaType

        /**
         * The order matters: initNameBytes and initDecodeKeys must run before the first decode
         * call, because both decode helpers read nameBytes, the table and the keys. An exception
         * here, such as toMediaType rejecting the decoded text, fails class initialization with
         * ExceptionInInitializerError.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeParity = 1
            initCounter = 0
            initParity = 1
            callCounter = 0
            callParity = 1
            initDecodeKeys()
            val firstOut = arrayOfNulls<Any>(1)
            decodeTableString(null, 127 - (ViewConfiguration.getTapTimeout() shr 16), null, "", firstOut)
            val first = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            decodePairString("", TextUtils.indexOf("", '0', 0, 0) + 16, secondOut)
            val second = (secondOut[0] as String).intern()
            val thirdOut = arrayOfNulls<Any>(1)
            decodeTableString(null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, null, "", thirdOut)
            val third = (thirdOut[0] as String).intern()
            skippedSuffixes = setOf(first, second, third)
            val typeOut = arrayOfNulls<Any>(1)
            decodePairString("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 16, typeOut)
            contentTypeJson = (typeOut[0] as String).intern().toMediaType()
            val step = initParity + 47
            initCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * This is a plain suffix test with no dot boundary, so the suffix "b.c" matches "a.b.c"
         * and also "ab.c". Hosts passed from intercept come from HttpUrl, which stores them in
         * lower case.
         */
        fun isSkippedHost(host: String): Boolean = skippedSuffixes.any { host.endsWith(it) }

        /** Returns the JSON content of the first part whose header contains the decoded marker. */
        private fun <P> findJsonPart(parts: List<P>, headersOf: (P) -> Headers?, bodyOf: (P) -> RequestBody): JsonObject? {
            // Parts are scanned in list order. A part without headers, or whose headers lack the
            // decoded name, is skipped.
            callParity = (callCounter + 93) % 128
            val iterator = parts.iterator()
            var found: P? = null
            while (iterator.hasNext()) {
                callParity = (callCounter + 119) % 128
                val part = iterator.next()
                val headers = headersOf(part) ?: continue
                callCounter = (callParity + 73) % 128
                val nameOut = arrayOfNulls<Any>(1)
                decodeTableString(null, (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127, null, "", nameOut)
                // Headers.get matches the name case-insensitively and returns the last value when
                // the name repeats.
                val value = headers.get((nameOut[0] as String).intern()) ?: continue
                val step = callParity + 45
                callCounter = step % 128
                val markerOut = arrayOfNulls<Any>(1)
                // Which marker test applies depends on the parity of step. One branch skips a part
                // whose value contains its marker, ignoring case; the other skips a part whose
                // value lacks its marker.
                if (step % 2 != 0) {
                    decodePairString("", ViewConfiguration.getKeyRepeatTimeout() * 7112, markerOut)
                    if (value.contains((markerOut[0] as String).intern(), true)) {
                        continue
                    }
                } else {
                    decodePairString("", 14 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), markerOut)
                    if (!value.contains((markerOut[0] as String).intern())) {
                        continue
                    }
                }
                // The loop stops at the first part that passes, so any later qualifying parts are
                // ignored.
                found = part
                break
            }
            val text: String?
            if (found != null) {
                val buffer = Buffer()
                // The part body is written whole into memory, and readUtf8 decodes it as UTF-8
                // whatever charset the part declares.
                bodyOf(found).writeTo(buffer)
                text = buffer.readUtf8()
            } else {
                callCounter = (callParity + 33) % 128
                text = null
            }
            if (text != null) {
                // asJsonObject throws for valid JSON that is not an object, and parseString throws
                // for malformed text. Both exceptions propagate to findJsonBody, which turns them
                // into null.
                return JsonParser.parseString(text).asJsonObject
            }
            return null
        }

        /** Decodes an obfuscated string literal through the lookup table; the result goes to out[0]. */
        private fun decodeTableString(charsText: String?, offset: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            // Each call reads from only one of three sources: bytes, chars or codes.
            // decodeFromBytes and decodeFromChars, checked in that order, pick which; the other
            // two may be null.
            var bytes: ByteArray? = null
            if (bytesText != null) {
                val step = decodeCounter + 109
                decodeParity = step % 128
                if (step % 2 == 0) {
                    bytesText.toByteArray(charset(""))
                    throw NullPointerException()
                }
                bytes = bytesText.toByteArray(charset(""))
            }
            var chars: CharArray? = null
            if (charsText != null) {
                decodeCounter = (decodeParity + 75) % 128
                chars = charsText.toCharArray()
            }
            // cursor carries the index and length for the loops below. Each loop ends only when
            // cursor.index reaches cursor.length. In the bytes and chars paths only the invoked
            // helper receives cursor, so those loops depend on that helper moving it.
            val cursor = DecodeCursor()
            var table = decodeTable
            val intType = Int::class.javaPrimitiveType
            // When a table is set, a fresh copy is built by mapping each entry's code through the
            // loaded helper. The shared decodeTable is never replaced, so this mapping repeats on
            // every call.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    decoded[index] = try {
                        val args = arrayOf<Any?>(table[index].code)
                        // When ReflectionCache.cached yields null, the method is fetched with
                        // ReflectionCache.load. It is then invoked as a static method (null
                        // receiver) with the boxed arguments.
                        var method = ReflectionCache.cached(-1689325443)
                        if (method == null) {
                            val classId = 4373 - Color.red(0)
                            val nameLength = (ViewConfiguration.getEdgeSlop() shr 16) + 45
                            val nameKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 29075).toChar()
                            val first = (nameBytes!![1] + 1).toByte()
                            val second = (first + 2).toByte()
                            method = ReflectionCache.load(
                                classId, nameLength, nameKey, 1905239111, false,
                                decodeName(first.toInt(), second, (second - 2).toByte().toInt()),
                                arrayOf<Class<*>?>(intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception; anything without a cause, such as a failed cast of the
                        // result, is rethrown as is.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            val value = try {
                // value is derived from analyses through a second loaded helper. It is then
                // subtracted from each decoded character in all three paths.
                val args = arrayOf<Any?>(analyses)
                var method = ReflectionCache.cached(-1695856741)
                if (method == null) {
                    val classId = 2073 - TextUtils.lastIndexOf("", '0', 0)
                    val nameLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 88
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val nameKey = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                            + 64400).toChar()
                    val first = (nameBytes!![1] + 1).toByte()
                    val second = first
                    method = ReflectionCache.load(
                        classId, nameLength, nameKey, 1881805729, false,
                        decodeName(first.toInt(), second, second.toInt()),
                        arrayOf<Class<*>?>(intType)
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (decodeFromBytes) {
                val source = bytes!!
                cursor.length = source.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    val length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    decodeCounter = (decodeParity + 15) % 128
                    // Output is filled front to back from the source read back to front. For a
                    // source of length 3, decoded[0] comes from source[2] and decoded[2] from
                    // source[0]; each byte is raised by offset, looked up in the table and lowered
                    // by value.
                    decoded[index] = (table!![source[length - 1 - index] + offset].code - value).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.cached(13928228)
                        if (method == null) {
                            val classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 3188
                            val nameLength = 43 - TextUtils.lastIndexOf("", '0', 0, 0)
                            val nameKey = (9568 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                            val base = nameBytes!![1]
                            val negated = (-base).toByte()
                            method = ReflectionCache.load(
                                classId, nameLength, nameKey, -367668450, false,
                                decodeName((base + 1).toByte().toInt(), negated, (negated - 1).toByte().toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (decodeFromChars) {
                val source = chars!!
                cursor.length = source.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    val length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    // Unlike the bytes path, the char code is lowered by offset before the table
                    // lookup.
                    decoded[index] = (table!![source[length - 1 - index].code - offset].code - value).toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.cached(13928228)
                        if (method == null) {
                            val classId = 3187 - TextUtils.indexOf("", '0', 0)
                            val nameLength = 43 - ExpandableListView.getPackedPositionChild(0L)
                            val nameKey = (9568 - TextUtils.getOffsetBefore("", 0)).toChar()
                            val base = nameBytes!![1]
                            val negated = (-base).toByte()
                            method = ReflectionCache.load(
                                classId, nameLength, nameKey, -367668450, false,
                                decodeName((base + 1).toByte().toInt(), negated, (negated - 1).toByte().toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val source = codes!!
            cursor.length = source.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                var index = cursor.index
                val length = cursor.length
                if (index >= length) {
                    break
                }
                // This path reads an int array and advances cursor.index itself, one step per
                // character, then falls through to publish the result.
                decoded[index] = (table!![source[length - 1 - index] - offset].code - value).toChar()
                index++
                cursor.index = index
            }
            out[0] = String(decoded)
        }

        /** Decodes an obfuscated string literal two characters at a time; the result goes to out[0]. */
        private fun decodePairString(text: String?, length: Int, out: Array<Any?>) {
            // The source must be non-null with an even length, since characters are consumed in
            // pairs and an odd length reads past the end. The result keeps only the first length
            // characters, so length must not exceed the source size.
            var chars: CharArray? = null
            if (text != null) {
                decodeCounter = (decodeParity + 73) % 128
                chars = text.toCharArray()
            }
            val cursor = PairCursor()
            val source = chars!!
            val decoded = CharArray(source.size)
            cursor.position = 0
            val pair = CharArray(2)
            decodeParity = (decodeCounter + 27) % 128
            val intType = Int::class.javaPrimitiveType
            while (true) {
                var position = cursor.position
                if (position >= source.size) {
                    break
                }
                pair[0] = source[position]
                position++
                pair[1] = source[position]
                // Each pair goes through 16 rounds. sum starts at 58224 and drops by 40503 per
                // round as a plain Int: 17721 in the second round and -22782 in the third.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    decodeCounter = (decodeParity + 35) % 128
                    val right = pair[1]
                    val left = pair[0]
                    // mixed combines left plus sum with left shifted up by 4 plus a key. Only the
                    // low 16 bits of the XOR with the 64-bit constant survive toInt().toChar(), so
                    // its upper bits have no effect.
                    val mixed = (left.code + sum) xor
                            ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val mixKey = firstRoundMixKey
                    // The new right half comes from a loaded helper. It receives the old right
                    // half, mixed, left shifted down by 5 and the first-round mix key, and its
                    // Char result replaces pair[1] before the second half of the round reads it.
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixed, shifted, mixKey.code)
                        var method = ReflectionCache.cached(1588842985)
                        if (method == null) {
                            val classId = 1649 - AndroidCharacter.getMirror('0').code
                            val nameLength = 44 - Color.alpha(0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val nameKey = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                            val first = (nameBytes!![1] + 1).toByte()
                            val second = (first + 5).toByte()
                            method = ReflectionCache.load(
                                classId, nameLength, nameKey, -1267563053, false,
                                decodeName(first.toInt(), second, (second - 5).toByte().toInt()),
                                arrayOf<Class<*>?>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val leftAgain = pair[0]
                    // The second half repeats the mixing with the updated right half and the
                    // second-round keys, then replaces the left half. Each round therefore changes
                    // both halves in turn.
                    val mixedAgain = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shiftedAgain = newRight.code ushr 5
                    val mixKeyAgain = secondRoundMixKey
                    val newLeft = try {
                        val args = arrayOf<Any?>(leftAgain.code, mixedAgain, shiftedAgain, mixKeyAgain.code)
                        var method = ReflectionCache.cached(1588842985)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val classId = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1601
                            val nameLength = 43 - KeyEvent.getModifierMetaStateMask().toByte()
                            val nameKey = (-1 - android.os.Process.getGidForName("")).toChar()
                            val first = (nameBytes!![1] + 1).toByte()
                            val second = (first + 5).toByte()
                            method = ReflectionCache.load(
                                classId, nameLength, nameKey, -1267563053, false,
                                decodeName(first.toInt(), second, (second - 5).toByte().toInt()),
                                arrayOf<Class<*>?>(intType, intType, intType, intType)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                    round++
                }
                val target = cursor.position
                // After the 16 rounds the pair is stored at cursor.position. Only the helper
                // receives cursor, and the loop ends once cursor.position reaches the source size.
                decoded[target] = pair[0]
                decoded[target + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.cached(606158476)
                    if (method == null) {
                        val classId = 4372 - android.os.Process.getGidForName("")
                        val minVolume = AudioTrack.getMinVolume()
                        val nameLength = 45 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val nameKey = ((android.os.Process.myPid() shr 22) + 29075).toChar()
                        val base = nameBytes!![1]
                        val next = (base + 1).toByte()
                        method = ReflectionCache.load(
                            classId, nameLength, nameKey, -824153418, false,
                            decodeName(next.toInt(), (next.toInt() or 6).toByte(), (base + 1).toByte().toInt()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Characters beyond length are dropped; for example, a 6-character source with length
            // 5 yields a 5-character string.
            out[0] = String(decoded, 0, length)
        }

        @JvmStatic
        fun initDecodeKeys() {
            // Sets the table, the seed for value, both source flags and the four round keys. Both
            // decode helpers read these, so this must run before the first decode.
            decodeTable = charArrayOf()
            analyses = 1898751189
            decodeFromChars = true
            decodeFromBytes = true
            secondRoundKey = '\ufb84'
            secondRoundMixKey = '\ua035'
            firstRoundKey = '\uc12d'
            firstRoundMixKey = '\u4650'
        }

        /** Builds the name of a reflectively loaded helper from the name bytes. */
        private fun decodeName(index: Int, seed: Byte, count: Int): String {
            // The output length is 1 - 3 * count, so count must be zero or negative. A count of 0
            // gives 1 byte; a count of -2 gives 7.
            val length = 1 - count * 3
            val source = nameBytes
            // position starts at 3 - 4 * index and is incremented before each read. The first
            // source byte used is therefore at 4 - 4 * index.
            var position = 3 - index * 4
            // The first output byte is seed + 114 truncated to a byte. Each following byte is the
            // previous value minus the next source byte.
            var value = seed + 114
            val result = ByteArray(length)
            var written = 0
            if (source == null) {
                value = position + -value
            }
            while (true) {
                position++
                val next = written + 1
                result[written] = value.toByte()
                if (next == length) {
                    // The String(bytes, hibyte) constructor with hibyte 0 turns each byte into the
                    // char of its unsigned value, with no charset involved.
                    return java.lang.String(result, 0).toString()
                }
                value += -source!![position]
                written = next
            }
        }

        @JvmStatic
        fun initNameBytes() {
            // Sets the shared name bytes and seed. The companion init calls this first, because
            // decodeName and the reflective lookups read nameBytes.
            nameBytes = byteArrayOf()
            nameSeed = 97
        }
    }
}
