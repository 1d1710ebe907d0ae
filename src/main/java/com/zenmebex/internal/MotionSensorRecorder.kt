/*
 * Records gyroscope and accelerometer readings into in-memory lists while listening, then turns a
 * list into a payload of at most a requested number of timestamped frames. The constructor gets a
 * SensorManager from the context, using a service name that decodeString builds at runtime. start
 * registers one listener per available sensor and stop removes them. setMinTimestamp sets the
 * cut-off that buildPayload uses to split frames into recent and earlier ones, and earlier frames
 * are sampled evenly to fill up to the count. When building fails, the error is passed to the
 * logger with a runtime-built message and the public call returns null.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The context is used only during construction to look up the sensor manager. The logger receives
 * every error message produced while building payloads.
 */
internal class MotionSensorRecorder(context: Context, private val logger: EventJournalUploader) {
    private companion object {
        /**
         * decodeString XORs keyLong, keyInt and keyChar with this mask before folding them into
         * each output char, so changing it changes every string produced there.
         */
        private const val KEY_MASK = -0x2deba3888abdeb8eL

        /**
         * buildName reads nameBytes as a table of byte differences. initNameTable sets it together
         * with nameSeed.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var keyLong = 0L
        private var keyInt = 0
        /**
         * decodeBlocks reads keySchedule, passes each entry through a helper resolved at runtime,
         * and uses the results as round keys. initKeys sets it.
         */
        private var keySchedule: IntArray? = null
        private var keyChar = '\u0000'
        /**
         * These counters are advanced by adding a constant and reducing mod 128, so they stay
         * within 0..127. In several methods, the parity of the sum chooses between two branches.
         */
        private var decodeBranchState = 0
        private var decodeBranchSeed = 0
        private var initBranchState = 0
        private var initBranchSeed = 0
        private var branchState = 0
        private var branchSeed = 0

        /**
         * initNameTable must run first because buildName depends on nameBytes. The counters are
         * then reset before initKeys fills the key fields.
         */
        init {
            initNameTable()
            decodeBranchState = 0
            decodeBranchSeed = 1
            initBranchState = 0
            initBranchSeed = 1
            branchState = 0
            branchSeed = 1
            initKeys()
            // With initBranchSeed set to 1 just above, this stores (1 + 87) % 128 = 88.
            initBranchState = (initBranchSeed + 87) % 128
        }

        /**
         * Sets the scalar keys that decodeString mixes into every char, plus the schedule that
         * decodeBlocks expands into round keys.
         */
        @JvmStatic
        fun initKeys() {
            keyLong = -3308918158072343438L
            keyInt = 1967264882
            keyChar = '\uc076'
            keySchedule = intArrayOf()
        }

        /**
         * Sets the byte table that buildName walks, along with its seed.
         */
        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 139
        }

        // Builds a reflective member name from the name table.
        private fun buildName(length: Int, start: Int, offset: Int): String {
            val last = length * 2
            var value = start + 65
            // Reading begins at table index 4 - offset * 4, so offset 0 starts at index 4 and
            // offset 1 starts at index 0.
            var position = 4 - offset * 4
            val source = nameBytes
            val bytes = ByteArray(last + 1)
            val index0 = 0
            var index = index0
            if (source == null) {
                value = position - last
                position++
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF maps negative bytes to 128..255 instead of sign-extending
                    // them into large char codes.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                val delta = source!![position]
                index++
                position++
                value += -delta
            }
        }

        // Decodes an obfuscated string into out[0] using reflectively resolved helpers.
        private fun decodeString(shift: Int, table: String?, seed: String?, mask: Char, encoded: String?, out: Array<Any?>) {
            val step = decodeBranchSeed + 117
            decodeBranchState = step % 128
            val data: CharArray?
            if (step % 2 != 0) {
                // Deliberate fault on this branch.
                val fault = 31 / 0
                data = encoded?.toCharArray()
            } else {
                data = encoded?.toCharArray()
            }
            // seed must have at least four chars because keys are indexed by position % 4, and
            // table must have at least three because lookup[2] is written.
            val masks = seed?.toCharArray()
            val tableChars: CharArray?
            if (table != null) {
                val next = decodeBranchState + 47
                decodeBranchSeed = next % 128
                if (next % 2 == 0) {
                    table.toCharArray()
                    throw NullPointerException()
                }
                tableChars = table.toCharArray()
            } else {
                tableChars = null
            }
            val state = CharCipherState()
            val keys = masks!!.copyOf()
            val lookup = tableChars!!.copyOf()
            // Only the first key char carries the caller's mask, so two calls that differ only in
            // mask differ in every char that depends on keys[0].
            keys[0] = (keys[0].code xor mask.code).toChar()
            lookup[2] = (lookup[2].code + shift).toChar()
            val result = CharArray(data!!.size)
            val intType = Int::class.javaPrimitiveType!!
            state.position = 0
            while (state.position < data.size) {
                try {
                    // Each helper is fetched from MethodCache by its int id, and
                    // MethodCache.resolve is called only when the lookup returns null.
                    var first = MethodCache.lookup(2041468518)
                    if (first == null) {
                        val b = 0
                        first = MethodCache.resolve(
                            5369 - KeyEvent.keyCodeFromString(""),
                            40 - View.MeasureSpec.getMode(0),
                            (SystemClock.elapsedRealtimeNanos().sign + 5589).toChar(),
                            -1821441444, false, buildName(b, b or 0x34, b),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // left and right come from the state and are used as indexes into lookup and
                    // keys, so they must fall within those arrays.
                    val left = (first as Method).invoke(null, state) as Int
                    var second = MethodCache.lookup(292433533)
                    if (second == null) {
                        val b = 0
                        val b1 = b
                        second = MethodCache.resolve(
                            4605 - android.os.Process.getGidForName(""),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 46,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 26523).toChar(),
                            -72385977, false, buildName(b, b1, b1),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    val right = (second as Method).invoke(null, state) as Int
                    // The key index cycles through the first four entries: positions 0, 1, 2 and 3
                    // use keys[0..3], and position 4 wraps back to keys[0].
                    val product = keys[state.position % 4].code * 32718
                    val tableChar = lookup[left]
                    var third = MethodCache.lookup(-913819564)
                    if (third == null) {
                        third = MethodCache.resolve(
                            SystemClock.uptimeMillis().sign + 404,
                            SystemClock.elapsedRealtime().sign + 41,
                            (17866 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, intType, intType)
                        )
                    }
                    (third as Method).invoke(null, state, product, tableChar.code)
                    val product2 = keys[right].code * 32718
                    val tableChar2 = lookup[left]
                    var fourth = MethodCache.lookup(-140328202)
                    if (fourth == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val b = 0
                        val b1 = b + 1
                        fourth = MethodCache.resolve(
                            2470 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            42 - TextUtils.indexOf("", '0'),
                            TextUtils.indexOf("", "").toChar(),
                            493065932, false, buildName(b, b1, b1 - 1),
                            arrayOf<Class<*>>(intType, intType)
                        )
                    }
                    val replaced = (fourth as Method).invoke(null, product2, tableChar2.code) as Char
                    // These writes change lookup and keys in place, so every later position sees
                    // the updated tables. The order of steps within one iteration therefore
                    // matters.
                    lookup[right] = replaced
                    keys[right] = state.current
                    val current = keys[right]
                    val index = state.position
                    // The keyInt term is narrowed to 32 bits and the keyChar term to 16 bits
                    // before widening. The final toInt().toChar() keeps only the low 16 bits of
                    // the whole XOR.
                    val mixed = (current.code xor data[index].code).toLong() xor (keyLong xor KEY_MASK) xor
                        (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                    result[index] = mixed.toInt().toChar()
                    // The position is advanced explicitly after the char is written, because the
                    // helpers above read state.position.
                    state.position = index + 1
                } catch (e: Throwable) {
                    // Reflective invoke wraps exceptions thrown by a helper, so the wrapped cause
                    // is rethrown and the caller sees the original exception.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            out[0] = String(result)
        }

        // Decodes an obfuscated block-encoded string of the given length into out[0].
        private fun decodeBlocks(encoded: IntArray, length: Int, out: Array<Any?>) {
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(encoded.size * 2)
            var schedule = keySchedule
            val intType = Int::class.javaPrimitiveType!!
            try {
                // When keySchedule exists, each entry is transformed by the same helper. Only the
                // size of the transformed array is used afterwards, as keyCount.
                if (schedule != null) {
                    val size = schedule.size
                    val transformed = IntArray(size)
                    decodeBranchSeed = (decodeBranchState + 11) % 128
                    var i = 0
                    while (i < size) {
                        val step = decodeBranchSeed + 19
                        decodeBranchState = step % 128
                        if (step % 2 != 0) {
                            val source = schedule[i]
                            var method = MethodCache.lookup(135063419)
                            if (method == null) {
                                val b = 0
                                val b1 = b + 2
                                method = MethodCache.resolve(
                                    TextUtils.getOffsetAfter("", 0) + 1799,
                                    SystemClock.uptimeMillis().sign + 84,
                                    Color.red(0).toChar(),
                                    -489835711, false, buildName(b, b1, b1 - 2),
                                    arrayOf<Class<*>>(intType)
                                )
                            }
                            transformed[i] = (method as Method).invoke(null, source) as Int
                            continue
                        }
                        val source = schedule[i]
                        var method = MethodCache.lookup(135063419)
                        if (method == null) {
                            val b = 0
                            val b1 = b + 2
                            method = MethodCache.resolve(
                                1799 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 85,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                -489835711, false, buildName(b, b1, b1 - 2),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        transformed[i] = (method as Method).invoke(null, source) as Int
                        i++
                    }
                    schedule = transformed
                }
                val keyCount = schedule!!.size
                val keys = IntArray(keyCount)
                // keySchedule is transformed a second time, and keyCount of these values are
                // copied into keys. At least 18 entries are needed, because the rounds read
                // keys[0..17].
                var current = keySchedule
                if (current != null) {
                    val copy = IntArray(current.size)
                    for (i in current.indices) {
                        val source = current[i]
                        var method = MethodCache.lookup(135063419)
                        if (method == null) {
                            val b = 0
                            val b1 = b + 2
                            method = MethodCache.resolve(
                                1800 - SystemClock.elapsedRealtime().sign,
                                86 - ViewConfiguration.getZoomControlsTimeout().sign,
                                (1 - SystemClock.elapsedRealtimeNanos().sign).toChar(),
                                -489835711, false, buildName(b, b1, b1 - 2),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        copy[i] = (method as Method).invoke(null, source) as Int
                    }
                    current = copy
                }
                System.arraycopy(current, 0, keys, 0, keyCount)
                state.position = 0
                // Each iteration reads encoded[p] and encoded[p + 1], so encoded needs an even
                // length.
                while (state.position < encoded.size) {
                    var index = state.position
                    val word = encoded[index]
                    // Each int is split into high and low 16-bit chars. For example, 0x00410042
                    // gives c1 = 0x41 and c2 = 0x42, and shl 16 plus c2 rebuilds 0x00410042 as
                    // state.left.
                    val c1 = (word shr 16).toChar()
                    block[0] = c1
                    val c2 = word.toChar()
                    block[1] = c2
                    val c3 = (encoded[index + 1] shr 16).toChar()
                    block[2] = c3
                    index++
                    val c4 = encoded[index].toChar()
                    block[3] = c4
                    state.left = (c1.code shl 16) + c2.code
                    state.right = (c3.code shl 16) + c4.code
                    // permuteKeys is applied to keys before the rounds and again after the block,
                    // so consecutive blocks use different key orders.
                    BlockState.permuteKeys(keys)
                    for (round in 0 until 16) {
                        state.left = state.left xor keys[round]
                        val mixed = BlockState.scramble(state.left)
                        var method = MethodCache.lookup(-1001374723)
                        if (method == null) {
                            val b = 0
                            val b1 = b + 3
                            method = MethodCache.resolve(
                                View.combineMeasuredStates(0, 0) + 2470,
                                42 - TextUtils.indexOf("", '0', 0, 0),
                                TextUtils.getTrimmedLength("").toChar(),
                                781283271, false, buildName(b, b1, b1 - 3),
                                arrayOf<Class<*>>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                        }
                        // The helper combines the scrambled value with the state, and the halves
                        // are swapped afterwards, in the usual Feistel pattern.
                        val next = (method as Method).invoke(null, state, mixed, state, state) as Int
                        state.left = state.right
                        state.right = next
                    }
                    // Swapping the halves again undoes the swap from the last round before the two
                    // final key XORs.
                    val left = state.left
                    val right = state.right
                    state.left = right
                    state.right = left
                    val newRight = left xor keys[16]
                    state.right = newRight
                    val newLeft = right xor keys[17]
                    state.left = newLeft
                    // ushr keeps the high halves unsigned, so negative ints still give correct
                    // char codes.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.permuteKeys(keys)
                    val position = state.position
                    // For a block starting at position p, chars p * 2 through p * 2 + 3 are
                    // written. chars is sized encoded.size * 2, so these writes stay in range
                    // while the advance helper moves p by the block's two ints.
                    chars[position * 2] = block[0]
                    chars[position * 2 + 1] = block[1]
                    chars[position * 2 + 2] = block[2]
                    chars[position * 2 + 3] = block[3]
                    var advance = MethodCache.lookup(-2063145078)
                    if (advance == null) {
                        val b = 0
                        val b1 = b + 5
                        advance = MethodCache.resolve(
                            Color.red(0) + 1523,
                            41 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (35847 - android.os.Process.getElapsedCpuTime().sign).toChar(),
                            1875358640, false, buildName(b, b1, b1 - 5),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // length must not exceed chars.size. Any extra block chars beyond length are
                // dropped.
                out[0] = String(chars, 0, length)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }

    /**
     * Assigned once in init and used by start and stop. It is never reassigned.
     */
    private val sensorManager: SensorManager

    init {
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val out = arrayOfNulls<Any>(1)
        decodeString(packedPosition.sign + 1, "\u0000\u0000\u0000\u0000", "", (65330 - KeyEvent.getDeadChar(0, 0)).toChar(), "", out)
        // The name built above is passed to getSystemService. If that service is missing, the cast
        // fails and construction throws.
        sensorManager = context.getSystemService((out[0] as String).intern()) as SensorManager
    }

    /**
     * The sensor listeners append to these lists. The build methods copy them with toList before
     * processing, and the frames remain until clearFrames runs.
     */
    private val gyroFrames = arrayListOf<TimedValues>()
    private val accelFrames = arrayListOf<TimedValues>()
    /**
     * Compared against SensorEvent.timestamp values, which are in nanoseconds. Long.MIN_VALUE
     * marks the cut-off as not set, which makes buildPayload log an error and treat every frame as
     * recent.
     */
    @Volatile private var minTimestamp: Long = Long.MIN_VALUE
    /**
     * These are null until start runs and are set back to null by stop, so stop has nothing to
     * unregister if start never ran.
     */
    private var gyroListener: SensorEventListener? = null
    private var accelListener: SensorEventListener? = null

    /**
     * Both frame lists are emptied, but minTimestamp keeps its value.
     */
    fun clearFrames() {
        branchState = (branchSeed + 45) % 128
        gyroFrames.clear()
        accelFrames.clear()
        val step = branchState + 3
        branchSeed = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun setMinTimestamp(timestamp: Long) {
        val step = branchSeed + 117
        branchState = step % 128
        if (step % 2 != 0) {
            minTimestamp = timestamp
            throw NullPointerException()
        }
        minTimestamp = timestamp
        branchState = (branchSeed + 33) % 128
    }

    /**
     * A sensor type the device lacks is skipped without error, and that frame list simply stays
     * empty. Listeners are created on every call.
     */
    fun start() {
        val gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        val accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        gyroListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // The values array is copied because the framework may reuse SensorEvent objects
                // after the callback returns.
                gyroFrames.add(TimedValues(event.values.copyOf(), event.timestamp))
            }
            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }
        }

        accelListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                accelFrames.add(TimedValues(event.values.copyOf(), event.timestamp))
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }
        }

        if (gyroSensor != null) {
            val step = branchState + 7
            branchSeed = step % 128
            // SENSOR_DELAY_GAME asks for events at the game rate. The actual rate depends on the
            // device.
            sensorManager.registerListener(gyroListener, gyroSensor, SensorManager.SENSOR_DELAY_GAME)
            branchState = (branchSeed + 109) % 128
        }
        if (accelSensor != null) {
            branchState = (branchSeed + 111) % 128
            sensorManager.registerListener(accelListener, accelSensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    /**
     * Both listeners are unregistered and their references cleared. Recorded frames are kept for
     * later payload builds.
     */
    fun stop() {
        val step = branchSeed + 35
        branchState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        if (gyroListener != null) sensorManager.unregisterListener(gyroListener!!)
        if (accelListener != null) sensorManager.unregisterListener(accelListener!!)
        gyroListener = null
        accelListener = null
        branchSeed = (branchState + 5) % 128
    }

    /**
     * The default count is 350 frames. A failure inside buildPayload is caught, logged with a
     * runtime-built prefix plus the exception text, and turned into null.
     */
    fun buildAccelPayload(count: Int = 350): VideoFramesData? {
        val result = runCatching {
            // toList takes a snapshot, so events arriving during the build do not change the list
            // being split.
            val payload = buildPayload(accelFrames.toList(), count)
            branchSeed = (branchState + 67) % 128
            payload
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val out = arrayOfNulls<Any>(1)
            decodeString(
                Color.argb(0, 0, 0, 0) - 1766518332, "\u0000\u0000\u0000\u0000", "",
                ((android.os.Process.myTid() shr 22) + 43009).toChar(), "", out
            )
            logger.logError((out[0] as String).intern() + error)
        }
        if (result.isFailure) {
            val step = branchState + 79
            branchSeed = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return null
        }
        branchState = (branchSeed + 81) % 128
        return result.getOrNull()
    }

    /**
     * Works like buildAccelPayload on the gyroscope frames, except that the log prefix comes from
     * decodeBlocks.
     */
    fun buildGyroPayload(count: Int = 350): VideoFramesData? {
        val result = runCatching { buildPayload(gyroFrames.toList(), count) }
        val error = result.exceptionOrNull()
        if (error != null) {
            val out = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), ViewConfiguration.getZoomControlsTimeout().sign + 29, out)
            logger.logError((out[0] as String).intern() + error)
        } else {
            branchSeed = (branchState + 35) % 128
        }
        if (result.isFailure) {
            branchSeed = (branchState + 65) % 128
            return null
        }
        return result.getOrNull()
    }

    // Keeps every frame recorded since minTimestamp and tops up to [count] with evenly sampled earlier frames.
    private fun buildPayload(frames: List<TimedValues>, count: Int): VideoFramesData {
        val start = minTimestamp
        // A cut-off that was never set is only logged, and the build continues with the negative
        // value.
        if (start < 0L) {
            branchSeed = (branchState + 91) % 128
            val out = arrayOfNulls<Any>(1)
            decodeString(
                565801331 - TextUtils.getOffsetAfter("", 0), "\u0000\u0000\u0000\u0000", "",
                (56195 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(), "", out
            )
            logger.logError((out[0] as String).intern())
        }
        // With no frames, the result carries the cut-off and an empty list.
        if (frames.isEmpty()) {
            return VideoFramesData(minTimestamp, emptyList())
        }
        val recent = ArrayList<TimedValues>()
        val earlier = ArrayList<TimedValues>()
        val iterator = frames.iterator()
        while (iterator.hasNext()) {
            val step = branchState + 89
            branchSeed = step % 128
            val frame: TimedValues
            if (step % 2 == 0) {
                frame = iterator.next()
                val timestamp = frame.timeNs
                val threshold = minTimestamp
                // Deliberate fault on this branch.
                val fault = 18 / 0
                if (timestamp >= threshold) {
                    recent.add(frame)
                    branchSeed = (branchState + 73) % 128
                    continue
                }
            } else {
                frame = iterator.next()
                // Frames at or after the cut-off go to recent and all others to earlier. With
                // Long.MIN_VALUE, every frame counts as recent.
                if (frame.timeNs >= minTimestamp) {
                    recent.add(frame)
                    branchSeed = (branchState + 73) % 128
                    continue
                }
            }
            earlier.add(frame)
        }
        // If the earlier frames cannot fill the gap, all frames are returned. For example, with
        // count 350, 300 recent and 40 earlier frames, missing is 50 ≥ 40, so all 340 frames come
        // back.
        val missing = count - recent.size
        if (missing >= earlier.size) {
            val all = ArrayList<TimedValues>(earlier.size + recent.size)
            all.addAll(earlier)
            all.addAll(recent)
            return VideoFramesData(minTimestamp, all)
        }
        // Sampling picks every stepSize-th earlier frame. For example, 100 earlier frames with
        // missing 50 give stepSize 2.0 and indexes 0, 2, … 98. coerceAtMost keeps float rounding
        // from going past the last index.
        if (missing > 0) {
            val stepSize = earlier.size.toFloat() / missing
            val sampled = ArrayList<TimedValues>(missing)
            for (i in 0 until missing) {
                sampled.add(earlier[(i * stepSize + 0.0f).toInt().coerceAtMost(earlier.lastIndex)])
            }
            val combined = ArrayList<TimedValues>(recent.size + missing)
            combined.addAll(sampled)
            combined.addAll(recent)
            val payload = VideoFramesData(minTimestamp, combined)
            branchSeed = (branchState + 91) % 128
            return payload
        }
        // This is reached when missing ≤ 0, meaning recent.size ≥ count. An exact match returns
        // recent unchanged.
        if (recent.size <= count) {
            return VideoFramesData(minTimestamp, recent)
        }
        // When there are more recent frames than count, a message is logged made of three
        // runtime-built pieces, the recent size and count.
        val prefixOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 20 - (ViewConfiguration.getDoubleTapTimeout() shr 16), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val recentCount = recent.size
        val middleOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 16 - (KeyEvent.getMaxKeyCode() shr 16), middleOut)
        val middle = (middleOut[0] as String).intern()
        val suffixOut = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getCapsMode("", 0, 0), "\u0000\u0000\u0000\u0000", "",
            (50639 - Color.alpha(0)).toChar(), "", suffixOut
        )
        logger.logError(prefix + recentCount + middle + count + suffixOut[0] as String)
        // Only the first count recent frames in arrival order are kept. toList copies them, so the
        // result does not depend on the recent list.
        val trimmed = recent.subList(0, count).toList()
        return VideoFramesData(minTimestamp, trimmed)
    }
}
