package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** Access token of a session, the token that refreshes it, and its expiry (epoch seconds). */
data class AuthToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("expires_at") val expiresAt: Long?,
)
