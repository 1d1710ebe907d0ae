package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.ResultKind

import kotlinx.coroutines.flow.FlowCollector

// Turns each analysis event into the controller's session state; any other event clears it.
internal class ResultCollector(private var analysisController: AnalysisController) : FlowCollector<RequestType> {

    override suspend fun emit(value: RequestType) {
        val method = value
        analysisController.sessionState = when {
            method is RequestType.Analysis && method.analysisRequest().kind() != ResultKind.DIRECT ->
                analysisController.licenseApi.createAuthApi(
                    analysisController.requestMode, method.analysisRequest(),
                    analysisController.requestHandler, true, analysisController.analysisRequest
                )
            method is RequestType.Analysis -> analysisController.licenseApi.sessionStateFrom(
                method.analysisRequest().content(), analysisController.analysisRequest,
                method.analysisRequest().metadata()
            )
            else -> null
        }
    }
}
