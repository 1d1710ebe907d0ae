/*
 * Builds a signed token for outgoing requests. sign gathers four name/value pairs (two fixed
 * values, the device identifier from the primary pin entry, and a session value) and passes them,
 * the caller's argument and a private key to JwsSigner.sign. The key text is the stored session
 * key when hasSession reports a session; otherwise it is a decoded prefix joined to a lazily
 * created seed. Either way it is Base64-decoded, stripped of two marker strings and a regex
 * pattern, decoded again and handed to KeyFactory. Header names, markers and the algorithm name
 * come from the companion's decoders, which read key fields that the companion's init must set
 * first.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.liveness.sdk.network.DeviceRecord

import java.lang.reflect.Method
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec

/**
 * intent defaults to the IntentSource object and is used only to create the seed; preferences
 * supplies the session key, the dispatched session value and the primary pin entry.
 */
internal class RequestSigner(
    private val intent: IntentSource = IntentSource,
    private val preferences: SignerPreferences,
    private val params: JwsSigner,
) {

    /**
     * Computed once per instance on first access, so every key this instance builds without a
     * session reuses the same seed.
     */
    private val seed: String by lazy { intent.createSeed() }

    /**
     * Returns the preference value read through SignerPreferences.dispatch when hasSession is
     * true, otherwise a decoded fallback string; the dispatched value is cast to String? and may
     * be null.
     */
    private fun sessionValue(): String? {
        // The parity of the sum picks a branch, and callCounterB keeps it modulo 128 so it stays
        // in 0..127; for example, callCounterA 0 gives 113, which is odd, so the else branch runs.
        val counter = callCounterA + 113
        callCounterB = counter % 128
        if (counter % 2 == 0) {
            val stored = hasSession()
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 50 / 0
            if (!stored) {
                val fallback = arrayOfNulls<Any>(1)
                // Color.argb(0, 0, 0, 0) is 0, so the decoder key here is 57587.
                decodeChars("", 57587 - Color.argb(0, 0, 0, 0), fallback)
                return (fallback[0] as String).intern()
            }
        } else if (!hasSession()) {
            val fallback = arrayOfNulls<Any>(1)
            decodeChars("", 57587 - Color.argb(0, 0, 0, 0), fallback)
            return (fallback[0] as String).intern()
        }
        // The three counter values are drawn before the call and a fourth is drawn while building
        // the call, so dispatch receives the newest value first and the others out of draw order;
        // reordering these lines changes which value lands in each slot.
        val args = arrayOf<Any?>(preferences)
        val first = DispatchSeed.Source.Counter.next()
        val second = DispatchSeed.Source.Counter.next()
        val third = DispatchSeed.Source.Counter.next()
        val value = SignerPreferences.dispatch(
            DispatchSeed.Source.Counter.next(),
            1214379212,
            second,
            args,
            first,
            third,
            -1214379212
        ) as String?
        callCounterB = (callCounterA + 103) % 128
        return value
    }

    /**
     * True only when preferences holds a session key and the dispatched preference value is
     * non-null; a missing key or a null dispatched value gives false.
     */
    fun hasSession(): Boolean {
        val counter = callCounterA + 19
        callCounterB = counter % 128
        if (counter % 2 == 0) {
            preferences.readSessionKey()
            throw NullPointerException()
        }
        // Both reads must succeed; the dispatch call is made only after the session key is found.
        if (preferences.readSessionKey() != null) {
            val args = arrayOf<Any?>(preferences)
            val first = DispatchSeed.Source.Counter.next()
            val second = DispatchSeed.Source.Counter.next()
            val third = DispatchSeed.Source.Counter.next()
            if ((SignerPreferences.dispatch(
                    DispatchSeed.Source.Counter.next(),
                    1214379212,
                    second,
                    args,
                    first,
                    third,
                    -1214379212
                ) as String?) != null
            ) {
                // The counter changes only on the success path, so true and false results leave
                // callCounterA in different states.
                callCounterA = (callCounterB + 17) % 128
                return true
            }
        }
        return false
    }

    /**
     * The value is always the lazy seed; the counter updates around it do not affect what is
     * returned.
     */
    private fun seedValue(): String {
        callCounterA = (callCounterB + 15) % 128
        val value = seed
        callCounterA = (callCounterB + 83) % 128
        return value
    }

    /**
     * Builds the signing key in fixed steps: choose the key text, Base64-decode it to UTF-8,
     * remove two markers, remove every match of a pattern, Base64-decode the rest as PKCS#8 bytes,
     * and generate the key with the decoded algorithm name.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun privateKey(): PrivateKey {
        callCounterA = (callCounterB + 49) % 128
        // Starts from the stored session key; this value is replaced only when hasSession is
        // false.
        var key = preferences.readSessionKey()
        if (hasSession()) {
            callCounterA = (callCounterB + 23) % 128
        } else {
            val uptimeMillis = SystemClock.uptimeMillis()
            // uptimeMillis is positive on a running device, so the sign is 1 and the decoder key
            // becomes 1 - 1, which is char 0.
            val prefixKey = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar()
            val green = Color.green(0)
            val prefix = arrayOfNulls<Any>(1)
            decodeStream(prefixKey, "", "", "", green, prefix)
            // replaceIndent("") removes the common leading indent and blank first and last lines
            // from the joined prefix and seed.
            key = ((prefix[0] as String).intern() + seedValue()).replaceIndent("")
        }
        // Flag 0 is Base64.DEFAULT; malformed Base64 makes decode throw IllegalArgumentException.
        val decoded = String(Base64.decode(key, 0), Charsets.UTF_8)
        val firstMarker = arrayOfNulls<Any>(1)
        decodeChars("", View.getDefaultSize(0, 0) + 47317, firstMarker)
        // View.getDefaultSize(0, 0) returns 0 for an unspecified spec, so the seed is 47317, the
        // same seed init uses for KEY_MARKER_FIRST; every occurrence of the marker is removed.
        val withoutFirst = decoded.replace((firstMarker[0] as String).intern(), "")
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // A packed child position has its top bit set, so it is negative, its sign is -1 and the
        // seed becomes 49597, matching the seed init uses for KEY_MARKER_SECOND.
        val secondSeed = 49596 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
        val secondMarker = arrayOfNulls<Any>(1)
        decodeChars("", secondSeed, secondMarker)
        val keyBody = withoutFirst.replace((secondMarker[0] as String).intern(), "")
        val patternKey = (KeyEvent.keyCodeFromString("") + 52914).toChar()
        val patternShift = Color.argb(0, 0, 0, 0)
        val pattern = arrayOfNulls<Any>(1)
        decodeStream(patternKey, "", "", "", patternShift, pattern)
        // The decoded pattern is compiled as a regex, and all its matches are removed before the
        // second Base64 decode; the resulting bytes must be a valid PKCS#8 encoding or
        // generatePrivate throws InvalidKeySpecException.
        val keySpec = PKCS8EncodedKeySpec(Base64.decode(Regex((pattern[0] as String).intern()).replace(keyBody, ""), 0))
        // getPackedPositionGroup(0L) is 0, giving key 17694, and AudioTrack.getMinVolume() is 0.0,
        // so the shift is 0.
        val algorithmKey = (17694 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
        val minVolume = AudioTrack.getMinVolume()
        val algorithmShift = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        val algorithm = arrayOfNulls<Any>(1)
        decodeStream(algorithmKey, "", "", "", algorithmShift, algorithm)
        // An unknown algorithm name makes getInstance throw NoSuchAlgorithmException, which
        // propagates through sign.
        return KeyFactory.getInstance((algorithm[0] as String).intern()).generatePrivate(keySpec)
    }

    /**
     * Returns the primary entry's identifier if present, otherwise the deviceId of its details,
     * otherwise null when there is no entry or no details.
     */
    private fun deviceId(): String? {
        val counter = callCounterB + 51
        callCounterA = counter % 128
        val record: DeviceRecord?
        if (counter % 2 != 0) {
            record = preferences.entryFor(PinEntry.PRIMARY)
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 51 / 0
        } else {
            record = preferences.entryFor(PinEntry.PRIMARY)
        }
        // A null identifier falls through to the details lookup rather than returning null at
        // once.
        if (record != null) {
            val identifier = record.identifier()
            if (identifier != null) {
                return identifier
            }
        }
        // The record is checked again because control reaches here both when it is null and when
        // its identifier was null.
        if (record != null) {
            val next = callCounterB + 47
            callCounterA = next % 128
            if (next % 2 != 0) {
                record.details()
                throw NullPointerException()
            }
            val details = record.details()
            if (details != null) {
                return details.deviceId()
            }
        }
        return null
    }

    /**
     * Each header name is decoded first and paired with its value; the map and the key are then
     * passed to JwsSigner.sign along with the caller's argument, whose meaning is defined there.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun sign(timeDateFormat: String): String {
        callCounterA = (callCounterB + 121) % 128
        val firstName = arrayOfNulls<Any>(1)
        // View.MeasureSpec.getMode(0) is 0, so the decoder key is 37717.
        decodeChars("", 37717 - View.MeasureSpec.getMode(0), firstName)
        val firstKey = (firstName[0] as String).intern()
        // For a value below 65536, shifting right by 16 yields 0, leaving the key at 54261.
        val firstValueKey = (54261 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
        val firstValueShift = 721200878 - View.MeasureSpec.getMode(0)
        val firstValue = arrayOfNulls<Any>(1)
        decodeStream(firstValueKey, "", "", "", firstValueShift, firstValue)
        val firstHeader = Pair(firstKey, (firstValue[0] as String).intern())

        val secondNameKey = (47289 - (android.os.Process.myPid() shr 22)).toChar()
        val secondNameShift = -379568629 - TextUtils.indexOf("", "", 0, 0)
        val secondName = arrayOfNulls<Any>(1)
        decodeStream(secondNameKey, "", "", "", secondNameShift, secondName)
        val secondKey = (secondName[0] as String).intern()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val secondValueKey = (13971 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
        val secondValueShift = TextUtils.lastIndexOf("", '0', 0, 0) + 1464675527
        val secondValue = arrayOfNulls<Any>(1)
        decodeStream(secondValueKey, "", "", "", secondValueShift, secondValue)
        val secondHeader = Pair(secondKey, (secondValue[0] as String).intern())

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val thirdNameKey = (22992 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)).toChar()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val thirdNameShift = 753436134 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
        val thirdName = arrayOfNulls<Any>(1)
        decodeStream(thirdNameKey, "", "", "", thirdNameShift, thirdName)
        val thirdKey = (thirdName[0] as String).intern()
        // The value may be null when no primary entry or device id exists; the null goes into the
        // map unchanged.
        val thirdHeader = Pair(thirdKey, deviceId())

        val fourthName = arrayOfNulls<Any>(1)
        decodeChars("", 20806 - android.os.Process.getGidForName(""), fourthName)
        val fourthKey = (fourthName[0] as String).intern()
        val fourthHeader = Pair(fourthKey, sessionValue())

        // If two decoded names are equal, mapOf keeps the later pair, so the map would then hold
        // fewer than four entries.
        val headers = arrayOf(firstHeader, secondHeader, thirdHeader, fourthHeader)
        // The cast is unchecked, so null values from deviceId or sessionValue still reach the
        // signer. privateKey() runs after the map is built, and its exceptions abort signing.
        val signature = JwsSigner.sign(timeDateFormat, @Suppress("UNCHECKED_CAST") (mapOf(*headers) as Map<String, String>), privateKey())
        callCounterB = (callCounterA + 13) % 128
        return signature
    }

    companion object {
        /**
         * Read by decodeName; it must be set by initNameTable before any name is built.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var streamKeyInt = 0
        /**
         * These key fields are mixed into every decoded char, so initKeys must run before any
         * decode call or every output changes.
         */
        private var charKey = 0L
        private var streamKeyChar = '\u0000'
        private var streamKeyLong = 0L
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var initCounterA = 0
        private var initCounterB = 0
        /**
         * The call counters are shared by all instances and updated on each call; they drive
         * branch choices in sessionValue, hasSession and deviceId.
         */
        private var callCounterA = 0
        private var callCounterB = 0
        private val STATIC_LABEL: String
        private val DEFAULT_SESSION_VALUE: String
        private val KEY_MARKER_SECOND: String
        private val KEY_MARKER_FIRST: String

        /**
         * The order matters: the name table and counters are set first, then initKeys fills the
         * decoder keys, and only then are the four constants decoded.
         */
        init {
            initNameTable()
            decodeCounterA = 0
            decodeCounterB = 1
            initCounterA = 0
            initCounterB = 1
            callCounterA = 0
            callCounterB = 1
            initKeys()
            val labelKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
            val labelShift = ViewConfiguration.getMaximumFlingVelocity() shr 16
            val label = arrayOfNulls<Any>(1)
            decodeStream(labelKey, "", "", "", labelShift, label)
            STATIC_LABEL = (label[0] as String).intern()
            val sessionSeed = 57587 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val session = arrayOfNulls<Any>(1)
            decodeChars("", sessionSeed, session)
            DEFAULT_SESSION_VALUE = (session[0] as String).intern()
            // TextUtils.getOffsetBefore("", 0) returns 0, so the seed is 49597.
            val secondSeed = TextUtils.getOffsetBefore("", 0) + 49597
            val second = arrayOfNulls<Any>(1)
            decodeChars("", secondSeed, second)
            KEY_MARKER_SECOND = (second[0] as String).intern()
            // ImageFormat.getBitsPerPixel(0) returns -1 for the unknown format, giving 47317.
            val firstSeed = 47316 - ImageFormat.getBitsPerPixel(0)
            val first = arrayOfNulls<Any>(1)
            decodeChars("", firstSeed, first)
            KEY_MARKER_FIRST = (first[0] as String).intern()
            initCounterB = (initCounterA + 79) % 128
        }

        /**
         * Sets the four fields that decodeChars and decodeStream mix into their output; calling it
         * again restores the same values.
         */
        @JvmStatic
        fun initKeys() {
            charKey = 6466452006998213037L
            streamKeyLong = -3308918158072343438L
            streamKeyInt = 1967264882
            streamKeyChar = '\u897e'
        }

        /**
         * Resets the table and seed read by decodeName; the table it sets is empty.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 164
        }

        // Decodes an obfuscated string char by char through reflectively resolved helpers.
        private fun decodeChars(text: String?, key: Int, out: Array<Any?>) {
            val entry = decodeCounterA + 117
            decodeCounterB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // A null text makes this cast throw, so callers must pass a non-null string.
            val source = text?.toCharArray() as CharArray
            // The state carries the key and the current index between the resolved helpers, which
            // receive it by reference.
            val state = CharCipherState()
            state.key = key
            val length = source.size
            val codes = LongArray(length)
            state.index = 0
            // The loop never increments the index itself; it ends only because the second helper,
            // called with the state, advances state.index each pass.
            while (state.index < source.size) {
                val index = state.index
                val symbol = source[index]
                val code: Long
                try {
                    var method = MethodCache.cached(112962522)
                    if (method == null) {
                        method = MethodCache.resolve(
                            619 - TextUtils.lastIndexOf("", '0', 0, 0),
                            35 - TextUtils.indexOf("", '0', 0),
                            (46770 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    code = (method as Method).invoke(null, symbol.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each raw code is masked with charKey combined with a fixed constant, so changing
                // charKey changes every decoded char.
                codes[index] = code xor (charKey xor 0x9d5ceff070c11a6cUL.toLong())
                try {
                    var method = MethodCache.cached(-1628893784)
                    if (method == null) {
                        val start = 4164 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val count = 40 - TextUtils.indexOf("", "", 0)
                        val salt = (36013 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        method = MethodCache.resolve(
                            start,
                            count,
                            salt,
                            1948801426,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeCounterB = (decodeCounterA + 13) % 128
            }
            // The second pass resets the index and again relies on the same helper to step through
            // the codes.
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < source.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each masked code.
                decoded[index] = codes[index].toInt().toChar()
                try {
                    var method = MethodCache.cached(-1628893784)
                    if (method == null) {
                        val start = TextUtils.getOffsetBefore("", 0) + 4164
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val count = 40 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        val salt = (36013 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                        method = MethodCache.resolve(
                            start,
                            count,
                            salt,
                            1948801426,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // With empty text, both loops are skipped and the result is an empty string.
            val result = String(decoded)
            val exit = decodeCounterA + 37
            decodeCounterB = exit % 128
            if (exit % 2 == 0) {
                throw NullPointerException()
            }
            // The result is returned through out[0], and callers read and intern that slot.
            out[0] = result
        }

        // Decodes an obfuscated string with a keyed stream whose steps are resolved reflectively.
        private fun decodeStream(key: Char, tableText: String?, keyText: String?, input: String?, shift: Int, out: Array<Any?>) {
            // Null input, key text or table text each leave their array null, and the !! checks
            // below then throw NullPointerException.
            val inputChars: CharArray?
            if (input != null) {
                decodeCounterA = (decodeCounterB + 95) % 128
                inputChars = input.toCharArray()
            } else {
                inputChars = null
            }
            val keyChars: CharArray?
            if (keyText != null) {
                decodeCounterB = (decodeCounterA + 9) % 128
                keyChars = keyText.toCharArray()
            } else {
                keyChars = null
            }
            val tableChars: CharArray?
            if (tableText != null) {
                tableChars = tableText.toCharArray()
                decodeCounterB = (decodeCounterA + 9) % 128
            } else {
                tableChars = null
            }
            val state = StreamCipherState()
            val keyLength = keyChars!!.size
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // The first key char is XORed with the key argument, and the third table char is
            // offset by the low 16 bits of shift, so the key text needs at least one char and the
            // table text at least three.
            keyCopy[0] = (keyCopy[0].code xor key.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
            val inputLength = inputChars!!.size
            val result = CharArray(inputLength)
            state.index = 0
            // Each pass takes a table index and a key index from the helpers, feeds the mixed key
            // and table char into the state, swaps one table and key entry, and emits one output
            // char.
            while (state.index < inputLength) {
                val tableIndex: Int
                val keyIndex: Int
                try {
                    var method = MethodCache.cached(2041468518)
                    if (method == null) {
                        val start = TextUtils.indexOf("", '0', 0, 0) + 5370
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val count = 41 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                        val salt = (5590 - View.MeasureSpec.getMode(0)).toChar()
                        method = MethodCache.resolve(
                            start,
                            count,
                            salt,
                            -1821441444,
                            false,
                            decodeName(0, 0, nameTable!!.size.toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // Both indexes come from helpers reading the shared state, and they must lie
                    // within the table and key copies or the array reads throw.
                    tableIndex = (method as Method).invoke(null, state) as Int
                    var second = MethodCache.cached(292433533)
                    if (second == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val start = 4606 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val count = 47 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        val salt = (Gravity.getAbsoluteGravity(0, 0) + 26522).toChar()
                        second = MethodCache.resolve(
                            start,
                            count,
                            salt,
                            -72385977,
                            false,
                            decodeName(0, 0, 0x38),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    keyIndex = (second as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key is read at index modulo 4, so any input of four or more chars requires a
                // key text of at least four chars.
                val mixKey = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var method = MethodCache.cached(-913819564)
                    if (method == null) {
                        val start = 405 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val length = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            start,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 42,
                            (17866 - Color.blue(0)).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, mixKey, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val swapKey = keyCopy[keyIndex].code * 32718
                val swapChar = tableCopy[tableIndex]
                val swapped: Char
                try {
                    var method = MethodCache.cached(-140328202)
                    if (method == null) {
                        val start = 2470 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val count = 44 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                        val salt = (android.os.Process.myTid() shr 22).toChar()
                        method = MethodCache.resolve(
                            start,
                            count,
                            salt,
                            493065932,
                            false,
                            decodeName(0, 0, 0x37),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    swapped = (method as Method).invoke(null, swapKey, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table and key copies are changed in place, so every later char depends on
                // all earlier steps and decoding must run in order.
                tableCopy[keyIndex] = swapped
                val output = state.output
                keyCopy[keyIndex] = output
                val index = state.index
                // The output char is XORed with the input char and with three terms derived from
                // the stream keys and a shared constant; the final toChar keeps the low 16 bits.
                result[index] = ((output.code xor inputChars[index].code).toLong()
                        xor (streamKeyLong xor 0xd2145c7775421472UL.toLong())
                        xor (streamKeyInt.toLong() xor 0xd2145c7775421472UL.toLong()).toInt().toLong()
                        xor (streamKeyChar.code.toLong() xor 0xd2145c7775421472UL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // Unlike decodeChars, this loop advances the index itself after each char.
                state.index = index + 1
            }
            out[0] = String(result)
        }

        // Builds the name of a reflectively resolved helper from the name table.
        private fun decodeName(first: Int, second: Int, third: Short): String {
            // With second 0, span is 0, so the buffer holds one byte and last is 0; the loop
            // writes value once and returns without reading the table.
            val span = second * 3
            var tableIndex = 3 - first * 4
            val table = nameTable
            var value = 121 - third
            // buffer length is 1 - span, so only second of 0 or less gives a buffer of positive
            // size.
            val buffer = ByteArray(1 - span)
            val last = 0 - span
            var position = 0
            if (table == null) {
                // When the table is null, value is raised by -last, which is 0 when second is 0.
                value += -last
            }
            // Each later byte subtracts the next table entry from the running value, so a longer
            // name needs enough table entries past index 3 - first * 4.
            while (true) {
                buffer[position] = value.toByte()
                if (position == last) {
                    // This constructor builds each char from a high byte of 0 and the buffer byte
                    // masked to 0..255, so every byte maps directly to one char.
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
                    return java.lang.String(buffer, 0).toString()
                }
                position++
                tableIndex++
                value += -table!![tableIndex]
            }
        }
    }
}
