package com.zenmebex.internal

import kotlinx.coroutines.flow.FlowCollector

// Turns each analysis event into the controller's session state; any other event clears it.
internal class ResultCollector(private var analysisController: AnalysisController) : FlowCollector<RequestType> {

    override suspend fun emit(value: RequestType) {
        val method = value
        analysisController.sessionState = when {
            method is RequestType.AnalysisRequest ->
                analysisController.licenseApi.createAuthApi(
                    analysisController.requestMode, method.params,
                    analysisController.requestHandler, true, analysisController.journal
                )
            else -> null
        }
    }
}
