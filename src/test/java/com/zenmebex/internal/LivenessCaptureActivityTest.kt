package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.model.OzAction
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LivenessCaptureActivityTest {

    // The capture is started the way the SDK starts it: the intent built from a list of actions, the
    // configuration left on its front camera. Setting up the activity's class reads its hidden strings
    // (the log tag, the intent's key) first, so in this build the start stops there.
    @Test
    fun startWithActionsStopsAtTheHiddenStrings() {
        val context = RuntimeEnvironment.getApplication()

        val error = assertThrows(ExceptionInInitializerError::class.java) {
            LivenessCaptureActivity.createActionsIntent(context, listOf(OzAction.Smile, OzAction.EyeBlink))
        }

        assertTrue(error.cause is HiddenStringsNotDecoded)
    }
}
