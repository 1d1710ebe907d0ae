/*
 * Provides top-level helpers that hash files, strings, byte arrays and streams with MessageDigest
 * into lowercase hex text, check whether the active network has a usable transport, and run a
 * suspend block that reports to a StatusListener. Default algorithm names, the connectivity
 * service name and a regex suffix are not literals: each call rebuilds them through decodeString
 * or decodePairs, which depend on the cipher and lookup state set in the gson initializer.
 * Top-level initializers run when the file's class is first loaded, so that state is set before
 * any function here executes. Byte hashing and the network check both funnel through dispatch,
 * which picks a branch from the numbers its callers pass.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Size
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.decode.ApiException
import com.zenmebex.liveness.sdk.core.StatusListener
import com.zenmebex.liveness.sdk.core.TaskHandle
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.security.MessageDigest
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import camera.pigeon.CollectionJoiner

/**
 * Byte source that lookupString reads from once its first byte is written; initLookup sets it
 * during class loading.
 */
private var lookupBytes: ByteArray? = null

private var lookupOffset: Int = 0

/**
 * Grid of characters read by decodePairs as rows of tableWidth columns; decodePairs maps a copy
 * through a reflective call and never writes this field back.
 */
private var cipherTable: CharArray? = null

/**
 * Mixed with a fixed mask and then XORed into every value that decodeString produces, so changing
 * it changes every decoded string.
 */
private var cipherKey: Long = 0L

/**
 * Column count of the cipher grid; decodePairs passes it through the same reflective mapping as
 * the table before using it as a width.
 */
private var tableWidth: Char = '\u0000'

/**
 * Each write adds a positive constant to a non-negative value and reduces it mod 128, so both
 * cipher counters stay within 0..127.
 */
private var cipherCounterA: Int = 0

private var cipherCounterB: Int = 1

private var initCounterA: Int = 0

private var initCounterB: Int = 1

/**
 * Shared by nearly every function in the file; each update takes the other counter plus a constant
 * mod 128, so the values stay within 0..127.
 */
private var counterA: Int = 0

private var counterB: Int = 1

/**
 * The initializer runs initLookup and then initCipher before building the instance, with two extra
 * type adapter factories registered on the builder.
 */
val gson: Gson = run {
    initLookup()
    initCipher()
    val builder = GsonBuilder()
    builder.registerTypeAdapterFactory(MediaRequestTypeAdapterFactory())
    builder.registerTypeAdapterFactory(NumberAdapterFactory())
    val created = builder.create()
    initCounterB = (initCounterA + 97) % 128
    created
}
    get() {
        val index = (counterA + 89) % 128
        counterB = index
        val next = index + 89
        counterA = next % 128
        if (next % 2 != 0) {
            val unused = 75 / 0
        }
        return field
    }

/**
 * Returns a new Size with width and height exchanged, for example 1920x1080 becomes 1080x1920;
 * android.util.Size is immutable, so the argument is left as it was.
 */
fun swapDimensions(size: Size): Size {
    val swapped = Size(size.height, size.width)
    counterB = (counterA + 69) % 128
    return swapped
}

/**
 * Decodes a string whose characters are transformed one by one through reflectively resolved methods.
 */
private fun decodeString(data: String, key: Int, out: Array<Any?>) {
    val chars = data.toCharArray()
    // Carries the key and the current index; the same object is handed to every reflective call,
    // which reads and updates it.
    val state = DecryptState()
    state.key = key
    val length = chars.size
    val values = LongArray(length)
    state.index = 0
    // First pass: each character becomes a Long through a reflectively resolved method, and the
    // result is stored at the same position.
    while (state.index < chars.size) {
        val position = state.index
        val c = chars[position]
        val value: Long
        try {
            // Looks the method up by a fixed id and resolves it only on a cache miss; the resolve
            // arguments are computed from platform calls with zero inputs.
            var method = MethodCache.cached(112962522)
            if (method == null) {
                method = MethodCache.resolve(
                    620 - Gravity.getAbsoluteGravity(0, 0),
                    Drawable.resolveOpacity(0, 0) + 36,
                    (46770 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                    -327483424,
                    false,
                    "",
                    arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                )
            }
            value = (method as Method).invoke(null, c.code, state, state) as Long
        } catch (e: Throwable) {
            // Reflection wraps a target's exception in an InvocationTargetException, so throwing
            // the cause surfaces the target's own exception to callers.
            throw e.cause ?: e
        }
        values[position] = value xor (cipherKey xor 0x9d5ceff070c11a6cUL.toLong())
        try {
            // The loop condition depends on state.index, which only this reflective call can
            // change; if it stopped advancing the index, the loop would never end.
            var method = MethodCache.cached(-1628893784)
            if (method == null) {
                val first = 4164 - (ViewConfiguration.getTapTimeout() shr 16)
                val second = -16777176 - Color.rgb(0, 0, 0)
                val third = (TextUtils.lastIndexOf("", '0', 0) + 36014).toChar()
                method = MethodCache.resolve(
                    first, second, third, 1948801426, false, lookupString(0, 7, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // Second pass: turns the stored Longs into characters, again stepping the index through the
    // same reflective call as the first pass.
    val result = CharArray(length)
    state.index = 0
    while (state.index < chars.size) {
        val position = state.index
        cipherCounterA = (cipherCounterB + 7) % 128
        // toInt then toChar keeps only the low 16 bits; for example, a value of 0x10041 gives
        // 65601 as an Int and then the character with code 65 ('A').
        result[position] = values[position].toInt().toChar()
        try {
            var method = MethodCache.cached(-1628893784)
            if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val first = 4165 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                val second = View.resolveSize(0, 0) + 40
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val third = (36013 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                method = MethodCache.resolve(
                    first, second, third, 1948801426, false, lookupString(0, 7, 0),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        cipherCounterA = (cipherCounterB + 25) % 128
    }
    // The caller reads the string back from out[0] and casts it.
    out[0] = String(result)
}

/**
 * Decodes a string pairwise against the cipher table, which is laid out as a grid of [tableWidth] columns.
 */
private fun decodePairs(length: Int, data: String, shift: Byte, out: Array<Any?>) {
    cipherCounterA = (cipherCounterB + 59) % 128
    val chars = data.toCharArray()
    val state = PairCipherState()
    // A local copy, so the mapped table exists only for this call and the cipherTable field is
    // left untouched.
    var table = cipherTable
    val intType: Class<*> = Int::class.java
    val objectType: Class<*> = Any::class.java
    // Every table character is passed through the same single-int reflective method into a fresh
    // array; when cipherTable is null, this step is skipped.
    if (table != null) {
        val size = table.size
        val decoded = CharArray(size)
        for (index in 0 until size) {
            val c = table[index]
            val value: Char
            try {
                var method = MethodCache.cached(1934443532)
                if (method == null) {
                    val first = (ViewConfiguration.getWindowTouchSlop() shr 8) + 4652
                    val second = KeyEvent.getModifierMetaStateMask().toByte() + 41
                    val third = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                    method = MethodCache.resolve(
                        first, second, third, -1718874058, false, lookupString(0, 0, 0),
                        arrayOf(intType)
                    )
                }
                value = (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[index] = value
        }
        table = decoded
    }
    val width: Char
    try {
        var method = MethodCache.cached(1934443532)
        if (method == null) {
            val first = Color.red(0) + 4652
            val second = 40 - View.getDefaultSize(0, 0)
            val third = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            method = MethodCache.resolve(
                first, second, third, -1718874058, false, lookupString(0, 0, 0),
                arrayOf(intType)
            )
        }
        // The width goes through the same mapping, so the grid is indexed with the mapped value
        // rather than the raw tableWidth.
        width = (method as Method).invoke(null, tableWidth.code) as Char
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    val result = CharArray(length)
    val pairEnd: Int
    // With an odd length, the last character is not part of any pair and is only shifted down; for
    // length 5, the pairs cover indices 0..3 and index 4 is handled here.
    if (length % 2 != 0) {
        pairEnd = length - 1
        result[pairEnd] = (chars[pairEnd].code - shift).toChar()
    } else {
        pairEnd = length
    }
    // The pair loop runs only when at least one full pair exists; a length of 0 or 1 skips
    // straight to the final XOR pass.
    if (pairEnd > 1) {
        cipherCounterB = (cipherCounterA + 105) % 128
        state.index = 0
        while (state.index < pairEnd) {
            val position = state.index
            val first = chars[position]
            state.first = first
            val second = chars[position + 1]
            state.second = second
            // Two identical characters cannot be placed by the grid rules, so both are only
            // shifted down by shift.
            if (first == second) {
                result[position] = (first.code - shift).toChar()
                result[position + 1] = (second.code - shift).toChar()
                cipherCounterA = (cipherCounterB + 27) % 128
            } else {
                val located: Int
                try {
                    val args = arrayOf<Any?>(
                        state, state, width.code, state, state, width.code, state,
                        state, width.code, state, state, width.code, state
                    )
                    var method = MethodCache.cached(-1112602864)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val firstArg = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1564
                        val secondArg = (ViewConfiguration.getJumpTapTimeout() shr 16) + 37
                        val minVolume = AudioTrack.getMinVolume()
                        val thirdArg = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                        method = MethodCache.resolve(
                            firstArg, secondArg, thirdArg, 1466848042, false, lookupString(0, 1, 0),
                            arrayOf(
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                        )
                    }
                    // The returned value is compared with state.secondColumn to choose between
                    // three cases: match, same row, or rectangle.
                    located = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondColumn = state.secondColumn
                // Matching case: the first output comes from the index returned by another
                // reflective call, and the second from the row-major index of the second letter's
                // position.
                if (located == secondColumn) {
                    val shifted: Int
                    try {
                        val args = arrayOf<Any?>(
                            state, state, width.code, width.code, state, state,
                            width.code, width.code, state, width.code, state
                        )
                        var method = MethodCache.cached(-733282636)
                        if (method == null) {
                            val firstArg = AndroidCharacter.getMirror('0').code + 3395
                            val secondArg = 45 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val thirdArg = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 11314).toChar()
                            method = MethodCache.resolve(
                                firstArg, secondArg, thirdArg, 1049340558, false, lookupString(0, 2, 0),
                                arrayOf(
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                            )
                        }
                        shifted = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Row-major index: with width 5, row 2 and column 3, the index is 2*5+3 = 13.
                    val secondIndex = state.secondRow * width.code + state.secondColumn
                    val target = state.index
                    result[target] = table!![shifted]
                    result[target + 1] = table[secondIndex]
                } else {
                    val firstRow = state.firstRow
                    val secondRow = state.secondRow
                    if (firstRow == secondRow) {
                        // Same row: both letters move one column back, wrapping around.
                        val firstColumn = MathOps.modStep(state.firstColumn, width.code, 1, width.code)
                        state.firstColumn = firstColumn
                        val newSecondColumn = MathOps.modStep(secondColumn, width.code, 1, width.code)
                        state.secondColumn = newSecondColumn
                        val target = state.index
                        result[target] = table!![firstRow * width.code + firstColumn]
                        result[target + 1] = table[secondRow * width.code + newSecondColumn]
                    } else {
                        // Rectangle: the letters swap their columns.
                        val secondIndex = secondRow * width.code + state.firstColumn
                        val target = state.index
                        result[target] = table!![firstRow * width.code + secondColumn]
                        result[target + 1] = table[secondIndex]
                    }
                }
            }
            // Pairs are consumed two characters at a time, so the index always lands on the first
            // character of the next pair.
            state.index += 2
            cipherCounterA = (cipherCounterB + 91) % 128
        }
    }
    // Every output character, including shifted and unpaired ones, is XORed with the same constant
    // before the string is built.
    for (index in 0 until length) {
        result[index] = (result[index].code xor 0x359a).toChar()
    }
    out[0] = String(result)
}

/**
 * Supplies the default algorithm for the File overload; since default arguments are evaluated on
 * each call, it is decoded again every time no algorithm is passed.
 */
private fun defaultFileAlgorithm(): String {
    val next = counterB + 47
    counterA = next % 128
    val out = arrayOfNulls<Any>(1)
    if (next % 2 != 0) {
        decodeString("", 30377 ushr Color.green(1), out)
    } else {
        decodeString("", 25189 - Color.green(0), out)
    }
    return (out[0] as String).intern()
}

/**
 * Opens the file and hands it to the stream overload, which closes it after reading; a missing
 * file, an unreadable file or an unknown algorithm all end in a null result.
 */
fun calculateHash(file: File, algorithm: String = defaultFileAlgorithm()): String? {
    val hash: String
    try {
        hash = calculateHash(FileInputStream(file), algorithm)
    } catch (e: Throwable) {
        val next = counterA + 45
        counterB = next % 128
        if (next % 2 == 0) {
            val unused = 21 / 0
        }
        return null
    }
    counterA = (counterB + 25) % 128
    return hash
}

/**
 * Routes to either the byte hashing or the network check, depending on the mixed arguments.
 */
fun dispatch(
    selector: Int,
    noiseA: Int,
    args: Array<Any?>,
    noiseB: Int,
    noiseC: Int,
    noiseD: Int,
    counterpart: Int
): Any? {
    // The blends and weighted sums combine the selector, the counterpart and the noise values into
    // the inputs for OpaqueMath.combine; only its result decides the branch.
    val notSelector = selector.inv()
    val notNoiseA = noiseA.inv()
    val both = (notSelector or notNoiseA).inv()
    val pairMask = (counterpart or noiseA).inv()
    val blendA = both or pairMask
    val notCounterpart = counterpart.inv()
    val blendB = both or (notCounterpart or selector).inv() or pairMask
    val blendC = (noiseA or (counterpart or selector)).inv() or (notSelector or notCounterpart or notNoiseA).inv()
    val mixed = CollectionJoiner.mix(noiseB, 440487356, 1322235619 * noiseC + (counterpart + selector + noiseD))
    val route = OpaqueMath.combine(
        mixed,
        -899022848,
        noiseB * -1869533796 + (noiseC * -982187909 + (noiseD * 157035401
                + (blendC * 984 + (blendB * 984 + (blendA * -1968 + (selector * 157036385 + (counterpart * 157034417 + 1376579869))))))),
        -511311872,
        1251606528 * mixed + (-1410334720 * noiseB + (-942931968 * noiseC + (-691798016 * noiseD + (410367768 * blendC
                + (blendB * 410367768 + (-820735536 * blendA + (-281430247 * selector + (-1102165783 * counterpart - 2100690944))))))))
    )
    var connected = true
    // Any route other than 1 hashes args. Callers cast the result to their own type, so a pair of
    // numbers that lands on the wrong branch causes a ClassCastException at the call site.
    if (route != 1) {
        return hashBytes(args)
    }
    // The network branch requires a Context at args[0]; the cast fails on anything else.
    val context = args[0] as Context
    val nameLength = Drawable.resolveOpacity(0, 0) + 12
    val shift = (84 - KeyEvent.getDeadChar(0, 0)).toByte()
    val out = arrayOfNulls<Any>(1)
    // Decodes the system service name; the length and shift come from platform calls on zero
    // inputs.
    decodePairs(nameLength, "", shift, out)
    val manager = context.getSystemService((out[0] as String).intern()) as ConnectivityManager
    counterA = (counterB + 61) % 128
    // With no active network, or no capabilities for it, the result is false and no transport
    // checks run.
    val activeNetwork = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
    // Wi-Fi, cellular, Ethernet and VPN transports keep connected true; a network with none of the
    // listed transports gives false.
    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        counterA = (counterB + 11) % 128
    } else if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                val next = counterB + 19
                counterA = next % 128
                if (next % 2 != 0) {
                    connected = false
                }
            } else if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                connected = false
            }
        }
    } else {
        counterA = (counterB + 105) % 128
    }
    return connected
}

/**
 * Launches block in the receiver scope and returns a TaskHandle built from the launched job.
 * Success goes to listener.onSuccess on dispatcher. Failure first calls onError, then
 * listener.onError with an ApiException, passing an existing one through or wrapping anything else
 * with its message as the cause. onComplete runs after either outcome in the launch context, not
 * on dispatcher. With a null listener, only onError is called.
 */
fun CoroutineScope.wrapSuspension(
    block: suspend () -> Any?,
    listener: StatusListener?,
    dispatcher: CoroutineContext = Dispatchers.Main,
    onError: (Throwable) -> Unit = {},
    onComplete: suspend () -> Unit = {}
): TaskHandle {
    val task = TaskHandles.wrap(launch {
        runCatching { block() }
            .onSuccess { value ->
                withContext(dispatcher) { listener?.onSuccess(value) }
            }
            .onFailure { error ->
                withContext(dispatcher) {
                    onError(error)
                    listener?.onError(error as? ApiException ?: ApiException(error.message, error))
                }
            }
        onComplete()
    })
    counterB = (counterA + 123) % 128
    return task
}

/**
 * Supplies the default algorithm for the String overload; the key comes from PointF.length of a
 * zero vector, which is 0, so the sign term adds nothing.
 */
private fun defaultTextAlgorithm(): String {
    val next = counterA + 125
    counterB = next % 128
    if (next % 2 == 0) {
        throw NullPointerException()
    }
    val pointLength = PointF.length(0.0f, 0.0f)
    val key = 25189 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
    val out = arrayOfNulls<Any>(1)
    decodeString("", key, out)
    val algorithm = (out[0] as String).intern()
    counterA = (counterB + 99) % 128
    return algorithm
}

/**
 * toByteArray encodes as UTF-8, so for example "é" is hashed as two bytes. Any failure, including
 * an unknown algorithm name, returns null.
 */
fun calculateHash(text: String, algorithm: String = defaultTextAlgorithm()): String? {
    val hash: String
    try {
        val bytes = text.toByteArray()
        hash = calculateHash(ByteArrayInputStream(bytes), algorithm)
    } catch (e: Throwable) {
        counterA = (counterB + 109) % 128
        return null
    }
    counterB = (counterA + 15) % 128
    counterA = (counterB + 109) % 128
    return hash
}

/**
 * Supplies the default algorithm for the ByteArray overload and advances the counters twice before
 * decoding.
 */
private fun defaultBytesAlgorithm(): String {
    var next = (counterA + 35) % 128
    counterB = next
    next += 35
    counterA = next % 128
    val out = arrayOfNulls<Any>(1)
    if (next % 2 != 0) {
        decodeString("", 20239 - Color.alpha(1), out)
    } else {
        decodeString("", Color.alpha(0) + 25189, out)
    }
    return (out[0] as String).intern()
}

/**
 * The order of args matters: hashBytes reads the bytes from index 0 and the algorithm name from
 * index 1. The four noise values are drawn in sequence and passed to dispatch in a shuffled order.
 */
fun calculateHash(bytes: ByteArray, algorithm: String = defaultBytesAlgorithm()): String? {
    val args = arrayOf<Any?>(bytes, algorithm)
    val first = DispatchNoise.Values.next()
    val second = DispatchNoise.Values.next()
    val third = DispatchNoise.Values.next()
    return dispatch(332054837, first, args, DispatchNoise.Values.next(), third, second, -332054837) as String?
}

/**
 * The casts run outside the try, so args with the wrong types throw instead of returning null;
 * only hashing failures give null.
 */
private fun hashBytes(args: Array<Any?>): Any? {
    val bytes = args[0] as ByteArray
    val algorithm = args[1] as String
    val hash: String
    try {
        hash = calculateHash(ByteArrayInputStream(bytes), algorithm)
    } catch (e: Throwable) {
        counterB = (counterA + 75) % 128
        return null
    }
    counterB = (counterA + 123) % 128
    return hash
}

/**
 * Supplies the default algorithm for the InputStream overload; it is decoded again on every call
 * that leaves the algorithm out.
 */
private fun defaultStreamAlgorithm(): String {
    counterB = (counterA + 3) % 128
    val out = arrayOfNulls<Any>(1)
    decodeString("", 25188 - TextUtils.indexOf("", '0', 0, 0), out)
    val algorithm = (out[0] as String).intern()
    counterB = (counterA + 61) % 128
    return algorithm
}

/**
 * MessageDigest.getInstance throws for an unknown name before any reading starts. After that, use
 * closes the stream once reading ends, whether it ends normally or with an exception.
 */
fun calculateHash(stream: InputStream, algorithm: String = defaultStreamAlgorithm()): String {
    val digest = MessageDigest.getInstance(algorithm)
    stream.use { input ->
        val buffer = ByteArray(8192)
        // read returns how many bytes it filled, or -1 at the end; for example, a 20000-byte input
        // arrives in chunks of 8192, 8192 and 3616.
        generateSequence { input.read(buffer) }
            .takeWhile { it != -1 }
            .forEach { count ->
                val next = counterB + 37
                counterA = next % 128
                if (next % 2 != 0) {
                    digest.update(buffer, 1, count)
                } else {
                    digest.update(buffer, 0, count)
                }
                counterB = (counterA + 111) % 128
            }
    }
    val next = counterB + 85
    counterA = next % 128
    if (next % 2 != 0) {
        return digest.digest().joinToString("", "", "null", 0, "null")
    }
    // Each digest byte becomes two lowercase hex digits, and negative bytes format as their
    // unsigned value (-1 becomes "ff"); a 32-byte digest gives 64 characters.
    return digest.digest().joinToString("") { "%02x".format(it) }
}

/**
 * Returns the value only when the lazy has already been computed, so it never triggers the
 * initializer; otherwise it returns null.
 */
fun <T> Lazy<T>.valueIfInitialized(): T? {
    val value: T?
    if (isInitialized()) {
        counterA = (counterB + 91) % 128
        value = this.value
    } else {
        value = null
    }
    val next = counterB + 75
    counterA = next % 128
    if (next % 2 != 0) {
        throw NullPointerException()
    }
    return value
}

/**
 * Wraps the context in the args array at index 0, where the network branch of dispatch expects it;
 * the Boolean cast depends on dispatch taking that branch.
 */
fun hasNetworkConnection(context: Context): Boolean {
    val args = arrayOf<Any?>(context)
    val first = DispatchNoise.Values.next()
    val second = DispatchNoise.Values.next()
    val third = DispatchNoise.Values.next()
    return dispatch(-940978986, first, args, DispatchNoise.Values.next(), third, second, 940978987) as Boolean
}

/**
 * Builds a pattern from [key] and returns the first captured group found in [text].
 */
fun findValue(key: String, text: String): String? {
    // The pattern comes from CollectionJoiner.join applied to a builder seeded with key and a
    // decoded string, and it is compiled again on each call.
    val builder = StringBuilder(key)
    val pointLength = PointF.length(0.0f, 0.0f)
    val suffixKey = 28393 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
    val out = arrayOfNulls<Any>(1)
    decodeString("", suffixKey, out)
    val pattern = CollectionJoiner.join(builder, out[0] as String)
    val regex = Regex(pattern)
    var value: String? = null
    // Only the first match is used; with no match, value stays null. groupValues index 1 is the
    // first capture group, and getOrNull gives null when the pattern has no such group.
    val match = regex.find(text)
    if (match != null) {
        counterB = (counterA + 121) % 128
        val groups = match.groupValues
        val next = counterA + 61
        counterB = next % 128
        value = if (next % 2 == 0) groups.getOrNull(0) else groups.getOrNull(1)
        counterA = (counterB + 7) % 128
    }
    counterA = (counterB + 87) % 128
    return value
}

fun toTimeSlot(date: Date): Long {
    counterA = (counterB + 81) % 128
    // Integer division truncates toward zero, so the result is a multiple of 31 rather than a
    // millisecond time. For example, a time of 100000 ms gives 3*31 = 93, and -1000 ms gives 0.
    val slot = date.time / 31000L * 31
    val next = counterA + 55
    counterB = next % 128
    if (next % 2 == 0) {
        throw NullPointerException()
    }
    return slot
}

/**
 * Called from the gson initializer during class loading; calling it again resets the key, table
 * and width to the same values.
 */
fun initCipher() {
    cipherKey = -4574458422867481860L
    cipherTable = charArrayOf()
    tableWidth = '\u1342'
}

/**
 * Builds a string from the lookup bytes; every byte becomes the low byte of one character.
 */
private fun lookupString(offsetSeed: Int, valueSeed: Int, lengthSeed: Int): String {
    // The first output byte is derived from valueSeed; for example, a valueSeed of 10 would give
    // 127.
    var value = valueSeed * 2 + 107
    val doubled = lengthSeed * 2
    val source = lookupBytes
    var offset = 4 - offsetSeed * 4
    // The array holds 1 - 2*lengthSeed bytes, so lengthSeed must be 0 or negative; a positive
    // value makes the size negative and throws NegativeArraySizeException.
    val bytes = ByteArray(1 - doubled)
    val last = 0 - doubled
    if (source == null) {
        val nextOffset = offset + 1
        value = -offset + value
        offset = nextOffset
    }
    var position = 0
    while (true) {
        bytes[position] = value.toByte()
        // With lengthSeed 0, last is 0, so the loop stores one byte and returns a one-character
        // string without reading from source.
        if (position == last) {
            // Masking with 0xff maps negative bytes to characters 128..255 instead of
            // sign-extending them.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }
        position++
        val b = source!![offset]
        offset++
        value = -b + value
    }
}

/**
 * Runs first in the gson initializer, before initCipher, so lookupBytes is never null once the
 * file's class has loaded.
 */
fun initLookup() {
    lookupBytes = byteArrayOf()
    lookupOffset = 66
}
