package com.zenmebex.liveness.sdk.network

/** How a connection authorizes: by logging in, with a token from outside, or already logged in. */
enum class AuthMode {
    CREDENTIALS,
    EXTERNAL,
    AUTHORIZED,
}
