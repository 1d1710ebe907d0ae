package analysis.results

/**
 * Which form of a captured video is uploaded for an analysis: the original video, the processed
 * (compressed) one, its best shot only, or nothing.
 */
enum class Origin {
    VIDEO,
    PROCESSED_VIDEO,
    BEST_SHOT,
    NONE
}
