package analysis.results

/**
 * Outcome of an analysis. The order runs from the least to the most decisive outcome: a folder's
 * resolution is the greatest of its analyses' resolutions.
 */
enum class Resolution {
    NOT_PERFORMED,
    SUCCESS,
    OPERATOR_REQUIRED,
    DECLINED,
    FAILED
}
