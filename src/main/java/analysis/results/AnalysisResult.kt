package analysis.results

/**
 * Outcome of one requested analysis: its resolution, type and mode, the result for each media it
 * ran over, the score, the server's analysis id and response, the params it ran with, the error
 * when it failed and the snapshot (the requested analysis) it answers.
 */
data class AnalysisResult(
    val resolution: Resolution,
    val type: AnalysisType,
    val priority: Priority,
    val resultMedia: List<AnalysisResult2>,
    val confidenceScore: Float? = null,
    val analysesId: String? = null,
    val data: String? = null,
    val params: Map<String, Any?>? = null,
    val error: Error? = null,
    val snapshot: Snapshot? = null,
) {
    /** Why an analysis failed: the server's or the SDK's error code and its message. */
    data class Error(
        val errorCode: Int?,
        val errorMessage: String?,
    ) {
        /** Filler ints passed with the obfuscated dispatch calls: a plain counter. */
        object Seed {
            private var counter = 0

            @JvmStatic
            fun value(): Int = ++counter
        }
    }

    /** Holds the filler ints of the response-parsing dispatch calls. */
    object Meta {
        /** Filler ints passed with the obfuscated dispatch calls: a plain counter. */
        object Seed {
            private var counter = 0

            @JvmStatic
            fun code(): Int = ++counter
        }
    }

    /** Holds the filler ints of the media dispatch calls. */
    object Entry {
        /** Filler ints passed with the obfuscated dispatch calls: a plain counter. */
        object Seed {
            private var counter = 0

            @JvmStatic
            fun next(): Int = ++counter
        }
    }
}
