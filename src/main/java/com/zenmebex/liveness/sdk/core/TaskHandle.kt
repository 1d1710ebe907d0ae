package com.zenmebex.liveness.sdk.core

import kotlinx.coroutines.Job

/** The handle of a task started by wrapSuspension (e.g. an analysis): its coroutine job. */
class TaskHandle internal constructor(val job: Job)
