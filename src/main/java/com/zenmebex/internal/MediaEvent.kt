package com.zenmebex.internal

/** An event of a capture's media flows, as their event collector takes it (MediaFlows). */
sealed class MediaEvent {
    /** The media flow failed with [error] (ErrorCollector). */
    class Failure(val error: Throwable) : MediaEvent()
}
