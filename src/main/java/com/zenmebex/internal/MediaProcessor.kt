package com.zenmebex.internal

/**
 * The analysis processor's processor of captured media (AnalysisRunner's video processor).
 */
class MediaProcessor {
    // Re-processes a video's source for an analysis whose result is the processed video; its
    // body is lost in the first commit, and no other file holds it.
    suspend fun processVideo(source: MediaSource, release: Boolean): MediaSource =
        throw UnsupportedOperationException("video processing is lost in the first commit")
}
