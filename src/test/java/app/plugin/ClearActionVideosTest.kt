/*
 * Checks that the plugin's clearActionVideos call deletes a file created through
 * MediaFiles.initFile and leaves an unrelated file in the activity's files directory alone. The
 * plugin is attached to a Messenger and initialised with no licences. Every reply is recorded as
 * text, so the reply list shows both calls' answers in order.
 */
package app.plugin

import androidx.fragment.app.FragmentActivity
import com.zenmebex.internal.MediaFiles
import D5.a_2 as EngineBinding
import G5.h_2 as MethodResult
import H5.Messenger
import H5.o_2 as MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainLooperUntil

@RunWith(RobolectricTestRunner::class)
class ClearActionVideosTest {

    @Test
    fun clearActionVideosDeletesTheKeptMediaAndKeepsOtherFiles() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val messenger = Messenger()
        val replies = ArrayList<String>()
        LivenessFlutterPlugin().onAttachedToEngine(EngineBinding(activity.applicationContext, messenger))
        // Sends on the plugin's method channel. A success is stored as its string form, an error
        // as "error <code>", and not-implemented as "none".
        fun call(name: String, arguments: Map<String, Any?>? = null) = messenger.send(
            "zenmebex_flutter_plugin",
            MethodCall(name, arguments),
            MethodResult({ replies += "$it" }, { code, _, _ -> replies += "error $code" }, { replies += "none" }),
        )
        call("init", mapOf("licenses" to emptyList<String>()))
        // init answers later. Waiting for its reply keeps it first in the list before the next
        // call.
        idleMainLooperUntil(10_000L) { replies.isNotEmpty() }
        val video = MediaFiles.initFile(activity, "action.mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val other = java.io.File(activity.filesDir, "other.txt").apply { writeText("kept") }

        call("clearActionVideos")
        // The test waits for the file to disappear rather than for a reply. By then the reply
        // below is expected to be recorded too.
        idleMainLooperUntil(10_000L) { !video.exists() }

        // The list holds false from init without licences, then an empty-string success from
        // clearActionVideos.
        assertEquals(listOf("false", ""), replies)
        assertFalse(video.exists())
        assertTrue(other.exists())
    }
}
