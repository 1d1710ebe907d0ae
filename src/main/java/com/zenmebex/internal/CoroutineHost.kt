package com.zenmebex.internal

/** The owner of a job that [AnalysisRequestCoroutine] runs on a coroutine scope: it hands out the job's worker. */
class CoroutineHost(private val worker: Worker) {
    /** The job itself. */
    fun interface Worker {
        fun execute()
    }

    companion object {
        @JvmStatic
        fun getWorker(host: CoroutineHost): Worker = host.worker
    }
}
