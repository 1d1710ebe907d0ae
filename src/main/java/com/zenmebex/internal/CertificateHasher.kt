/*
 * Offers two static helpers. extractName returns the first capture group that a runtime-built
 * regex finds in a Principal's name. publicKeyHash returns the SHA-256 of a certificate's encoded
 * public key as an okio ByteString. The regex text comes from decode, which walks its data one
 * character at a time, fetching helper methods by id from MethodCache and invoking them
 * reflectively on a shared DecoderState. The init block fills decoderBytes before any call,
 * because buildName reads it while naming those methods.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.security.NoSuchAlgorithmException
import java.security.Principal
import java.security.cert.Certificate

import okio.ByteString

object CertificateHasher {
    /**
     * Used only in the last step of decode, where it is XORed with each of keyLong, keyInt and
     * keyChar.
     */
    private const val XOR_MASK = -0x2deba3888abdeb8eL

    /**
     * Null until initDecoderBytes runs; buildName adds its entries to a running character, and
     * decode dereferences it with !!.
     */
    private var decoderBytes: ByteArray? = null
    private var decoderLength = 0
    /**
     * Each counter update adds a constant to its partner and takes the result modulo 128, so all
     * four counters stay within 0..127.
     */
    private var decodeCounter = 0
    private var decodeCounterNext = 1
    private var callCounter = 0
    private var callCounterNext = 1
    private val keyLong = -3308918158072343438L
    private val keyInt = 1967264882
    private val keyChar = '\ucda7'

    /**
     * Runs once, on the object's first use, so decoderBytes is set before extractName or decode
     * can reach buildName.
     */
    init {
        initDecoderBytes()
    }

    @JvmStatic
    fun extractName(cert: Principal): String? {
        // Color.rgb(0, 0, 0) is opaque black, which is -16777216 as an Int, so shift is
        // -242761557; decode adds it to template character 2.
        val shift = Color.rgb(0, 0, 0) - 225984341
        // getMode(0) is UNSPECIFIED, which is 0, so mask is character 49581; decode XORs it into
        // the first seed character.
        val mask = (49581 - View.MeasureSpec.getMode(0)).toChar()
        val pattern = decode(shift, "\u0000\u0000\u0000\u0000", "", mask, "").intern()
        val match = Regex(pattern).find(cert.name)
        if (match != null) {
            val next = callCounterNext + 35
            callCounter = next % 128
            val parity = next % 2
            val groups = match.groupValues
            // Obfuscation guard; the counter arithmetic keeps this branch untaken
            if (parity != 0) {
                val unreachable = 5 / 0
            }
            // Index 1 is the first capture group, and getOrNull gives null when the pattern has
            // none, so null means either no match or no group.
            val result = groups.getOrNull(1)
            callCounterNext = (callCounter + 115) % 128
            return result
        }
        return null
    }

    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun publicKeyHash(certificate: Certificate): ByteString {
        callCounterNext = (callCounter + 63) % 128
        val encoded = certificate.publicKey.encoded
        val data = encoded.copyOf(encoded.size)
        // The digest is taken over a copy of the key's encoded bytes, and sha256 yields a 32-byte
        // ByteString.
        val copy = data.copyOf(data.size)
        val hash = ByteString.of(*copy).sha256()
        callCounterNext = (callCounter + 7) % 128
        return hash
    }

    /** Decodes an obfuscated string through reflectively resolved helper methods. */
    private fun decode(keyShift: Int, template: String, seed: String, seedMask: Char, data: String): String {
        // output has one character per data character, so empty data returns an empty string
        // without loading any method.
        val input = data.toCharArray()
        val seedChars = seed.toCharArray()
        decodeCounter = (decodeCounterNext + 35) % 128
        val templateChars = template.toCharArray()
        val state = DecoderState()
        val seedCopy = CharArray(seedChars.size)
        val templateCopy = CharArray(templateChars.size)
        System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
        System.arraycopy(templateChars, 0, templateCopy, 0, templateChars.size)
        // Needs a non-empty seed here and a template of at least three characters below; once the
        // loop runs, it also needs four seed characters for index % 4.
        seedCopy[0] = (seedCopy[0].code xor seedMask.code).toChar()
        templateCopy[2] = templateCopy[2] + keyShift
        val output = CharArray(input.size)
        // state is passed to every reflected method, and its index drives the loop, advancing only
        // after each output character is written.
        state.index = 0
        val intType = Int::class.java
        while (state.index < input.size) {
            decodeCounterNext = (decodeCounter + 11) % 128
            try {
                // When find returns null, the method is obtained through MethodCache.load with
                // arguments computed from the values below.
                var firstMethod: Any? = MethodCache.find(2041468518)
                if (firstMethod == null) {
                    val touchSlop = (ViewConfiguration.getWindowTouchSlop() shr 8) + 5369
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val zoomSign = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 39
                    val pressChar = (5590 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                    firstMethod = MethodCache.load(
                        touchSlop, zoomSign, pressChar, -1821441444, false,
                        buildName(0, decoderBytes!![0].toInt(), 0),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                val templateIndex = (firstMethod as Method).invoke(null, state) as Int

                var secondMethod: Any? = MethodCache.find(292433533)
                if (secondMethod == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val lengthSign = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 4606
                    val uptime = SystemClock.uptimeMillis()
                    val uptimeSign = 47 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                    val indexChar = (26521 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    secondMethod = MethodCache.load(
                        lengthSign, uptimeSign, indexChar, -72385977, false,
                        buildName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java)
                    )
                }
                // Indexes both seedCopy and templateCopy, so it must be below both lengths.
                val seedIndex = (secondMethod as Method).invoke(null, state) as Int

                val scaledSeed = seedCopy[state.index % 4].code * 32718
                val templateChar = templateCopy[templateIndex]
                var thirdMethod: Any? = MethodCache.find(-913819564)
                if (thirdMethod == null) {
                    thirdMethod = MethodCache.load(
                        Color.alpha(0) + 405, 41 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (17866 - Color.alpha(0)).toChar(), 592014446, false, "",
                        arrayOf<Class<*>>(Any::class.java, intType, intType)
                    )
                }
                (thirdMethod as Method).invoke(null, state, scaledSeed, templateChar.code)

                val scaledPick = seedCopy[seedIndex].code * 32718
                val pickedChar = templateCopy[templateIndex]
                var fourthMethod: Any? = MethodCache.find(-140328202)
                if (fourthMethod == null) {
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val cpuSign = 2471 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                    val emptyIndex = TextUtils.indexOf("", "", 0, 0) + 43
                    val trimmedChar = TextUtils.getTrimmedLength("").toChar()
                    fourthMethod = MethodCache.load(
                        cpuSign, emptyIndex, trimmedChar, 493065932, false,
                        buildName(0, 1, 0),
                        arrayOf<Class<*>>(intType, intType)
                    )
                }
                val swapped = (fourthMethod as Method).invoke(null, scaledPick, pickedChar.code) as Char

                // The returned character replaces the template entry at seedIndex, and state.value
                // replaces the seed entry there, so later steps see both.
                templateCopy[seedIndex] = swapped
                seedCopy[seedIndex] = state.value
                val mixed = seedCopy[seedIndex]
                val position = state.index
                // Each output character XORs the mixed seed, the input and the three key terms;
                // the int and char terms are cut to 32 and 16 bits before widening, and the result
                // keeps only its low 16 bits.
                output[position] = (mixed.code.toLong() xor input[position].code.toLong() xor
                        (keyLong xor XOR_MASK) xor
                        (keyInt.toLong() xor XOR_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions in InvocationTargetException, so the cause is
                // rethrown to expose the original error.
                throw e.cause ?: e
            }
        }
        return String(output)
    }

    /** Builds a method name from the decoder bytes. */
    private fun buildName(count: Int, start: Int, offset: Byte): String {
        val bytes = decoderBytes
        var position = 4 - offset * 3
        // out holds count*4 + 1 bytes; count 0 returns one character with code start + 65 (for
        // example, start 1 gives 66) without reading decoderBytes.
        val last = count * 4
        var current = start + 65
        val out = ByteArray(last + 1)
        var written = 0
        if (bytes == null) {
            current = last + position
            position++
        }
        while (true) {
            out[written] = current.toByte()
            val next = written + 1
            if (written == last) {
                // The mask 0xff reads each byte unsigned, so codes 128..255 keep their value as
                // character codes.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            // Each further character is the previous value plus the next signed decoder byte,
            // truncated to a byte when stored.
            current += bytes!![position]
            position++
            written = next
        }
    }

    @JvmStatic
    fun initDecoderBytes() {
        decoderBytes = byteArrayOf()
        decoderLength = 25
    }
}
