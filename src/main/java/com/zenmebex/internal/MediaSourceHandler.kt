package com.zenmebex.internal

/**
 * Takes the media sources that a flow hands on through its collector (ShotDataCollector), in the
 * order they come.
 */
class MediaSourceHandler {
    private val sources = mutableListOf<MediaSource>()

    companion object {
        suspend fun handleMediaSource(handler: MediaSourceHandler, source: MediaSource) {
            synchronized(handler.sources) { handler.sources.add(source) }
        }
    }
}
