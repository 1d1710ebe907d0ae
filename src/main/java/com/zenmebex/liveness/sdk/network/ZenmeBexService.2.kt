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
import callbacks.ImageCallback
import progress.UploadProgress
import results.UnitResult
import kotlin.jvm.internal.C_2
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method
import java.util.ArrayList

internal open class ZenmeBexService {

    /**
     * Function of one argument that turns a per-item progress value into an UploadProgress for
     * this media and hands it to callback. It also acts as an ImageCallback itself.
     */
    class UploadingMedia(
        @JvmField val callback: ImageCallback,
        @JvmField val media: OzAbstractMedia,
        @JvmField val uploadIndex: Int,
        @JvmField val items: ArrayList<*>,
        @JvmField val counters: C_2
    ) : Lambda<Any?>(1), ImageCallback {

        fun sendProgress(itemProgress: Int) {
            // The total is read from items at each call, so items added or removed between calls
            // change the total that is reported.
            val size = items.size
            val counter = counters.X
            val boxedProgress: Int? = itemProgress
            val progress = UploadProgress(
                media,
                uploadIndex,
                size,
                counter,
                boxedProgress
            )
            callback.invoke(progress)
            // Every counter update uses % 128, so invokeCounter and invokeCounterAlt stay within
            // 0..127.
            val next = invokeCounter + 89
            invokeCounterAlt = next % 128
            if (next % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unused = 10 / 0
            }
        }

        /**
         * A null or non-numeric argument fails the Number cast before any progress is sent.
         */
        override fun invoke(progress: Any?): Any? {
            val next = invokeCounter + 43
            invokeCounterAlt = next % 128
            val parity = next % 2
            sendProgress((progress as Number).toInt())
            val result = UnitResult.INSTANCE
            if (parity == 0) {
                throw NullPointerException()
            }
            // Both counters are shared by every instance, so this value depends on every earlier
            // call in the process.
            invokeCounter = (invokeCounterAlt + 17) % 128
            return result
        }

        companion object {
            @JvmField
            var methodNameData: ByteArray? = null

            @JvmField
            var stringData: ByteArray? = null

            @JvmField
            var cipherCounter: Int = 0

            @JvmField
            var cipherCounterAlt: Int = 0

            @JvmField
            var invokeCounter: Int = 0

            @JvmField
            var invokeCounterAlt: Int = 0

            @JvmField
            val cipherKeys: IntArray

            /**
             * Both byte tables are filled here before any companion method can run, so decodeName,
             * dispatchHooks and decrypt find them set. The counters start at 0 and 1.
             */
            init {
                initStringData()
                cipherCounter = 0
                cipherCounterAlt = 1
                initMethodNameData()
                invokeCounter = 0
                invokeCounterAlt = 1
                // decrypt needs at least 18 entries: indices 0..15 for the rounds and 16 and 17
                // for the final step.
                cipherKeys = intArrayOf(
                    1177859740, -242814719, -1663763621, -418500950, -401750396, 238481939, -1208966252, -1213253690,
                    1814743988, -321690105, -698606315, 1963403446, 577016220, -485118068, -1864166416, 1846365355,
                    862690942, 1372636513
                )
            }

            // Rebuilds a name from the packed byte table, one byte per step.
            @JvmStatic
            fun decodeName(seed: Byte, length: Int, offset: Short): String {
                // The result always has length * 3 + 1 bytes. For example, length 2 gives 7. The
                // first byte comes from offset alone, and each later byte subtracts the next
                // stringData byte starting at 4 - seed * 2.
                var value = offset + 67
                var index = 4 - seed * 2
                val size = length * 3 + 1
                val bytes = ByteArray(size)
                val data = stringData
                var position: Int
                // With no table, only length 0 works, because that gives a one-byte result
                // returned before data!! is reached.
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
                        // ISO-8859-1 maps each byte to exactly one char, so the string length
                        // equals size.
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
                val next = invokeCounter + 3
                invokeCounterAlt = next % 128
                val combined: Long
                val registry: Any?
                val code: Int
                if (next % 2 == 0) {
                    // Long shifts use only the low 6 bits of the count, so ushr 89 acts as ushr
                    // 25. When second ushr 25 is zero, the division throws ArithmeticException.
                    combined = first / (second ushr 89)
                    registry = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                    code = 12746
                } else {
                    // The low 32 bits of second move into the high half. For example, first = 1
                    // and second = 2 give 0x2_0000_0001.
                    combined = first xor (second shl 32)
                    registry = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                    code = 904
                }
                val intType: Class<Int>? = Int::class.javaPrimitiveType
                try {
                    val args = arrayOf<Any?>(code)
                    val data = methodNameData
                    val seed = (-data!![0]).toByte()
                    val nextSeed = (seed + 1).toByte()
                    var index = seed + 4
                    val doubled = nextSeed * 2
                    var value = 103 - nextSeed * 2
                    // The name length is taken from the first table byte. The buffer holds doubled
                    // + 11 bytes, and the loop stops after writing index last.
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
                            // getMethod finds only public methods. The method is called on the
                            // object read from the static field, with code as its single int
                            // argument.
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
                    // Reflection wraps what the target throws in InvocationTargetException.
                    // Rethrowing the cause gives callers the original exception, and a throwable
                    // without a cause is rethrown unchanged.
                    throw e.cause ?: e
                }
                val registryField = RuntimeHooks::class.java.getField("getMediaSet").get(null)
                try {
                    val args = arrayOf<Any?>(combined)
                    val encodedName = intArrayOf(2018928194, 1765217076, -302824772, -315260676)
                    val length = PointF.length(0.0f, 0.0f)
                    // PointF.length(0, 0) is 0, so the sign term is 0 and nameLength is 7.
                    val nameLength = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 7
                    val decoded = arrayOfNulls<Any>(1)
                    // decoded[0] receives the first 7 of the 8 chars produced by the four ints.
                    decrypt(encodedName, nameLength, decoded)
                    val name = (decoded[0] as String).intern()
                    val types = arrayOf<Class<*>?>(Long::class.javaPrimitiveType)
                    // This is a static method on java.lang.Long that takes a primitive long, so
                    // the receiver is null. Its boxed result becomes the third hook argument.
                    val method = Long::class.javaObjectType.getMethod(name, *types)
                    method.isAccessible = true
                    val boxed = method.invoke(null, *args)
                    // The slots follow hookTypes in order: RuntimeHooks, int, Long, boolean, int,
                    // Object.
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
                    // This is 0 + 24 = 24, which matches the 24 chars from twelve ints exactly.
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
                    // The receiver is null, so the hook must be static.
                    val hook = RuntimeHooks::class.java.getMethod(hookName, *hookTypes)
                    hook.isAccessible = true
                    hook.invoke(null, *hookArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                invokeCounter = (invokeCounterAlt + 117) % 128
            }

            // Decrypts the packed ints block by block; the first `length` chars are stored in out[0].
            @JvmStatic
            fun decrypt(encoded: IntArray, length: Int, out: Array<Any?>) {
                val state = CipherState()
                val block = CharArray(4)
                // Each int yields two 16-bit chars, and each pair of ints forms one four-char
                // block. encoded needs an even size, or the second read of a block runs past the
                // end.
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
                            var resolved = MethodCache.cached(135063419)
                            if (resolved == null) {
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                // Group 0 packs to 0, so id is 1799.
                                val id = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1799
                                // resolveSizeAndState(0, 0, 0) is 0 here, so size is 85. The tag
                                // is char 0 because Color.alpha(0) is 0.
                                val size = 85 - View.resolveSizeAndState(0, 0, 0)
                                val tag = Color.alpha(0).toChar()
                                // table must hold at least 3 bytes.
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
                // Only the count comes from the first pass. The values copied into keyTable come
                // from the second pass over the original cipherKeys.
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
                    keys = secondPass
                }
                // keys is non-null here only because cipherKeys is always set in init.
                System.arraycopy(keys, 0, keyTable, 0, count)
                // Decoding starts at the first int.
                state.index = 0
                while (true) {
                    var position = state.index
                    // Nothing in this method advances state.index after the reset, so the loop
                    // ends only when the call that receives state moves it to encoded.size.
                    if (position >= encoded.size) {
                        // length must not exceed 2 * encoded.size. For example, 4 ints give 8
                        // chars, enough for length 7.
                        out[0] = String(chars, 0, length)
                        return
                    }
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
                    // Rejoining the two halves restores the original int, because each char holds
                    // exactly 16 bits.
                    state.left = (highUpper.code shl 16) + highLower.code
                    state.right = (lowUpper.code shl 16) + lowLower.code
                    CipherState.permuteKeys(keyTable)
                    // Each of the 16 rounds XORs one key into left, derives the new right from it,
                    // and moves the old right into left.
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
                    // After the rounds, the halves are swapped and then XORed with keyTable[16]
                    // and keyTable[17].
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
                    // state.index counts ints and each int is two chars. For example, index 2
                    // writes chars 4..7.
                    val offset = state.index * 2
                    chars[offset] = block[0]
                    chars[offset + 1] = block[1]
                    chars[offset + 2] = block[2]
                    chars[offset + 3] = block[3]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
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
                    cipherCounter = (cipherCounterAlt + 77) % 128
                }
            }

            @JvmStatic
            fun initMethodNameData() {
                methodNameData = byteArrayOf(1, -9, -86, 35, 1, 18, -48, 48, -10, 14, 16, -3, -11, 17)
            }

            @JvmStatic
            fun initStringData() {
                stringData = byteArrayOf(66, -42, -1, 80)
            }
        }
    }
}
