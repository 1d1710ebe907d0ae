package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** Request for analyses of an uploaded folder (given here or in the path), one entry per analysis. */
data class AnalysesRequest(
    @SerializedName("analyses") val analyses: List<AnalyseRequest>,
    @SerializedName("folder_id") val folderId: String? = null,
) {
    /** One analysis: its type, metadata echoed back in the reply, the media to use and parameters. */
    data class AnalyseRequest(
        @SerializedName("type") val type: String,
        @SerializedName("meta_data") val metaData: Map<String, Any?>?,
        @SerializedName("source_media") val sourceMedia: List<String>?,
        @SerializedName("params") val params: Any?,
    )
}
