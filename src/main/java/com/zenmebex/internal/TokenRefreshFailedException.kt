package com.zenmebex.internal

import java.io.IOException

/** The session's token expired and could not be refreshed. */
class TokenRefreshFailedException : IOException("token refresh failed")
