package analysis.request

import analysis.results.Snapshot
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

/** Collects the parts of an [AnalysisRequest]: analyses, media to upload, folder metadata, folder id or a container. */
class RequestBuilder {
    val analyses: MutableList<Snapshot> = mutableListOf()
    val mediaToUpload: MutableList<OzAbstractMedia> = mutableListOf()
    val metadata: MutableMap<String, Any?> = mutableMapOf()
    var folderId: String? = null
    var container: DataContainer? = null

    fun addAnalyses(analyses: List<Snapshot>) {
        this.analyses.addAll(analyses)
    }
}
