package analysis.results

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

/** One requested analysis: its type and mode, the media it runs over, its params and upload form. */
data class Snapshot(
    val type: AnalysisType,
    val mode: Priority,
    val media: List<OzAbstractMedia>,
    val params: Map<String, Any?>,
    val origin: Origin = Origin.VIDEO
) {
    /** Entries of this analysis already resolved on the device; the rest go to the server. */
    var completedResults: List<AnalysisResult2> = emptyList()
}
