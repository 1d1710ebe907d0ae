package com.zenmebex.internal

import com.zenmebex.liveness.sdk.network.AnalysisParams

/** State of the session with the analysis server. */
sealed class SessionState {
    /** Logging in or refreshing. */
    object InProgress : SessionState()

    /** Not logged in. */
    object None : SessionState()

    /** Logged in with [params]. */
    data class Active(val params: AnalysisParams?) : SessionState()
}
