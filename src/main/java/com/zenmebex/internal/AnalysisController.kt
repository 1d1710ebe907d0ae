/*
 * Builds a request handler and, at construction, launches a coroutine that feeds the handler's
 * event flow into a ResultCollector, which writes sessionState back into this controller. Callers
 * then wait for that state with awaitSessionState, send requests for authorization, or reset the
 * handler. The mutable sessionState is the only link between the collecting coroutine and waiting
 * callers.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.AnalysisParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class AnalysisController(
    scope: CoroutineScope,
    analysisRequestSender: AnalysisRequestSender,
    internal val requestMode: RequestMode,
    internal val licenseApi: LicenseApi,
    internal val journal: EventJournalUploader
) {

    internal var sessionState: AnalysisApi? = null
    internal val requestHandler = NetworkRequestHandler(requestMode, analysisRequestSender, licenseApi, journal)

    init {
        // Collection runs in the supplied scope, so sessionState only updates while that scope
        // stays active.
        scope.launch {
            val analysisFlow = requestHandler.events()
            analysisFlow.collect(ResultCollector(this@AnalysisController))
        }
    }

    fun currentRequest(): AnalysisParams? = requestHandler.currentParams()

    fun reset() {
        requestHandler.reset()
    }

    fun hasSessionState(): Boolean = sessionState != null

    // Polls every 200 ms until a session state has been collected, for at most 2000 ms.
    suspend fun awaitSessionState(): AnalysisApi? = withTimeoutOrNull(2000L) {
        // If the state is already set, this returns it at once; if none appears within the
        // timeout, the result is null.
        while (!hasSessionState()) {
            delay(200L)
        }
        sessionState
    }

    suspend fun send(request: AnalysisParams?): AuthToken? = requestHandler.authorize(request)

    companion object {
        fun create(
            analysisRequestSender: AnalysisRequestSender,
            requestMode: RequestMode,
            licenseApi: LicenseApi,
            journal: EventJournalUploader,
            scope: CoroutineScope
        ): AnalysisController =
            AnalysisController(scope, analysisRequestSender, requestMode, licenseApi, journal)
    }

}
