package com.zenmebex.internal

import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse

/** Reply to a media upload: the folder that holds the media and an id for each file. */
data class UploadResponse(
    @SerializedName("folder_id") val folderId: String,
    @SerializedName("media") val media: List<AnalysesResponse.SourceMedia>?,
)
