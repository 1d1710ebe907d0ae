/*
 * LivenessPresenter implements these calls; its attachPreview does nothing before start has stored
 * an input, or after destroy.
 */
package com.zenmebex.internal

import android.content.Context
import input.LaunchInput

// The capture screen's presenter as LivenessCaptureActivity drives it.
interface LivenessContract {
    interface Presenter {
        fun start(view: LivenessView, input: LaunchInput)
        fun attachPreview(binding: LivenessActivityBinding, context: Context)
        fun restart()
        fun stop()
        fun markStopped(time: Long)
        fun destroy()
    }
}
