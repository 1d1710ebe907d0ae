/*
 * Receives YUV_420_888 frames from an ImageReader on a dedicated HandlerThread, wraps the latest
 * image of each callback in a FrameSource built with the config and a shared buffer pool, and
 * hands it to the listener. Plane sizes of the first acquired frame are reported once through
 * FrameMetrics, and the call stack at reader creation is logged. The camera writes into
 * getSurface(), and release() must be called to detach the callback, close the reader on the
 * analysis thread and stop that thread. The companion's decode routine, which produces the thread
 * name, builds its lookup table and offset through static helpers found by reflection via
 * MethodCache.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

class ImageAnalyzer(
    width: Int,
    height: Int,
    private val config: OzConfig,
    private val listener: (FrameSource) -> Unit
) {
    /**
     * The thread name comes from decode in its byte branch, since the bytes argument is non-null,
     * and is interned.
     */
    private val analysisThread = HandlerThread(decode(null, TextUtils.indexOf("", '0') + 128, null, "").intern())
    private val imageReader: ImageReader
    /**
     * compareAndSet flips this once across all callbacks, so extractPlanes runs for at most one
     * frame.
     */
    private val planesReported = AtomicBoolean(false)

    private val bufferPool = FrameSource.BufferPool()

    /**
     * The surface belongs to imageReader, so it stops being usable once release() closes the
     * reader.
     */
    fun getSurface(): Surface = imageReader.surface

    /**
     * The thread must be started before its looper is read, because HandlerThread.getLooper
     * returns null for a thread that is not alive; callbacks then run on that looper rather than
     * the caller's.
     */
    init {
        imageReader = createReader(width, height)
        analysisThread.start()
        imageReader.setOnImageAvailableListener(
            { onImageAvailable(it) },
            Handler(analysisThread.looper)
        )
    }

    /**
     * Must not be called from the analysis thread: the posted close could never run there, and
     * latch.await() would block forever.
     */
    fun release() {
        // Detaching first stops new callbacks from being queued, and posting the close behind any
        // callback already queued lets that frame finish before the reader closes.
        imageReader.setOnImageAvailableListener(null, null)

        val latch = CountDownLatch(1)
        Handler(analysisThread.looper).post {
            closeReader(latch)
        }
        latch.await()
        // quitSafely drains remaining messages, and join waits until the thread has ended.
        analysisThread.quitSafely()
        analysisThread.join()
    }

    /**
     * acquireLatestImage drops older queued images and returns null when none is ready. use closes
     * the image after the listener returns, so the listener must not keep the image beyond the
     * call. A failure while building FrameSource skips the frame silently, but an exception thrown
     * by the listener itself is outside runCatching and propagates.
     */
    private fun onImageAvailable(imageReader: ImageReader) {
        val image = imageReader.acquireLatestImage() ?: return
        image.use {
            runCatching {
                if (planesReported.compareAndSet(false, true)) {
                    extractPlanes(image)
                }
                FrameSource(image, config, bufferPool)
            }.onSuccess { listener(it) }
        }
    }


    /**
     * Assumes planes 0, 1 and 2 are Y, U and V; any failure, such as fewer planes, is swallowed.
     * For a 640x480 frame the first argument is 307200, followed by each plane's remaining bytes
     * and the Y row stride.
     */
    private fun extractPlanes(image: Image) {
        runCatching {
            val ySize = image.planes[0].buffer.remaining()
            val uSize = image.planes[1].buffer.remaining()
            val vSize = image.planes[2].buffer.remaining()
            val rowStride = image.planes[0].rowStride
            FrameMetrics.reportPlaneSizes(
                image.width * image.height, ySize, uSize, vSize,
                rowStride,
            )
        }
    }

    /**
     * A maximum of two images lets the reader hold one image while the next arrives, which
     * acquireLatestImage needs in order to discard stale frames.
     */
    private fun createReader(width: Int, height: Int): ImageReader =
        ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)
            .also { logCallerStack() }

    /**
     * Each entry already ends in a newline and joinToString adds its default ", " separator, so
     * every line after the first starts with a comma and a space.
     */
    private fun logCallerStack() {
        runCatching {
            FrameMetrics.logStackTrace(
                Thread.currentThread().stackTrace.joinToString { "${it.className}.${it.methodName}\n" },
            )
        }
    }

    /**
     * countDown is reached even if close throws, so release() never waits forever on a failed
     * close.
     */
    private fun closeReader(latch: CountDownLatch) {
        runCatching { imageReader.close() }
        latch.countDown()
    }

    companion object {
        private var nameKey: ByteArray? = null
        private var nameSeed = 0
        private val alphabet: CharArray? = charArrayOf()
        private val alphabetSeed = 1898751322
        private val decodeChars = true
        private val decodeBytes = true

        init {
            initNameKey()
        }

        @JvmStatic
        fun initNameKey() {
            // Resets the key that methodName sums over and the seed that decode uses to derive
            // helper method names.
            nameKey = byteArrayOf()
            nameSeed = 0
        }

        // Decodes an encoded string by reversing the input and mapping each code through the resolved alphabet.
        private fun decode(chars: String?, keyOffset: Int, codes: IntArray?, bytes: String?): String {
            // ISO-8859-1 maps each char to one byte, but Kotlin bytes are signed, so the byte
            // branch reads values from -128 to 127.
            val byteInput = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charInput = chars?.toCharArray()
            val cursor = DecodeCursor()
            val original = alphabet
            var table: CharArray? = original
            // Each alphabet entry is passed through a reflected static helper taking an Int, and
            // the returned Chars form the lookup table.
            if (original != null) {
                val decoded = CharArray(original.size)
                for (pos in original.indices) {
                    decoded[pos] = try {
                        var method = MethodCache.find(-1689325443)
                        if (method == null) {
                            val first = (ViewConfiguration.getWindowTouchSlop() shr 8) + 4373
                            val elapsed = SystemClock.elapsedRealtime()
                            val second = (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 44
                            val third = (TextUtils.getOffsetBefore("", 0) + 29075).toChar()
                            val seed = nameSeed
                            val seedByte = seed.toByte()
                            method = MethodCache.load(
                                first, second, third, 1905239111, false,
                                methodName((seed - 1).toByte().toShort(), seedByte, seedByte),
                                arrayOf<Class<*>>(Int::class.java),
                            )
                        }
                        (method as Method).invoke(null, original[pos].code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException that Method.invoke raises, so the
                        // helper's own exception surfaces; other failures are rethrown unchanged.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }

            // A second reflected helper maps alphabetSeed to an offset that is subtracted from
            // every looked-up char.
            val offset = try {
                var method = MethodCache.find(-1695856741)
                if (method == null) {
                    val first = 2073 - MotionEvent.axisFromString("")
                    val second = (ViewConfiguration.getLongPressTimeout() shr 16) + 88
                    val third = (View.resolveSize(0, 0) + 64399).toChar()
                    val seed = nameSeed
                    val seedByte = (seed - 1).toByte()
                    method = MethodCache.load(
                        first, second, third, 1881805729, false,
                        methodName(seedByte.toShort(), (seedByte + 3).toByte(), seed.toByte()),
                        arrayOf<Class<*>>(Int::class.java),
                    )
                }
                (method as Method).invoke(null, alphabetSeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The flags are checked in order (bytes, chars, then int codes), and the chosen
            // branch's input must be non-null because of the !! assertion.
            if (decodeBytes) {
                val input = byteInput!!
                cursor.count = input.size
                val out = CharArray(cursor.count)
                cursor.position = 0
                // Nothing in this loop changes cursor.position; it advances only through the
                // reflected call that receives the cursor.
                while (cursor.position < cursor.count) {
                    val pos = cursor.position
                    // Output is reversed: with three input bytes, out[0] comes from table[input[2]
                    // + keyOffset] - offset, and out[2] comes from input[0].
                    out[pos] = table!![input[cursor.count - 1 - pos] + keyOffset] - offset
                    try {
                        var method = MethodCache.find(13928228)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val first = 3188 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            val second = 44 - View.resolveSize(0, 0)
                            val uptime = SystemClock.uptimeMillis()
                            val third = ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 9567).toChar()
                            val seed = nameSeed
                            val seedByte = (seed - 1).toByte()
                            method = MethodCache.load(
                                first, second, third, -367668450, false,
                                methodName(seedByte.toShort(), (-seedByte).toByte(), seed.toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(out)
            }

            if (decodeChars) {
                val input = charInput!!
                cursor.count = input.size
                val out = CharArray(cursor.count)
                cursor.position = 0
                while (cursor.position < cursor.count) {
                    val pos = cursor.position
                    // This branch subtracts keyOffset from each char code instead of adding it to
                    // a signed byte.
                    out[pos] = table!![input[cursor.count - 1 - pos].code - keyOffset] - offset
                    try {
                        var method = MethodCache.find(13928228)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val first = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3188
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val second = 45 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                            val third = (9568 - TextUtils.indexOf("", "")).toChar()
                            val seed = nameSeed
                            val seedByte = (seed - 1).toByte()
                            method = MethodCache.load(
                                first, second, third, -367668450, false,
                                methodName(seedByte.toShort(), (-seedByte).toByte(), seed.toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(out)
            }

            // For int codes the position is advanced locally rather than through a reflected
            // helper.
            val input = codes!!
            cursor.count = input.size
            val out = CharArray(cursor.count)
            cursor.position = 0
            while (cursor.position < cursor.count) {
                val pos = cursor.position
                out[pos] = table!![input[cursor.count - 1 - pos] - keyOffset] - offset
                cursor.position = pos + 1
            }
            return String(out)
        }

        // Builds a method name from the running sum of the name key bytes.
        private fun methodName(start: Short, offset: Byte, count: Byte): String {
            var index = start + 4
            var value = 116 - offset
            val key = nameKey
            val size = count * 2 + 1
            val out = ByteArray(size)
            var pos = 0
            // Only when the key is null does the first byte also include the starting index.
            if (key == null) {
                value = index + value
            }
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                index++
                if (next == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += key!![index]
                pos = next
            }
        }
    }

}
