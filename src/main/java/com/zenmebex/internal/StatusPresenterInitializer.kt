package com.zenmebex.internal

import com.zenmebex.internal.LivenessPresenter as LivenessSession
import kotlin.jvm.internal.Lambda

internal class StatusPresenterInitializer(private val session: LivenessSession) :
    Lambda<StatusPresenter>(0), Function0<StatusPresenter> {

    override fun invoke(): StatusPresenter {
        return StatusPresenter(LivenessSession.getAnalysisStatus(session), LivenessSession.getController(session).getUiContext())
    }
}
