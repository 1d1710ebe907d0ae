package com.zenmebex.internal

import com.google.gson.annotations.SerializedName

/** Body of the token refresh request. */
data class TokenRefreshBody(
    @SerializedName("refresh_token") val refreshToken: String,
)
