package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.TaskHandle
import kotlinx.coroutines.Job

/** Makes the handle that wrapSuspension answers for the job it launched. */
object TaskHandles {
    fun wrap(job: Job): TaskHandle = TaskHandle(job)
}
