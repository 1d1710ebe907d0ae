/*
 * Fetches analysis results from the repository under a two-minute time limit and builds the list
 * of media to report from them. For each result item, collectMedia picks either the original
 * source media, a freshly re-processed video copy or the video's best shot, depending on the
 * snapshot origin and on both resolutions. It then sets the result's confidence score on the
 * chosen media. The caller's previews set is changed in place: each source that is used is removed
 * from it, and the sources that remain are appended after the chosen media.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import analysis.results.AnalysisResult
import analysis.results.Origin
import analysis.results.Resolution
import analysis.results.Snapshot
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.util.Date
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation

class AnalysisRunner(
    private val analysisRepository: MediaAnalysisManager,
    private val sdkContext: ContextHolder,
    private val config: OzConfig,
    private val scope: CoroutineScope,
    private val videoProcessor: MediaProcessor,
) {

    internal suspend fun fetchWithTimeout(
        resultId: String?,
        requests: Map<String?, Snapshot>,
    ): List<AnalysisResult> {
        // If the repository call takes longer than 120000 ms, withTimeout cancels it and throws
        // TimeoutCancellationException to the caller instead of returning a partial list.
        return withTimeout(timeMillis = 120000L) {
            analysisRepository.fetchAnalyses(resultId, requests)
        }
    }

    // Re-processes the video's source and returns a copy stamped with the current time.
    private suspend fun analyseVideo(media: OzAbstractMedia.OzVideo): OzAbstractMedia {
        val videoSource: MediaSource = videoProcessor.processVideo(media.mediaSource, true)
        return media.copy(
            mediaSource = videoSource,
            iat = TimeUtils.toTimestamp(Date()),
        )
    }

    // Picks the media to report for every analysed item, removes the used sources
    // from [previews] and appends whatever is left in [previews] to the result.
    internal suspend fun collectMedia(
        photos: List<AnalysisResult>,
        previews: MutableSet<OzAbstractMedia>,
    ): List<OzAbstractMedia> {
        val collectedMedia = mutableListOf<OzAbstractMedia>()
        for (photo in photos) {
            collectedMedia += photo.resultMedia.mapNotNull { media ->
                val origin: Origin = photo.snapshot?.origin ?: return@mapNotNull null
                val sourceMediaLocal = media.getSourceMedia()?.getMedia() ?: return@mapNotNull null
                // The source is removed even when Origin.NONE later drops it, so that source is
                // not re-added as a leftover preview.
                previews.remove(sourceMediaLocal)
                // Only a video source whose media succeeded and whose result did not fail is
                // chosen by origin. Photos and failed results keep their source media unchanged.
                val resultMedia: OzAbstractMedia? =
                    if (sourceMediaLocal is OzAbstractMedia.OzVideo &&
                        media.getResolution() == Resolution.SUCCESS &&
                        photo.resolution != Resolution.FAILED
                    ) {
                        when (origin) {
                            Origin.VIDEO -> sourceMediaLocal
                            Origin.PROCESSED_VIDEO -> analyseVideo(sourceMediaLocal)
                            Origin.BEST_SHOT -> sourceMediaLocal.getBestShotMedia() ?: sourceMediaLocal
                            Origin.NONE -> null
                        }
                    } else {
                        sourceMediaLocal
                    }
                // apply mutates the chosen media in place and returns it. A null from Origin.NONE
                // stays null and mapNotNull drops it.
                resultMedia?.apply { onDeviceConfidenceScore = photo.confidenceScore }
            }
        }
        return collectedMedia + previews
    }

    companion object {
        // Resumes the runner's four-argument suspending step from its continuation (AnalysisContinuation).
        // The step's body is lost and no file holds it under another name.
        @JvmStatic
        internal fun runAnalysis(runner: AnalysisRunner, a: Any?, b: Any?, c: Any?, d: Any?, continuation: Continuation<*>): Any? =
            throw UnsupportedOperationException("its body is lost in the first commit")
    }
}
