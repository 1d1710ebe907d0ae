/*
 * Gson fills these types from the server's JSON when OzNetworkApi.requestAnalyses reads a folder's
 * analyses, matching each field to its snake_case key. Every field is nullable, so a key the
 * server leaves out stays null rather than failing the parse, and readers must check each value.
 */
package com.zenmebex.liveness.sdk.network.model

import com.google.gson.annotations.SerializedName

/** One analysis as the server reports it: its status, scores and the media it looked at. */
data class AnalysesResponse(
    @SerializedName("analyse_id") val analyseId: String?,
    @SerializedName("folder_id") val folderId: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("resolution_status") val resolution: String?,
    @SerializedName("results_data") val resultsData: ResultsData?,
    @SerializedName("source_media") val sourceMedia: List<SourceMedia>?,
    @SerializedName("results_media") val resultsMedia: List<ResultsMedia>?,
    @SerializedName("meta_data") val metaData: Map<String, Any?>?,
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("error_message") val errorMessage: String?,
) {
    /**
     * The same pair of confidence scores serves the whole analysis and each entry of resultsMedia.
     */
    data class ResultsData(
        @SerializedName("confidence_spoofing") val confidenceSpoofing: Double?,
        @SerializedName("confidence_biometry") val confidenceBiometry: Double?,
    )

    /**
     * One media file of the folder that the analysis took as input, with the tags it was uploaded
     * under.
     */
    data class SourceMedia(
        @SerializedName("media_id") val mediaId: String?,
        @SerializedName("media_type") val mediaType: String?,
        @SerializedName("tags") val tags: List<String>?,
        @SerializedName("original_name") val originalName: String?,
    )

    /**
     * A per-media result, tied to its input by the source media, image or video id.
     */
    data class ResultsMedia(
        @SerializedName("source_media_id") val sourceMediaId: String?,
        @SerializedName("source_image_id") val sourceImageId: String?,
        @SerializedName("source_video_id") val sourceVideoId: String?,
        @SerializedName("resolution_status") val resolution: String?,
        @SerializedName("results_data") val resultsData: ResultsData?,
    )
}
