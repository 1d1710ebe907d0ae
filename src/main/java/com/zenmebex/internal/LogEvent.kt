package com.zenmebex.internal

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One entry of the event log that [UploadScheduler] reads from its storage and sends: the kind of
 * event, its data and when it happened ([timestamp]: elapsed realtime until the upload adds
 * [TimeSync.getOffset]).
 */
internal data class LogEvent(
    @SerializedName("type")
    val type: String?,
    @SerializedName("data")
    val data: JsonElement?,
    @SerializedName("timestamp")
    val timestamp: Long
)
