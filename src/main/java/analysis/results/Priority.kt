package analysis.results

/** Where an analysis runs: on the device, on the server, or both. */
enum class Priority {
    ON_DEVICE,
    SERVER_BASED,
    HYBRID,

    /** No mode known: a result whose analysis this request did not name. */
    DEFAULT
}
