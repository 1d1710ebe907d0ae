package com.zenmebex.internal

import java.io.IOException

/** The refresh token was refused too: the session must log in again. */
class ReAuthorizationRequiredException : IOException("authorization required")
