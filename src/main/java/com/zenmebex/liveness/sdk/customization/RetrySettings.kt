package com.zenmebex.liveness.sdk.customization

/** How often a failed request to the analysis server is sent again, and the wait (ms) before each retry. */
class RetrySettings(
    private val maxAttempts: Int = 3,
    private val retryDelay: Long = 1000L,
) {
    fun maxAttempts(): Int = maxAttempts

    fun retryDelay(): Long = retryDelay
}
