/*
 * Logs an error through LivenessSdk.journal, then opens JournalActivity. The test checks that the
 * logged text appears in the log view, and that the clear button empties both the view and the
 * journal's stored text. The application context is set first so the SDK has a context before the
 * journal is used.
 */
package com.zenmebex.internal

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

    /** The journal screen shows what the SDK logged, and its button clears the journal. */
    @Test
    fun journalScreenShowsAndClearsTheJournal() {
        LivenessSdk.appContext = RuntimeEnvironment.getApplication()
        LivenessSdk.journal.logError("upload failed")
        val activity = Robolectric.buildActivity(JournalActivity::class.java).setup().get()
        val logText = activity.findViewById<TextView>(R.id.logText)!!
        assertTrue(logText.text.contains("upload failed"))

        activity.findViewById<TextView>(R.id.clearButton)!!.performClick()

        // Both the view and the journal's own text must be empty, which shows that clearing
        // reaches the journal and not just the screen.
        assertEquals("", logText.text.toString())
        assertEquals("", LivenessSdk.journal.readText())
    }
}
