package com.zenmebex.internal

import kotlinx.coroutines.flow.FlowCollector

// Turns each analysis event into the controller's session state; any other event clears it.
internal class ResultCollector(private var analysisController: AnalysisController) : FlowCollector<RequestType> {

    override suspend fun emit(value: RequestType) {
        analysisController.sessionState = when {
            value is RequestType.AnalysisRequest ->
                analysisController.licenseApi.createAuthApi(
                    analysisController.requestMode, value.params,
                    analysisController.requestHandler, true, analysisController.journal
                )
            else -> null
        }
    }
}
