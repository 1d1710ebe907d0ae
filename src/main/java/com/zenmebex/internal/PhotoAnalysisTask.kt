/*
 * Builds a new video from a source clip by placing a short, clipped section of it between two
 * black still-image clips, then exports the result with the Media3 Transformer. performProcessing
 * suspends the caller, assembles the composition and starts the export. FileMuxerFactory forces
 * the output into a prepared file. TransferCallback resumes the suspended caller once: with a
 * MediaSource for the new file on success, or with the failure. The output file name's suffix
 * comes from decryptString, which maps each character through methods loaded by reflection.
 */
package com.zenmebex.internal

import androidx.media3.transformer.Muxer
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Composition
import androidx.media3.transformer.TransformationRequest
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.DefaultMuxer
import androidx.media3.common.MediaItem
import androidx.media3.common.C
import com.google.common.collect.ImmutableList
import androidx.media3.effect.Presentation
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Util
import android.content.Context
import android.net.Uri
import android.util.Size
import java.io.File
import java.lang.reflect.Method
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * XORed with a second constant in decryptString to form the mask applied to every decoded value.
 */
private const val STRING_KEY = 5548580923394295474L

private val NAME_BYTES = byteArrayOf()

/**
 * Returns only when TransferCallback resumes the continuation, either with the exported file or
 * with an exception.
 */
internal suspend fun MediaPaddingProcessor.performProcessing(
    analysis: MediaSource,
    context: Context,
    screenSizePx: Size
): MediaSource = suspendCoroutine { cont ->
    val videoPath = analysis.filePath
    val sourceVideo = File(videoPath)
    val dstVideo = MediaFiles.initFile(
        context,
        "${UUID.randomUUID()}${decryptString("", 30671)}"
    )
    // The output is only scheduled for deletion at normal JVM exit, so it stays usable for the
    // caller after export.
    dstVideo.deleteOnExit()

    // Takes the larger screen dimension. For 1080×2400 it gives 2400, so width = 2416 and height =
    // 2400.
    val videoSmallSide = if (screenSizePx.width > screenSizePx.height) {
        screenSizePx.width
    } else {
        screenSizePx.height
    }
    val width = videoSmallSide + 16
    val height = screenSizePx.height
    val blackAreaUri = MediaPaddingProcessor.createBlankImage(context, width, height)
    val blackArea = MediaItem.Builder().apply {
        setUri(blackAreaUri)
        setImageDurationMs(1200L)
    }.build()
    // The 1,200,000 µs duration matches the 1200 ms image duration set above. The frame rate sets
    // how many frames the still image becomes.
    val blackAreaClip = EditedMediaItem.Builder(blackArea).setRemoveAudio(false).setRemoveVideo(false).setDurationUs(1_200_000L)
        .setFrameRate(30).setEffects(Effects.EMPTY).build()

    val video = MediaItem.Builder().apply {
        setUri(Uri.fromFile(sourceVideo))
        // Clips the source to its first 800 ms (0 to 800,000 µs). The argument checks reject
        // negative positions before they reach the builder.
        val clipping = MediaItem.ClippingConfiguration.Builder()
        val startUs = Util.msToUs(0L)
        Assertions.checkArgument(startUs >= 0L)
        clipping.setStartPositionUs(startUs)
        val endUs = Util.msToUs(800L)
        Assertions.checkArgument(endUs == Long.MIN_VALUE || endUs >= 0L)
        clipping.setEndPositionUs(endUs)
        setClippingConfiguration(clipping.build())
    }.build()
    val localConfiguration = video.localConfiguration
    // Unset duration when the item has no local configuration
    val videoDurationUs = if (localConfiguration == null) C.TIME_UNSET else Util.msToUs(localConfiguration.imageDurationMs)
    // Presentation scales the video to fit inside the same width×height as the black image, so
    // every item in the sequence shares one frame size.
    val videoClip = EditedMediaItem.Builder(video).setRemoveAudio(false).setRemoveVideo(false).setDurationUs(videoDurationUs)
        .setFrameRate(30)
        .setEffects(Effects(ArrayList(), listOf(Presentation.createForWidthAndHeight(width, height, Presentation.LAYOUT_SCALE_TO_FIT))))
        .build()
    val clip = EditedMediaItemSequence.Builder()
    clip.addItem(blackAreaClip)
    // The final order is black, video, black. The same blackAreaClip instance is reused at both
    // ends.
    clip.addItems(videoClip, blackAreaClip)
    val media = clip.build()
    val mediaItem = Composition.Builder(media).build()

    val transformerBuilder = Transformer.Builder(context)
    // Without this factory the muxer would write to whatever path the Transformer passes in.
    transformerBuilder.setMuxerFactory(FileMuxerFactory(dstVideo))
    transformerBuilder.addListener(TransferCallback(this, sourceVideo, dstVideo, cont))
    // start returns at once, and the outcome arrives only through the listener.
    transformerBuilder.build().start(mediaItem, dstVideo.absolutePath)
}

private class TransferCallback(
    private val photo: MediaPaddingProcessor,
    private val sourceFile: File,
    private val destFile: File,
    private val continuation: Continuation<MediaSource>,
) : Transformer.Listener {
    /**
     * Success is logged before verification, so a failed verifyVideo still counts as completed.
     * Any throw from verification, deletion or MediaSource creation resumes the caller with that
     * exception.
     */
    override fun onCompleted(composition: Composition, exportResult: ExportResult) {
        photo.logJournalEntry(true)

        try {
            MediaPaddingProcessor.verifyVideo(sourceFile, destFile)
            // The source is deleted only after verification passes.
            sourceFile.delete()
            continuation.resume(MediaSource.fromFile(destFile))
        } catch (e: Throwable) {
            continuation.resumeWithException(e)
        }
    }

    override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
        photo.logJournalEntry(false)
        continuation.resumeWithException(exportException)
    }

    /**
     * Fallback changes to the request are accepted silently.
     */
    override fun onFallbackApplied(composition: Composition, originalRequest: TransformationRequest, fallbackRequest: TransformationRequest) {}
}

// Always writes to the prepared output file, whatever path is requested.
private class FileMuxerFactory(private val outputFile: File) : Muxer.Factory {
    @Throws(Muxer.MuxerException::class)
    override fun create(path: String): Muxer = DefaultMuxer.Factory().create(outputFile.absolutePath)

    override fun getSupportedSampleMimeTypes(trackType: Int): ImmutableList<String> =
        DefaultMuxer.Factory().getSupportedSampleMimeTypes(trackType)

    fun supportsWritingNegativeTimestampsInEditList(): Boolean = false
}

// Decodes an encrypted string; the per-character transform and the index step are resolved reflectively.
private fun decryptString(encrypted: String, key: Int): String {
    try {
        val chars = encrypted.toCharArray()
        val state = DecryptState()
        state.key = key
        val length = chars.size
        val decoded = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // The method is resolved once and cached by id. Later characters reuse the cached
            // lookup.
            var transform = ReflectionCache.lookup(112962522)
            if (transform == null) {
                transform = ReflectionCache.load(
                    620, 36, 46770.toChar(), -327483424, false, "",
                    arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                )
            }
            // Every character code is passed through the resolved method together with the shared
            // state, and the Long it returns is unmasked on the next line.
            val value = (transform as Method).invoke(null, chars[index].code, state, state) as Long
            decoded[index] = value xor (STRING_KEY xor 0x9d5ceff070c11a6cUL.toLong())
            advance(state)
        }
        val result = CharArray(length)
        // A second pass resets the index and walks it again with the same step. Converting to Int
        // and then Char keeps only the low 16 bits of each value.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = decoded[index].toInt().toChar()
            advance(state)
        }
        return String(result)
    } catch (e: Throwable) {
        // Reflective calls wrap failures, so the underlying cause is rethrown when there is one.
        throw e.cause ?: e
    }
}

/**
 * Moves state.index forward through a reflectively loaded step. Both loops in decryptString rely
 * on it to terminate.
 */
private fun advance(state: DecryptState) {
    var step = ReflectionCache.lookup(-1628893784)
    if (step == null) {
        step = ReflectionCache.load(
            4164, 40, 36013.toChar(), 1948801426, false, methodName(0, 0, 0),
            arrayOf<Class<*>>(Any::class.java, Any::class.java)
        )
    }
    (step as Method).invoke(null, state, state)
}

/**
 * Builds size = 1 - seed*4 characters. With (0, 0, 0) the size is 1, so the loop returns after the
 * first byte and never reads NAME_BYTES.
 */
private fun methodName(seed: Int, offset: Short, start: Byte): String {
    val source = NAME_BYTES
    var position = 4 - start * 3
    var current = 121 - offset * 2
    val size = 1 - seed * 4
    val bytes = ByteArray(size)
    var count = 0
    while (true) {
        bytes[count] = current.toByte()
        if (++count == size) {
            return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
        }
        // Each later byte is the previous one minus the next source byte.
        current += -source[position]
        position++
    }
}
