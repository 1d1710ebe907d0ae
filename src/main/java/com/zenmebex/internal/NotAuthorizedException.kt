package com.zenmebex.internal

/** A request needs a session with the analysis server, and there is none. */
class NotAuthorizedException : IllegalStateException("not authorized: set an API connection first")
