/*
 * Stand-ins for media3-transformer's muxer (androidx.media3:media3-transformer is not served by Maven
 * Central): the factory of the muxer that writes an export's output file, and the sample formats that
 * the platform's MP4 muxer (android.media.MediaMuxer) takes. Only the members that this project calls.
 */
package androidx.media3.transformer

import android.media.MediaMuxer
import androidx.media3.common.C
import androidx.media3.common.MimeTypes
import com.google.common.collect.ImmutableList

interface Muxer {
    class MuxerException(message: String, cause: Throwable?) : Exception(message, cause)

    interface Factory {
        @Throws(MuxerException::class)
        fun create(path: String): Muxer

        fun getSupportedSampleMimeTypes(trackType: Int): ImmutableList<String>
    }
}

/** Writes an MP4 file through the platform's MediaMuxer. */
class DefaultMuxer private constructor(val mediaMuxer: MediaMuxer) : Muxer {
    class Factory : Muxer.Factory {
        override fun create(path: String): Muxer =
            try {
                DefaultMuxer(MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4))
            } catch (e: Exception) {
                throw Muxer.MuxerException("Error creating a muxer for $path", e)
            }

        override fun getSupportedSampleMimeTypes(trackType: Int): ImmutableList<String> = when (trackType) {
            C.TRACK_TYPE_VIDEO ->
                ImmutableList.of(MimeTypes.VIDEO_H263, MimeTypes.VIDEO_H264, MimeTypes.VIDEO_MP4V, MimeTypes.VIDEO_H265)
            C.TRACK_TYPE_AUDIO -> ImmutableList.of(MimeTypes.AUDIO_AAC, MimeTypes.AUDIO_AMR_NB, MimeTypes.AUDIO_AMR_WB)
            else -> ImmutableList.of()
        }
    }
}
