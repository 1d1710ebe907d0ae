package com.zenmebex.internal

/**
 * The owner of a job that runs in a coroutine (AnalysisRequestCoroutine): the coroutine takes the
 * host's worker and executes it once.
 */
interface CoroutineHost {
    val worker: Worker

    fun interface Worker {
        fun execute()
    }

    companion object {
        @JvmStatic
        fun getWorker(host: CoroutineHost): Worker = host.worker
    }
}
