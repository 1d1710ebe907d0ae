/*
 * Builds a StatusPresenter on each invoke from the session's analysis status and its controller's
 * UI context.
 */
package com.zenmebex.internal

import kotlin.jvm.internal.Lambda

internal class StatusPresenterInitializer(private val session: LivenessPresenter) :
    Lambda<StatusPresenter>(0), Function0<StatusPresenter> {

    override fun invoke(): StatusPresenter {
        return StatusPresenter(LivenessPresenter.getAnalysisStatus(session), LivenessPresenter.getController(session).getUiContext())
    }
}
