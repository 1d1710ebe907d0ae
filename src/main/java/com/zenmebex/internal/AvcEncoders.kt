package com.zenmebex.internal

import android.media.MediaCodecList
import android.media.MediaFormat

// The names of the device's H.264 video encoders, in the platform's order of preference: the
// recorder's report names the first, the one a MediaRecorder picks.
internal object AvcEncoders {
    fun names(): List<String> =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { info -> info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_AVC, true) } }
            .map { it.name }
}
