/*
 * Persists strings and AnalysisParams in an OzLocalizationCode store under key names that
 * decodeBlocks or decodeChars compute at run time. Writes go through putEncrypted: Base64, then
 * cipher.encryptConnection, then Base64 again. Reads undo that chain, then keep the text or parse
 * it with Gson; on failure they report through CallDispatcher.dispatch when a logger exists and
 * return null. putAnalysisParams and getEncryptedExtra hand their arguments to the companion's
 * dispatch, which routes either to the params write or to readEncryptedExtra. The companion's step
 * counters are shared, unlocked state that most calls change, and their parity picks branches, so
 * a call's path can depend on earlier calls.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.sdk.network.AnalysisParams
import java.lang.reflect.Method
import camera.pigeon.CollectionJoiner

/**
 * Keeps values in [OzLocalizationCode]; most of them are Base64-wrapped and encrypted with [ConnectionCipher].
 */
internal class AnalysisRequestSender(
    private val cipher: ConnectionCipher,
    private val code: OzLocalizationCode,
    private val logger: EventJournalUploader?,
) {

    /**
     * Stores value encrypted under the key that decodeBlocks yields for an empty code array and
     * offset 18. View.MeasureSpec.getMode(0) is 0, so these are the same inputs the init block
     * uses for blockDecodedName. The counter writes before and after advance the shared step state
     * that later parity checks read.
     */
    fun putEncryptedValue(value: String) {
        callStep = (callState + 113) % 128
        val out = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 18 - View.MeasureSpec.getMode(0), out)
        putEncrypted((out[0] as String).intern(), value)
        callState = (callStep + 111) % 128
    }

    /**
     * Returns the decrypted string stored under a block-decoded key, or null when the key is
     * absent or any step fails. The parity of callState + 95 chooses which KeyEvent.getDeadChar
     * expression forms the decodeBlocks offset, so the key depends on the counter state at the
     * time of the call.
     */
    fun getEncryptedValue(): String? {
        val step = callState + 95
        callStep = step % 128
        val parity = step % 2
        val codes = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        if (parity != 0) {
            decodeBlocks(codes, KeyEvent.getDeadChar(1, 0) * 112, out)
        } else {
            decodeBlocks(codes, KeyEvent.getDeadChar(0, 0) + 18, out)
        }
        val key = (out[0] as String).intern()
        val result = runCatching {
            // runCatching is inline, so this return null leaves getEncryptedValue itself when no
            // entry exists. Nothing is logged on that path and callState is not updated.
            val stored = code.getString(key, null) ?: return null
            // Reverses putEncrypted: the stored text is Base64-decoded and decrypted by the
            // cipher, and the plaintext is Base64-decoded once more into the original UTF-8 bytes.
            val decoded = Base64.decode(cipher.decryptConnection(Base64.decode(stored, 0)), 0)
            val text = String(decoded)
            if (String::class == String::class) {
                text
            } else {
                GsonProvider.getGson().fromJson(text, TypeToken.get(String::class.java))
            }
        }
        // Any exception thrown inside runCatching lands here, whether it comes from Base64 input
        // that is not valid, from the cipher or from the store. On success the value is returned
        // and logging is skipped.
        val error = result.exceptionOrNull()
        if (error == null) {
            callState = (callStep + 5) % 128
            return result.getOrNull()
        }
        val logger = this.logger
        // Without a logger the failure is dropped silently and the method still returns null.
        if (logger != null) {
            val minVolume = AudioTrack.getMinVolume()
            // The sign of AudioTrack.getMinVolume is folded into -1, 0 or 1 and subtracted from
            // 127. A minimum volume of 0.0 gives offset 127, and a positive one gives 126.
            val tagOffset = 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            // The three slots follow the argument layout CallDispatcher.dispatch receives here:
            // the logger, a decoded tag and the message text.
            val args = arrayOfNulls<Any>(3)
            args[0] = logger
            val tagOut = arrayOfNulls<Any>(1)
            decodeChars(null, tagOffset, null, "", tagOut)
            args[1] = (tagOut[0] as String).intern()
            val prefixOut = arrayOfNulls<Any>(1)
            // TextUtils.getTrimmedLength of an empty string is 0, so the prefix offset is 127.
            decodeChars(null, 127 - TextUtils.getTrimmedLength(""), null, "", prefixOut)
            val prefix = (prefixOut[0] as String).intern()
            val separatorOut = arrayOfNulls<Any>(1)
            // lastIndexOf finds no '0' in an empty string and returns -1, so 126 - (-1) also gives
            // 127 for the separator.
            decodeChars(null, 126 - TextUtils.lastIndexOf("", '0', 0, 0), null, "", separatorOut)
            // The message is the decoded prefix, the key that failed, the decoded separator and
            // the exception's toString, in that order.
            args[2] = prefix + key + (separatorOut[0] as String).intern() + error
            val first = LogSalt.next()
            val second = LogSalt.next()
            // Each call draws three fresh LogSalt values for the salt positions; the two fixed
            // integers are passed unchanged beside them.
            CallDispatcher.dispatch(LogSalt.next(), -1571076259, second, args, first, LogSalt.next(), 1571076261)
        }
        // Reached only after a failure, whether or not a logger was present.
        callState = (callStep + 75) % 128
        return null
    }

    /**
     * Reads and decrypts the AnalysisParams stored for mode and parses the JSON with Gson. It
     * yields null when nothing is stored, when decoding or parsing fails, or when the stored JSON
     * is the literal null.
     */
    fun getAnalysisParams(mode: RequestMode): AnalysisParams? {
        callState = (callStep + 93) % 128
        val out = arrayOfNulls<Any>(1)
        // Only RequestMode.PRIMARY takes this branch; every other mode uses the second offset. For
        // a non-negative thread CPU time the sign term is 1 and the offset is 127. In the other
        // branch, a fading edge length below 65536 shifts to 0 and also gives 127.
        if (mode == RequestMode.PRIMARY) {
            val threadTime = SystemClock.currentThreadTimeMillis()
            val offset = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 126
            decodeChars(null, offset, null, "", out)
        } else {
            val offset = 127 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            decodeChars(null, offset, null, "", out)
        }
        val key = (out[0] as String).intern()
        val result = runCatching {
            val stored = code.getString(key, null)
            // The decoding chain matches getEncryptedValue; only the last step differs, because
            // here the text is JSON for AnalysisParams.
            if (stored != null) {
                val decoded = Base64.decode(cipher.decryptConnection(Base64.decode(stored, 0)), 0)
                val text = String(decoded)
                if (AnalysisParams::class == String::class) {
                    return text as AnalysisParams
                }
                return GsonProvider.getGson().fromJson(text, TypeToken.get(AnalysisParams::class.java))
            }
            // With no stored entry, the counter parity decides the outcome. An even sum returns
            // null straight out of the method. An odd sum throws NullPointerException, which
            // runCatching catches and which is then logged like any other read failure before null
            // is returned. For example, callState 1 gives 46, which is even.
            val step = callState + 45
            callStep = step % 128
            if (step % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
        val error = result.exceptionOrNull()
        // Every path through this check ends in null; a parsed value can only be returned from
        // inside the runCatching block.
        if (error != null) {
            val logger = this.logger
            if (logger != null) {
                // getMaximumDrawingCacheSize shifted right by 24 is 0 for sizes below 16777216,
                // which gives the tag offset 127.
                val tagOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127
                val args = arrayOfNulls<Any>(3)
                args[0] = logger
                val tagOut = arrayOfNulls<Any>(1)
                decodeChars(null, tagOffset, null, "", tagOut)
                args[1] = (tagOut[0] as String).intern()
                val prefixOut = arrayOfNulls<Any>(1)
                // TextUtils.indexOf on an empty string finds no '0' and returns -1, so the prefix
                // offset is 128 - 1 = 127.
                decodeChars(null, TextUtils.indexOf("", '0') + 128, null, "", prefixOut)
                val prefix = (prefixOut[0] as String).intern()
                val separatorOut = arrayOfNulls<Any>(1)
                decodeChars(null, (ViewConfiguration.getJumpTapTimeout() shr 16) + 127, null, "", separatorOut)
                args[2] = prefix + key + (separatorOut[0] as String).intern() + error
                val first = LogSalt.next()
                val second = LogSalt.next()
                CallDispatcher.dispatch(LogSalt.next(), -1571076259, second, args, first, LogSalt.next(), 1571076261)
                // This counter update happens only when a logger was present.
                callState = (callStep + 97) % 128
            }
        }
        return null
    }

    /**
     * Returns the value kept without encryption under a char-decoded key, passing null as the
     * store's default and never touching the cipher. If callStep + 15 is even, the read value is
     * discarded and a NullPointerException reaches the caller, because nothing here catches it.
     */
    fun getPlainValue(): String? {
        callState = (callStep + 81) % 128
        val storage = code
        val out = arrayOfNulls<Any>(1)
        // A key repeat timeout below 65536 ms shifts to 0, so the offset is 127.
        decodeChars(null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), null, "", out)
        val value = storage.getString((out[0] as String).intern(), null)
        val step = callStep + 15
        callState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Writes value without encryption; the parity of callState + 65 picks the branch. A null value
     * is passed through to writeEntries as the pair's second element.
     */
    fun putPlainValue(value: String?) {
        val step = callState + 65
        callStep = step % 128
        if (step % 2 != 0) {
            val storage = code
            val pairs = arrayOfNulls<Pair<String, String?>>(0)
            val offset = 21 ushr (ViewConfiguration.getLongPressTimeout() ushr 16)
            val out = arrayOfNulls<Any>(1)
            decodeChars(null, offset, null, "", out)
            val key = (out[0] as String).intern()
            pairs[1] = Pair(key, value)
            @Suppress("UNCHECKED_CAST")
            storage.writeEntries(*pairs as Array<Pair<String, String?>>)
            return
        }
        // Gives decodeChars the same inputs as getPlainValue, with the long press timeout in place
        // of the key repeat timeout: any timeout below 65536 ms gives offset 127. The single pair
        // is spread into writeEntries.
        val storage = code
        val offset = 127 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeChars(null, offset, null, "", out)
        val key = (out[0] as String).intern()
        storage.writeEntries(*arrayOf(Pair(key, value)))
    }

    /**
     * Removes two encrypted entries whose keys come from decodeBlocks; the parity of callStep + 3
     * decides which offsets are used.
     */
    fun clearEncryptedValues() {
        val step = callStep + 3
        callState = step % 128
        val storage: OzLocalizationCode
        val second: Any?
        if (step % 2 == 0) {
            storage = code
            val out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), ViewConfiguration.getLongPressTimeout() / 64 + 30, out)
            storage.removeKey((out[0] as String).intern())
            val nextOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 59 shl (ViewConfiguration.getJumpTapTimeout() shl 106), nextOut)
            second = nextOut[0]
        } else {
            // For long press and jump tap timeouts under 65536 ms, both decodeBlocks calls in this
            // branch receive offset 18 and an empty array. These are the same arguments
            // putEncryptedValue passes.
            storage = code
            val out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), 18 - (ViewConfiguration.getLongPressTimeout() shr 16), out)
            storage.removeKey((out[0] as String).intern())
            val nextOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 18, nextOut)
            second = nextOut[0]
        }
        // The second removal sits after the branch so both paths share it; second holds the string
        // produced by whichever branch ran.
        storage.removeKey((second as String).intern())
    }

    /**
     * Routes the write through dispatch with this, mode and params packed in the order dispatch
     * unpacks them on its write path. Four DispatchSalt values are drawn. Arguments are evaluated
     * left to right, so the fourth value drawn becomes base.
     */
    fun putAnalysisParams(mode: RequestMode, params: AnalysisParams) {
        val args = arrayOf<Any?>(this, mode, params)
        val first = DispatchSalt.next()
        val second = DispatchSalt.next()
        val third = DispatchSalt.next()
        dispatch(DispatchSalt.next(), -1985884695, second, args, first, third, 1985884696)
    }

    /**
     * Encrypts value and writes it under key. It returns Unit on success and null when any step
     * throws; the exception is swallowed here and not logged. value.toByteArray() uses UTF-8, and
     * both Base64 passes use flag 0 (DEFAULT), so the stored text can contain newline characters.
     */
    private fun putEncrypted(key: String, value: String): Unit? {
        val result = runCatching {
            val bytes = value.toByteArray()
            val encoded = Base64.encode(bytes, 0)
            val encrypted = Base64.encode(cipher.encryptConnection(encoded), 0)
            val text = String(encrypted)
            // writeEntries takes vararg pairs; a one-element array is spread into it.
            code.writeEntries(*arrayOf<Pair<String, String?>>(Pair(key, text)))
            Unit
        }
        val outcome = if (result.isSuccess) {
            callState = (callStep + 29) % 128
            result.getOrNull()
        } else {
            null
        }
        val step = callState + 47
        callStep = step % 128
        if (step % 2 != 0) {
            val unused = 2 / 0
        }
        return outcome
    }

    /**
     * Stores value encrypted under a block-decoded key whose offset comes from
     * Process.getGidForName for an empty name.
     */
    fun putEncryptedExtra(value: String) {
        callStep = (callState + 45) % 128
        val out = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 17 - android.os.Process.getGidForName(""), out)
        putEncrypted((out[0] as String).intern(), value)
        callStep = (callState + 95) % 128
    }

    /**
     * Reads through dispatch with only this in args. The result is cast to String?, and the write
     * path returns null, so a call routed there yields null.
     */
    fun getEncryptedExtra(): String? {
        val args = arrayOf<Any?>(this)
        val first = DispatchSalt.next()
        val second = DispatchSalt.next()
        val third = DispatchSalt.next()
        return dispatch(DispatchSalt.next(), 1214379212, second, args, first, third, -1214379212) as String?
    }

    /**
     * State shared by every instance: decoding tables, name tables and step counters, all set by
     * the init block below.
     */
    companion object {
        /**
         * Byte table read by methodName; initMethodNames sets it before the first decode in init.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Character table that decodeChars maps entry by entry before indexing; when it is null,
         * that mapping is skipped.
         */
        private var charTable: CharArray? = null
        private var charShift = 0
        /**
         * useCharInput and useByteInput choose the input source in decodeChars. useByteInput is
         * checked first and wins when both are true.
         */
        private var useCharInput = false
        /**
         * Round keys for decodeBlocks. It needs at least 18 entries, because the rounds use
         * indices 0 to 15 and the final step uses 16 and 17.
         */
        private var blockKeys: IntArray? = null
        private var useByteInput = false

        // Step counters; every call keeps them in step and they pick between branches.
        private var decodeStep = 0
        private var decodeState = 0
        private var initStep = 0
        private var initState = 0
        private var callStep = 0
        private var callState = 0

        /**
         * Five names decoded once in the init block; as vals they are assigned exactly once while
         * the companion initializes.
         */
        private val blockDecodedName: String
        private val blockDecodedAltName: String
        private val charDecodedName: String
        private val charDecodedAltName: String
        private val charDecodedExtraName: String

        /**
         * slotNameBytes feeds slotMethodName and updateSlot; guardNameBytes feeds guardMethodName.
         */
        private var slotNameBytes: ByteArray? = null
        private var slotNameSeed = 0
        private var guardNameBytes: ByteArray? = null
        private var guardNameSeed = 0
        private var guardStep = 0
        private var guardState = 0
        private var hookStep = 0
        private var hookState = 0
        /**
         * Key passed to each reflective character decode in decodeGuardString. It is also XORed
         * with a fixed constant for GuardDecodeState.prepare.
         */
        private var guardKey = 0L

        /**
         * Order matters here. decodeChars and decodeBlocks build reflective method names through
         * methodName, which reads methodNameBytes. initDecodeTables must run before the first
         * decode so that charTable and blockKeys are set. The counters are reset to 0 and 1 pairs
         * before decoding, because the decode branches read them.
         */
        init {
            initMethodNames()
            decodeStep = 0
            decodeState = 1
            initStep = 0
            initState = 1
            callStep = 0
            callState = 1
            initDecodeTables()
            val firstOut = arrayOfNulls<Any>(1)
            // View.MeasureSpec.getSize(0) and Color.red(0) are both 0, so the first two names use
            // decodeBlocks offset 18. The three char-decoded names use 127, since getSize(0),
            // View.getDefaultSize(0, 0) and Color.alpha(0) are all 0.
            decodeBlocks(intArrayOf(), View.MeasureSpec.getSize(0) + 18, firstOut)
            blockDecodedName = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), Color.red(0) + 18, secondOut)
            blockDecodedAltName = (secondOut[0] as String).intern()
            val thirdOut = arrayOfNulls<Any>(1)
            decodeChars(null, 127 - View.MeasureSpec.getSize(0), null, "", thirdOut)
            charDecodedName = (thirdOut[0] as String).intern()
            val fourthOut = arrayOfNulls<Any>(1)
            decodeChars(null, View.getDefaultSize(0, 0) + 127, null, "", fourthOut)
            charDecodedAltName = (fourthOut[0] as String).intern()
            val fifthOut = arrayOfNulls<Any>(1)
            decodeChars(null, 127 - Color.alpha(0), null, "", fifthOut)
            charDecodedExtraName = (fifthOut[0] as String).intern()
            // The guard and slot name tables are set only after the five names are decoded; those
            // decodes do not read them.
            initGuardNames()
            guardStep = 0
            guardState = 1
            initSlotNames()
            hookStep = 0
            hookState = 1
            // decodeGuardString reads guardKey both for prepare and for each character, so the
            // value set here drives every guard decode.
            guardKey = -9007060618867160971L
            initState = (initStep + 75) % 128
        }

        // Decodes a string through the character table, from bytes, codes or chars depending on the flags.
        private fun decodeChars(text: String?, offset: Int, codes: IntArray?, encoded: String?, out: Array<Any?>) {
            // out is the only result channel: the decoded string goes into out[0], which callers
            // cast to String and intern.
            decodeState = (decodeStep + 59) % 128
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars: CharArray? = if (text != null) {
                val step = decodeStep + 53
                decodeState = step % 128
                if (step % 2 == 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                text.toCharArray()
            } else {
                null
            }
            // cursor carries index and length between this method and the reflectively invoked
            // stepper, which receives the same object in both argument slots.
            val cursor = CharDecodeState()
            var table = charTable
            val intType = Int::class.java
            val zero: Byte = 0
            val minusOne = (zero - 1).toByte()
            // When charTable is set, each entry passes through a reflective char-to-char method
            // and the mapped copy is used for lookups. The shared charTable array itself is left
            // unchanged.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val original = table[index]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(original.code)
                        // MethodCache.cached returns the method already resolved for this id, or
                        // null. Only on null is the method resolved from id, size, seed and a name
                        // built by methodName.
                        var method: Any? = MethodCache.cached(-1689325443)
                        if (method == null) {
                            val id = (ViewConfiguration.getEdgeSlop() shr 16) + 4373
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val size = 46 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val seed = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 29074).toChar()
                            method = MethodCache.resolve(
                                id, size, seed, 1905239111, false,
                                methodName(zero, minusOne.toShort(), (minusOne.toInt() and 0x31).toByte()),
                                arrayOf<Class<*>>(intType),
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException.
                        // Rethrowing its cause hands the underlying exception to the caller, and
                        // the wrapper itself is thrown when there is no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // charShift is not used directly: another reflective call transforms it, and that
            // result is subtracted from each looked-up table character.
            val shift = try {
                val args = arrayOf<Any?>(charShift)
                var method: Any? = MethodCache.cached(-1695856741)
                if (method == null) {
                    val id = 2074 - Drawable.resolveOpacity(0, 0)
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val size = 89 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                    val seed = (64399 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                    method = MethodCache.resolve(
                        id, size, seed, 1881805729, false,
                        methodName(zero, minusOne.toShort(), (minusOne.toInt() and 0x2f).toByte()),
                        arrayOf<Class<*>>(intType),
                    )
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Byte input walks the source from its end: for index i it reads source[length - 1 -
            // i], so a three-byte source is read as bytes 2, 1, 0. Each byte plus offset indexes
            // the mapped table.
            if (useByteInput) {
                val source = bytes!!
                cursor.length = source.size
                val result = CharArray(source.size)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        val decoded = String(result)
                        decodeState = (decodeStep + 55) % 128
                        out[0] = decoded
                        return
                    }
                    length--
                    result[index] = (table!![source[length - index] + offset].code - shift).toChar()
                    // The loop never changes cursor.index itself. It ends only when the
                    // reflectively invoked method, given cursor, moves index up to length.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodCache.cached(13928228)
                        if (method == null) {
                            val id = 3187 - TextUtils.lastIndexOf("", '0', 0)
                            val size = TextUtils.indexOf("", '0', 0) + 45
                            val seed = (KeyEvent.getModifierMetaStateMask().toByte() + 9569).toChar()
                            method = MethodCache.resolve(
                                id, size, seed, -367668450, false,
                                methodName(zero, minusOne.toShort(), (minusOne.toInt() and 0x30).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Code input is used when useCharInput is false. Here the loop updates cursor.index
            // itself, and the parity of decodeState + 69 chooses the lookup formula for each
            // character.
            if (!useCharInput) {
                val source = codes!!
                cursor.length = source.size
                val result = CharArray(source.size)
                cursor.index = 0
                decodeStep = (decodeState + 63) % 128
                while (true) {
                    var index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        break
                    }
                    val step = decodeState + 69
                    decodeStep = step % 128
                    if (step % 2 != 0) {
                        length++
                        result[index] = (table!![source[length - index] + offset].code - shift).toChar()
                        index = index shl 1
                    } else {
                        // The even-sum path reads from the end like the byte path, but it
                        // subtracts offset from the code instead of adding it.
                        length--
                        result[index] = (table!![source[length - index] - offset].code - shift).toChar()
                        index++
                    }
                    cursor.index = index
                }
                out[0] = String(result)
                return
            }
            // Char input is the last choice, reached when neither flag selects bytes or codes.
            // Like the byte path, it depends on the reflective stepper to advance cursor.index.
            val source = chars!!
            cursor.length = source.size
            val result = CharArray(source.size)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                val step = decodeStep + 27
                decodeState = step % 128
                if (step % 2 == 0) {
                    result[index] = (table!![source[length / 0 shr index].code - offset].code % shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodCache.cached(13928228)
                        if (method == null) {
                            val id = Color.argb(0, 0, 0, 0) + 3188
                            val size = KeyEvent.keyCodeFromString("") + 44
                            val seed = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9568).toChar()
                            method = MethodCache.resolve(
                                id, size, seed, -367668450, false,
                                methodName(zero, minusOne.toShort(), (minusOne.toInt() and 0x30).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Reads text from its end: offset is subtracted from each char's code before
                    // indexing the table, and the transformed shift is subtracted from the result.
                    length--
                    result[index] = (table!![source[length - index].code - offset].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodCache.cached(13928228)
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val id = 3189 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                            val size = 44 - Color.alpha(0)
                            val seed = (TextUtils.indexOf("", "", 0) + 9568).toChar()
                            method = MethodCache.resolve(
                                id, size, seed, -367668450, false,
                                methodName(zero, minusOne.toShort(), (minusOne.toInt() and 0x30).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Decodes a string from pairs of ints with 16 rounds over the block keys.
        private fun decodeBlocks(codes: IntArray, offset: Int, out: Array<Any?>) {
            // state holds left, right and position for the current block; block is a four-char
            // scratch buffer; result has room for two chars per input int.
            val state = BlockDecodeState()
            val block = CharArray(4)
            val result = CharArray(codes.size * 2)
            var keys = blockKeys
            val intType = Int::class.java
            val zero: Byte = 0
            val minusOne = (zero - 1).toByte()
            // keys is mapped through the reflective int-to-int method only so that its length can
            // size roundKeys. The keys actually used come from a second mapping of blockKeys
            // below, and blockKeys itself is not modified.
            if (keys != null) {
                decodeStep = (decodeState + 107) % 128
                val length = keys.size
                val mapped = IntArray(length)
                for (index in 0 until length) {
                    val original = keys[index]
                    val mappedKey = try {
                        val args = arrayOf<Any?>(original)
                        var method: Any? = MethodCache.cached(135063419)
                        if (method == null) {
                            val id = 1799 - TextUtils.getOffsetAfter("", 0)
                            val size = 85 - (android.os.Process.myPid() shr 22)
                            val seed = Color.alpha(0).toChar()
                            method = MethodCache.resolve(
                                id, size, seed, -489835711, false,
                                methodName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                arrayOf<Class<*>>(intType),
                            )
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedKey
                }
                keys = mapped
            }
            // keys!! throws when blockKeys is null, so initDecodeTables must have run first.
            val length = keys!!.size
            val roundKeys = IntArray(length)
            var sourceKeys = blockKeys
            if (sourceKeys != null) {
                val sourceLength = sourceKeys.size
                val mapped = IntArray(sourceLength)
                for (index in 0 until sourceLength) {
                    // Both parities apply the same cached method id to each key; they differ only
                    // in the arguments used to resolve it when it is not yet cached.
                    val step = decodeStep + 61
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        val original = sourceKeys[index]
                        val mappedKey = try {
                            val args = arrayOf<Any?>(original)
                            var method: Any? = MethodCache.cached(135063419)
                            if (method == null) {
                                val id = 1799 - View.combineMeasuredStates(0, 0)
                                val size = KeyEvent.normalizeMetaState(0) + 85
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val seed = (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                                method = MethodCache.resolve(
                                    id, size, seed, -489835711, false,
                                    methodName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                    arrayOf<Class<*>>(intType),
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedKey
                    } else {
                        val original = sourceKeys[index]
                        val mappedKey = try {
                            val args = arrayOf<Any?>(original)
                            var method: Any? = MethodCache.cached(135063419)
                            if (method == null) {
                                val id = View.MeasureSpec.makeMeasureSpec(0, 0) + 1799
                                val size = 85 - ExpandableListView.getPackedPositionGroup(0L)
                                val seed = (android.os.Process.myTid() shr 22).toChar()
                                method = MethodCache.resolve(
                                    id, size, seed, -489835711, false,
                                    methodName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                    arrayOf<Class<*>>(intType),
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedKey
                    }
                }
                sourceKeys = mapped
            }
            // roundKeys receives a copy, so the swaps done per block never touch the shared
            // blockKeys array.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, length)
            state.position = 0
            while (true) {
                var position = state.position
                // Each block consumes codes[position] and codes[position + 1], so codes must hold
                // an even count of ints. Each int is split into a high and a low 16-bit char, and
                // the two ints become the 32-bit halves left and right.
                if (position < codes.size) {
                    val first = codes[position]
                    val leftHigh = (first shr 16).toChar()
                    block[0] = leftHigh
                    val leftLow = first.toChar()
                    block[1] = leftLow
                    val rightHigh = (codes[position + 1] shr 16).toChar()
                    block[2] = rightHigh
                    position++
                    val rightLow = codes[position].toChar()
                    block[3] = rightLow
                    state.left = (leftHigh.code shl 16) + leftLow.code
                    state.right = (rightHigh.code shl 16) + rightLow.code
                    // BlockDecodeState.swapKeys is applied to roundKeys before the rounds and
                    // again after the output keys are applied.
                    BlockDecodeState.swapKeys(roundKeys)
                    var round = 0
                    // Sixteen rounds: left is XORed with that round's key and scrambled, and a
                    // reflective call combines it with the state into the next value. The halves
                    // then rotate, so the old right becomes left and the new value becomes right.
                    while (round < 16) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockDecodeState.scramble(state.left)
                        val next = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = state
                            args[2] = state
                            args[1] = mixed
                            args[0] = state
                            var method: Any? = MethodCache.cached(-1001374723)
                            if (method == null) {
                                val id = View.resolveSize(0, 0) + 2470
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val size = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 43
                                val seed = TextUtils.getTrimmedLength("").toChar()
                                method = MethodCache.resolve(
                                    id, size, seed, 781283271, false,
                                    methodName(zero, minusOne.toShort(), (-minusOne).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java),
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = next
                        round++
                        decodeState = (decodeStep + 35) % 128
                    }
                    // After the rounds the halves are swapped back. Then right is XORed with key
                    // 16 and left with key 17, and each 32-bit half is written out as two chars,
                    // high half first.
                    val left = state.left
                    val swapped = state.right
                    state.left = swapped
                    state.right = left
                    val right = left xor roundKeys[16]
                    state.right = right
                    val newLeft = swapped xor roundKeys[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (right ushr 16).toChar()
                    block[3] = right.toChar()
                    BlockDecodeState.swapKeys(roundKeys)
                    // Output for the block at position p goes to result[2p] through result[2p +
                    // 3]; for p = 2 that is indices 4 to 7.
                    val written = state.position
                    result[written * 2] = block[0]
                    result[written * 2 + 1] = block[1]
                    result[written * 2 + 2] = block[2]
                    result[written * 2 + 3] = block[3]
                    // The local increment above is not written back to state.position, so only
                    // this reflective call, which receives state, can move the loop to the next
                    // block.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = MethodCache.cached(-2063145078)
                        if (method == null) {
                            val id = TextUtils.indexOf("", "", 0, 0) + 1523
                            val size = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val seed = (35847 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
                            method = MethodCache.resolve(
                                id, size, seed, 1875358640, false,
                                methodName(zero, minusOne.toShort(), (minusOne + 4).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    continue
                }
                // offset is the number of decoded chars kept from the front of result, so it has
                // to be at most codes.size * 2. An offset of 18 needs at least nine ints.
                val decoded = String(result, 0, offset)
                // When decodeState + 85 is odd, a NullPointerException reaches the caller and
                // out[0] stays unset.
                val step = decodeState + 85
                decodeStep = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                out[0] = decoded
                return
            }
        }

        // Routes a call to the write of analysis params or to the read of the extra value.
        @JvmStatic
        fun dispatch(
            base: Int,
            routeLow: Int,
            mixFirst: Int,
            args: Array<Any?>,
            mixSecond: Int,
            mixThird: Int,
            routeHigh: Int,
        ): Any? {
            // maskA, maskB and maskC are bitwise combinations of routeLow, routeHigh and
            // mixSecond. With the other arguments, they feed CollectionJoiner.mix and the linear
            // sums handed to RouteSelector.select.
            val maskA = (mixSecond.inv() or routeLow or routeHigh).inv()
            val maskB = mixSecond or (routeLow or routeHigh)
            val maskC = (routeLow.inv() or routeHigh.inv()).inv() or maskA
            val mixed = CollectionJoiner.mix(base, 2033855975, 1512347918 * mixThird + (routeLow + routeHigh + mixFirst))
            // Any result other than 1 from RouteSelector.select sends the call to
            // readEncryptedExtra with the same args; 1 takes the params write below. The route is
            // decided entirely by the integer arguments, not by the contents of args.
            if (RouteSelector.select(
                    mixed, 1740046336,
                    base * -357164103 + (mixThird * -818859470 + (mixFirst * 1848112479
                        + (maskC * 46 + (maskB * 46 + (maskA * -92 + (routeHigh * 1848112433 + (routeLow * 1848112433 - 751391395))))))),
                    1721171968,
                    346619904 * mixed + (1668939776 * base + (1114898432 * mixThird + (-1921646592 * mixFirst + (1077932178 * maskC
                        + (maskB * 1077932178 + (2139102940 * maskA + (1295388527 * routeHigh + (routeLow * 1295388527 - 26148864))))))))
                ) != 1
            ) {
                return readEncryptedExtra(args)
            }
            // The write path expects args to hold the sender, a RequestMode and nullable
            // AnalysisParams, which is the layout putAnalysisParams builds.
            val owner = args[0] as AnalysisRequestSender
            val mode = args[1] as RequestMode
            val params = args[2] as AnalysisParams?
            callState = (callStep + 63) % 128
            val key: String
            // The key depends only on whether mode is PRIMARY. In the second branch
            // TextUtils.getTrimmedLength("") is 0, so the offset there is 127.
            if (mode == RequestMode.PRIMARY) {
                val out = arrayOfNulls<Any>(1)
                decodeChars(null, android.os.Process.getGidForName("") + 128, null, "", out)
                key = (out[0] as String).intern()
                callStep = (callState + 29) % 128
            } else {
                val out = arrayOfNulls<Any>(1)
                decodeChars(null, TextUtils.getTrimmedLength("") + 127, null, "", out)
                key = (out[0] as String).intern()
            }
            // Gson serializes a null params as the text null. Such a write is stored like any
            // other and parses back to null in getAnalysisParams.
            val json = GsonProvider.getGson().toJson(params)
            // The JSON is encrypted and stored through the owner's putEncrypted. Its
            // null-on-failure result is dropped, so the caller is not told about a failed write.
            owner.putEncrypted(key, json)
            return null
        }

        /**
         * Follows the same read chain as getEncryptedValue for the extra key. args[0] must be the
         * sender; the code store, cipher and logger are taken from it.
         */
        private fun readEncryptedExtra(args: Array<Any?>): Any? {
            val owner = args[0] as AnalysisRequestSender
            val step = callStep + 87
            callState = step % 128
            val parity = step % 2
            val codes = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            // The parity of callStep + 87 chooses between two ExpandableListView packed-position
            // expressions. The sign of the packed value sets the decodeBlocks offset: either 39
            // shifted right by it, or 19 plus it.
            if (parity == 0) {
                val packed = ExpandableListView.getPackedPositionForChild(0, 1)
                decodeBlocks(codes, 39 shr (if (packed < 0L) -1 else if (packed == 0L) 0 else 1), out)
            } else {
                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                decodeBlocks(codes, (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 19, out)
            }
            val key = (out[0] as String).intern()
            val result = runCatching {
                val stored = owner.code.getString(key, null)
                // A missing entry returns null when callState + 91 is even. Otherwise the thrown
                // NullPointerException is caught below and logged as a read failure.
                if (stored == null) {
                    val nextStep = callState + 91
                    callStep = nextStep % 128
                    if (nextStep % 2 == 0) {
                        return null
                    }
                    throw NullPointerException()
                }
                val decoded = Base64.decode(owner.cipher.decryptConnection(Base64.decode(stored, 0)), 0)
                val text = String(decoded)
                if (String::class != String::class) {
                    return GsonProvider.getGson().fromJson(text, TypeToken.get(String::class.java))
                }
                // A successful decrypt returns the text only when callStep + 37 is odd. An even
                // sum throws, and the failure path below then logs and returns null instead of the
                // string.
                val nextStep = callStep + 37
                callState = nextStep % 128
                if (nextStep % 2 != 0) {
                    return text
                }
                throw NullPointerException()
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                val logger = owner.logger
                if (logger != null) {
                    // The tag, prefix and separator offsets again come to 127 when these
                    // ViewConfiguration values are below 65536; Color.alpha(0) is 0.
                    val tagOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127
                    val logArgs = arrayOfNulls<Any>(3)
                    logArgs[0] = logger
                    val tagOut = arrayOfNulls<Any>(1)
                    decodeChars(null, tagOffset, null, "", tagOut)
                    logArgs[1] = (tagOut[0] as String).intern()
                    val prefixOut = arrayOfNulls<Any>(1)
                    decodeChars(null, Color.alpha(0) + 127, null, "", prefixOut)
                    val prefix = (prefixOut[0] as String).intern()
                    val separatorOut = arrayOfNulls<Any>(1)
                    decodeChars(null, (ViewConfiguration.getTapTimeout() shr 16) + 127, null, "", separatorOut)
                    logArgs[2] = prefix + key + (separatorOut[0] as String).intern() + error
                    val first = LogSalt.next()
                    val second = LogSalt.next()
                    CallDispatcher.dispatch(LogSalt.next(), -1571076259, second, logArgs, first, LogSalt.next(), 1571076261)
                } else {
                    callState = (callStep + 59) % 128
                }
                callStep = (callState + 41) % 128
            }
            // Reached only after a failure, because every other outcome leaves through a return
            // inside runCatching.
            callStep = (callState + 95) % 128
            return null
        }

        /**
         * Sets the decoding inputs that decodeChars and decodeBlocks read. With both flags true,
         * decodeChars always takes its byte path, so its text and codes arguments are not
         * consulted.
         */
        @JvmStatic
        fun initDecodeTables() {
            charTable = charArrayOf()
            charShift = 1898751187
            useCharInput = true
            useByteInput = true
            blockKeys = intArrayOf()
        }

        /**
         * Builds an ISO-8859-1 name of count * 2 + 1 bytes. The first byte is base + 67, and each
         * later byte subtracts the next table byte, reading from start + 5 onward. Every call in
         * this class passes count 0, so one byte is produced and the table is never read.
         */
        private fun methodName(count: Byte, start: Short, base: Byte): String {
            var value = base + 67
            var index = start + 4
            val last = count * 2
            val table = methodNameBytes
            val result = ByteArray(last + 1)
            var position: Int
            // With no table, the first byte becomes start + 4 - count * 2 instead of base + 67.
            if (table == null) {
                position = 0
                value = index + -last
            } else {
                position = 0
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                val step = table!![index]
                position++
                value += -step
            }
        }

        /**
         * Called first in the companion init, before any decode resolves a method name.
         */
        @JvmStatic
        fun initMethodNames() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 9
        }

        /**
         * Decodes into out[0]. GuardDecodeState.prepare builds a char array from guardKey, text
         * and offset, and a reflective call then replaces every char from index 4 on. The first
         * four chars serve only as mixing inputs and are cut from the result.
         */
        private fun decodeGuardString(text: String?, offset: Int, out: Array<Any?>) {
            val step = guardStep + 51
            guardState = step % 128
            val chars: CharArray? = if (step % 2 == 0) {
                val unused = 61 / 0
                text?.toCharArray()
            } else {
                text?.toCharArray()
            }
            val cursor = GuardDecodeState()
            // prepare receives guardKey XORed with a fixed constant. Before the reflective call,
            // each char at index i is XORed with the char at i % 4, and its position is i - 4.
            val result = GuardDecodeState.prepare(guardKey xor 0xece45d975dedad32UL.toLong(), chars, offset)
            cursor.index = 4
            val zero: Byte = 0
            while (true) {
                val index = cursor.index
                if (index >= result.size) {
                    break
                }
                guardState = (guardStep + 41) % 128
                cursor.offset = index - 4
                val position = cursor.offset
                val mixed = (result[index].code xor result[index % 4].code).toLong()
                val shift = position.toLong()
                val key = guardKey
                val decoded = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = key
                    args[1] = shift
                    args[0] = mixed
                    var method: Any? = MethodCache.cached(408957760)
                    if (method == null) {
                        val id = Gravity.getAbsoluteGravity(0, 0) + 3402
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val size = 41 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        val seed = (47621 - TextUtils.indexOf("", "")).toChar()
                        val same = zero
                        val name = guardMethodName(zero.toInt(), same.toShort(), (same - 1).toByte().toInt())
                        val longType = Long::class.java
                        method = MethodCache.resolve(id, size, seed, -224303238, false, name, arrayOf<Class<*>>(longType, longType, longType))
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = decoded
                // cursor.index is not changed in this loop body; the reflective call that receives
                // cursor has to advance it for the loop to end.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method: Any? = MethodCache.cached(359448991)
                    if (method == null) {
                        val id = 4204 - (KeyEvent.getMaxKeyCode() shr 16)
                        val size = 37 - ExpandableListView.getPackedPositionGroup(0L)
                        val seed = View.combineMeasuredStates(0, 0).toChar()
                        val one = (zero + 1).toByte()
                        method = MethodCache.resolve(
                            id, size, seed, -5401179, false,
                            guardMethodName(zero.toInt(), one.toShort(), (-one).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result skips the four leading chars, so a prepared array of length n gives a
            // string of n - 4 chars.
            out[0] = String(result, 4, result.size - 4)
        }

        // Replaces the entry kept in ReflectiveHooks with a new one built from the given values.
        @JvmStatic
        fun updateSlot(value: Long, shift: Long) {
            // Reads the holder from the unnamed static field of ReflectiveHooks and calls a method
            // on it chosen by slotMethodName. It then stores a new SlotEntry(200, boxed Long) in
            // that field and calls a three-argument method on the entry just stored. The parity of
            // hookState + 67 decides how value and shift combine and which int the first call
            // gets.
            val step = hookState + 67
            hookStep = step % 128
            val mixed: Long
            val holder: Any?
            val slotArgument: Int
            if (step % 2 != 0) {
                mixed = value % (shift ushr 54)
                holder = ReflectiveHooks::class.java.getField("").get(null)
                slotArgument = 6833
            } else {
                // In this branch shift fills the upper 32 bits before the XOR: value 5 with shift
                // 1 gives 0x100000005.
                mixed = value xor (shift shl 32)
                holder = ReflectiveHooks::class.java.getField("").get(null)
                slotArgument = 900
            }
            val intType = Int::class.java
            val longType = Long::class.java
            // table is slotNameBytes itself, returned so the later name build can reuse it; byte 4
            // of it drives both slotMethodName calls.
            val table = try {
                val args = arrayOf<Any?>(slotArgument)
                val bytes = slotNameBytes
                val first = bytes!![4]
                val second = first
                val out = arrayOfNulls<Any>(1)
                slotMethodName(first.toInt(), second.toShort(), (second - 1).toByte().toInt(), out)
                val name = out[0] as String
                val method = ReflectiveHooks::class.java.getMethod(name, intType)
                method.isAccessible = true
                method.invoke(holder, *args)
                bytes
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            ReflectiveHooks::class.java.getField("").get(null)
            // A static Long method, named by the guard decode, turns mixed into a boxed Long. That
            // Long becomes the second argument to SlotEntry's (Int, Long) constructor.
            val entry = try {
                val args = arrayOf<Any?>(mixed)
                val offset = -TextUtils.lastIndexOf("", '0', 0, 0)
                val out = arrayOfNulls<Any>(1)
                decodeGuardString("", offset, out)
                val name = (out[0] as String).intern()
                val method = Long::class.javaObjectType.getMethod(name, longType)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val constructorArgs = arrayOfNulls<Any>(2)
                constructorArgs[1] = boxed
                constructorArgs[0] = 200
                val constructor = SlotEntry::class.java.getDeclaredConstructor(intType, Long::class.javaObjectType)
                constructor.isAccessible = true
                constructor.newInstance(*constructorArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The new entry replaces whatever the field held. current is read back so the
            // following call targets the entry just stored.
            ReflectiveHooks::class.java.getField("").set(null, entry)
            val current = ReflectiveHooks::class.java.getField("").get(null)
            try {
                val args = arrayOf<Any?>(mixed)
                val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1
                val out = arrayOfNulls<Any>(1)
                decodeGuardString("", offset, out)
                val name = (out[0] as String).intern()
                val method = Long::class.javaObjectType.getMethod(name, longType)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val methodArgs = arrayOfNulls<Any>(3)
                methodArgs[2] = false
                methodArgs[1] = boxed
                methodArgs[0] = 200
                // This name uses byte 4 minus one as both base and start, with byte 4 itself as
                // count.
                val first = table[4]
                val second = (first - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                slotMethodName(second.toInt(), second.toShort(), first.toInt(), nameOut)
                val slotName = nameOut[0] as String
                val slotMethod = ReflectiveHooks::class.java.getMethod(slotName, intType, Long::class.javaObjectType, Boolean::class.java)
                slotMethod.isAccessible = true
                slotMethod.invoke(current, *methodArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextStep = hookStep + 73
            hookState = nextStep % 128
            if (nextStep % 2 == 0) {
                val unused = 66 / 0
            }
        }

        /**
         * Builds an ISO-8859-1 name of count * 3 + 1 bytes. The first byte is start * 3 + 97, and
         * each later byte subtracts the next table byte, starting at index base + 5. Both callers
         * pass count 0, so only the first byte is produced.
         */
        private fun guardMethodName(count: Int, start: Short, base: Int): String {
            val last = count * 3
            var index = base + 4
            var value = start * 3 + 97
            val table = guardNameBytes
            val result = ByteArray(last + 1)
            var position: Int
            if (table == null) {
                value = -value + index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                index++
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                position++
                value = -table!![index] + value
            }
        }

        /**
         * Builds a name of 11 - count * 9 bytes into out[0]: count 0 gives 11 bytes, count 1 gives
         * 2, and a count of 2 or more gives a negative size and NegativeArraySizeException. The
         * first byte is base * 2 + 101, and each later one adds the next table byte minus 3,
         * reading from 14 - start * 10 onward.
         */
        private fun slotMethodName(base: Int, start: Short, count: Int, out: Array<Any?>) {
            val span = count * 9
            var index = 14 - start * 10
            val table = slotNameBytes
            var value = base * 2 + 101
            val result = ByteArray(11 - span)
            val last = 10 - span
            var position = -1
            if (table == null) {
                value = value + index - 3
                index++
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![index]
                index++
                value = value + step - 3
            }
        }

        /**
         * Sets the table that slotMethodName and updateSlot read; the companion init calls it
         * after initGuardNames.
         */
        @JvmStatic
        fun initSlotNames() {
            slotNameBytes = byteArrayOf()
            slotNameSeed = 233
        }

        /**
         * Sets the table read by guardMethodName; it runs from the companion init before
         * initSlotNames.
         */
        @JvmStatic
        fun initGuardNames() {
            guardNameBytes = byteArrayOf()
            guardNameSeed = 83
        }
    }
}
