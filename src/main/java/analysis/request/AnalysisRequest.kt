package analysis.request

import analysis.results.FolderAnalysis
import analysis.results.Snapshot
import android.os.Handler
import android.os.Looper
import app.decode.ApiException
import com.zenmebex.internal.AnalysisRequestCoroutine
import com.zenmebex.internal.CoroutineHost
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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
        val job = object : CoroutineHost {
            override val worker = CoroutineHost.Worker {
                runCatching { LivenessSdk.analysisProcessor }
                    .onSuccess { it.analyze(this@AnalysisRequest, onMain) }
                    .onFailure { e ->
                        main.post { listener.onError(e as? ApiException ?: ApiException(e.message ?: e.cause?.message ?: e.toString(), e)) }
                    }
            }
        }
        @Suppress("UNCHECKED_CAST")
        CoroutineScope(Dispatchers.IO).launch(block = AnalysisRequestCoroutine(job, null) as suspend CoroutineScope.() -> Unit)
    }
}
