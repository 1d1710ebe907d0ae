package com.zenmebex.internal

import android.util.Size
import com.zenmebex.liveness.sdk.core.LivenessSdk

/**
 * The analysis processor's processor of captured media (AnalysisRunner's video processor).
 */
class MediaProcessor {
    // Re-processes a video's source for an analysis whose result is the processed video, sized to
    // the screen; MediaPaddingProcessor.process releases the source once it is processed.
    suspend fun processVideo(source: MediaSource, release: Boolean): MediaSource {
        val context = LivenessSdk.appContext
        val metrics = context.resources.displayMetrics
        return MediaPaddingProcessor().process(context, source, Size(metrics.widthPixels, metrics.heightPixels))
    }
}
