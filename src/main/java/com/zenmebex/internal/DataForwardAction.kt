package com.zenmebex.internal

import com.zenmebex.internal.CameraContract.ControllerCallbacks

internal class DataForwardAction(
    private val controllerCallbacks: ControllerCallbacks,
    private val container: CameraController,
) : (AnalysisEvent) -> Unit {
    override fun invoke(analysis: AnalysisEvent) {
        controllerCallbacks.onAnalysisEvent(analysis)
        container.pipeline.process(analysis)
    }
}
