package analysis.request

/** Where an analysis request stands while its media are uploaded and analysed. */
sealed class UploadStatus {

    /** All media are uploaded and the analysis has begun. */
    object AnalysisStarted : UploadStatus()
}
