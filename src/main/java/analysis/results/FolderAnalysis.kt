package analysis.results

/** Results of the analyses run over one folder of uploaded media, with the folder's resolution. */
data class FolderAnalysis(
    val folderId: String?,
    val resolution: Resolution,
    val analysisResults: List<AnalysisResult>
)
