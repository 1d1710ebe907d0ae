package com.zenmebex.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// The coroutine dispatchers the SDK's jobs run on.
class DispatcherProvider {
    fun io(): CoroutineDispatcher = Dispatchers.IO

    /** Long-running background jobs (the event upload: database reads and requests). */
    fun background(): CoroutineDispatcher = Dispatchers.IO
}
