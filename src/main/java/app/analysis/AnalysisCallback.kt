/*
 * Connects the analysis listener to plugin-channel events and to plain map results. Status updates
 * are sent as typed event maps through the channel taken from the uploader. A finished folder
 * analysis is flattened, converted to string-keyed maps and passed to the success callback. Errors
 * go to the error callback under a fixed code. MediaUploader.upload creates one instance for each
 * request it starts, and the instance holds no mutable state.
 */
package app.analysis

import analysis.request.AnalysisListener
import analysis.request.UploadProgress
import analysis.request.UploadStatus
import analysis.results.AnalysisResult
import analysis.results.AnalysisType
import analysis.results.FolderAnalysis
import analysis.results.Priority
import analysis.results.Resolution
import app.decode.ApiException
import app.plugin.PluginChannel

/**
 * Analysis callback implementation.
 *
 * @property uploader Media uploader instance
 * @property onSuccess Callback for successful analysis
 * @property onError Callback for analysis error
 */
class AnalysisCallback(
    private val uploader: MediaUploader,
    private val onSuccess: (List<Map<String, Any?>>) -> Unit,
    private val onError: (String, String?) -> Unit,
) : AnalysisListener {
    /** Channel for sending upload events. */
    private val channel: PluginChannel = uploader.channel

    /**
     * Handles analysis status updates.
     *
     * @param status Current upload/analysis status
     */
    override fun onStatus(status: UploadStatus) {
        // Only analysis-started and upload-progress statuses produce events, and every other
        // status is dropped. A null progress is sent as 0, so the receiver always gets a number.
        when (status) {
            is UploadStatus.AnalysisStarted ->
                channel.invoke(
                    mapOf(
                        "type" to "analysis",
                        "payload" to emptyMap<String, Any?>(),
                    ),
                )
            is UploadProgress ->
                channel.invoke(
                    mapOf(
                        "type" to "upload",
                        "payload" to
                            mapOf(
                                "index" to status.index,
                                "from" to status.from,
                                "progress" to (status.progress ?: 0),
                            ),
                    ),
                )
            else -> Unit
        }
    }

    /**
     * Handles successful analysis result.
     *
     * @param analysisResult Analysis result container
     */
    override fun onAnalysisResult(analysisResult: FolderAnalysis) {
        // An empty result list still calls onSuccess with an empty list, so the caller gets an
        // answer instead of silence.
        if (analysisResult.analysisResults.isEmpty()) {
            onSuccess(emptyList())
            return
        }
        val flattenList =
            analysisResult.analysisResults
                .flatMap { item ->
                    val resultMedia = item.resultMedia
                    // Only quality results that carry media are split. Each media item gets its
                    // own result, and all other fields are copied from the original. For example,
                    // a quality result with three media becomes three results with one media each,
                    // while a biometry result with three media stays as one result.
                    if (resultMedia.isNullOrEmpty() || item.type != AnalysisType.QUALITY) {
                        listOf(item)
                    } else {
                        resultMedia.map { media ->
                            AnalysisResult(
                                item.resolution,
                                item.type,
                                item.priority,
                                listOf(media),
                                item.confidenceScore,
                                item.analysesId,
                                item.data,
                                item.params,
                                item.error,
                                item.snapshot,
                            )
                        }
                    }
                }

        // Each result becomes a map in which the enums are written as lowercase strings. Any enum
        // value not listed becomes "unknown", and "status" is always true.
        val mapped =
            flattenList.map { result ->
                val data =
                    mapOf(
                        "folderId" to analysisResult.folderId,
                        "type" to
                            when (result.type) {
                                AnalysisType.BIOMETRY -> "biometry"
                                AnalysisType.DOCUMENTS -> "documents"
                                AnalysisType.QUALITY -> "quality"
                                else -> "unknown"
                            },
                        "resolution" to
                            when (result.resolution) {
                                Resolution.SUCCESS -> "success"
                                Resolution.DECLINED -> "declined"
                                Resolution.OPERATOR_REQUIRED -> "operator_required"
                                Resolution.FAILED -> "failed"
                                else -> "unknown"
                            },
                        "errorCode" to result.error?.errorCode,
                        "errorMessage" to result.error?.errorMessage,
                        "mode" to
                            when (result.priority) {
                                Priority.ON_DEVICE -> "on_device"
                                Priority.SERVER_BASED -> "server_based"
                                Priority.HYBRID -> "hybrid"
                                else -> "unknown"
                            },
                        "confidenceScore" to result.confidenceScore,
                        "status" to true,
                    )
                // Null entries are removed, such as errorCode and errorMessage when a result has
                // no error. Consumers then see missing keys instead of null values.
                data.filterValues { it != null }
            }
        onSuccess(mapped)
    }

    /**
     * Handles analysis error.
     *
     * @param error Exception that occurred
     */
    override fun onError(error: ApiException) {
        // MediaUploader uses this same code for failures while building the request, so callers
        // see one code whether the request or the analysis fails.
        onError("ERROR_ANALYSIS", error.message)
    }
}
