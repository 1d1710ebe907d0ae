package analysis.results

/** Outcome of an analysis. */
enum class Resolution {
    SUCCESS,
    FAILED,
    DECLINED,
    OPERATOR_REQUIRED,
    NOT_PERFORMED
}
