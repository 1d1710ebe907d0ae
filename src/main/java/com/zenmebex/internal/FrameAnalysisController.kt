package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The analysis of an action's frames, the camera controller's pipeline: once started
 * (SessionStartAction) it hands the action's media the score that the action's frame processor
 * gives its frames, or 0.6 where there is no processor (ConfidenceScoreTask).
 */
internal class FrameAnalysisController(
    private val scope: CoroutineScope,
    private val media: OzAbstractMedia,
    private val processor: ActionFrameProcessor?,
) {
    fun start() {
        scope.launch(block = ConfidenceScoreTask(this))
    }

    companion object {
        @JvmStatic
        fun mediaOf(controller: FrameAnalysisController): OzAbstractMedia = controller.media

        @JvmStatic
        fun processorOf(controller: FrameAnalysisController): ActionFrameProcessor? = controller.processor
    }
}
