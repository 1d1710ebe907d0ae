/*
 * Builds Retrofit clients for the analysis and activation endpoints, all sharing one OkHttp setup
 * from getOkHttpClientBuilder. Each factory sets the base URL and a Gson converter, then passes
 * its own timeout, pins and reporting flags to the shared builder; the authenticated variant also
 * adds an AuthInterceptor. When pins are given, the builder installs a PinnedCertificateVerifier
 * backed by a lazily built chain cleaner. On API level N or lower it also installs a socket
 * factory whose trust store joins a bundled certificate with the platform issuers. Strings used
 * along the way are produced at run time by decryptChars and decodeInts from tables set in the
 * init block.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.network.AnalysisParams
import com.zenmebex.liveness.sdk.network.SessionToken
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.internal.platform.Platform
import okhttp3.internal.tls.CertificateChainCleaner
import okhttp3.tls.HandshakeCertificates
import java.io.ByteArrayInputStream
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

internal object LicenseApi {

    /**
     * Byte source for the running sums in decodeName; it is null until initNameKey runs.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Its low bits seed the helper names looked up in decodeInts: with 135, keyOffset and 1 is 1
     * and keyOffset and 0xb is 3, and both give a nameLength of 0.
     */
    private var keyOffset = 0
    /**
     * Tables read by decodeInts and decryptChars; both check for null, but decodeInts dereferences
     * intTable with !! when it sets the key length.
     */
    private var intTable: IntArray? = null
    private var charTable: CharArray? = null

    /**
     * Object properties and init blocks run in textual order, so this block must stay below the
     * four fields; placed above them, the field initialisers would reset everything to null
     * afterwards.
     */
    init {
        initNameKey()
        initTables()
    }

    // Chain cleaner built from the platform's trusted issuers
    private val certificateChainCleaner: CertificateChainCleaner by lazy {
        val certificatesBuilder = HandshakeCertificates.Builder()
        // Copies every issuer the platform trust manager accepts into HandshakeCertificates, so
        // the cleaner builds chains only up to roots the platform already trusts. By default, by
        // lazy runs this once, synchronised, when the first pinned client is built.
        val platformTrustManager = Platform.get().platformTrustManager()
        val acceptedIssuers = platformTrustManager.acceptedIssuers
        acceptedIssuers.forEach { certificatesBuilder.addTrustedCertificate(it) }
        val certificates = certificatesBuilder.build()
        // The cast is needed because buildCertificateChainCleaner takes an X509TrustManager; the
        // resulting cleaner is passed to every PinnedCertificateVerifier.
        Platform.get().buildCertificateChainCleaner(certificates.trustManager as X509TrustManager)
    }

    /**
     * Uses the pins from analysisParams and the default 120-second timeouts. It is the only
     * factory that passes requestMode and sendReport, so only its clients can write the session
     * journal event. AuthInterceptor is added last, so it runs after DataContainer and
     * RequestLoggingInterceptor in OkHttp's application interceptor order.
     */
    fun createAuthApi(
        requestMode: RequestMode,
        analysisParams: AnalysisParams,
        requestHandler: NetworkRequestHandler,
        sendReport: Boolean,
        logger: EventJournalUploader
    ): AnalysisApi =
        Retrofit.Builder()
            .baseUrl(analysisParams.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
            .client(
                getOkHttpClientBuilder(
                    analysisParams.baseUrl,
                    analysisParams.certificatePins,
                    requestMode = requestMode,
                    logger = logger,
                    sendReport = sendReport
                ).apply { addInterceptor(AuthInterceptor(requestHandler)) }.build()
            )
            .build()
            .create(AnalysisApi::class.java)

    /**
     * By default no pins are passed, so no verifier is installed. Because requestMode stays null
     * and sendReport stays false, no journal event is written even when pins are supplied.
     */
    internal fun createNonAuthApi(
        baseUrl: String,
        logger: EventJournalUploader,
        certificatePins: List<SessionToken> = emptyList()
    ): AnalysisApi =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
            .client(getOkHttpClientBuilder(baseUrl, certificatePins, logger = logger).build())
            .build()
            .create(AnalysisApi::class.java)

    /**
     * Never pinned, and the only client whose call, connect and read timeouts are 20 seconds
     * instead of 120.
     */
    fun createActivationApi(
        baseUrl: String,
        logger: EventJournalUploader
    ): ActivationApi =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
            .client(getOkHttpClientBuilder(baseUrl, emptyList(), 20, logger).build())
            .build()
            .create(ActivationApi::class.java)

    /**
     * Returns the unbuilt builder so that callers can still add interceptors, as createAuthApi
     * does, before calling build().
     */
    @Suppress("SpellCheckingInspection")
    private fun getOkHttpClientBuilder(
        url: String,
        certificatePins: List<SessionToken>,
        callTimeout: Long = 120,
        logger: EventJournalUploader,
        requestMode: RequestMode? = null,
        sendReport: Boolean = false
    ): OkHttpClient.Builder {
        // Interceptor order matters: DataContainer sees each request before the logging
        // interceptor does.
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(DataContainer(LivenessSdk.appContext, LivenessSdk.getActionCompanion()))
        builder.addInterceptor(RequestLoggingInterceptor(logger))
        // One value drives all three timeouts; OkHttp's call timeout spans the whole call,
        // including redirects and retries.
        builder.callTimeout(callTimeout, TimeUnit.SECONDS)
        builder.connectTimeout(callTimeout, TimeUnit.SECONDS)
        builder.readTimeout(callTimeout, TimeUnit.SECONDS)
        builder.eventListener(SslFailureListener(logger))

        // With no pins, OkHttp keeps its default hostname verifier and no session event is logged.
        if (certificatePins.isNotEmpty()) {
            val verifier = PinnedCertificateVerifier(certificatePins, certificateChainCleaner, journal = logger)
            // Installed as the hostname verifier, so it is consulted for each new connection after
            // the TLS handshake.
            builder.hostnameVerifier(verifier)
            // Both conditions are needed: sendReport alone does not log the event, because the
            // mode string is derived from requestMode.
            if (sendReport && requestMode != null) {
                val pinsHash = if (certificatePins.isEmpty()) {
                    val out = arrayOfNulls<Any>(1)
                    decryptChars(false, "", intArrayOf(), out)
                    (out[0] as String).intern()
                } else if (verifier.getPins().isEmpty()) {
                    val out = arrayOfNulls<Any>(1)
                    decodeInts(intArrayOf(), 7 - (ViewConfiguration.getScrollDefaultDelay() shr 16), out)
                    (out[0] as String).intern()
                } else {
                    val out = arrayOfNulls<Any>(1)
                    decodeInts(intArrayOf(), 7 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), out)
                    (out[0] as String).intern()
                }
                // The when has no else branch, so each RequestMode value must map to a string; the
                // two branches differ only in decryptChars' reverse flag.
                val mode = when (requestMode) {
                    RequestMode.PRIMARY -> {
                        val out = arrayOfNulls<Any>(1)
                        decryptChars(false, "", intArrayOf(), out)
                        (out[0] as String).intern()
                    }
                    RequestMode.SECONDARY -> {
                        val out = arrayOfNulls<Any>(1)
                        decryptChars(true, "", intArrayOf(), out)
                        (out[0] as String).intern()
                    }
                }
                // The event ties the pins value and the mode to the base URL that the client was
                // built for.
                logger.logJournal(
                    JournalEvent.Type.EVENT_SESSION,
                    JournalEvent.EventData(
                        pins_ = pinsHash,
                        url = url,
                        requestMode = mode
                    ),
                )
            }
        }

        // On API level N or lower the client gets its own SSLContext, whose trust store is built
        // by loadTrustManagerFactory.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            val x509TrustManager = loadTrustManagerFactory(LivenessSdk.appContext)
            val protocolOut = arrayOfNulls<Any>(1)
            // The protocol name given to SSLContext.getInstance is decoded at run time into
            // protocolOut[0].
            decryptChars(false, "", intArrayOf(), protocolOut)
            val sc = SSLContext.getInstance((protocolOut[0] as String).intern())
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets JSSE pick its default.
            sc.init(null, x509TrustManager.trustManagers, null)
            val sslSocketFactory = sc.socketFactory
            // OkHttp's sslSocketFactory needs the trust manager that matches the factory, so the
            // first trust manager from the same factory is cast and passed along.
            val x509tm = x509TrustManager.trustManagers[0] as X509TrustManager
            builder.sslSocketFactory(sslSocketFactory, x509tm)
        }

        return builder
    }

    /**
     * Sets both tables to empty arrays, so the per-entry transforms in decryptChars and decodeInts
     * loop over no entries.
     */
    fun initTables() {
        charTable = CharArray(0)
        intTable = IntArray(0)
    }

    /**
     * Sets decodeName's byte source to an empty array and keyOffset to 135.
     */
    fun initNameKey() {
        keyBytes = ByteArray(0)
        keyOffset = 135
    }

    // Trusts the bundled CA together with the platform's accepted issuers
    @Suppress("SpellCheckingInspection")
    private fun loadTrustManagerFactory(appContext: Context): TrustManagerFactory {
        // Reads the whole raw resource as text, which is then parsed as a single PEM certificate.
        val resourceId = R.raw.staticctx2

        val fis = appContext.resources.openRawResource(resourceId)
        val pemStr = fis.reader().readText()

        val certificateTypeOut = arrayOfNulls<Any>(1)
        // The certificate type given to CertificateFactory.getInstance is decoded at run time into
        // certificateTypeOut[0].
        decodeInts(intArrayOf(), 5 - (ViewConfiguration.getLongPressTimeout() shr 16), certificateTypeOut)
        val cf = CertificateFactory.getInstance((certificateTypeOut[0] as String).intern())
        val caInput: Certificate = cf.generateCertificate(ByteArrayInputStream(pemStr.toByteArray(StandardCharsets.UTF_8)))

        // An empty key store must be initialised with load(null, null) before setCertificateEntry
        // can be called; the bundled certificate is stored under a decoded alias.
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
            load(null, null)
            val aliasOut = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), AudioTrack.getMaxVolume().compareTo(0.0f) + 8, aliasOut)
            setCertificateEntry((aliasOut[0] as String).intern(), caInput)
        }

        // Initialising with a null KeyStore loads the platform's default trust; this factory is
        // used only to read its accepted issuers.
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(null as KeyStore?)

        val trustManagers = tmf.trustManagers
        val x509TrustManager = trustManagers[0] as X509TrustManager
        // Each platform issuer is stored under its index as the alias ("0", "1", …), so every
        // issuer gets its own entry next to the bundled certificate.
        for ((i, cert) in x509TrustManager.acceptedIssuers.withIndex()) {
            keyStore.setCertificateEntry(i.toString(), cert)
        }
        // Only this second factory is returned, so callers trust the bundled certificate and the
        // platform issuers together.
        val keyStoreTmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        keyStoreTmf.init(keyStore)
        return keyStoreTmf
    }

    // Decodes a string from the char table: slice, per-char transform, rotation, reversal and shift
    private fun decryptChars(reverse: Boolean, value: String?, shifts: IntArray, out: Array<Any?>) {
        val charValues = value?.toByteArray(StandardCharsets.ISO_8859_1)
        val cursor = CharCursor()
        // shifts must hold at least four ints, read in the order offset, length, shift, rotation.
        val offset = shifts[0]
        val length = shifts[1]
        val shift = shifts[2]
        val rotation = shifts[3]
        var table = charTable
        val intClass = Int::class.javaPrimitiveType
        // When charTable is set, each char is mapped through a helper that MethodCache caches by
        // id and loads on a miss. The mapped values go into a new array, and the field is left
        // unchanged.
        if (table != null) {
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                decoded[i] = try {
                    var method = MethodCache.get(-1472096497)
                    if (method == null) {
                        method = MethodCache.load(
                            4875 - TextUtils.lastIndexOf("", '0', 0),
                            ViewConfiguration.getScrollFriction().compareTo(0.0f) + 35,
                            Color.green(0).toChar(),
                            1115734837,
                            false,
                            decodeName(37, 0, 0),
                            arrayOf(intClass)
                        )
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps the helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception.
                    throw e.cause ?: e
                }
            }
            table = decoded
        }
        var result = CharArray(length)
        // Keeps the slice from offset to offset + length; it must lie inside the table.
        System.arraycopy(table, offset, result, 0, length)

        // value's ISO-8859-1 bytes act as per-char flags, so value must have at least length
        // bytes. A flag of 1 selects one helper and any other byte selects another. Both get the
        // current char and the previously decoded char, so each output depends on the one before
        // it.
        if (charValues != null) {
            val decoded = CharArray(length)
            cursor.index = 0
            var previous = '\u0000'
            while (cursor.index < length) {
                val index = cursor.index
                if (charValues[index] == 1.toByte()) {
                    decoded[index] = try {
                        var method = MethodCache.get(-1252299814)
                        if (method == null) {
                            method = MethodCache.load(
                                View.MeasureSpec.getMode(0) + 40,
                                ExpandableListView.getPackedPositionGroup(0L) + 40,
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                1603944416,
                                false,
                                "",
                                arrayOf(intClass, intClass)
                            )
                        }
                        (method as Method).invoke(null, result[index].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[index] = try {
                        var method = MethodCache.get(-785313474)
                        if (method == null) {
                            method = MethodCache.load(
                                MotionEvent.axisFromString("") + 3909,
                                SystemClock.uptimeMillis().compareTo(0L) + 51,
                                View.getDefaultSize(0, 0).toChar(),
                                1005602052,
                                false,
                                "",
                                arrayOf(intClass, intClass)
                            )
                        }
                        (method as Method).invoke(null, result[index].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The chain uses the decoded char, not the source char, so the positions must be
                // processed in order.
                previous = decoded[cursor.index]
                // The loop has no increment of its own, so it depends on this helper to advance
                // cursor.index before the next check.
                try {
                    var method = MethodCache.get(494981385)
                    if (method == null) {
                        method = MethodCache.load(
                            2893 - Drawable.resolveOpacity(0, 0),
                            TextUtils.indexOf("", "") + 72,
                            (Color.argb(0, 0, 0, 0) + 54703).toChar(),
                            -146701005,
                            false,
                            decodeName(39, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = decoded
        }

        // Rotates left by rotation, which must not exceed length: with length 5 and rotation 2,
        // "abcde" becomes "cdeab".
        if (rotation > 0) {
            val res = CharArray(length)
            System.arraycopy(result, 0, res, 0, length)
            System.arraycopy(res, 0, result, length - rotation, rotation)
            System.arraycopy(res, rotation, result, 0, length - rotation)
        }

        // Reversal runs after rotation, so swapping the two steps would change the result.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                reversed[cursor.index] = result[length - cursor.index - 1]
                cursor.index++
            }
            result = reversed
        }

        // Subtracts shifts[2] from every char; for example, a shift of 3 turns 'd' into 'a'.
        if (shift > 0) {
            cursor.index = 0
            while (cursor.index < length) {
                result[cursor.index] = result[cursor.index] - shifts[2]
                cursor.index++
            }
        }

        // The result is returned through out[0]; callers cast it to String and intern it.
        out[0] = String(result)
    }

    // Decodes packed ints block by block with 16 rounds keyed by the int table
    private fun decodeInts(ints: IntArray, count: Int, out: Array<Any?>) {
        val state = BlockState()
        val block = CharArray(4)
        // Each int carries two 16-bit chars, so the output has room for two chars per input int.
        val result = CharArray(ints.size * 2)
        var table = intTable
        val intClass = Int::class.javaPrimitiveType
        // Maps each table entry through a cached helper, the same way decryptChars treats
        // charTable.
        if (table != null) {
            val decoded = IntArray(table.size)
            for (i in table.indices) {
                decoded[i] = try {
                    var method = MethodCache.get(135063419)
                    if (method == null) {
                        method = MethodCache.load(
                            TextUtils.indexOf("", '0', 0, 0) + 1800,
                            85 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            -489835711,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf(intClass)
                        )
                    }
                    (method as Method).invoke(null, table[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = decoded
        }
        val length = table!!.size
        val keys = IntArray(length)
        // The key schedule is a second mapped copy of intTable. The rounds read keys[0] to
        // keys[17], so the table needs at least 18 entries.
        var source = intTable
        if (source != null) {
            val decoded = IntArray(source.size)
            for (i in source.indices) {
                decoded[i] = try {
                    var method = MethodCache.get(135063419)
                    if (method == null) {
                        method = MethodCache.load(
                            1798 - Process.getGidForName(""),
                            85 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            -489835711,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf(intClass)
                        )
                    }
                    (method as Method).invoke(null, source[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = decoded
        }
        System.arraycopy(source, 0, keys, 0, length)

        state.index = 0
        // state.index advances only inside the helper called at the end of each block.
        while (state.index < ints.size) {
            val index = state.index
            val first = ints[index]
            // Splitting each int into two 16-bit halves and recombining them restores the same
            // 32-bit values in left and right.
            block[0] = (first shr 16).toChar()
            block[1] = first.toChar()
            block[2] = (ints[index + 1] shr 16).toChar()
            block[3] = ints[index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // swapKeyOrder is applied once before the rounds and once after them, so each block
            // hands keys to it twice.
            BlockState.swapKeyOrder(keys)
            // In each of the 16 rounds, left is XORed with that round's key and passed through
            // BlockState.feistel. The cached helper turns the result into the new right, and the
            // old right becomes left.
            for (round in 0 until 16) {
                state.left = state.left xor keys[round]
                val mixed = BlockState.feistel(state.left)
                val next = try {
                    var method = MethodCache.get(-1001374723)
                    if (method == null) {
                        val nameSeed = (keyOffset and 1).toByte()
                        val nameLength = (nameSeed - 1).toByte()
                        method = MethodCache.load(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 2470,
                            ImageFormat.getBitsPerPixel(0) + 44,
                            View.combineMeasuredStates(0, 0).toChar(),
                            781283271,
                            false,
                            decodeName(nameSeed.toInt(), nameLength.toShort(), nameLength),
                            arrayOf(Any::class.java, intClass, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
            }
            // Undoes the last round's swap, then XORs keys[16] and keys[17] into the two halves.
            val left = state.left
            val right = state.right
            state.left = right
            state.right = left
            state.right = left xor keys[16]
            state.left = right xor keys[17]
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            BlockState.swapKeyOrder(keys)
            // Writes the block's four chars starting at state.index * 2.
            result[state.index * 2] = block[0]
            result[state.index * 2 + 1] = block[1]
            result[state.index * 2 + 2] = block[2]
            result[state.index * 2 + 3] = block[3]
            try {
                var method = MethodCache.get(-2063145078)
                if (method == null) {
                    val nameSeed = (keyOffset and 0xb).toByte()
                    val nameLength = (nameSeed - 3).toByte()
                    method = MethodCache.load(
                        TypedValue.complexToFloat(0).compareTo(0.0f) + 1523,
                        ((Process.getThreadPriority(0) + 20) shr 6) + 41,
                        (35847 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                        1875358640,
                        false,
                        decodeName(nameSeed.toInt(), nameLength.toShort(), nameLength),
                        arrayOf(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first count chars become the string, so count must not exceed ints.size * 2.
        out[0] = String(result, 0, count)
    }

    // Builds a name from running sums over keyBytes
    private fun decodeName(seed: Int, lengthSeed: Short, offsetSeed: Byte): String {
        // The first byte is seed + 67. Each later byte adds keyBytes[position] to a running total,
        // starting at position offsetSeed * 3 + 4.
        var value = seed + 67
        var position = offsetSeed * 3 + 4
        val source = keyBytes
        // lengthSeed must be zero or negative: 0 gives one byte, which returns before keyBytes is
        // read, and -1 gives five bytes.
        val size = 1 - lengthSeed * 4
        val bytes = ByteArray(size)
        var index = 0
        // With no byte source, the total and the start position are each advanced once before the
        // loop.
        if (source == null) {
            value += position
            position++
        }
        while (true) {
            // Only the low 8 bits of the running total are kept, so sums beyond a byte wrap.
            bytes[index] = value.toByte()
            if (++index == size) {
                // ISO-8859-1 maps each byte to exactly one char, so the string's length equals
                // size.
                return String(bytes, Charsets.ISO_8859_1)
            }
            value += source!![position]
            position++
        }
    }
}
