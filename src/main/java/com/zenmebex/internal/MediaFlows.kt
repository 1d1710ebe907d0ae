package com.zenmebex.internal

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The media flows of a capture: the latest map of its media by name, the flow that hands each new
 * map on (MapEmitter), and the collector that takes its events (ReleaseEmitter, ErrorCollector).
 */
class MediaFlows(private val eventCollector: FlowCollector<MediaEvent>) {
    private var mediaMap: Map<String, LosslessMedia> = emptyMap()
    private val mediaMapFlow = MutableSharedFlow<Map<String, LosslessMedia>>(replay = 1)

    companion object {
        @JvmStatic
        fun getEventCollector(flows: MediaFlows): FlowCollector<MediaEvent> = flows.eventCollector

        @JvmStatic
        fun setMediaMap(flows: MediaFlows, map: Map<String, LosslessMedia>) {
            flows.mediaMap = map
        }

        @JvmStatic
        fun getMediaMapFlow(flows: MediaFlows): MutableSharedFlow<Map<String, LosslessMedia>> = flows.mediaMapFlow
    }
}
