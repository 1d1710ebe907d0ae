package com.zenmebex.internal

import com.zenmebex.internal.LivenessPresenter as LivenessSession
import kotlin.jvm.functions.Function0 as a_2
import kotlin.jvm.internal.Lambda

internal class StatusPresenterInitializer(private val session: LivenessSession) :
    Lambda<StatusPresenter>(0), a_2<StatusPresenter> {

    override fun invoke(): StatusPresenter {
        return StatusPresenter(LivenessSession.getAnalysisStatus(session), LivenessSession.getController(session).getUiContext())
    }
}
