package analysis.request

import analysis.results.FolderAnalysis
import app.decode.ApiException

/** Receives the status, the result and the error of an analysis request. */
interface AnalysisListener {

    fun onStatus(status: UploadStatus)

    fun onAnalysisResult(analysisResult: FolderAnalysis)

    fun onError(error: ApiException)
}
