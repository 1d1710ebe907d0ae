/*
 * Checks TLS sessions as a HostnameVerifier. It always applies the platform default host name
 * check first. When pins exist, it also cleans the peer chain and accepts the session only if some
 * X509 certificate's SHA-256 hash is pinned. The pin set is built once at construction from
 * session tokens that expire after the cutoff date, each with its Base64 hash decoded. A match is
 * reported to the journal with the certificate's position, while other failures throw with
 * messages built by decryptString. The companion's helpers build strings from tables and resolve
 * methods through MethodRegistry for decryptString and submitPackedValue.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.network.SessionToken
import okhttp3.internal.tls.CertificateChainCleaner
import okio.ByteString
import okhttp3.CertificatePinner.Companion.sha256Hash
import java.lang.reflect.Method
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

class PinnedCertificateVerifier(
    tokens: List<SessionToken>,
    private val matcher: CertificateChainCleaner,
    private val cutoff: Date = Date(),
    private val journal: EventJournalUploader
) : HostnameVerifier {

    /**
     * Only tokens whose expiredAt is strictly after cutoff contribute, and cutoff defaults to
     * construction time. A hash that fails to decode becomes a null entry, and duplicates
     * collapse. If every token has expired, the set is empty and verify checks the host name only.
     */
    private val pins: Set<ByteString?> = tokens
        .mapNotNull { if (it.expiredAt.after(cutoff)) it else null }
        .map { it.hash.decodeBase64Bytes()?.let { bytes -> ByteString.of(*bytes) } }
        .toSet()

    fun getPins(): Set<ByteString?> = pins

    // Base64 decoding that accepts both the standard and the URL-safe alphabet.
    private fun String.decodeBase64Bytes(): ByteArray? {
        // Trailing '=', CR, LF, space and tab are dropped before sizing, so "TWE=" is decoded from
        // its first three characters.
        var end = this.length
        while (end > 0 && (this[end - 1] == '=' || this[end - 1] == '\n' ||
                this[end - 1] == '\r' || this[end - 1] == ' ' || this[end - 1] == '\t')) {
            end--
        }
        // This is an upper bound of 6 bits per remaining character, for example 8 characters give
        // 6 bytes. Interior whitespace still counts here, so the result may be trimmed later.
        val output = ByteArray((end * 6L / 8L).toInt())
        var bits = 0
        var value = 0
        var pos = 0
        for (i in 0 until end) {
            val ch = this[i].code
            // Standard Base64 values: 'A'..'Z' give 0..25, 'a'..'z' give 26..51 (97 - 71 = 26),
            // and '0'..'9' give 52..61 (48 + 4 = 52).
            val v = when (ch) {
                in 65..90 -> ch - 65
                in 97..122 -> ch - 71
                in 48..57 -> ch + 4
                // '+' and '-' both map to 62, which lets either alphabet decode.
                43, 45 -> 62
                47, 95 -> 63
                // Interior whitespace is skipped without advancing bits, while any other
                // character, including an interior '=', makes the whole decode return null.
                10, 13, 32, 9 -> continue
                else -> return null
            }

            // Each character shifts in 6 bits. Older bits may overflow the Int, but only the low
            // 24 bits are ever written out.
            value = (value shl 6) or v
            bits++

            if (bits % 4 == 0) {
                // Every fourth character completes 24 bits, which are emitted as three bytes from
                // high to low.
                output[pos++] = (value shr 16).toByte()
                output[pos++] = (value shr 8).toByte()
                output[pos++] = value.toByte()
            }
        }

        // Leftover characters form a partial group: 2 give 12 bits and one byte, and 3 give 18
        // bits and two bytes. For "TWE" the value is 79236, and shl 6 with shr 16 gives 77, while
        // shr 8 truncated gives 97. A single leftover character (6 bits) cannot form a byte, so
        // the decode returns null.
        when (bits % 4) {
            2 -> output[pos++] = (value shl 12 shr 16).toByte()
            3 -> {
                output[pos++] = (value shl 6 shr 16).toByte()
                output[pos++] = (value shl 6 shr 8).toByte()
            }
            1 -> return null
        }

        // The array is copied only when skipped whitespace left it oversized. "TWE=" fills exactly
        // 2 bytes and is returned as is.
        val result = if (pos == output.size) {
            output
        } else {
            val trimmed = ByteArray(pos)
            output.copyInto(trimmed, endIndex = pos)
            trimmed
        }

        return result
    }

    // Accepts the session when the host name matches the peer certificate and either no pins are configured
    // or any certificate of the cleaned chain is pinned.
    override fun verify(host: String, session: SSLSession?): Boolean {
        // With no usable pins, the result is just the default host name check.
        if (pins.isEmpty()) {
            return matchesHostname(host, session)
        }

        val certs = session?.peerCertificates
        // A null session or one with no peer certificates throws instead of returning false.
        if (certs.isNullOrEmpty()) {
            throw SSLPeerUnverifiedException(
                decryptString(
                    37 - TextUtils.lastIndexOf("", '0', 0, 0),
                    View.combineMeasuredStates(0, 0).toChar(),
                    ViewConfiguration.getScrollBarFadeDuration() shr 16
                ).intern()
            )
        }

        // The host name is verified before any chain work. A mismatch returns false rather than
        // throwing.
        if (!matchesHostname(host, session)) {
            return false
        }

        // The cleaner receives the raw peer certificates and the host and yields the chain that is
        // checked against the pins.
        val chain = matcher.clean(certs.toList(), host)
        var index = 0

        // Certificates that are not X509 are skipped and not counted in index, but chain.size
        // still includes them. So the second X509 certificate in a three-entry chain is logged as
        // "2/3".
        for (cert in chain) {
            if (cert is X509Certificate) {
                // OkHttp's sha256Hash digests the certificate's encoded public key, so each token
                // hash must be the Base64 of that digest to match.
                val hash = cert.sha256Hash()
                val pinned = pins.contains(hash)

                // The first pinned certificate ends the search, and the journal entry is written
                // before true is returned.
                if (pinned) {
                    journal.logJournal(
                        JournalEvent.Type.PINNING_SUCCESS,
                        JournalEvent.Payload(
                            node = cert.subjectDN.name,
                            tree = "${index + 1}/${chain.size}"
                        )
                    )

                    return true
                }

                index++
            }
        }

        // Reached only when the host name matched but no certificate in the cleaned chain was
        // pinned.
        throw SSLPeerUnverifiedException(
            decryptString(
                38 - View.resolveSizeAndState(0, 0, 0),
                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                Color.green(0)
            ).intern()
        )
    }

    /**
     * A null session fails, otherwise the platform's default HttpsURLConnection verifier decides.
     */
    private fun matchesHostname(host: String, session: SSLSession?): Boolean =
        session != null && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)

    companion object {
        // Tables read by decodeLookupName and decodeMethodName, while decryptString reads
        // characters from cipherChars starting at its offset argument.
        private val lookupNameData = byteArrayOf()
        private const val LOOKUP_SEED = 41
        private val methodNameData = byteArrayOf()
        private val cipherChars = charArrayOf()
        private const val CIPHER_KEY = -8419834501247066149L

        // Decodes a string from cipherChars through reflectively resolved helper methods.
        private fun decryptString(length: Int, key: Char, offset: Int): String {
            try {
                // Both loops depend on the reflective advance helper moving cursor.position
                // forward, since the loop bodies never change it themselves.
                val cursor = CipherCursor()
                val values = LongArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    val source = cipherChars[offset + index]
                    // Each helper is first looked up in MethodRegistry by a numeric key and
                    // resolved only on a miss.
                    var expand = MethodRegistry.lookup(-572730255)
                    if (expand == null) {
                        val seed = (LOOKUP_SEED and 7).toByte()
                        val next = (seed - 1).toByte()
                        expand = MethodRegistry.resolve(
                            ExpandableListView.getPackedPositionGroup(0L) + 3188,
                            44 - View.MeasureSpec.getMode(0),
                            (9568 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            924680267,
                            false,
                            decodeLookupName(seed.toShort(), next.toInt(), (next - 1).toByte().toInt()),
                            arrayOf(Int::class.javaPrimitiveType)
                        )
                    }
                    // Each source character code is expanded to a long, then mixed with its index,
                    // CIPHER_KEY and key into values[index].
                    val expanded = (expand as Method).invoke(null, source.code) as Long

                    var mix = MethodRegistry.lookup(1318105616)
                    if (mix == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        mix = MethodRegistry.resolve(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 4119,
                            46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 19123).toChar(),
                            -1538136534,
                            false,
                            decodeLookupName(3, 0, -1),
                            arrayOf(
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        )
                    }
                    values[index] = (mix as Method).invoke(null, expanded, index.toLong(), CIPHER_KEY, key.code) as Long

                    var advance = MethodRegistry.lookup(1429364011)
                    if (advance == null) {
                        advance = MethodRegistry.resolve(
                            View.resolveSize(0, 0) + 4041,
                            77 - (KeyEvent.getMaxKeyCode() shr 16),
                            (View.MeasureSpec.getSize(0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeLookupName(0, 0, -1),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }

                // The second pass narrows each value to a Char, keeping its low 16 bits, after
                // every value has been computed.
                val chars = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    chars[index] = values[index].toInt().toChar()
                    var advance = MethodRegistry.lookup(1429364011)
                    if (advance == null) {
                        advance = MethodRegistry.resolve(
                            4041 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            77 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (TextUtils.getCapsMode("", 0, 0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeLookupName(0, 0, -1),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                return String(chars)
            } catch (e: Throwable) {
                // Reflective invoke wraps thrown exceptions, so the cause is rethrown to let
                // callers see the original error.
                throw e.cause ?: e
            }
        }

        // Builds a method name used to look up helpers in MethodRegistry.
        private fun decodeLookupName(start: Short, count: Int, position: Int): String {
            // The output holds 1 - 4*count bytes, so count must be zero or negative. The first
            // byte is start + 98, and each later byte subtracts the next table entry, read from
            // position + 5 onward. With count 0 one byte is produced and no table entry is read.
            var pos = position + 4
            val data = lookupNameData
            var value = start + 98
            val scaled = count * 4
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            var idx = 0
            while (true) {
                out[idx] = value.toByte()
                if (idx == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                pos++
                idx++
                value += -data[pos]
            }
        }

        // Builds a method name used to look up members of ReflectiveHooks.
        private fun decodeMethodName(start: Byte, position: Short, count: Short): String {
            // The output holds 11 - 2*count bytes. The first is start*3 + 103, and each later byte
            // adds the next table entry minus 3, read from position + 5 onward.
            val length = 11 - count * 2
            var pos = position + 4
            var value = start * 3 + 103
            val data = methodNameData
            val out = ByteArray(length)
            var idx = 0
            while (true) {
                val next = idx + 1
                out[idx] = value.toByte()
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                pos++
                value = value + data[pos] - 3
                idx = next
            }
        }

        // Packs both halves into one long and hands it to the ReflectiveHooks instance.
        @JvmStatic
        fun submitPackedValue(low: Long, high: Long) {
            // The halves stay separate only while low fits in 32 non-negative bits. For example,
            // low 5 and high 1 give 0x100000005, but a negative low's sign bits would flip high's
            // bits.
            val packed = low xor (high shl 32)
            // The receiver is the static field getMediaSet. The one-int method it gets 906 on is
            // named from methodNameData[4].
            val reporter = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
            try {
                val seed = methodNameData[4]
                val negated = (-seed).toByte()
                val methodName = decodeMethodName((seed - 1).toByte(), negated.toShort(), (negated + 1).toByte().toShort())
                val method = ReflectiveHooks::class.java.getMethod(methodName, Int::class.javaPrimitiveType)
                method.isAccessible = true
                method.invoke(reporter, 906)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The field is read again after that first call, so the dispatch uses whatever it
            // holds by then.
            val target = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
            try {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val boxName = decryptString(
                    Color.alpha(0) + 7,
                    (((Process.getThreadPriority(0) + 20) shr 6) + 1495).toChar(),
                    38 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                ).intern()
                // A static method on java.lang.Long that takes a primitive long converts packed
                // into the boxed argument the dispatch method expects.
                val box = Long::class.javaObjectType.getMethod(boxName, Long::class.javaPrimitiveType)
                box.isAccessible = true
                val boxed = box.invoke(null, packed)

                val scrollFriction = ViewConfiguration.getScrollFriction()
                val dispatchName = decryptString(
                    24 - TextUtils.getOffsetBefore("", 0),
                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 28204).toChar(),
                    44 - TextUtils.indexOf("", '0', 0, 0)
                ).intern()
                // The static dispatch method is resolved by signature (ReflectiveHooks, int, Long,
                // boolean, int, Any) and receives the re-read target as its first argument.
                val dispatch = ReflectiveHooks::class.java.getMethod(
                    dispatchName,
                    ReflectiveHooks::class.java,
                    Int::class.javaPrimitiveType,
                    Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                dispatch.isAccessible = true
                dispatch.invoke(null, target, 206, boxed, false, 4, null)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
