package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.AuthToken

/** Builds the connection that the API and event connections are set up with. */
object ConnectionFactory {
    /** A connection that logs in with [login] and [password]. */
    @JvmStatic
    fun withCredentials(host: String, login: String, password: String, pins: List<CertificatePin>): AnalysisParams =
        AnalysisParams(host, AuthMode.CREDENTIALS, login = login, password = password, options = pins)

    /** A connection that uses an access [token] obtained elsewhere. */
    @JvmStatic
    fun withToken(host: String, token: String, pins: List<CertificatePin>): AnalysisParams =
        AnalysisParams(host, AuthMode.EXTERNAL, token = AuthToken(token, null, null), externalToken = token, options = pins)
}
