/*
 * Records video into an MPEG-4 file through MediaRecorder, drawing frames from a persistent
 * MediaCodec input surface, and then reads metadata back from the finished file as a capture
 * result. The surface is created lazily and only once, bound to a probe recorder that is prepared
 * and released, and then reused by the recorder that start builds. start must run before
 * awaitResult: start names the file and begins recording, and awaitResult stops the recorder and
 * inspects that file. Counters in the companion are advanced by almost every method, and their
 * parity picks branches. The companion's decoders build the file suffix, the probe path and the
 * track keys, loading helper methods by reflection through MethodCache.
 */
package com.zenmebex.internal

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.ErrorListener
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.io.File
import java.lang.reflect.Method

/**
 * Plays two roles, consuming frames as a CaptureProcessor and forwarding errors as an
 * ErrorListener; the profile and config supply the encoder settings that buildRecorder reads.
 */
internal class VideoRecorder2(
    private val profile: ProfileInfo,
    private val config: OzConfig,
    private val errorListener: ErrorListener
) : CaptureProcessor, ErrorListener {
    /**
     * Set by setOnResult and read only through the callback getter. start invokes it with the
     * wall-clock time just after recording begins and then clears it, so each listener that is set
     * fires at most once.
     */
    private var listener: ((Long) -> Unit)? = null

    /**
     * This is non-null only between start and awaitResult. awaitResult stops, releases and nulls
     * it, so a second awaitResult skips the stop. release frees it without nulling it.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Holds an empty path until start assigns the real file. buildResult opens whatever path this
     * holds, so it names a recording only after start has run.
     */
    private var file = File("")

    /**
     * The lazy delegate runs createInputSurface on the first read of value, from start or from a
     * caller of getSurfaceLazy, and caches the result afterwards. release checks isInitialized so
     * that it never creates a surface only to free it.
     */
    private val inputSurface: Lazy<Surface> = lazy {
        surfaceFlowB = (surfaceFlowA + 45) % 128
        val surface = createInputSurface()
        surfaceFlowA = (surfaceFlowB + 61) % 128
        surface
    }

    // Creates the persistent input surface and binds it once to a recorder that is prepared and released right away.
    private fun createInputSurface(): Surface {
        // The parity of step chooses between two branches that differ only in the argument passed
        // to ImageFormat.getBitsPerPixel, and so in the seed given to decodeSurfaceString. Both
        // branches create the surface in the same way.
        surfaceFlowB = (surfaceFlowA + 47) % 128
        val step = surfaceFlowB + 79
        surfaceFlowA = step % 128
        val surface: Surface
        val path: Any?
        if (step % 2 != 0) {
            surface = MediaCodec.createPersistentInputSurface()
            val out = arrayOfNulls<Any>(1)
            decodeSurfaceString("", -ImageFormat.getBitsPerPixel(1), out)
            path = out[0]
        } else {
            surface = MediaCodec.createPersistentInputSurface()
            val out = arrayOfNulls<Any>(1)
            decodeSurfaceString("", -ImageFormat.getBitsPerPixel(0), out)
            path = out[0]
        }
        // The decoded value is cast to String and used as the probe recorder's output path.
        // Preparing binds the persistent surface to a configured encoder, and a persistent input
        // surface stays usable after its recorder is released.
        val probe = buildRecorder(surface, (path as String).intern())
        probe.prepare()
        probe.release()
        surfaceFlowA = (surfaceFlowB + 63) % 128
        return surface
    }

    /**
     * setInputSurface needs API 23. The annotation only silences lint and adds no runtime check,
     * so callers on older devices reach a missing method.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun buildRecorder(surface: Surface, path: String): MediaRecorder = MediaRecorder().apply {
        // The rotation in degrees is stored in the file's metadata for players to apply; the
        // frames themselves are not rotated.
        setOrientationHint(
            profile.getKind().degrees
        )
        // MediaRecorder enforces the call order here: video source, then output format, then
        // encoder. Moving these calls throws IllegalStateException.
        setVideoSource(MediaRecorder.VideoSource.SURFACE)
        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        setVideoEncoder(
            MediaRecorder.VideoEncoder.H264
        )
        setOutputFile(path)
        // The record limit becomes the encoding bit rate only when it is positive; zero or a
        // negative value leaves the encoder's default rate. For example, a limit of 2000000 asks
        // for about 2 Mbit/s.
        config.getRecordLimit().takeIf { it > 0 }?.let {
            flowCounterA = (flowCounterB + 105) % 128
            setVideoEncodingBitRate(
                it
            )
            flowCounterA = (flowCounterB + 9) % 128
        }
        // The frame size comes from the profile, which is read twice, once for width and once for
        // height.
        setVideoSize(
            profile.getSize().width,
            profile.getSize().height
        )
        // The frame rate is fixed at 30 no matter what the profile or config hold.
        setVideoFrameRate(30)
        // The surface must be set before prepare. The recorder returned here is configured but not
        // prepared, so each caller prepares it.
        setInputSurface(surface)
    }.also {
        // The counter advances after every build, and when the step is even, NullPointerException
        // is thrown instead of returning the recorder.
        val step = flowCounterA + 91
        flowCounterB = step % 128
        if (step % 2 == 0) throw NullPointerException()
    }

    /**
     * The error reaches the outer listener before the counter branch runs, so it is delivered even
     * when an exception follows.
     */
    override fun onError(error: Throwable) {
        flowCounterA = (flowCounterB + 73) % 128
        errorListener.onError(error)
        val step = flowCounterB + 15
        flowCounterA = step % 128
        if (step % 2 != 0) throw ArithmeticException("/ by zero")
    }

    /**
     * Frames reach the encoder through the input surface, not through this callback, so the
     * processor argument goes unused and only the counters move.
     */
    override fun onFrame(processor: FrameSource) {
        flowCounterA = (flowCounterB + 103) % 128
        flowCounterB = (flowCounterA + 87) % 128
    }

    /**
     * stop finalizes the MPEG-4 container, and MediaRecorder throws RuntimeException from stop
     * when no valid data was recorded. The release after stop frees the encoder before buildResult
     * opens the file.
     */
    override suspend fun awaitResult(): CaptureProcessor.Result {
        recorder?.let {
            flowCounterB = (flowCounterA + 77) % 128
            it.stop()
            it.release()
            flowCounterA = (flowCounterB + 105) % 128
        }
        recorder = null
        // The result is built from the file even when no recorder was running, so the file from an
        // earlier start is read again.
        return buildResult()
    }

    /**
     * The order matters: name the file, build a recorder on the lazy surface (creating it on first
     * use), prepare, start, and notify. The beautify argument is not read.
     */
    override fun start(
        context: Context,
        tag: String,
        beautify: Int
    ) {
        val suffix = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 5, suffix)
        // The decoded suffix is appended to the tag, and MediaFiles.initFile turns that name into
        // the file in the given context.
        file = MediaFiles.initFile(context, "$tag${suffix[0] as String}")
        val started = buildRecorder(
            surface = inputSurface.value,
            path = file.absolutePath
        )
        // The recorder is stored before prepare, so release can still free it if prepare throws.
        recorder = started
        val step = flowCounterB + 73
        flowCounterA = step % 128
        // MediaRecorder requires prepare to succeed before start.
        started.prepare()
        if (step % 2 != 0) throw ArithmeticException("/ by zero")
        recorder?.let {
            it.start()
            flowCounterB = (flowCounterA + 17) % 128
        }
        // The callback getter returns the stored listener, so the timestamp in milliseconds marks
        // the moment right after the encoder started.
        callback?.invoke(System.currentTimeMillis())
        // Clearing the listener keeps a later start from reusing a listener meant for this
        // recording.
        setOnResult(null)
    }

    /**
     * The listener is stored before the parity check, so it is kept even on the branch that
     * throws.
     */
    override fun setOnResult(listener: ((Long) -> Unit)?) {
        val step = flowCounterB + 39
        var next = step % 128
        flowCounterA = next
        val parity = step % 2
        this.listener = listener
        if (parity != 0) throw NullPointerException()
        next += 103
        flowCounterB = next % 128
    }

    /**
     * A throw on an even step happens before anything is released. Otherwise the recorder is
     * released and left non-null, and the surface is released only if the lazy delegate ever
     * created it.
     */
    override fun release() {
        val step = flowCounterA + 97
        flowCounterB = step % 128
        if (step % 2 == 0) throw NullPointerException()
        recorder?.release()
        (if (inputSurface.isInitialized()) inputSurface.value else null)?.release()
        flowCounterA = (flowCounterB + 115) % 128
    }

    /**
     * This getter runs a counter step on every read, and an odd step throws before the listener is
     * returned.
     */
    private val callback: ((Long) -> Unit)?
        get() {
            val step = flowCounterB + 47
            flowCounterA = step % 128
            if (step % 2 != 0) throw NullPointerException()
            return listener
        }

    /**
     * Returns the Lazy itself rather than its value, so the caller decides when the surface is
     * created. After release, the same released instance is still returned.
     */
    fun getSurfaceLazy(): Lazy<Surface> {
        val counter = flowCounterB
        val step = counter + 121
        flowCounterA = step % 128
        if (step % 2 != 0) throw NullPointerException()
        val surface = inputSurface
        flowCounterA = (counter + 113) % 128
        return surface
    }

    /**
     * Opens the recorded file twice, first through MediaMetadataRetriever for container metadata
     * and then through MediaExtractor for the first track's format, releasing each one before the
     * next step.
     */
    private fun buildResult(): CaptureProcessor.Result {
        val retriever = MediaMetadataRetriever()
        // If setDataSource fails, the retriever is released first and the failure is then rethrown
        // to awaitResult.
        runCatching { retriever.setDataSource(file.absolutePath) }.onFailure { retriever.release() }.getOrThrow()
        // Gives the duration in milliseconds, with a missing or unparsable value becoming 0.
        val duration = runCatching {
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        }.getOrDefault(0L)
        // Kept as the raw string and parsed later with toLongOrNull, so a missing or non-numeric
        // bit rate yields null in the result.
        val bitrate = runCatching {
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
        }.getOrNull()
        // The frame-count key exists from API 28 onward. Below that the count is null; with the
        // key but no value it is 0.
        val frameCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runCatching {
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)?.toIntOrNull() ?: 0
            }.getOrNull()
        } else {
            null
        }
        retriever.release()
        // Track 0 is read without checking the track count. A failure in setDataSource or
        // getTrackFormat releases the extractor and rethrows.
        val extractor = MediaExtractor()
        val trackFormat = runCatching {
            extractor.setDataSource(file.absolutePath)
            extractor.getTrackFormat(0)
        }.onFailure { extractor.release() }.getOrThrow()
        // Reads an integer from the track format under a decoded key, and any failure, such as a
        // missing key, gives 0.
        val firstTrackValue = runCatching {
            val key = arrayOfNulls<Any>(1)
            decodeChars("", 52963 - TextUtils.getTrimmedLength(""), key)
            trackFormat.getInteger((key[0] as String).intern())
        }.getOrDefault(0)
        // Works the same way as the value above, under a second decoded key, defaulting to 0 on
        // failure.
        val secondTrackValue = runCatching {
            val key = arrayOfNulls<Any>(1)
            decodeChars("", KeyEvent.normalizeMetaState(0) + 42061, key)
            trackFormat.getInteger((key[0] as String).intern())
        }.getOrDefault(0)
        extractor.release()
        val payload = MediaSource.fromFile(file)
        // The encoder name is the first entry of AvcEncoders.names(), or null when that list is
        // empty.
        return CaptureProcessor.Result(
            payload,
            bitrate?.toLongOrNull(),
            duration,
            firstTrackValue,
            secondTrackValue,
            AvcEncoders.names().firstOrNull(),
            frameCount
        )
    }

    private companion object {
        /**
         * Read by decodeMethodName only after its first byte, so a one-byte name never touches it.
         */
        private val decodeTable: ByteArray? = byteArrayOf()
        private val decodeSeed = 122

        // Rolling counters whose parity selects the branch taken in the methods above and below.
        private var stringCounterA = 0
        private var stringCounterB = 1
        private var flowCounterA = 0
        private var flowCounterB = 1

        /**
         * decodeBlocks maps each entry through a reflective call and copies the result into its
         * round-key table.
         */
        private val cipherKey: IntArray? = intArrayOf()
        /**
         * Combined with a fixed constant in decodeChars to mask each transformed char.
         */
        private val cipherSalt = 276004504626867345L

        /**
         * Read by surfaceDecodeName after its first byte.
         */
        private val surfaceDecodeTable: ByteArray? = byteArrayOf()
        private val surfaceDecodeSeed = 88
        private var surfaceCounterA = 0
        private var surfaceCounterB = 1
        private var surfaceFlowA = 0
        private var surfaceFlowB = 1
        /**
         * XORed with a fixed constant to seed BlockDecodeState.prepare, and also passed unchanged
         * to the per-char transform.
         */
        private val surfaceKey = -956907101295564367L

        // Decodes an encrypted string stored as pairs of ints: 64-bit blocks run through 16 Feistel rounds.
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // The cipher key is mapped twice through the same reflective method, and only the
            // second mapping fills the table, which therefore needs at least 18 entries because
            // the rounds read table[0] to table[17]. A null cipher key fails at the !!.
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            val intType = Int::class.javaPrimitiveType
            var key = cipherKey
            if (key != null) {
                val size = key.size
                val mapped = IntArray(size)
                var index = 0
                while (index < size) {
                    mapped[index] = try {
                        val method = MethodCache.getAnalyses(135063419) ?: MethodCache.loadMethod(
                            1800 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                            TextUtils.indexOf("", "", 0) + 85,
                            (1 - ViewConfiguration.getScrollFriction()
                                .let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }).toChar(),
                            -489835711,
                            false,
                            decodeMethodName(0, 0, 0x36),
                            arrayOf<Class<*>?>(intType)
                        )
                        (method as Method).invoke(null, key[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                    stringCounterB = (stringCounterA + 61) % 128
                }
                key = mapped
            }
            val keyLength = key!!.size
            val table = IntArray(keyLength)
            var source = cipherKey
            if (source != null) {
                stringCounterB = (stringCounterA + 81) % 128
                val size = source.size
                val mapped = IntArray(size)
                for (index in 0 until size) {
                    mapped[index] = try {
                        val method = MethodCache.getAnalyses(135063419) ?: MethodCache.loadMethod(
                            1799 - View.getDefaultSize(0, 0),
                            85 - TextUtils.indexOf("", "", 0),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            -489835711,
                            false,
                            decodeMethodName(0, 0, 0x36),
                            arrayOf<Class<*>?>(intType)
                        )
                        (method as Method).invoke(null, source[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = mapped
            }
            System.arraycopy(source, 0, table, 0, keyLength)
            state.index = 0
            while (true) {
                val position = state.index
                // The loop ends once state.index passes data.size. Only the first length chars are
                // kept, so length must not exceed twice the data size.
                if (position >= data.size) {
                    out[0] = String(chars, 0, length)
                    return
                }
                // Each block takes two ints and splits each into a high and a low 16-bit char; for
                // example, 0x00410042 gives 0x0041 and then 0x0042.
                val first = data[position]
                val high = (first shr 16).toChar()
                block[0] = high
                val low = first.toChar()
                block[1] = low
                val nextHigh = (data[position + 1] shr 16).toChar()
                block[2] = nextHigh
                val nextLow = data[position + 1].toChar()
                block[3] = nextLow
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                // flipKeys runs on the table before the rounds and again after them, around every
                // block.
                BlockState.flipKeys(table)
                var round = 0
                while (round < 16) {
                    val step = stringCounterA + 119
                    stringCounterB = step % 128
                    // On an even step, round jumps by 17, which ends the loop after that single
                    // round; on an odd step it advances by one.
                    if (step % 2 == 0) {
                        state.left = state.left xor table[round]
                        val mixed = BlockState.mix(state.left)
                        val result = try {
                            val method = MethodCache.getAnalyses(-1001374723) ?: MethodCache.loadMethod(
                                View.MeasureSpec.getSize(0) + 2470,
                                43 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                781283271,
                                false,
                                decodeMethodName(0, 0, 0x35),
                                arrayOf<Class<*>?>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round += 17
                    } else {
                        state.left = state.left xor table[round]
                        val mixed = BlockState.mix(state.left)
                        val result = try {
                            val method = MethodCache.getAnalyses(-1001374723) ?: MethodCache.loadMethod(
                                TextUtils.getOffsetAfter("", 0) + 2470,
                                43 - TextUtils.getTrimmedLength(""),
                                Color.blue(0).toChar(),
                                781283271,
                                false,
                                decodeMethodName(0, 0, 0x35),
                                arrayOf<Class<*>?>(Any::class.java, intType, Any::class.java, Any::class.java)
                            )
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round++
                    }
                    stringCounterA = (stringCounterB + 105) % 128
                }
                // The halves are swapped back after the last round and whitened with table[16] and
                // table[17] before being split into four chars.
                val left = state.left
                val right = state.right
                state.left = right
                state.right = left
                val newRight = left xor table[16]
                state.right = newRight
                val newLeft = right xor table[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.flipKeys(table)
                // Nothing in this loop body advances state.index; it changes only through the
                // reflective call below, which receives state.
                val offset = state.index
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    val method = MethodCache.getAnalyses(-2063145078) ?: MethodCache.loadMethod(
                        1523 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        TextUtils.getTrimmedLength("") + 41,
                        ((ViewConfiguration.getScrollBarSize() shr 8) + 35846).toChar(),
                        1875358640,
                        false,
                        decodeMethodName(0, 0, 0x33),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                stringCounterA = (stringCounterB + 33) % 128
            }
        }

        // Decodes an encrypted string one char at a time with a reflectively loaded char transform.
        private fun decodeChars(s: String?, seed: Int, out: Array<Any?>) {
            // A null string leaves chars null, and the !! then throws.
            val chars: CharArray?
            if (s != null) {
                val step = stringCounterB + 119
                stringCounterA = step % 128
                if (step % 2 != 0) {
                    s.toCharArray()
                    throw ArithmeticException("/ by zero")
                }
                chars = s.toCharArray()
            } else {
                chars = null
            }
            val state = DecodeState()
            state.seed = seed
            val length = chars!!.size
            val values = LongArray(length)
            val intType = Int::class.javaPrimitiveType
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= chars.size) break
                val step = stringCounterB + 73
                stringCounterA = step % 128
                // The odd-step branch ORs the transformed value with the masked salt, while the
                // even-step branch XORs it, so the branch taken changes every decoded char.
                if (step % 2 != 0) {
                    val current = chars[position]
                    val value = try {
                        val method = MethodCache.getAnalyses(112962522) ?: MethodCache.loadMethod(
                            TextUtils.indexOf("", '0') + 621,
                            (KeyEvent.getMaxKeyCode() shr 16) + 36,
                            ((KeyEvent.getMaxKeyCode() shr 16) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>?>(intType, Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, current.code, state, state) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = value or (cipherSalt or 0x9d5ceff070c11a6cuL.toLong())
                    try {
                        val method = MethodCache.getAnalyses(-1628893784) ?: MethodCache.loadMethod(
                            4165 - SystemClock.uptimeMillis().compareTo(0L),
                            ExpandableListView.getPackedPositionChild(0L) + 41,
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeMethodName(0, 0, 0),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = chars[position]
                    val value = try {
                        val method = MethodCache.getAnalyses(112962522) ?: MethodCache.loadMethod(
                            620 - (ViewConfiguration.getScrollBarSize() shr 8),
                            35 - android.os.Process.getGidForName(""),
                            (46770 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>?>(intType, Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, current.code, state, state) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = value xor (cipherSalt xor 0x9d5ceff070c11a6cuL.toLong())
                    try {
                        val method = MethodCache.getAnalyses(-1628893784) ?: MethodCache.loadMethod(
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 4164,
                            40 - TextUtils.getCapsMode("", 0, 0),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeMethodName(0, 0, 0),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass keeps only the low 16 bits of each long as a char, and it again
            // relies on the reflective call to advance state.index.
            val result = CharArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= chars.size) {
                    out[0] = String(result)
                    return
                }
                result[position] = values[position].toInt().toChar()
                try {
                    val method = MethodCache.getAnalyses(-1628893784) ?: MethodCache.loadMethod(
                        ViewConfiguration.getScrollFriction()
                            .let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 4163,
                        41 - SystemClock.elapsedRealtime().compareTo(0L),
                        (36013 - Color.argb(0, 0, 0, 0)).toChar(),
                        1948801426,
                        false,
                        decodeMethodName(0, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                stringCounterB = (stringCounterA + 21) % 128
            }
        }

        // Decodes the string used by the surface probe: every char after a 4-char header goes through a reflective transform.
        private fun decodeSurfaceString(s: String?, seed: Int, out: Array<Any?>) {
            // prepare returns a char array whose first four chars act as a header. The loop starts
            // at position 4 and XORs each char with header char position % 4 before the reflective
            // transform, which also gets the offset past the header and surfaceKey.
            val chars: CharArray?
            if (s != null) {
                val step = surfaceCounterB + 41
                surfaceCounterA = step % 128
                if (step % 2 != 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                chars = s.toCharArray()
            } else {
                chars = null
            }
            val state = BlockDecodeState()
            val decoded = BlockDecodeState.prepare(surfaceKey xor 0xece45d975dedad32uL.toLong(), chars, seed)
            val longType = Long::class.javaPrimitiveType
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= decoded.size) break
                surfaceCounterA = (surfaceCounterB + 77) % 128
                state.offset = position - 4
                val offset = position - 4
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val key = surfaceKey
                decoded[position] = try {
                    val method = MethodCache.getAnalyses(408957760) ?: MethodCache.loadMethod(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3402,
                        android.os.Process.getElapsedCpuTime().compareTo(0L) + 40,
                        (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 47620).toChar(),
                        -224303238,
                        false,
                        surfaceDecodeName(0, 1, 0),
                        arrayOf<Class<*>?>(longType, longType, longType)
                    )
                    (method as Method).invoke(null, mixed, offset.toLong(), key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    val method = MethodCache.getAnalyses(359448991) ?: MethodCache.loadMethod(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 4204,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 37,
                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                        -5401179,
                        false,
                        surfaceDecodeName(0, 0, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The header is dropped, so a decoded array of length n gives a string of n - 4 chars.
            val result = String(decoded, 4, decoded.size - 4)
            val step = surfaceCounterB + 101
            surfaceCounterA = step % 128
            if (step % 2 != 0) throw ArithmeticException("/ by zero")
            out[0] = result
        }

        // Builds the name of a reflectively loaded method from the decode table.
        private fun decodeMethodName(start: Int, lengthSeed: Int, valueSeed: Int): String {
            val table = decodeTable
            var index = 3 - start * 4
            val length = 1 - lengthSeed * 2
            var value = 121 - valueSeed
            val bytes = ByteArray(length)
            // With no table, the first byte becomes index + length instead of the seeded value.
            if (table == null) {
                value = index + length
            }
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                index++
                value = table!![index] + value
                position = next
            }
        }

        // Builds the name of a reflectively loaded method for the surface probe.
        private fun surfaceDecodeName(lengthSeed: Int, valueSeed: Int, start: Int): String {
            val table = surfaceDecodeTable
            val last = lengthSeed * 3
            var index = start * 2 + 4
            var value = 100 - valueSeed * 3
            val bytes = ByteArray(last + 1)
            var position = -1
            // With no table, the first value is shifted by the start index, and the index moves
            // one step ahead.
            if (table == null) {
                value = index + value
                index++
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                value += table!![index]
                index++
            }
        }
    }
}
