package com.zenmebex.internal

import android.widget.Button
import android.widget.TextView
import com.zenmebex.liveness.sdk.core.LivenessSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JournalActivityTest {

    @Test
    fun showsTheJournalAndClearsIt() {
        LivenessSdk.appContext = RuntimeEnvironment.getApplication()
        LivenessSdk.journal.logJournal(JournalEvent.Type.SECURITY_ALERT, "journal entry")

        val activity = Robolectric.buildActivity(JournalActivity::class.java).setup().get()
        val logText = activity.findViewById<TextView>(R.id.logText)!!
        assertTrue(logText.text.toString().contains("SECURITY_ALERT journal entry"))

        activity.findViewById<Button>(R.id.clearButton)!!.performClick()
        assertEquals("", logText.text.toString())
        assertEquals("", LivenessSdk.journal.readText())
    }
}
