package analysis.results

/** Kind of analysis run on the captured media. */
enum class AnalysisType {
    BIOMETRY,
    QUALITY,
    DOCUMENTS
}
