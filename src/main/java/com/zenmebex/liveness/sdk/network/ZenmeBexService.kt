/*
 * Reports upload progress for a media item and runs a resumable retry loop that sends an analyses
 * request and yields the analyses list of the first response. UploadingMedia wraps a callback:
 * each number it receives becomes an UploadProgress built from the media, the upload index, the
 * item count and a shared counter. AnalysisRequestAnalysisStatus is a continuation whose
 * invokeSuspend steps through labels 1 to 3: it awaits a session, sends a ProgressRequestBody, and
 * waits between attempts until a response arrives or the configured attempt limit is reached. Both
 * companions hold byte, int and char tables, plus routines that rebuild method names from them and
 * call those methods by reflection through MethodCache, RuntimeHooks and ReflectiveHooks. The
 * mod-128 counters in each companion are plain static fields read and written by most of these
 * methods, so calls from several threads interleave their updates without any locking.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.zenmebex.liveness.sdk.network

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.RuntimeHooks
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import analysis.request.UploadProgress
import kotlin.jvm.internal.Ref.IntRef
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method
import java.util.ArrayList
import android.view.Gravity
import com.zenmebex.internal.AnalysesResult
import com.zenmebex.internal.AnalysisApi
import com.zenmebex.internal.AnalysisRequestAnalysisListener
import com.zenmebex.internal.ProgressRequestBody
import com.zenmebex.internal.ReflectiveHooks
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlin.Result.Failure
import kotlinx.coroutines.delay

/**
 * Container with no state of its own; both nested classes are plain nested classes, not inner
 * ones, so neither can reach an instance of this class.
 */
internal open class ZenmeBexService {

    /**
     * Function of one argument that turns a per-item progress value into an UploadProgress for
     * this media and hands it to callback. It also acts as a Function1 itself.
     */
    class UploadingMedia(
        @JvmField val callback: Function1<Any?, Any?>,
        @JvmField val media: OzAbstractMedia,
        @JvmField val uploadIndex: Int,
        @JvmField val items: ArrayList<*>,
        @JvmField val counters: IntRef
    ) : Lambda<Any?>(1), Function1<Any?, Any?> {

        /**
         * Builds the snapshot from values read at call time: the total is items.size and the
         * counter is counters.element, both read fresh on every call, so changes the caller makes
         * to the list or the IntRef between reports show up in later reports. For example, with
         * three items, counters.element at 1 and an item progress of 40, the callback receives
         * UploadProgress(media, uploadIndex, 3, 1, 40).
         */
        fun sendProgress(itemProgress: Int) {
            val size = items.size
            val counter = counters.element
            val boxedProgress: Int? = itemProgress
            val progress = UploadProgress(
                media,
                uploadIndex,
                size,
                counter,
                boxedProgress
            )
            // The callback gets the UploadProgress typed as Any?, and whatever it returns is
            // discarded.
            callback.invoke(progress)
            // Advances the companion's shared invoke counters; both stay within 0..127 because
            // each update is taken modulo 128.
            val next = invokeCounter + 89
            invokeCounterAlt = next % 128
            if (next % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unused = 10 / 0
            }
        }

        /**
         * Entry point when used as a Function1. The argument must be a Number: null or any other
         * type fails the cast with an exception before anything is reported. Fractions are
         * truncated toward zero by toInt, so 42.9 is reported as 42. The return value is Unit.
         */
        override fun invoke(progress: Any?): Any? {
            val next = invokeCounter + 43
            invokeCounterAlt = next % 128
            val parity = next % 2
            sendProgress((progress as Number).toInt())
            val result = Unit
            if (parity == 0) {
                throw NullPointerException()
            }
            // Recomputes invokeCounter from invokeCounterAlt, again modulo 128, after the progress
            // has been sent.
            invokeCounter = (invokeCounterAlt + 17) % 128
            return result
        }

        /**
         * Static tables and counters shared by every UploadingMedia. The init block fills them
         * once, when the companion is first loaded, before decodeName, dispatchHooks or decrypt
         * can read them.
         */
        companion object {
            /**
             * Byte table read only by dispatchHooks to rebuild a method name; its first byte,
             * negated, sets the start index and the name length.
             */
            @JvmField
            var methodNameData: ByteArray? = null

            /**
             * Byte table read by decodeName. decrypt also reads its element at index 2 to seed
             * every name it needs for MethodCache.resolve, so it must hold at least three entries.
             */
            @JvmField
            var stringData: ByteArray? = null

            /**
             * Counter pair updated inside decrypt's key loop and once per decrypted block.
             */
            @JvmField
            var cipherCounter: Int = 0

            @JvmField
            var cipherCounterAlt: Int = 0

            /**
             * Counter pair updated by sendProgress, invoke and dispatchHooks.
             */
            @JvmField
            var invokeCounter: Int = 0

            @JvmField
            var invokeCounterAlt: Int = 0

            /**
             * Eighteen key words used by decrypt. After they are mapped through a resolved method,
             * indices 0 to 15 serve the sixteen rounds and indices 16 and 17 the final step of
             * each block.
             */
            @JvmField
            val cipherKeys: IntArray

            /**
             * Tables are filled before the counters are reset, and the key array last; every
             * routine that reads them runs only after this block has finished.
             */
            init {
                initStringData()
                cipherCounter = 0
                cipherCounterAlt = 1
                initMethodNameData()
                invokeCounter = 0
                invokeCounterAlt = 1
                cipherKeys = intArrayOf(
                    1177859740, -242814719, -1663763621, -418500950, -401750396, 238481939, -1208966252, -1213253690,
                    1814743988, -321690105, -698606315, 1963403446, 577016220, -485118068, -1864166416, 1846365355,
                    862690942, 1372636513
                )
            }

            // Rebuilds a name from the packed byte table, one byte per step.
            @JvmStatic
            fun decodeName(seed: Byte, length: Int, offset: Short): String {
                // The output has length*3+1 bytes. The first byte is offset+67 truncated to a
                // byte, and each later byte is the previous value minus the next byte of
                // stringData, read from index 4-seed*2 onward. For length 1 that gives four output
                // bytes and three table reads, so the table must hold enough entries from the
                // start index or the read throws. When stringData is null the start values shift,
                // and only a length of 0, which needs no table byte, returns instead of failing on
                // the non-null assertion.
                var value = offset + 67
                var index = 4 - seed * 2
                val size = length * 3 + 1
                val bytes = ByteArray(size)
                val data = stringData
                var position: Int
                if (data == null) {
                    var next = index
                    next++
                    value = -index + size
                    index = next
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    val next = position + 1
                    bytes[position] = value.toByte()
                    if (next == size) {
                        // ISO-8859-1 maps each byte to exactly one char, so only the low eight
                        // bits of each running value matter.
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    val delta = data!![index]
                    index++
                    value = -delta + value
                    position = next
                }
            }

            // Resolves hook methods reflectively and passes them the combined value.
            @JvmStatic
            fun dispatchHooks(first: Long, second: Long) {
                // The parity of invokeCounter+3 picks the branch, and with it the int code and the
                // combined long passed on. In the xor branch, the low 32 bits of second move to
                // the high half: for first 5 and second 2, combined is 0x2_0000_0005 and code is
                // 904.
                val next = invokeCounter + 3
                invokeCounterAlt = next % 128
                val combined: Long
                val registry: Any?
                val code: Int
                if (next % 2 == 0) {
                    combined = first / (second ushr 89)
                    // getMediaSet is read as a field with a null receiver, so it must be a static
                    // field of RuntimeHooks; its value is the receiver of the first hook call.
                    registry = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                    code = 12746
                } else {
                    combined = first xor (second shl 32)
                    registry = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                    code = 904
                }
                val intType: Class<Int>? = Int::class.javaPrimitiveType
                try {
                    // The method name is rebuilt from methodNameData: the negated first byte gives
                    // a seed, the name is 2*(seed+1)+11 bytes long, the first byte is
                    // 103-2*(seed+1), and each later byte is the previous one plus the next table
                    // byte minus 3.
                    val args = arrayOf<Any?>(code)
                    val data = methodNameData
                    val seed = (-data!![0]).toByte()
                    val nextSeed = (seed + 1).toByte()
                    var index = seed + 4
                    val doubled = nextSeed * 2
                    var value = 103 - nextSeed * 2
                    val bytes = ByteArray(doubled + 11)
                    val last = doubled + 10
                    var position = 0
                    if (data == null) {
                        value = last + index - 3
                    }
                    while (true) {
                        index++
                        bytes[position] = value.toByte()
                        if (position == last) {
                            val name = String(bytes, Charsets.ISO_8859_1)
                            val types = arrayOfNulls<Class<*>>(1)
                            types[0] = intType
                            // The rebuilt name must match a public RuntimeHooks method taking one
                            // primitive int; it is invoked on the registry object with code as its
                            // only argument.
                            val method = RuntimeHooks::class.java.getMethod(name, *types)
                            method.isAccessible = true
                            method.invoke(registry, *args)
                            break
                        }
                        val step = data[index]
                        position++
                        value = value + step - 3
                    }
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the callee in
                    // InvocationTargetException, so the cause is rethrown to surface the callee's
                    // own exception; a throwable without a cause is rethrown unchanged. Every
                    // reflective call in this document handles errors the same way.
                    throw e.cause ?: e
                }
                // The static field is read again rather than reusing registry; it becomes the
                // first argument of the six-parameter hook below.
                val registryField = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                try {
                    val args = arrayOf<Any?>(combined)
                    // Four ints decrypt to eight chars. PointF.length(0, 0) is the distance of the
                    // origin from itself, which is 0, so nameLength is 0+7 and the first seven
                    // chars form the name.
                    val encodedName = intArrayOf(2018928194, 1765217076, -302824772, -315260676)
                    val length = PointF.length(0.0f, 0.0f)
                    val nameLength = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 7
                    val decoded = arrayOfNulls<Any>(1)
                    decrypt(encodedName, nameLength, decoded)
                    val name = (decoded[0] as String).intern()
                    val types = arrayOf<Class<*>?>(Long::class.javaPrimitiveType)
                    // The decrypted name must be a public static method of java.lang.Long taking a
                    // primitive long. It is called with combined, and its boxed result becomes the
                    // third hook argument.
                    val method = Long::class.javaObjectType.getMethod(name, *types)
                    method.isAccessible = true
                    val boxed = method.invoke(null, *args)
                    // Argument positions must line up with hookTypes: the registry value, the int
                    // 204, the boxed Long, false, the int 4 and null.
                    val hookArgs = arrayOfNulls<Any>(6)
                    hookArgs[5] = null
                    hookArgs[4] = 4
                    hookArgs[3] = false
                    hookArgs[2] = boxed
                    hookArgs[1] = 204
                    hookArgs[0] = registryField
                    val encodedHook = intArrayOf(
                        1823387985, -674030074, -1428604333, -1162850094, 1641910884, 219071969, -1334946211,
                        1613083665, 637059314, 1194775793, -1577434025, -1551014165
                    )
                    val hookLengthBase = PointF.length(0.0f, 0.0f)
                    // Twelve ints decrypt to 24 chars, and the length works out to 0+24 by the
                    // same origin distance, so the whole decrypted text is used as the hook name.
                    val hookLength = (if (hookLengthBase > 0.0f) 1 else if (hookLengthBase == 0.0f) 0 else -1) + 24
                    val decodedHook = arrayOfNulls<Any>(1)
                    decrypt(encodedHook, hookLength, decodedHook)
                    val hookName = (decodedHook[0] as String).intern()
                    val booleanType: Class<Boolean>? = Boolean::class.javaPrimitiveType
                    val hookTypes = arrayOf<Class<*>?>(
                        RuntimeHooks::class.java,
                        intType,
                        Long::class.javaObjectType,
                        booleanType,
                        intType,
                        Any::class.java
                    )
                    // A static RuntimeHooks method with six parameters, invoked with a null
                    // receiver.
                    val hook = RuntimeHooks::class.java.getMethod(hookName, *hookTypes)
                    hook.isAccessible = true
                    hook.invoke(null, *hookArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Closes the call by resetting invokeCounter from invokeCounterAlt plus 117,
                // modulo 128.
                invokeCounter = (invokeCounterAlt + 117) % 128
            }

            // Decrypts the packed ints block by block; the first `length` chars are stored in out[0].
            @JvmStatic
            fun decrypt(encoded: IntArray, length: Int, out: Array<Any?>) {
                // Each stored key is mapped through a resolved int-to-int method to build the key
                // table. Each pair of input ints then goes through sixteen rounds that call
                // further resolved methods, and the resulting chars are collected in order.
                val state = CipherState()
                val block = CharArray(4)
                // Each int holds two 16-bit chars, so n ints give 2n chars. length must not exceed
                // that or the final String constructor throws, and encoded must have an even size
                // because every block reads two ints.
                val chars = CharArray(encoded.size * 2)
                var keys: IntArray? = cipherKeys
                val intType: Class<Int>? = Int::class.javaPrimitiveType
                val table = stringData
                val firstPass: IntArray?
                if (keys != null) {
                    val count = keys.size
                    val decodedKeys = IntArray(count)
                    for (k in 0 until count) {
                        cipherCounterAlt = (cipherCounter + 121) % 128
                        val key = keys[k]
                        val value: Int = try {
                            val args = arrayOf<Any?>(key)
                            // When MethodCache.cached returns non-null, that object is used as the
                            // method directly. Only on null is MethodCache.resolve called, with
                            // arguments computed from platform calls and a name built by
                            // decodeName from stringData[2].
                            var resolved = MethodCache.cached(135063419)
                            if (resolved == null) {
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val id = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1799
                                val size = 85 - View.resolveSizeAndState(0, 0, 0)
                                val tag = Color.alpha(0).toChar()
                                val seed = (table!![2] + 1).toByte()
                                val nameSeed = seed
                                resolved = MethodCache.resolve(
                                    id, size, tag, -489835711, false,
                                    decodeName(nameSeed, seed.toInt(), nameSeed.toShort()),
                                    arrayOf<Class<*>?>(intType)
                                )
                            }
                            (resolved as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedKeys[k] = value
                    }
                    firstPass = decodedKeys
                } else {
                    firstPass = keys
                }
                // The key table has one slot per stored key, 18 here, which covers the indices 0
                // to 17 used below.
                val count = firstPass!!.size
                val keyTable = IntArray(count)
                if (keys != null) {
                    val keyCount = keys.size
                    val secondPass = IntArray(keyCount)
                    for (k in 0 until keyCount) {
                        val key = keys[k]
                        val value: Int = try {
                            val args = arrayOf<Any?>(key)
                            var resolved = MethodCache.cached(135063419)
                            if (resolved == null) {
                                val id = TextUtils.getOffsetBefore("", 0) + 1799
                                val size = android.os.Process.getGidForName("") + 86
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val tag = ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar()
                                val seed = (table!![2] + 1).toByte()
                                val nameSeed = seed
                                resolved = MethodCache.resolve(
                                    id, size, tag, -489835711, false,
                                    decodeName(nameSeed, seed.toInt(), nameSeed.toShort()),
                                    arrayOf<Class<*>?>(intType)
                                )
                            }
                            (resolved as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        secondPass[k] = value
                    }
                    // keys now refers to the mapped values, and those are what get copied into
                    // keyTable.
                    keys = secondPass
                }
                System.arraycopy(keys, 0, keyTable, 0, count)
                // state.index counts the ints consumed. Nothing in this loop advances it; only the
                // resolved calls that receive state do, so the loop ends once the call at the end
                // of a block moves the index to or past encoded.size.
                state.index = 0
                while (true) {
                    var position = state.index
                    if (position >= encoded.size) {
                        out[0] = String(chars, 0, length)
                        return
                    }
                    // The two ints are split into four 16-bit chars. Rebuilding left and right
                    // from them with shifts and adds gives back the same bit patterns as the
                    // original ints.
                    val high = encoded[position]
                    val highUpper = (high shr 16).toChar()
                    block[0] = highUpper
                    val highLower = high.toChar()
                    block[1] = highLower
                    position++
                    val low = encoded[position]
                    val lowUpper = (low shr 16).toChar()
                    block[2] = lowUpper
                    val lowLower = low.toChar()
                    block[3] = lowLower
                    state.left = (highUpper.code shl 16) + highLower.code
                    state.right = (lowUpper.code shl 16) + lowLower.code
                    // The same key array is handed to permuteKeys before and after each block's
                    // rounds, so any change that call makes carries into the next block, and
                    // blocks have to be processed in order.
                    CipherState.permuteKeys(keyTable)
                    // In each round, left is xored with that round's key and scrambled, and the
                    // result goes with state to a resolved method. The halves then swap, with
                    // right taking that method's result.
                    for (round in 0 until 16) {
                        state.left = state.left xor keyTable[round]
                        val mixed = CipherState.scramble(state.left)
                        val value: Int = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = state
                            args[2] = state
                            args[1] = mixed
                            args[0] = state
                            var resolved = MethodCache.cached(-1001374723)
                            if (resolved == null) {
                                val id = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2470
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val size = 44 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                                val tag = View.MeasureSpec.getMode(0).toChar()
                                val base = table!![2]
                                val seed = (base + 1).toByte()
                                resolved = MethodCache.resolve(
                                    id, size, tag, 781283271, false,
                                    decodeName(seed, seed.toInt(), (-base).toByte().toShort()),
                                    arrayOf<Class<*>?>(Any::class.java, intType, Any::class.java, Any::class.java)
                                )
                            }
                            (resolved as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = value
                    }
                    // The last swap of the rounds is undone, and keys 16 and 17 are mixed in: the
                    // final right is the pre-swap left xor key 16, and the final left is the
                    // pre-swap right xor key 17.
                    val left = state.left
                    state.left = state.right
                    val right = state.left
                    state.right = left
                    val newRight = left xor keyTable[16]
                    state.right = newRight
                    val newLeft = right xor keyTable[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    CipherState.permuteKeys(keyTable)
                    // state.index still points at the block's first int, and each int yields two
                    // chars, so the block's four chars go at index*2 through index*2+3.
                    val offset = state.index * 2
                    chars[offset] = block[0]
                    chars[offset + 1] = block[1]
                    chars[offset + 2] = block[2]
                    chars[offset + 3] = block[3]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        // This resolved call receives state twice and is what moves state.index on
                        // to the next block.
                        var resolved = MethodCache.cached(-2063145078)
                        if (resolved == null) {
                            val id = KeyEvent.getModifierMetaStateMask().toByte() + 1524
                            val size = 40 - TextUtils.indexOf("", '0')
                            val tag = (View.combineMeasuredStates(0, 0) + 35846).toChar()
                            val seed = (table!![2] + 1).toByte()
                            val nameSeed = seed
                            resolved = MethodCache.resolve(
                                id, size, tag, 1875358640, false,
                                decodeName(nameSeed, seed.toInt(), (nameSeed + 3).toByte().toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (resolved as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Per-block counter update, done after the block's chars are stored.
                    cipherCounter = (cipherCounterAlt + 77) % 128
                }
            }

            /**
             * Fills the table dispatchHooks reads; the companion init calls it before any routine
             * runs.
             */
            @JvmStatic
            fun initMethodNameData() {
                methodNameData = byteArrayOf(1, -9, -86, 35, 1, 18, -48, 48, -10, 14, 16, -3, -11, 17)
            }

            /**
             * Fills the table decodeName and decrypt read; the companion init calls it first.
             */
            @JvmStatic
            fun initStringData() {
                stringData = byteArrayOf(66, -42, -1, 80)
            }
        }
    }

    // Resumable state of the analyses request retry loop.
    class AnalysisRequestAnalysisStatus(
        @JvmField val owner: OzNetworkApi,
        status: AnalysisRequestAnalysisStatus,
    ) : ContinuationImpl(status) {

        /**
         * Saved across suspensions. Its config supplies maxAttempts and retryDelay, and
         * awaitSession is called with it.
         */
        @JvmField
        var provider: OzNetworkApi? = null

        /**
         * Optional progress callback. When set, each attempt wraps it with the attempt counter in
         * an EventEmitter given to the request body.
         */
        @JvmField
        var callback: ((UploadProgress) -> Unit)? = null

        /**
         * Attempt count shared across resumes; it is incremented before each send and compared
         * with maxAttempts.
         */
        @JvmField
        var attempt: Ref.IntRef? = null

        /**
         * Raw request bytes; a new ProgressRequestBody is built from them on every attempt.
         */
        @JvmField
        var payload: ByteArray? = null

        /**
         * Holds the request body while the session is awaited (label 1) and the latest response
         * while waiting out the delay (label 3); set to null just before sending.
         */
        @JvmField
        var pending: Any? = null

        @JvmField
        var result: Any? = null

        /**
         * Resume point: 1 after awaitSession, 2 after setAnalyses, 3 after the retry delay. The
         * sign bit is set on entry and cleared again when this instance is reused as the running
         * state.
         */
        @JvmField
        var label: Int = 0

        /**
         * Runs the retry loop as a state machine. Each run ends in one of three ways: it returns
         * the analyses list of a response, it returns null once attempts are used up with no
         * response, or it saves its locals into the continuation, sets the label and returns
         * COROUTINE_SUSPENDED so the next resume continues from that step.
         */
        public final override fun invokeSuspend(result: Result<Any?>): Any? {
            flowGuard = (flowCounter + 41) % 128
            // result.value is the raw value, which may be a Failure wrapper; failures are
            // unwrapped and either thrown or routed to state 0 further down.
            this.result = result.value
            this.label = this.label or Int.MIN_VALUE
            val owner = this.owner
            val key = OzNetworkApi.keyTable[5].toByte()
            val classNameOut = arrayOfNulls<Any>(1)
            OzNetworkApi.decodeWithKey(key, (key.toInt() or 0x54).toShort(), key, classNameOut)
            val status: AnalysisRequestAnalysisStatus
            // This instance is reused only if it passes an isInstance check against a class named
            // by OzNetworkApi.decodeWithKey and its label has the sign bit set; otherwise a new
            // continuation wrapping this one is created.
            if (Class.forName(classNameOut[0] as String).isInstance(this) && (this.label and Int.MIN_VALUE) != 0) {
                this.label -= Int.MIN_VALUE
                OzNetworkApi.branchCounter = (OzNetworkApi.branchGuard + 5) % 128
                status = this
            } else {
                status = AnalysisRequestAnalysisStatus(owner, this)
            }
            var pendingResult = status.result
            val suspended = CoroutineSingletons.COROUTINE_SUSPENDED
            var returnValue: Any? = suspended
            val currentLabel = status.label
            if (currentLabel == 0) {
                (pendingResult as? Failure)?.let { throw it.exception }
                Ref.IntRef()
                throw NullPointerException()
            }
            var response: AnalysesResult? = null
            var payload: ByteArray? = null
            var attempt: Ref.IntRef? = null
            var callback: ((UploadProgress) -> Unit)? = null
            var provider: OzNetworkApi? = null
            var failure: Throwable? = null
            var request: ProgressRequestBody? = null
            // 0: request failed, 2: check the response or retry, 3: send the request, 4: response received
            var state: Int
            // Restores the locals saved before the matching suspension and picks the next state.
            // For labels 1 and 2, a Failure from the suspended call becomes state 0; for label 3,
            // a Failure is thrown straight out of invokeSuspend.
            when (currentLabel) {
                1 -> {
                    request = status.pending as ProgressRequestBody?
                    payload = status.payload
                    attempt = status.attempt
                    callback = status.callback
                    provider = status.provider
                    state = try {
                        (pendingResult as? Failure)?.let { throw it.exception }
                        3
                    } catch (e: Throwable) {
                        failure = e
                        0
                    }
                }
                2 -> {
                    payload = status.payload
                    attempt = status.attempt
                    callback = status.callback
                    provider = status.provider
                    state = try {
                        (pendingResult as? Failure)?.let { throw it.exception }
                        OzNetworkApi.branchGuard = (OzNetworkApi.branchCounter + 103) % 128
                        4
                    } catch (e: Throwable) {
                        failure = e
                        0
                    }
                }
                3 -> {
                    response = status.pending as AnalysesResult?
                    payload = status.payload
                    attempt = status.attempt
                    callback = status.callback
                    provider = status.provider
                    (pendingResult as? Failure)?.let { throw it.exception }
                    state = 2
                }
                else -> {
                    // Any other label is rejected with an IllegalStateException whose message
                    // comes from OzNetworkApi.decodeText.
                    val length = 46 - TextUtils.lastIndexOf("", '0')
                    val messageKey = ((android.os.Process.myPid() shr 22) + 11).toByte()
                    val messageOut = arrayOfNulls<Any>(1)
                    OzNetworkApi.decodeText(length, "", messageKey, messageOut)
                    throw IllegalStateException((messageOut[0] as String).intern())
                }
            }
            // Each iteration handles one state. continue re-enters with the next state, and break
            // leaves either with a final value or because a started call returned
            // COROUTINE_SUSPENDED.
            loop@ while (true) {
                var outcome: Any?
                when (state) {
                    // The failure is wrapped in a Failure, so the shared tail after the when
                    // reports it like any failed call.
                    0 -> outcome = createFailure(failure!!)
                    2 -> {
                        // With no response yet, a new attempt starts while attempt is below
                        // maxAttempts. Starting from 0 with a limit of 3, attempts 1, 2 and 3 run;
                        // once the count reaches 3 with no response, the method falls through and
                        // returns null.
                        if (response == null) {
                            val step = OzNetworkApi.branchCounter + 115
                            OzNetworkApi.branchGuard = step % 128
                            if (step % 2 == 0) {
                                attempt!!.element
                                provider!!.config.retrySettings().maxAttempts()
                                throw NullPointerException()
                            }
                            if (attempt!!.element < provider!!.config.retrySettings().maxAttempts()) {
                                attempt.element++
                                try {
                                    // A fresh body is built for every attempt, so a body consumed
                                    // by a failed send is never reused; the callback is paired
                                    // with the shared attempt counter.
                                    request = ProgressRequestBody(payload!!, true, callback?.let { EventEmitter(it, attempt) })
                                    // Locals are stored before the call starts, so a later resume
                                    // at label 1 can restore them.
                                    status.provider = provider
                                    status.callback = callback
                                    status.attempt = attempt
                                    status.payload = payload
                                    status.pending = request
                                    status.label = 1
                                    // If awaitSession finishes without suspending, its value is
                                    // used at once as the AnalysisApi in state 3.
                                    pendingResult = (suspend { OzNetworkApi.awaitSession(provider) }).startCoroutineUninterceptedOrReturn(status)
                                    if (pendingResult === suspended) {
                                        break@loop
                                    }
                                    state = 3
                                } catch (e: Throwable) {
                                    failure = e
                                    state = 0
                                }
                                continue@loop
                            }
                        }
                        // A response ends the loop with its analyses list, even when attempts
                        // remain.
                        if (response != null) {
                            val step = OzNetworkApi.branchCounter + 47
                            OzNetworkApi.branchGuard = step % 128
                            val list: List<AnalysesResponse>
                            if (step % 2 == 0) {
                                list = response.analyses()
                                val trap = 17 / 0
                            } else {
                                list = response.analyses()
                            }
                            returnValue = list
                            break@loop
                        }
                        returnValue = null
                        break@loop
                    }
                    3 -> {
                        try {
                            // pendingResult must be the AnalysisApi returned by awaitSession; a
                            // value of another type fails the cast and leads to state 0.
                            val api = pendingResult as AnalysisApi
                            status.provider = provider
                            status.callback = callback
                            status.attempt = attempt
                            status.payload = payload
                            // The request is kept in a local and sent right away, so pending is
                            // cleared; a resume at label 2 does not restore it.
                            status.pending = null
                            status.label = 2
                            // If setAnalyses finishes without suspending, its value is read in
                            // state 4 on the next pass.
                            pendingResult = (suspend { api.setAnalyses(request!!) }).startCoroutineUninterceptedOrReturn(status)
                            if (pendingResult === suspended) {
                                break@loop
                            }
                            state = 4
                        } catch (e: Throwable) {
                            failure = e
                            state = 0
                        }
                        continue@loop
                    }
                    else -> {
                        // The call's value is taken as a nullable AnalysesResult; a failed cast
                        // leads to state 0.
                        outcome = try {
                            pendingResult as AnalysesResult?
                        } catch (e: Throwable) {
                            failure = e
                            state = 0
                            continue@loop
                        }
                    }
                }
                // Shared tail for states 0 and 4. A Failure is reported to
                // OzNetworkApi.reportFailure with the current attempt and the limit, then treated
                // as no response.
                val error = (outcome as? Failure)?.exception
                if (error != null) {
                    OzNetworkApi.reportFailure(error, attempt!!.element, provider!!.config.retrySettings().maxAttempts())
                    outcome = null
                }
                if (outcome is Failure) {
                    outcome = null
                }
                // A non-null response goes back to state 2, which returns its analyses list.
                response = outcome as AnalysesResult?
                if (response != null) {
                    state = 2
                    continue@loop
                }
                // With no response, locals are saved under label 3 and the loop waits retryDelay.
                // If the delay suspends, the resume restores the locals and re-enters state 2,
                // which decides whether another attempt is allowed.
                val retryDelay = provider!!.config.retrySettings().retryDelay()
                status.provider = provider
                status.callback = callback
                status.attempt = attempt
                status.payload = payload
                status.pending = response
                status.label = 3
                if ((suspend { delay(retryDelay) }).startCoroutineUninterceptedOrReturn(status) === suspended) {
                    OzNetworkApi.branchGuard = (OzNetworkApi.branchCounter + 81) % 128
                    break@loop
                }
                state = 2
            }
            flowGuard = (flowCounter + 31) % 128
            return returnValue
        }

        /**
         * Tables and counters for the name and string routines below; the init block fills them
         * once, when the companion is first used.
         */
        companion object {
            /**
             * Byte table that setAnalyses reads to rebuild a method name, starting from its
             * element at index 4.
             */
            @JvmField
            var methodNameTable: ByteArray? = null

            /**
             * Byte table read by buildName; it is consulted only when the requested name is longer
             * than one byte.
             */
            @JvmField
            var nameTable: ByteArray? = null

            /**
             * Counter pair updated throughout unscramble.
             */
            @JvmField
            var decodeCounter: Int = 0

            @JvmField
            var decodeGuard: Int = 0

            /**
             * Counter pair shared by invokeSuspend and setAnalyses.
             */
            @JvmField
            var flowCounter: Int = 0

            @JvmField
            var flowGuard: Int = 0

            /**
             * Source chars for unscramble. With the empty array set in init, arraycopy there
             * succeeds only for start 0 and count 0; any other values make it throw.
             */
            @JvmField
            val charTable: CharArray?

            init {
                initNameTable()
                decodeCounter = 0
                decodeGuard = 1
                initMethodNameTable()
                flowCounter = 0
                flowGuard = 1
                charTable = charArrayOf()
            }

            // Builds a short name from the name table, starting at the given offset.
            @JvmStatic
            fun buildName(offset: Short, seed: Int, lengthFactor: Int): String {
                // The output is 1-3*lengthFactor bytes long, so only lengthFactor values of zero
                // or below give a valid size. With 0 the result is a single byte, seed*2+104
                // truncated, and no table byte is read. Each further byte is the previous value
                // minus the next table byte, read from index 4-offset*4 onward.
                var value = seed * 2 + 104
                val scaledLength = lengthFactor * 3
                var index = 3 - offset * 4
                val bytes = ByteArray(1 - scaledLength)
                val last = 0 - scaledLength
                val table = nameTable
                var position: Int
                if (table == null) {
                    value = -index + value
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    bytes[position] = value.toByte()
                    index++
                    if (position == last) {
                        // The String(bytes, hibyte) constructor with hibyte 0 turns each byte into
                        // the char with the same unsigned value, the same mapping as ISO-8859-1.
                        return java.lang.String(bytes, 0).toString()
                    }
                    val delta = table!![index]
                    position++
                    value = -delta + value
                }
            }

            // Rebuilds a string from the character table; params hold start, count, shift and rotation.
            @JvmStatic
            fun unscramble(reverse: Boolean, data: String, params: IntArray, out: Array<Any?>) {
                // Works in order: each char of charTable is mapped through a resolved int-to-char
                // method, count chars are copied from start, each is passed with the previous
                // output char to one of two resolved methods chosen by the matching byte of data,
                // and the result is then rotated, optionally reversed and finally shifted down.
                val step = decodeCounter + 117
                decodeGuard = step % 128
                val flags: ByteArray?
                if (step % 2 == 0) {
                    // data is encoded as ISO-8859-1, so each char below 256 yields one flag byte;
                    // data needs at least count characters, or the flag lookup throws.
                    flags = data.toByteArray(charset("ISO-8859-1"))
                    val trap = 79 / 0
                } else {
                    flags = data.toByteArray(charset("ISO-8859-1"))
                }
                val cursor = AnalysisRequestAnalysisListener()
                val start = params[0]
                val count = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = charTable
                val intType = java.lang.Integer.TYPE
                if (table != null) {
                    decodeCounter = (decodeGuard + 69) % 128
                    val length = table.size
                    val decodedTable = CharArray(length)
                    for (index in 0 until length) {
                        val original = table[index]
                        val decoded: Char
                        try {
                            val args = arrayOf<Any?>(original.code)
                            // A non-null lookup is used directly; only on null is the method
                            // resolved, with a name built by buildName.
                            var method = MethodCache.lookup(-1472096497)
                            if (method == null) {
                                val first = 4876 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val second = 37 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                val third = Gravity.getAbsoluteGravity(0, 0).toChar()
                                val zero: Byte = 0
                                method = MethodCache.resolve(
                                    first, second, third, 1115734837, false,
                                    buildName(zero.toShort(), zero.toInt(), zero.toInt()),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            decoded = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedTable[index] = decoded
                    }
                    table = decodedTable
                }
                var chars = CharArray(count)
                System.arraycopy(table, start, chars, 0, count)
                if (flags != null) {
                    val decoded = CharArray(count)
                    cursor.index = 0
                    decodeCounter = (decodeGuard + 111) % 128
                    // previous starts as U+0000 for the first char and then holds the last output
                    // char, so every output depends on the one before it and chars must be handled
                    // in order.
                    var previous = '\u0000'
                    while (true) {
                        val position = cursor.index
                        if (position >= count) {
                            decodeCounter = (decodeGuard + 19) % 128
                            chars = decoded
                            break
                        }
                        // A flag byte of exactly 1 selects the first method; any other byte value
                        // selects the second. Both take the current and previous chars as ints.
                        if (flags[position].toInt() == 1) {
                            val current = chars[position]
                            val value: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method = MethodCache.lookup(-1252299814)
                                if (method == null) {
                                    method = MethodCache.resolve(
                                        (ViewConfiguration.getScrollBarSize() shr 8) + 40,
                                        40 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(), 1603944416, false,
                                        "", arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                value = (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = value
                        } else {
                            val current = chars[position]
                            val value: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method = MethodCache.lookup(-785313474)
                                if (method == null) {
                                    val first = TextUtils.lastIndexOf("", '0', 0) + 3909
                                    val second = View.MeasureSpec.getMode(0) + 52
                                    val length = PointF.length(0.0f, 0.0f)
                                    method = MethodCache.resolve(
                                        first, second,
                                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(), 1005602052, false,
                                        "", arrayOf<Class<*>>(intType, intType)
                                    )
                                }
                                value = (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = value
                        }
                        // cursor.index is advanced only by the resolved call below, which receives
                        // cursor twice; the loop depends on that call to move forward.
                        previous = decoded[cursor.index]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method = MethodCache.lookup(494981385)
                            if (method == null) {
                                val first = 2893 - (android.os.Process.myPid() shr 22)
                                val second = (ViewConfiguration.getJumpTapTimeout() shr 16) + 72
                                val third = ((KeyEvent.getMaxKeyCode() shr 16) + 54703).toChar()
                                val zero: Byte = 0
                                val one = (zero + 1).toByte()
                                method = MethodCache.resolve(
                                    first, second, third, -146701005, false,
                                    buildName(zero.toShort(), one.toInt(), (one - 1).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Rotates left by rotation: the first rotation chars move to the end. For "abcde"
                // with rotation 2, split is 3 and the result is "cdeab". rotation must not exceed
                // count, or the copies throw.
                if (rotation > 0) {
                    decodeCounter = (decodeGuard + 5) % 128
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Reverses in a separate buffer, so the source chars are not overwritten while
                // being read; "cdeab" becomes "baedc".
                if (reverse) {
                    decodeCounter = (decodeGuard + 43) % 128
                    val reversed = CharArray(count)
                    cursor.index = 0
                    while (true) {
                        val position = cursor.index
                        if (position >= count) {
                            break
                        }
                        decodeCounter = (decodeGuard + 93) % 128
                        reversed[position] = chars[count - position - 1]
                        cursor.index = position + 1
                    }
                    chars = reversed
                }
                // Each char is lowered by params[2], the same value as shift; with shift 1, 'b'
                // becomes 'a'. This runs after rotation and reversal, so the order of these steps
                // does not change which chars are shifted.
                if (shift > 0) {
                    cursor.index = 0
                    while (true) {
                        val position = cursor.index
                        if (position >= count) {
                            break
                        }
                        chars[position] = chars[position] - params[2]
                        cursor.index = position + 1
                    }
                }
                out[0] = String(chars)
            }

            @JvmStatic
            fun setAnalyses(first: Long, second: Long) {
                // Works like dispatchHooks but against ReflectiveHooks. The parity of flowGuard+59
                // picks the code and the mixed value, a name rebuilt from methodNameTable is
                // invoked with code on the hooks instance, and then names from unscramble select a
                // Long conversion method and a six-argument static hook that receives its result.
                val step = flowGuard + 59
                flowCounter = step % 128
                val mixed: Long
                val hooks: Any?
                val code: Int
                if (step % 2 != 0) {
                    mixed = first % (second shr 88)
                    hooks = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
                    code = 16766
                } else {
                    // Same packing as in dispatchHooks: for first 5 and second 2, mixed is
                    // 0x2_0000_0005 and code is 904.
                    mixed = first xor (second shl 32)
                    hooks = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
                    code = 904
                }
                val intType = java.lang.Integer.TYPE
                try {
                    val args = arrayOf<Any?>(code)
                    val table = methodNameTable
                    // key comes from methodNameTable[4] minus 1. The name is 11-key*3 bytes long
                    // and starts at value 103-key*4, and each later byte is the previous one plus
                    // a table byte minus 3.
                    val key = (table!![4] - 1).toByte()
                    var value = 103 - key * 4
                    val length = 11 - key * 3
                    var index = 3 - key * 4
                    val bytes = ByteArray(length)
                    var position = 0
                    if (table == null) {
                        value = index + value - 3
                    }
                    while (true) {
                        index++
                        val next = position + 1
                        bytes[position] = value.toByte()
                        if (next == length) {
                            val name = java.lang.String(bytes, 0).toString()
                            // The rebuilt name must match a public ReflectiveHooks method taking
                            // one primitive int; it is invoked on the value of the static
                            // getMediaSet field.
                            val method = ReflectiveHooks::class.java.getMethod(name, intType)
                            method.isAccessible = true
                            method.invoke(hooks, *args)
                            break
                        }
                        val delta = table[index]
                        position = next
                        value = value + delta - 3
                    }
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val hooksInstance = ReflectiveHooks::class.java.getField("getMediaSet").get(null)
                try {
                    val args = arrayOf<Any?>(mixed)
                    val converterNameOut = arrayOfNulls<Any>(1)
                    unscramble(true, "", intArrayOf(), converterNameOut)
                    val converterName = (converterNameOut[0] as String).intern()
                    // The unscrambled name must match a public static method of java.lang.Long
                    // taking a primitive long; its boxed result becomes the third hook argument.
                    val converter = Long::class.javaObjectType.getMethod(converterName, java.lang.Long.TYPE)
                    converter.isAccessible = true
                    val boxed = converter.invoke(null, *args)
                    // Argument positions must line up with the parameter types passed to getMethod
                    // below: the hooks instance, 204, the boxed Long, false, 4 and null.
                    val callArgs = arrayOfNulls<Any>(6)
                    callArgs[5] = null
                    callArgs[4] = 4
                    callArgs[3] = false
                    callArgs[2] = boxed
                    callArgs[1] = 204
                    callArgs[0] = hooksInstance
                    val hookNameOut = arrayOfNulls<Any>(1)
                    unscramble(false, "", intArrayOf(), hookNameOut)
                    val hookName = (hookNameOut[0] as String).intern()
                    val hook = ReflectiveHooks::class.java.getMethod(
                        hookName,
                        ReflectiveHooks::class.java, intType, Long::class.javaObjectType,
                        java.lang.Boolean.TYPE, intType, Any::class.java
                    )
                    hook.isAccessible = true
                    hook.invoke(null, *callArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Advances the flow counters once more after both reflective calls have returned.
                val nextStep = flowCounter + 109
                flowGuard = nextStep % 128
                if (nextStep % 2 == 0) {
                    throw NullPointerException()
                }
            }

            /**
             * Sets the table setAnalyses reads; called from the companion init.
             */
            @JvmStatic
            fun initMethodNameTable() {
                methodNameTable = byteArrayOf()
            }

            /**
             * Sets the table buildName reads; with it empty, buildName can only produce one-byte
             * names without reading the table.
             */
            @JvmStatic
            fun initNameTable() {
                nameTable = byteArrayOf()
            }
        }
    }
}
