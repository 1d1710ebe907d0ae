package com.zenmebex.internal

/** Answer of the activation server to an accepted licence. */
data class ActivationResponse(
    val id: String? = null
)
