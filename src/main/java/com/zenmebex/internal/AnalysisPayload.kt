/*
 * Holds the fields of one analysis request as a Gson data shape, where each private constructor
 * property is bound to a JSON key by @SerializedName so the Kotlin names can differ from the wire
 * names, such as session_token or runtime_params.
 */
package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/**
 * There are no getters, so the values are reached only through Gson's field reflection, and under
 * Gson's default settings null properties are left out of the output.
 */
class AnalysisPayload(
    @SerializedName("hash")
    private val hash: String?,
    @SerializedName("hashSHA256")
    private val hashSHA256: String?,
    @SerializedName("iat")
    private val iat: Long,
    @SerializedName("session_token")
    private val sessionToken: String?,
    @SerializedName("tags")
    private val tags: List<String>,
    @SerializedName("front_camera")
    private val frontCamera: Boolean,
    @SerializedName("phone_info")
    private val phoneInfo: PhoneInfo?,
    @SerializedName("event_session_id")
    private val eventSessionId: String,
    @SerializedName("media_meta_data")
    private val mediaMetaData: Map<String, String>,
    @SerializedName("runtime_params")
    private val params: String?,
    @SerializedName("on_device_liveness_confidence")
    private val onDeviceLivenessConfidence: Float?
)
