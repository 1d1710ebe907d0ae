package com.zenmebex.internal

/** What RequestDispatcher is built with; the dispatcher's checks read nothing of it. */
class CipherSource
