package com.zenmebex.internal

import H1.p_2
import H1.q_2
import H1.r_2
import I1.C_2
import I1.D_2
import I1.E_2
import I1.I_2
import I1.W_2
import I1.Z_2
import I1.m_2
import I1.n_2
import I1.v0_2
import I1.w0_2
import I1.x0_2
import I1.z_2
import J0.A_2
import J0.B_2
import L3.T_2
import Q0.d0_2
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

private const val STRING_KEY = 5548580923394295474L

private val NAME_BYTES = byteArrayOf()

internal suspend fun OzAbstractMediaOzDocumentPhoto.performProcessing(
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
    dstVideo.deleteOnExit()

    val videoSmallSide = if (screenSizePx.width > screenSizePx.height) {
        screenSizePx.width
    } else {
        screenSizePx.height
    }
    val width = videoSmallSide + 16
    val height = screenSizePx.height
    val blackAreaUri = buildUri(context, width, height)
    val blackArea = A_2().apply {
        b = blackAreaUri
        h = 1200L
    }.a()
    val blackAreaClip = C_2(blackArea, false, false, 1_200_000L, 30, I_2.c)

    val video = A_2().apply {
        b = Uri.fromFile(sourceVideo)
        val clipping = B_2()
        val startUs = M0.I_2.v(0L)
        M0.a_2.b(startUs >= 0L)
        clipping.a = startUs
        val endUs = M0.I_2.v(800L)
        M0.a_2.b(endUs == Long.MIN_VALUE || endUs >= 0L)
        clipping.b = endUs
        d = J0.C_2(clipping).a()
    }.a()
    val localConfiguration = video.b
    // Unset duration when the item has no local configuration
    val videoDurationUs = if (localConfiguration == null) -9223372036854775807L else M0.I_2.v(localConfiguration.e)
    val videoClip = C_2(
        video,
        false,
        false,
        videoDurationUs,
        30,
        I_2(ArrayList(), listOf(d0_2.f(width, height)))
    )
    val clip = D_2()
    clip.a.c(blackAreaClip)
    clip.a.f(videoClip, blackAreaClip)
    val media = E_2(clip)
    val mediaItem = m_2(media).a()

    val transformerBuilder = w0_2(context)
    transformerBuilder.k = FileMuxerFactory(dstVideo)
    transformerBuilder.g.a(TransferCallback(this, sourceVideo, dstVideo, cont))
    transformerBuilder.a().b(mediaItem, dstVideo.absolutePath)
}

private class TransferCallback(
    private val photo: OzAbstractMediaOzDocumentPhoto,
    private val sourceFile: File,
    private val destFile: File,
    private val continuation: Continuation<MediaSource>,
) : x0_2 {
    override fun onCompleted(composition: n_2, exportResult: Z_2) {
        photo.onExportFinished(true)
        sourceFile.delete()

        try {
            photo.processExportedFile(sourceFile, destFile)
            continuation.resume(MediaSource.fromFile(destFile))
        } catch (e: Throwable) {
            continuation.resumeWithException(e)
        }
    }

    override fun onError(composition: n_2, exportResult: Z_2, exportException: W_2) {
        photo.onExportFinished(false)
        continuation.resumeWithException(exportException)
    }

    fun onFallbackApplied(composition: n_2, originalRequest: v0_2, fallbackRequest: v0_2) {}
}

// Always writes to the prepared output file, whatever path is requested.
private class FileMuxerFactory(private val outputFile: File) : p_2 {
    @Throws(r_2::class)
    override fun create(path: String): q_2 = z_2().create(outputFile.absolutePath)

    override fun getSupportedSampleMimeTypes(trackType: Int): T_2<String> =
        z_2().a.getSupportedSampleMimeTypes(trackType)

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
            var transform = ReflectionCache.lookup(112962522)
            if (transform == null) {
                transform = ReflectionCache.load(
                    620, 36, 46770.toChar(), -327483424, false, "",
                    arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                )
            }
            val value = (transform as Method).invoke(null, chars[index].code, state, state) as Long
            decoded[index] = value xor (STRING_KEY xor 0x9d5ceff070c11a6cUL.toLong())
            advance(state)
        }
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = decoded[index].toInt().toChar()
            advance(state)
        }
        return String(result)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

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
        current += -source[position]
        position++
    }
}
