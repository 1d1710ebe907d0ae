package com.zenmebex.internal

/** Which connection a session belongs to: the API connection or the event connection. */
enum class RequestMode {
    PRIMARY,
    SECONDARY,
}
