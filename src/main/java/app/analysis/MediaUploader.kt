package app.analysis

import analysis.request.AnalysisRequest
import analysis.request.RequestBuilder
import analysis.results.Snapshot
import app.decode.ReflectiveStringError
import app.plugin.PluginChannel
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

/**
 * Uploads media files for analysis.
 *
 * @property channel Plugin channel for events
 */
class MediaUploader(
    val channel: PluginChannel,
) {
    /**
     * Uploads media files for analysis.
     *
     * @param mediaToUpload List of media to upload
     * @param analyses List of analyses to perform
     * @param metaData Metadata for the folder
     * @param folderId Optional folder identifier
     * @param container Optional data container
     * @param onSuccess Success callback
     * @param onError Error callback
     */
    fun upload(
        mediaToUpload: List<OzAbstractMedia>,
        analyses: List<Snapshot>,
        metaData: Map<String, Any?>,
        folderId: String?,
        container: DataContainer? = null,
        onSuccess: (List<Map<String, Any?>>) -> Unit,
        onError: (String, String?) -> Unit,
    ) {
        try {
            val requestBuilder = RequestBuilder()
            // When a container is given, mediaToUpload and analyses are ignored; metadata and
            // folderId are still applied.
            if (container != null) {
                requestBuilder.container = container
            } else {
                if (mediaToUpload.isNotEmpty()) requestBuilder.mediaToUpload.addAll(mediaToUpload)
                if (analyses.isNotEmpty()) requestBuilder.addAnalyses(analyses)
            }
            if (metaData.isNotEmpty()) requestBuilder.metadata.putAll(metaData)
            // A null or empty folderId leaves the builder's folderId untouched.
            if (!folderId.isNullOrEmpty()) requestBuilder.folderId = folderId
            // A request needs media, analyses or a container
            if (requestBuilder.mediaToUpload.isEmpty() &&
                requestBuilder.analyses.isEmpty() &&
                requestBuilder.container == null
            ) {
                // Thrown inside the try, so the caller receives it through onError with
                // ERROR_ANALYSIS rather than as an exception.
                throw ReflectiveStringError()
            }
            val builtRequest =
                AnalysisRequest(
                    requestBuilder.analyses,
                    requestBuilder.mediaToUpload,
                    requestBuilder.metadata,
                    requestBuilder.folderId,
                    requestBuilder.container,
                )
            val callback =
                AnalysisCallback(
                    uploader = this,
                    onSuccess = onSuccess,
                    onError = onError,
                )
            // Results and status updates arrive later through the AnalysisCallback. Any Exception
            // raised while building or starting the request is passed to onError.
            builtRequest.start(callback)
        } catch (e: Exception) {
            onError("ERROR_ANALYSIS", e.message)
        }
    }
}
