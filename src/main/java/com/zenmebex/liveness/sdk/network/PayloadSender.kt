package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.RecordsPayload
import com.zenmebex.internal.GsonProvider
import com.zenmebex.internal.AnalysisApi
import com.zenmebex.liveness.sdk.customization.OzConfig

private var hashCounter = 0
private var indexCounter = 1

/**
 * Serializes the pending analysis items, signs them when the config or the signer asks for it,
 * and hands the resulting payload to the current session.
 */
internal class PayloadSender(
    private val pendingItems: List<*>,
    private val client: OzNetworkApi,
) {
    /** Builds the request payload and sends it through the session. */
    suspend fun start() {
        val entry = hashCounter + 105
        indexCounter = entry % 128
        val i = indexCounter + 21
        hashCounter = i % 128
        indexCounter = (hashCounter + 79) % 128
        val element = GsonProvider.gson().toJsonTree(pendingItems)

        val callIndex = OzNetworkApi.callCount + 25
        OzNetworkApi.callIndex = callIndex % 128

        val config: OzConfig = client.config
        if (callIndex % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }

        val payload = if (!config.isSoundEnabled() && !OzNetworkApi.hint(client).hasSession()) {
            RecordsPayload(element)
        } else {
            val s = GsonProvider.gson().toJson(RecordsPayload(element))
            val signed = OzNetworkApi.hint(client).sign(s)
            RecordsPayload(GsonProvider.gson().toJsonTree(signed))
        }

        val sessionState: AnalysisApi = OzNetworkApi.awaitSession(client)
        sessionState.send(payload)

        if (i % 2 != 0) throw NullPointerException()
        if (entry % 2 == 0) throw NullPointerException()
    }
}
