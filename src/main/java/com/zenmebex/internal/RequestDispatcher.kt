/*
 * Checks whether a cached, time-derived checkpoint is still current, rebuilds a shared state array
 * when it is stale, and then either checks a request's value or ends in an exception.
 * dispatchRequest reads and writes static fields and calls static methods through ReflectionCache.
 * On each use it tries a numeric-id lookup first and resolves the member only on a miss. Once the
 * state array is settled, slots 2 and 3 decide the path: if they are equal, the value is checked
 * and the method returns; otherwise a reflective call is made and a RuntimeException carrying slot
 * 2 is thrown. The companion's cipherTable and reflectionTable must be set before those paths run,
 * and flowSeed and flowState are updated along the way.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import exceptions.SdkException
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.ArrayList
import mixing.IntMixer
import requests.AnalysisRequest
import validation.TextChecks

class RequestDispatcher(private val cipher: CipherSource) {
    /**
     * Compares the stored checkpoint with the current value, rebuilding the cached state when
     * they differ, and rejects the request when its value fails the check.
     *
     * @param request request whose value is checked
     */
    private fun dispatchRequest(request: AnalysisRequest) {
        // The id lookup comes first, and a name is built from cipherTable only on a miss. If that
        // miss happens while cipherTable is still null, the !! below throws NullPointerException.
        var checkpointField = ReflectionCache.lookup(1560371845)
        if (checkpointField == null) {
            val complexToFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) is 0.0f, so the sign expression adds 0 and offset comes out as
            // 1135.
            val offset = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1135
            val length = 39 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val seed = KeyEvent.keyCodeFromString("").toChar()
            val key = (cipherTable!![18] - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeTableString(key, key.toInt(), key, name)
            checkpointField = ReflectionCache.resolve(offset, length, seed, -1212139841, false, name[0] as String, null)
        }
        // getLong(null) reads a static field, so the resolved Field must be static and of a type
        // that widens to long.
        val currentCheckpoint = (checkpointField as Field).getLong(null)
        val sourceCount = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 16
        val sourceShift = 256 - (KeyEvent.getMaxKeyCode() shr 16)
        val sourceStart = -16777194 - Color.rgb(0, 0, 0)
        val sourceClassName = arrayOfNulls<Any>(1)
        unscrambleString(sourceCount, false, sourceShift, sourceStart, "", sourceClassName)
        val sourceClass = Class.forName((sourceClassName[0] as String).intern())
        val sourceSeed = Color.blue(0) + 1
        val sourceMethodName = arrayOfNulls<Any>(1)
        decryptString("", sourceSeed, sourceMethodName)
        // The no-argument static method is invoked on its declaring class, and its boxed result is
        // cast to Long. Any other return type throws ClassCastException here.
        val currentValue = sourceClass.getDeclaredMethod((sourceMethodName[0] as String).intern()).invoke(null) as Long
        var timeField = ReflectionCache.lookup(-1313292570)
        if (timeField == null) {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val offset = 1136 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
            val length = TextUtils.indexOf("", '0') + 40
            val complexToFloat = TypedValue.complexToFloat(0)
            val seed = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
            val table = cipherTable!!
            val first = table[14]
            val second = table[18]
            val name = arrayOfNulls<Any>(1)
            decodeTableString(first, second.toInt(), second, name)
            timeField = ReflectionCache.resolve(offset, length, seed, 1534716636, false, name[0] as String, null)
        }
        val state: Array<Any?>
        // (t shl 52) ushr 52 keeps the low 12 bits of the stored time. For example, a stored time
        // of 0x12345 gives low bits 0x345. A current value of 0x12FFF gives (0x12FFF - 0x345) shr
        // 12 = 0x12, which matches a checkpoint of 0x12. A current value of 0x13345 gives 0x13 and
        // takes the rebuild branch.
        if (currentCheckpoint != ((currentValue - (((timeField as Field).getLong(null) shl 52) ushr 52)) shr 12)) {
            val helperCount = 2 - MotionEvent.axisFromString("")
            val helperShift = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 255
            val helperStart = KeyEvent.getDeadChar(0, 0) + 16
            val helperClassName = arrayOfNulls<Any>(1)
            unscrambleString(helperCount, false, helperShift, helperStart, "", helperClassName)
            val helperClass = Class.forName((helperClassName[0] as String).intern())
            val helperMethodCount = 15 - ExpandableListView.getPackedPositionGroup(0L)
            val helperMethodShift = 258 - TextUtils.indexOf("", '0', 0, 0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val helperMethodStart = 17 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
            val helperMethodName = arrayOfNulls<Any>(1)
            unscrambleString(helperMethodCount, true, helperMethodShift, helperMethodStart, "", helperMethodName)
            // The helper is a static method taking a single Any parameter. It receives this
            // dispatcher, and its boxed Int result becomes argument 0 of the factory call.
            val code = helperClass.getMethod((helperMethodName[0] as String).intern(), Any::class.java)
                .invoke(null, this) as Int
            val constructorArgs: Array<Any?>
            val cachedConstructor: Any?
            try {
                constructorArgs = arrayOf(1341855972)
                cachedConstructor = ReflectionCache.lookup(1447593190)
            } catch (e: Throwable) {
                // Rethrowing the cause, when there is one, surfaces the underlying error instead
                // of its wrapper.
                throw e.cause ?: e
            }
            val intType = java.lang.Integer.TYPE
            try {
                // On a cache miss, the constructor is resolved with a single int parameter. It is
                // called with the one int in constructorArgs, and the new instance becomes
                // argument 3 of the factory.
                val created = ((cachedConstructor ?: ReflectionCache.resolve(
                    Color.red(0) + 1332,
                    58 - (ViewConfiguration.getTouchSlop() shr 8),
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(), -1131818788, false, null,
                    arrayOf<Class<*>>(intType)
                )) as Constructor<*>).newInstance(*constructorArgs)
                // The slots are filled to match the factory's parameter list of int, int, int,
                // resolved class and boolean. Reordering them makes Method.invoke throw
                // IllegalArgumentException.
                val invokeArgs = arrayOfNulls<Any>(5)
                invokeArgs[4] = false
                invokeArgs[3] = created
                invokeArgs[2] = -176481217
                invokeArgs[1] = 0
                invokeArgs[0] = code
                var factoryMethod = ReflectionCache.lookup(2100095495)
                if (factoryMethod == null) {
                    val offset = (ViewConfiguration.getEdgeSlop() shr 16) + 1135
                    val length = KeyEvent.getDeadChar(0, 0) + 39
                    val seed = View.resolveSizeAndState(0, 0, 0).toChar()
                    val key = (cipherTable!![18] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeTableString(key, key.toInt(), key, name)
                    factoryMethod = ReflectionCache.resolve(
                        offset, length, seed, -1746026947, false, name[0] as String,
                        arrayOf<Class<*>>(
                            intType, intType, intType,
                            ReflectionCache.resolveClass(
                                1275 - KeyEvent.getDeadChar(0, 0),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 57,
                                (10470 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                            ) as Class<*>,
                            java.lang.Boolean.TYPE
                        )
                    )
                }
                // Later code expects the returned array to hold a names array at index 0 and
                // single-element IntArrays at indices 1 to 3.
                state = (factoryMethod as Method).invoke(null, *invokeArgs) as Array<Any?>
            } catch (e: Throwable) {
                // Errors thrown inside the reflective calls reach Method.invoke wrapped in
                // InvocationTargetException. Rethrowing the cause lets the caller see the original
                // exception type.
                throw e.cause ?: e
            }
            var stateField = ReflectionCache.lookup(-885668248)
            if (stateField == null) {
                val offset = 1135 - TextUtils.getTrimmedLength("")
                val length = (ViewConfiguration.getScrollBarSize() shr 8) + 39
                val seed = (Color.rgb(0, 0, 0) + 16777216).toChar()
                val table = cipherTable!!
                val first = (table[10] - 1).toByte()
                val second = table[18]
                val name = arrayOfNulls<Any>(1)
                decodeTableString(first, second.toInt(), second, name)
                stateField = ReflectionCache.resolve(offset, length, seed, 569676370, false, name[0] as String, null)
            }
            (stateField as Field).set(null, state)
            val refreshedValue: Long
            try {
                val count = (android.os.Process.myTid() shr 22) + 16
                val shift = View.MeasureSpec.makeMeasureSpec(0, 0) + 256
                val start = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 22
                val valueClassName = arrayOfNulls<Any>(1)
                unscrambleString(count, false, shift, start, "", valueClassName)
                val valueClass = Class.forName((valueClassName[0] as String).intern())
                val seed = -TextUtils.lastIndexOf("", '0', 0, 0)
                val valueMethodName = arrayOfNulls<Any>(1)
                decryptString("", seed, valueMethodName)
                refreshedValue = valueClass.getDeclaredMethod((valueMethodName[0] as String).intern()).invoke(null) as Long
            } catch (e: Exception) {
                // Any Exception from the lookup or the invocation is replaced by a
                // RuntimeException with no message or cause.
                throw RuntimeException()
            }
            var refreshedTimeField = ReflectionCache.lookup(-1313292570)
            if (refreshedTimeField == null) {
                val pointLength = PointF.length(0.0f, 0.0f)
                val offset = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1135
                val length = Gravity.getAbsoluteGravity(0, 0) + 39
                val seed = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                val table = cipherTable!!
                val first = table[14]
                val second = table[18]
                val name = arrayOfNulls<Any>(1)
                decodeTableString(first, second.toInt(), second, name)
                refreshedTimeField = ReflectionCache.resolve(offset, length, seed, 1534716636, false, name[0] as String, null)
            }
            (refreshedTimeField as Field).set(null, refreshedValue)
            // The checkpoint is the refreshed value without its low 12 bits. Together with the
            // time stored just above, the next comparison matches only while later values stay
            // inside the same window. For a stored value of 0x12345, that means values below
            // 0x13345.
            val checkpoint: Long = refreshedValue shr 12
            var refreshedCheckpointField = ReflectionCache.lookup(1560371845)
            if (refreshedCheckpointField == null) {
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val offset = 1136 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                val length = 38 - ExpandableListView.getPackedPositionChild(0L)
                val seed = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                val key = (cipherTable!![18] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeTableString(key, key.toInt(), key, name)
                refreshedCheckpointField = ReflectionCache.resolve(offset, length, seed, -1212139841, false, name[0] as String, null)
            }
            (refreshedCheckpointField as Field).set(null, checkpoint)
            // Both flowState updates take the result modulo 128. Because flowSeed starts at 0 and
            // is only ever assigned a value modulo 128, flowState stays in 0..127.
            flowState = (flowSeed + 103) % 128
        } else {
            flowState = (flowSeed + 47) % 128
            var stateField = ReflectionCache.lookup(-885668248)
            if (stateField == null) {
                val offset = TextUtils.getTrimmedLength("") + 1135
                val length = KeyEvent.getDeadChar(0, 0) + 39
                val seed = View.resolveSize(0, 0).toChar()
                val table = cipherTable!!
                val first = (table[10] - 1).toByte()
                val second = table[18]
                val name = arrayOfNulls<Any>(1)
                decodeTableString(first, second.toInt(), second, name)
                stateField = ReflectionCache.resolve(offset, length, seed, 569676370, false, name[0] as String, null)
            }
            // Fresh IntArrays are made for slots 1 to 3, and only their values are copied. Writes
            // to this state therefore do not reach the stored array, although the names array at
            // index 0 is shared by reference.
            val stored = (stateField as Field).get(null) as Array<Any?>
            state = arrayOfNulls(4)
            state[1] = IntArray(1)
            val leftSlot = IntArray(1)
            state[2] = leftSlot
            val rightSlot = IntArray(1)
            state[3] = rightSlot
            val storedLeft = (stored[2] as IntArray)[0]
            val storedRight = (stored[3] as IntArray)[0]
            val storedNames = stored[0] as Array<String?>?
            leftSlot[0] = storedLeft
            rightSlot[0] = storedRight
            state[0] = storedNames
            // freeMemory is truncated to Int before mixing, so only its low 32 bits feed the token
            // written to slot 1.
            val freeMemory = Runtime.getRuntime().freeMemory().toInt()
            val invertedMemory = freeMemory.inv()
            val memoryMix = IntMixer.mix(
                (invertedMemory or 0xc5d6288a.toInt()).inv(), 184,
                (freeMemory or 0x404208a) * -184 +
                    (((0x60c369f or invertedMemory).inv() or 0x3821c160) * 184 - 890604476),
                -176481217
            )
            // The shifts by 13, 17 and 5, each xored back in, form a xorshift step that spreads
            // the mixed bits across the 32-bit word.
            val memoryShifted = memoryMix xor (memoryMix shl 13)
            val memoryFolded = memoryShifted xor (memoryShifted ushr 17)
            (state[1] as IntArray)[0] = memoryFolded xor (memoryFolded shl 5)
        }
        val right = (state[3] as IntArray)[0]
        val left = (state[2] as IntArray)[0]
        // When slots 2 and 3 are equal, the request is checked and the method returns. Any
        // difference leads to the block after this if, which always ends by throwing.
        if (left == right) {
            flowSeed = (flowState + 19) % 128
            // The snapshot copies slots 0, 2 and 3 from the state. Its token is derived from the
            // state token and this object's identity hash.
            val snapshot = arrayOfNulls<Any>(4)
            snapshot[1] = IntArray(1)
            val snapshotLeft = IntArray(1)
            snapshot[2] = snapshotLeft
            val snapshotRight = IntArray(1)
            snapshot[3] = snapshotRight
            val stateToken = (state[1] as IntArray)[0]
            val stateLeft = (state[2] as IntArray)[0]
            val stateRight = (state[3] as IntArray)[0]
            val stateNames = state[0] as Array<String?>?
            snapshotLeft[0] = stateLeft
            snapshotRight[0] = stateRight
            snapshot[0] = stateNames
            val identityHashCode = System.identityHashCode(this)
            val invertedHash = (0x3df96b7c or identityHashCode).inv()
            val hashMix = IntMixer.mix(
                (identityHashCode or 0x23ca298).inv() or ((0xc2069483.toInt() or identityHashCode).inv() or 0x3dc14964), 407,
                (invertedHash or ((identityHashCode.inv() or 0xfdc35d67.toInt()).inv() or 0x3dc14964)) * 407 +
                    ((0x2048080 or invertedHash) * -814 - 1081554572),
                stateToken
            )
            val hashShifted = hashMix xor (hashMix shl 13)
            val hashFolded = hashShifted xor (hashShifted ushr 17)
            (snapshot[1] as IntArray)[0] = hashFolded xor (hashFolded shl 5)
            // A second copy carries the snapshot fields forward, and its token is derived from the
            // snapshot token and the elapsed realtime truncated to Int.
            val nextSnapshot = arrayOfNulls<Any>(4)
            nextSnapshot[1] = IntArray(1)
            val nextLeft = IntArray(1)
            nextSnapshot[2] = nextLeft
            val nextRight = IntArray(1)
            nextSnapshot[3] = nextRight
            val snapshotToken = (snapshot[1] as IntArray)[0]
            val snapshotLeftValue = (snapshot[2] as IntArray)[0]
            val snapshotRightValue = (snapshot[3] as IntArray)[0]
            val snapshotNames = snapshot[0] as Array<String?>?
            nextLeft[0] = snapshotLeftValue
            nextRight[0] = snapshotRightValue
            nextSnapshot[0] = snapshotNames
            val elapsed = SystemClock.elapsedRealtime().toInt()
            val clockMix = IntMath.mix(
                (elapsed or 0xdcb6176f.toInt()).inv(), -1504,
                ((0xdc80052f.toInt() or elapsed).inv() or 0x361240) * 1504 - 1586711724,
                1629364928, snapshotToken
            )
            val clockShifted = clockMix xor (clockMix shl 13)
            val clockFolded = clockShifted xor (clockShifted ushr 17)
            val tokenSlot = nextSnapshot[1] as IntArray
            tokenSlot[0] = clockFolded xor (clockFolded shl 5)
            flowState = (flowSeed + 125) % 128
            val value = request.value
            val finalToken = tokenSlot[0]
            // Every value from here down to guard is computed only from the final token. The
            // request's value plays no part in them.
            val square = finalToken * finalToken
            val scaled = -(779418912 * finalToken)
            val combined = ((square or scaled) shl 1) - (square xor scaled)
            val offsetTerm = -(finalToken * -189858172)
            val total = (combined xor offsetTerm) + ((offsetTerm and combined) shl 1)
            val masked = (total and 0x678cc044) + (0x678cc044 or total)
            val high = ((masked shr 26) - 127) / 64
            val highIncrement = (high and 1) + (high or 1)
            val negated = -(((masked xor highIncrement) + ((highIncrement and masked) shl 1)) xor (((masked shr 24) - 511) / 256 + 1))
            val adjusted = ((negated or 9) shl 1) - (negated xor 9)
            val upper = ((adjusted shr 25) - 255) / 128
            val upperIncrement = ((upper or 1) shl 1) - (upper xor 1)
            // Throws ArithmeticException when the divisor is zero
            val guard = 0 / (((-(((upperIncrement or 1) shl 1) - (upperIncrement xor 1))) and adjusted) * 675)
            // A null value skips the check and the method returns normally. A rejected value
            // throws SdkException with code 30, using the message text produced by
            // unscrambleString.
            if (value != null && TextChecks.isRejected(value)) {
                flowState = (flowSeed + 95) % 128
                val count = TextUtils.lastIndexOf("", '0', 0, 0) + 43
                val pointLength = PointF.length(0.0f, 0.0f)
                val shift = 249 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                val start = 137 - (ViewConfiguration.getScrollBarSize() shr 8)
                val message = arrayOfNulls<Any>(1)
                unscrambleString(count, false, shift, start, "", message)
                val text = (message[0] as String).intern()
                throw SdkException(text, null, null, 30)
            }
            return
        }
        // The names are copied in order into a new list. When slot 0 holds null, the list stays
        // empty.
        val list = ArrayList<String?>()
        val names = state[0] as Array<String?>?
        if (names != null) {
            flowSeed = (flowState + 37) % 128
            for (index in names.indices) {
                list.add(names[index])
            }
        }
        // The high 32 bits hold a fixed constant and the low 32 bits hold left xor right, masked
        // so a negative Int is not sign-extended. For example, left 5 and right 3 give low bits 6,
        // while an xor of -1 gives 0xffffffff.
        val packed = (2117905635L shl 32) xor ((left xor right).toLong() and 0xffffffffL)
        val marker = 2117905634L
        try {
            val args = arrayOfNulls<Any>(2)
            args[1] = marker
            args[0] = packed
            // Only the low five bits of reflectionMask are used, so mask is always in 0..31.
            val mask = (reflectionMask and 0x1f).toByte()
            val table = reflectionTable!!
            // reflectionTable is read at indices up to 81, so it must be non-null and hold at
            // least 82 bytes.
            val classFirst = (-table[56]).toByte()
            val classSecond = table[81]
            val targetClassName = arrayOfNulls<Any>(1)
            decodeReflectionString(mask.toShort(), classFirst.toInt(), classSecond, targetClassName)
            val targetClass = Class.forName(targetClassName[0] as String)
            val methodFirst = table[11]
            val methodSecond = table[30]
            val methodThird = table[5]
            val targetMethodName = arrayOfNulls<Any>(1)
            decodeReflectionString(methodFirst.toShort(), methodSecond.toInt(), methodThird, targetMethodName)
            val methodName = targetMethodName[0] as String
            // The target is a static method taking two long parameters. packed and marker are
            // passed boxed and unboxed by Method.invoke.
            targetClass.getMethod(methodName, java.lang.Long.TYPE, java.lang.Long.TYPE).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The failure array copies slots 0, 2 and 3 of the state. Its token is derived from the
        // state token and the process uid.
        val failure = arrayOfNulls<Any>(4)
        failure[1] = IntArray(1)
        val failureLeft = IntArray(1)
        failure[2] = failureLeft
        val failureRight = IntArray(1)
        failure[3] = failureRight
        val failureToken = (state[1] as IntArray)[0]
        val failureLeftValue = (state[2] as IntArray)[0]
        val failureRightValue = (state[3] as IntArray)[0]
        val failureNames = state[0] as Array<String?>?
        failureLeft[0] = failureLeftValue
        failureRight[0] = failureRightValue
        failure[0] = failureNames
        val myUid = android.os.Process.myUid()
        val uidMix = IntMixer.mix(
            myUid or 0xdd6e9fbf.toInt(), 668,
            (0x1d6497ac or (0xdd2e8997.toInt() or myUid).inv()) * 1336 +
                (((myUid or 0x1d6497ac).inv() or 0xdd2e8997.toInt()) * -668 + 11373844),
            failureToken
        )
        val uidShifted = uidMix xor (uidMix shl 13)
        val uidFolded = uidShifted xor (uidShifted ushr 17)
        (failure[1] as IntArray)[0] = uidFolded xor (uidFolded shl 5)
        // This throw is reached whenever slots 2 and 3 differ and the reflective call returns. Its
        // message is the decimal form of slot 2.
        throw RuntimeException(left.toString())
    }

    companion object {
        /**
         * Indices 10, 14 and 18 are read, so the table needs at least 19 bytes before any name is
         * resolved from it.
         */
        private var cipherTable: ByteArray? = null
        private var reflectionTable: ByteArray? = null
        /**
         * Only bits 0 to 4 of this value are read.
         */
        private var reflectionMask = 0
        /**
         * flowSeed and flowState feed each other through additions modulo 128, so both stay in
         * 0..127.
         */
        private var flowSeed = 0
        private var flowState = 0

        // The decode helpers of this dispatcher's hidden names; not in this build.
        private fun decodeTableString(first: Byte, second: Int, third: Byte, out: Array<Any?>): Unit = throw HiddenStringsNotDecoded()

        /**
         * Callers pass a one-element array and read index 0 back as a String, so the result is
         * expected there.
         */
        private fun unscrambleString(length: Int, reverse: Boolean, offset: Int, shift: Int, encoded: String, out: Array<Any?>): Unit =
            throw HiddenStringsNotDecoded()

        private fun decryptString(encoded: String, seed: Int, out: Array<Any?>): Unit = throw HiddenStringsNotDecoded()

        /**
         * The reflection table lookup uses this helper for both the class name and the method
         * name, reading the String from index 0 of out.
         */
        private fun decodeReflectionString(first: Short, second: Int, third: Byte, out: Array<Any?>): Unit = throw HiddenStringsNotDecoded()
    }
}
