package com.zenmebex.liveness.sdk.network

import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.AuthToken

/**
 * A connection to the analysis server: its host, how the session authorizes ([state]; [origin] is
 * the mode it was opened with), the login or token, and the certificate pins ([options]).
 */
data class AnalysisParams(
    @SerializedName("host") val host: String,
    @SerializedName("state") val state: AuthMode,
    @SerializedName("origin") val origin: AuthMode = state,
    @SerializedName("login") val login: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("token") val token: AuthToken? = null,
    @SerializedName("password") val password: String? = null,
    @SerializedName("external_token") val externalToken: String? = null,
    @SerializedName("external_refresh_token") val externalRefreshToken: String? = null,
    @SerializedName("options") val options: List<CertificatePin> = emptyList(),
) {
    /** The host as a base URL, ending in '/'. */
    val baseUrl: String
        get() = if (host.endsWith("/")) host else "$host/"

    val certificatePins: List<CertificatePin>
        get() = options
}
