package com.zenmebex.internal

/** Usage attributes reported for an activation. */
data class MeterAttributes(
    val attributes: Map<String, Any?> = emptyMap()
)
