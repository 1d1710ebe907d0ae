package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse

/** Reply to a request for analyses: the analyses the server ran. */
data class AnalysesResult(
    @SerializedName("analyses") private val analyses: List<AnalysesResponse>?,
) {
    fun analyses(): List<AnalysesResponse> = analyses ?: emptyList()
}
