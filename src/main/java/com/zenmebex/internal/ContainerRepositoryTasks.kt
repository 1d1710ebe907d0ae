/*
 * Builds a DataContainer from raw bytes inside a coroutine. CreateContainerLambda runs the
 * repository's processor over the bytes and stores the result in BytesStore under a fresh random
 * UUID. It then wraps that id, a Long obtained through ContainerRepository.dispatch, the current
 * time, the repository's meta and a copy of its entries. ContainerContinuation resumes a suspended
 * repository call by passing itself back into dispatch. The companion holds mutable counters
 * shared by every call, plus key material set in its static initializer; decodeString and
 * decodeName read that material, so the initializer must run before any name is built. updateState
 * replaces the static StateHolder entry through reflectively found members.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.model.DataContainer
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Frame for a suspended repository call. label and result are written here on resumption, and the
 * code reached through dispatch can read them.
 */
internal class ContainerContinuation<T>(
    private val repository: ContainerRepository,
    continuation: Continuation<in ContainerContinuation<*>>?
) : ContinuationImpl(continuation as Continuation<Any?>?) {

    @JvmField
    internal var label = 0

    @JvmField
    internal var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the raw boxed outcome without unwrapping it, so a failure reaches the dispatched
        // code as a value and is not thrown here.
        this.result = result.value
        // flags the continuation as resumed
        label = label or Int.MIN_VALUE
        // Slot 0 holds the repository, slot 1 is null and slot 2 is this continuation.
        val args = arrayOf<Any?>(repository, null, this)
        // Three keys are taken here and a fourth is taken inside the argument list, so the fourth
        // comes from the fourth next() call.
        val first = DispatchKeys.next()
        val second = DispatchKeys.next()
        val third = DispatchKeys.next()
        return ContainerRepository.dispatch(
            first, DispatchKeys.next(), second,
            -925848695, args, third, 925848698
        )
    }
}

/**
 * Arity-1 suspend lambda. invoke calls runTask, which calls create for a fresh copy and then
 * starts that copy's invokeSuspend directly.
 */
class CreateContainerLambda(
    private val repository: ContainerRepository,
    private val bytes: ByteArray,
    continuation: Continuation<in CreateContainerLambda>?
) : SuspendLambda(1, continuation as Continuation<Any?>?), Function1<Any?, Any?> {

    /**
     * Only state 0 produces a container. Any other value falls through to the
     * IllegalStateException path.
     */
    private var label = 0

    @Suppress("UNCHECKED_CAST")
    override fun create(continuation: Continuation<*>): Continuation<Unit> {
        val task = CreateContainerLambda(
            repository, bytes,
            continuation as Continuation<in CreateContainerLambda>
        )
        // Updates the shared counters and throws NullPointerException when the sum is odd. For
        // example, with folderId at 7 the sum is 110, which is even, so the task is returned and
        // useInstantMode becomes 110.
        val next = folderId + 103
        useInstantMode = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return task as Continuation<Unit>
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?): Any? {
        useInstantMode = (folderId + 41) % 128
        // Counter trace for a first call after init: useInstantMode 42, runTask sets folderId to
        // 7, create gives 110, invokeSuspend gives 68 and then 78, and runTask sets folderId to
        // 47. Here 78 + 125 = 203 is odd, so no exception is thrown and folderId ends at 75.
        val result = runTask(o as Continuation<in DataContainer>)
        val next = useInstantMode + 125
        folderId = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        useInstantMode = (folderId + 61) % 128
        if (label == 0) {
            // Rethrows a failure delivered on start before any processing happens.
            result.getOrThrow()
            // If the processor returns null, the result is ContainerException NO_DATA, and nothing
            // is written to BytesStore.
            val processed = ContainerRepository.getProcessor(repository).process(bytes)
                ?: throw ContainerException(ContainerException.Reason.NO_DATA)
            // The same UUID string is the BytesStore key and the container id, which ties the
            // stored bytes to the container.
            val id = UUID.randomUUID().toString()
            BytesStore.putBytes(id, processed)
            val timestamp = System.currentTimeMillis()
            val args = arrayOf<Any?>(repository)
            val first = DispatchKeys.next()
            val second = DispatchKeys.next()
            val third = DispatchKeys.next()
            // The dispatched value is cast to a nullable Long, so null passes through. toList
            // copies the entries into a new list.
            val container = DataContainer.create(
                id,
                ContainerRepository.dispatch(
                    first, DispatchKeys.next(), second,
                    -383036136, args, third, 383036140
                ) as Long?,
                timestamp,
                repository.getMeta(),
                ContainerRepository.getEntries(repository).toList()
            )
            val next = folderId + 71
            useInstantMode = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return container
        }
        // Reached only when label is not 0. The message is built at run time from values returned
        // by platform calls and is thrown as IllegalStateException.
        val shift = ImageFormat.getBitsPerPixel(0) - 1858865437
        val mask = (48 - AndroidCharacter.getMirror('0').code).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString(shift, "\u0000\u0000\u0000\u0000", "", mask, "", out)
        val message = (out[0] as String).intern()
        throw IllegalStateException(message)
    }

    /**
     * Starts the new instance with Result.success(Unit). Its body never suspends, so the built
     * container or the thrown exception comes straight back to invoke.
     */
    private fun runTask(continuation: Continuation<in DataContainer>): Any? {
        folderId = (useInstantMode + 93) % 128
        val result = (create(continuation) as CreateContainerLambda).invokeSuspend(Result.success(Unit))
        folderId = (useInstantMode + 97) % 128
        return result
    }

    companion object {
        // 0xd2145c7775421472
        private const val XOR_MASK = -0x2deba3888abdeb8eL

        /**
         * Byte source for decodeName. updateState reads its byte at index 4 as the seed.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var encodedBytes: ByteArray? = null
        private var encodedSeed = 0
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var useInstantMode = 0
        private var folderId = 0
        /**
         * xorKey, intKey and charKey are each XORed with XOR_MASK again inside decodeString before
         * they are mixed into every output char.
         */
        private var xorKey = 0L
        private var intKey = 0
        private var charKey = '\u0000'

        /**
         * init1 runs before init0. Both reset their byte arrays before the counters and keys are
         * assigned.
         */
        init {
            init1()
            decodeCounterA = 0
            decodeCounterB = 1
            init0()
            useInstantMode = 0
            folderId = 1
            xorKey = -3308918158072343438L
            intKey = -921640085
            charKey = '\u1472'
        }

        // Decodes the input with the key and table through reflectively resolved steps; result goes to out[0].
        private fun decodeString(
            shift: Int,
            table: String?,
            key: String?,
            keyMask: Char,
            input: String?,
            out: Array<Any?>
        ) {
            // Moves the shared counters forward even when the input is empty.
            decodeCounterB = (decodeCounterA + 23) % 128
            val inputChars = input?.toCharArray()
            val keySource: CharArray?
            if (key != null) {
                decodeCounterA = (decodeCounterB + 51) % 128
                keySource = key.toCharArray()
            } else {
                keySource = null
            }
            val tableSource = table?.toCharArray()
            val state = CipherState()
            // The key and table must be non-null, or the !! throws. They are copied so the loop
            // can overwrite the copies without changing the caller's data.
            val keyLength = keySource!!.size
            val keyChars = CharArray(keyLength)
            val tableLength = tableSource!!.size
            val tableChars = CharArray(tableLength)
            System.arraycopy(keySource, 0, keyChars, 0, keyLength)
            System.arraycopy(tableSource, 0, tableChars, 0, tableLength)
            keyChars[0] = (keyChars[0].code xor keyMask.code).toChar()
            tableChars[2] = (tableChars[2].code + shift).toChar()
            val inputLength = inputChars!!.size
            val output = CharArray(inputLength)
            // state.index drives the loop. Each pass writes exactly output[state.index] and then
            // advances it by one.
            state.index = 0
            while (state.index < inputLength) {
                try {
                    // Each step method is cached in ReflectionCache under an int key and is
                    // resolved only when lookup returns null.
                    var tableMethod = ReflectionCache.lookup(2041468518)
                    if (tableMethod == null) {
                        val first = ExpandableListView.getPackedPositionType(0L) + 5369
                        val second = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 40
                        val mask = (KeyEvent.getModifierMetaStateMask().toByte() + 5591).toChar()
                        val zero: Byte = 0
                        tableMethod = ReflectionCache.resolve(
                            first, second, mask, -1821441444, false,
                            decodeTable(zero.toInt(), zero.toInt(), zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // tablePos and keyPos come from the resolved methods, which are given the
                    // shared CipherState.
                    val tablePos = (tableMethod as Method).invoke(null, state) as Int
                    var keyMethod = ReflectionCache.lookup(292433533)
                    if (keyMethod == null) {
                        val first = 4606 - TextUtils.indexOf("", "", 0, 0)
                        val second = 46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val mask = (android.os.Process.getGidForName("") + 26523).toChar()
                        val zero: Byte = 0
                        keyMethod = ReflectionCache.resolve(
                            first, second, mask, -72385977, false,
                            decodeTable(52, zero.toInt(), zero.toInt()),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    val keyPos = (keyMethod as Method).invoke(null, state) as Int
                    // The index mod 4 means only the first four key chars feed this product. For
                    // example, index 6 uses keyChars[2].
                    val firstProduct = keyChars[state.index % 4].code * 32718
                    val firstTableChar = tableChars[tablePos]
                    val stepArgs = arrayOf<Any?>(state, firstProduct, firstTableChar.code)
                    var stepMethod = ReflectionCache.lookup(-913819564)
                    if (stepMethod == null) {
                        stepMethod = ReflectionCache.resolve(
                            (KeyEvent.getMaxKeyCode() shr 16) + 405,
                            View.resolveSizeAndState(0, 0, 0) + 42,
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 17866).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)
                    val secondProduct = keyChars[keyPos].code * 32718
                    val secondTableChar = tableChars[tablePos]
                    val mixArgs = arrayOf<Any?>(secondProduct, secondTableChar.code)
                    var mixMethod = ReflectionCache.lookup(-140328202)
                    if (mixMethod == null) {
                        val first = (ViewConfiguration.getPressedStateDuration() shr 16) + 2470
                        val second = android.os.Process.getGidForName("") + 44
                        val mask = (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                        val zero: Byte = 0
                        mixMethod = ReflectionCache.resolve(
                            first, second, mask, 493065932, false,
                            decodeTable(51, zero.toInt(), zero.toInt()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    val mixed = (mixMethod as Method).invoke(null, *mixArgs) as Char
                    // Writes the mixed char into the table and state.value into the key at keyPos,
                    // so each later position depends on the earlier ones.
                    tableChars[keyPos] = mixed
                    val value = state.value
                    keyChars[keyPos] = value
                    val index = state.index
                    // The output char is state.value XOR the input char XOR the three unmasked
                    // keys. The intKey and charKey terms are narrowed to Int and Char before
                    // widening, and the final toInt().toChar() keeps only the low 16 bits.
                    output[index] = (value.code.toLong() xor inputChars[index].code.toLong()
                            xor (xorKey xor XOR_MASK)
                            xor (intKey.toLong() xor XOR_MASK).toInt().toLong()
                            xor (charKey.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    state.index = index + 1
                } catch (e: Throwable) {
                    // Unwraps the reflective InvocationTargetException so callers see the invoked
                    // method's own exception.
                    throw e.cause ?: e
                }
            }
            out[0] = String(output)
        }

        @JvmStatic
        fun updateState(low: Long, high: Long) {
            useInstantMode = (folderId + 59) % 128
            // Combines both halves, with high shifted up 32 bits. For example, low 5 and high 1
            // give 0x100000005. Because low is not masked, a negative low also flips the upper
            // bits.
            val mixed = low xor (high shl 32)
            val holder = StateHolder::class.java.getField("").get(null)
            folderId = (useInstantMode + 87) % 128
            var nameBytes: ByteArray? = null
            try {
                val args = arrayOf<Any?>(901)
                // The byte at index 4 of keyBytes seeds both decodeName calls in this method.
                nameBytes = keyBytes
                val first = nameBytes!![4]
                val second = first
                val out = arrayOfNulls<Any>(1)
                decodeName((first - 1).toByte(), second.toInt(), (second - 1).toByte().toInt(), out)
                val name = out[0] as String
                val method = StateHolder::class.java.getMethod(name, Int::class.java)
                method.isAccessible = true
                // Calls the decoded StateHolder method with 901 on the current static holder.
                method.invoke(holder, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            StateHolder::class.java.getField("").get(null)
            // Converts mixed through a decoded static method on Long and wraps the result in a new
            // StateEntry using its (Int, Long) constructor with 201.
            val entry = try {
                val args = arrayOf<Any?>(mixed)
                val uptimeMillis = SystemClock.uptimeMillis()
                // The shift adds -1, 0 or 1 to its base, depending on the sign of
                // SystemClock.uptimeMillis().
                val shift = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 519951429
                val mask = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeString(shift, "\u0000\u0000\u0000\u0000", "", mask, "", out)
                val name = (out[0] as String).intern()
                val method = Long::class.javaObjectType.getMethod(name, Long::class.java)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val entryArgs = arrayOf<Any?>(201, boxed)
                val constructor: Constructor<StateEntry> =
                    StateEntry::class.java.getDeclaredConstructor(Int::class.java, Long::class.javaObjectType)
                constructor.isAccessible = true
                constructor.newInstance(*entryArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Replaces the static entry and reads it back, so the update call below acts on the
            // new entry.
            StateHolder::class.java.getField("").set(null, entry)
            val current = StateHolder::class.java.getField("").get(null)
            try {
                val args = arrayOf<Any?>(mixed)
                val shift = ImageFormat.getBitsPerPixel(0) + 519951431
                val mask = Color.alpha(0).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeString(shift, "\u0000\u0000\u0000\u0000", "", mask, "", out)
                val name = (out[0] as String).intern()
                val method = Long::class.javaObjectType.getMethod(name, Long::class.java)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val updateArgs = arrayOf<Any?>(201, boxed, false)
                val first = nameBytes!![4]
                val second = first
                val nameOut = arrayOfNulls<Any>(1)
                // Passes the same seed byte as the first decodeName call but swaps the roles of
                // the seed and the seed minus one.
                decodeName(second, (second - 1).toByte().toInt(), first.toInt(), nameOut)
                val updateName = nameOut[0] as String
                val update = StateHolder::class.java.getMethod(
                    updateName, Int::class.java, Long::class.javaObjectType, Boolean::class.java
                )
                update.isAccessible = true
                // Calls the decoded three-argument update with 201, the converted value and false.
                update.invoke(current, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a string from the encoded table bytes.
        private fun decodeTable(base: Int, start: Int, count: Int): String {
            // The output length is 1 - 2*count bytes. With count 0, as in every call shown here,
            // the loop stores one byte computed from base and returns before reading encodedBytes.
            // Longer outputs add one encodedBytes delta for each further byte.
            var pos = start * 3 + 4
            val twice = count * 2
            var value = 117 - base
            val table = encodedBytes
            val chars = ByteArray(1 - twice)
            val last = 0 - twice
            var index: Int
            if (table == null) {
                val first = pos
                pos++
                value = last + first
                index = 0
            } else {
                index = 0
            }
            while (true) {
                chars[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // This String constructor uses 0 as the high byte, so each byte becomes a char
                    // in the range 0 to 255.
                    return java.lang.String(chars, 0).toString()
                }
                val delta = table!![pos]
                pos++
                value += delta
                index = next
            }
        }

        // Builds a member name from the key bytes; result goes to out[0].
        private fun decodeName(lengthSeed: Byte, valueSeed: Int, offsetSeed: Int, out: Array<Any?>) {
            // Works like decodeTable but reads keyBytes. The length is 11 - 9*lengthSeed, the
            // start position is offsetSeed*10 + 4, and each step adds the next delta minus 3.
            val table = keyBytes
            var pos = offsetSeed * 10 + 4
            val scaled = lengthSeed * 9
            var value = valueSeed * 2 + 101
            val chars = ByteArray(11 - scaled)
            val last = 10 - scaled
            var index: Int
            if (table == null) {
                val first = pos
                index = 0
                pos++
                value = value + first - 3
            } else {
                index = 0
            }
            while (true) {
                chars[index] = value.toByte()
                if (index == last) {
                    out[0] = java.lang.String(chars, 0).toString()
                    return
                }
                val delta = table!![pos]
                index++
                pos++
                value = value + delta - 3
            }
        }

        /**
         * Resets the decodeName source. The static initializer calls it before assigning the other
         * counters.
         */
        @JvmStatic
        fun init0() {
            keyBytes = byteArrayOf()
            keySeed = 95
        }

        @JvmStatic
        fun init1() {
            encodedBytes = byteArrayOf()
            encodedSeed = 80
        }
    }
}
