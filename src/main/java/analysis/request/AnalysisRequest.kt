package analysis.request

import analysis.results.Snapshot
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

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
)
