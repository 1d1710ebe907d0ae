/*
 * Turns a recorded liveness video into a few still frames: it opens the file with
 * MediaMetadataRetriever, samples frames at the start, at a tag-dependent midpoint and at the end,
 * then scales them and hands them to MediaPacker for the app context. Any exception along the way
 * makes the result null.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.io.File
import java.io.FileInputStream

internal class AnalysisMediaProcessor(private val config: OzConfig, private val eventJournalUploader: EventJournalUploader) {

    // Grabs the first, an intermediate and the last frame of the video, scales them down and packs them into one file
    private fun extractFrames(video: OzAbstractMedia.OzVideo): File? = runCatching {
        val retriever = MediaMetadataRetriever()
        val framesList = mutableListOf<Bitmap>()
        try {
            FileInputStream(video.mediaSource.path).use { inputStream ->
                retriever.setDataSource(inputStream.fd)
                val durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing duration gives 0, so all three sample times become 0 and the opening
                // frame is fetched three times.
                val durationMillis = if (durationString != null) {
                    branchState = (branchCounter + 11) % 128
                    durationString.toLong()
                } else {
                    0L
                }
                val durationMicros = durationMillis * 1000
                // Times are in microseconds: for a 10 s video (10,000,000 µs), a selfie scan
                // samples at 4,000,000 µs and other tags at 5,000,000 µs.
                val quartLength = if (video.tag == OzMediaTag.VideoSelfieScan) {
                    durationMicros / 2.5
                } else {
                    val step = branchState + 67
                    branchCounter = step % 128
                    durationMicros / 2.0
                }
                val frameCandidates = listOf(
                    0L,
                    quartLength.toLong(),
                    durationMicros,
                )
                for (it in frameCandidates) {
                    val frame = retriever.getFrameAtTime(it, MediaMetadataRetriever.OPTION_CLOSEST)
                    // Frames the retriever cannot decode are skipped, so fewer than three bitmaps
                    // may be scaled and packed.
                    if (frame != null) {
                        val step = branchCounter + 63
                        branchState = step % 128
                        framesList.add(frame)
                    }
                }
            }
        } finally {
            // Released in finally so the retriever is freed even when reading throws, before
            // runCatching turns the failure into null.
            retriever.release()
        }

        val scaledFrames = framesList.map {
            branchCounter = (branchState + 57) % 128
            BitmapScaler.scale(it, 320, 240)
        }
        MediaPacker.packBitmaps(LivenessSdk.appContext, scaledFrames)
    }.getOrNull()

    companion object {
        // Shared counters that decide the branches above
        private var branchState = 0
        private var branchCounter = 0
    }
}
