package analysis.request

import analysis.results.AnalysisResult
import analysis.results.FolderAnalysis
import analysis.results.Resolution
import analysis.results.Snapshot
import android.os.Handler
import android.os.Looper
import app.decode.ApiException
import com.zenmebex.internal.AnalysesRequest
import com.zenmebex.internal.GsonProvider
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.network.EventEmitter
import com.zenmebex.liveness.sdk.network.OzNetworkApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * A request to analyse media: the analyses to run, extra media to upload with them, the folder's
 * metadata, the folder to upload into (none: a new one) and a data container that replaces the media.
 */
class AnalysisRequest(
    val analyses: List<Snapshot>,
    val mediaToUpload: List<OzAbstractMedia>,
    val metadata: Map<String, Any?>,
    val folderId: String?,
    val container: DataContainer?,
) {
    /**
     * Runs the request through the SDK's analysis processor: on-device analyses on the device, the
     * others over the API connection. Status, result and error reach [listener] on the main thread.
     */
    fun start(listener: AnalysisListener) {
        val main = Handler(Looper.getMainLooper())
        // The processor reports the status from its worker thread and the outcome on the main thread.
        val onMain = object : AnalysisListener {
            override fun onStatus(status: UploadStatus) {
                main.post { listener.onStatus(status) }
            }

            override fun onAnalysisResult(analysisResult: FolderAnalysis) = listener.onAnalysisResult(analysisResult)

            override fun onError(error: ApiException) = listener.onError(error)
        }
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { LivenessSdk.analysisProcessor }
                .onSuccess { it.analyze(this@AnalysisRequest, onMain) }
                .onFailure { e ->
                    main.post { listener.onError(e as? ApiException ?: ApiException(e.message ?: e.cause?.message ?: e.toString(), e)) }
                }
        }
    }

    private suspend fun run(api: OzNetworkApi, onStatus: (UploadStatus) -> Unit): FolderAnalysis {
        val media = (mediaToUpload + analyses.flatMap { it.media }).distinct()
        var mediaIds = emptyMap<OzAbstractMedia, String?>()
        val folder = when {
            container != null ->
                api.upload(container, GsonProvider.getGson().toJson(metadata), EventEmitter(onStatus, Ref.IntRef().apply { element = 1 }))
                    ?.folderId ?: throw ApiException("The container holds no data")
            media.isEmpty() && folderId != null -> folderId
            else -> {
                val uploaded = api.uploadMedia(media, metadata, onStatus)
                mediaIds = media.zip(uploaded.media.orEmpty()) { item, sent -> item to sent.mediaId }.toMap()
                uploaded.folderId
            }
        }
        onStatus(UploadStatus.AnalysisStarted)
        val requests = analyses.map { snapshot ->
            val sources = if (container != null) null else snapshot.media.mapNotNull { mediaIds[it] }
            AnalysesRequest.AnalyseRequest(snapshot.type.name, null, sources, snapshot.params)
        }
        val responses = if (requests.isEmpty()) emptyList() else api.requestAnalyses(folder, AnalysesRequest(requests))
        // The server answers the analyses in the order they were asked for.
        val results = responses.zip(analyses) { response, snapshot ->
            AnalysisResult(
                Resolution.values().firstOrNull { it.name == response.resolution } ?: Resolution.NOT_PERFORMED,
                snapshot.type,
                snapshot.mode,
                emptyList(),
                (response.resultsData?.confidenceSpoofing ?: response.resultsData?.confidenceBiometry)?.toFloat(),
                response.analyseId,
                params = snapshot.params,
                error = response.errorCode?.let { AnalysisResult.Error(it, response.errorMessage) },
                snapshot = snapshot,
            )
        }
        return FolderAnalysis(folder, results.maxOfOrNull { it.resolution } ?: Resolution.NOT_PERFORMED, results)
    }
}
