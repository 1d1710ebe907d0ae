/*
 * Exercises LivenessFlutterPlugin's method channel and its liveness_result event stream under
 * Robolectric. attach() builds an activity, attaches the plugin to the engine binding and
 * subscribes a sink, so replies to call() land in replies and stream events land in liveness.
 * Tests about activity results also attach the plugin to an ActivityBinding. They dispatch results
 * to that binding directly instead of running a capture screen.
 */
package app.plugin

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import D5.a_2 as EngineBinding
import G5.h_2 as MethodResult
import H5.Messenger
import H5.h_2 as EventSink
import H5.o_2 as MethodCall
import n.A1_2 as ActivityBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainLooperUntil

@RunWith(RobolectricTestRunner::class)
class LivenessFlutterPluginTest {
    private val messenger = Messenger()
    private val replies = ArrayList<String>()
    private val liveness = ArrayList<String>()
    private val plugin = LivenessFlutterPlugin()

    /**
     * Success events are stored through string templates. Errors are stored as "error <code>
     * <message>", so a null message shows as the word null.
     */
    private fun sink(into: MutableList<String>) = object : EventSink {
        override fun a(event: Any?) {
            into += "$event"
        }

        override fun a(details: Any?, code: String, message: String?) {
            into += "error $code $message"
        }
    }

    private fun attach(): Activity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        plugin.onAttachedToEngine(EngineBinding(activity.applicationContext, messenger))
        // Subscribed inside attach, so each test sees the stream's events from its first call
        // onwards.
        messenger.listen("zenmebex_flutter_plugin/liveness_result", "liveness", sink(liveness))
        return activity
    }

    /**
     * Each reply becomes one string: the result's text, "error <code>", or "none" when the method
     * is not implemented.
     */
    private fun call(name: String, arguments: Map<String, Any?>? = null) = messenger.send(
        "zenmebex_flutter_plugin",
        MethodCall(name, arguments),
        MethodResult({ replies += "$it" }, { code, _, _ -> replies += "error $code" }, { replies += "none" }),
    )

    @Test
    fun versionAndSessionIdAreTheSdks() {
        attach()

        call("getSDKVersion")
        call("eventSessionId")

        // Both answers are asserted without waiting, so these two calls reply during the call.
        assertEquals(listOf(LivenessSdk.version, LivenessSdk.sessionId), replies)
    }

    @Test
    fun initWithoutLicencesAnswersFalse() {
        attach()

        call("init", mapOf("licenses" to emptyList<String>()))
        // init replies later, so the test waits up to ten seconds on the main looper for it.
        idleMainLooperUntil(10_000L) { replies.isNotEmpty() }

        assertEquals(listOf("false"), replies)
    }

    @Test
    fun selfieLengthEndsAtTheConfigsHiddenStringsAndAnswersTheError() {
        attach()

        // 700 is in the setter's range: the error comes from the config, whose localization
        // store's class init reaches the hidden strings.
        call("setSelfieLength", mapOf("length" to 700))

        // Asserted without waiting: the error reply is given during the call.
        assertEquals(listOf("error ERROR_INCORRECT_PARAMETERS"), replies)
    }

    @Test
    fun startLivenessWithoutAnActivityAnswersAtOnceAndReportsOnTheLivenessStream() {
        attach()

        call("startLiveness", mapOf("actions" to listOf("smile")))

        // The call itself succeeds with an empty string. The missing activity is reported only on
        // the liveness stream, as ERROR_LIVENESS with the message No Activity.
        assertEquals(listOf(""), replies)
        assertEquals(listOf("error ERROR_LIVENESS No Activity"), liveness)
    }

    @Test
    fun cancelledScreensEndOnTheLivenessStreamAndOtherRequestCodesAreLeftAlone() {
        val binding = ActivityBinding(attach())
        plugin.onAttachedToActivity(binding)

        // The plugin claims request codes 5 and 6 (dispatch returns true), and each ends in
        // USER_CANCELLED, both for RESULT_CANCELED and for the non-OK code 13. Code 7 is not
        // claimed and emits nothing.
        assertTrue(binding.dispatchActivityResult(5, Activity.RESULT_CANCELED, null))
        assertTrue(binding.dispatchActivityResult(6, 13, null))
        assertFalse(binding.dispatchActivityResult(7, Activity.RESULT_CANCELED, null))

        assertEquals(listOf("error USER_CANCELLED null", "error USER_CANCELLED null"), liveness)
    }

    @Test
    fun aCapturedShotSetReachesDartWithItsArchivePath() {
        val binding = ActivityBinding(attach())
        plugin.onAttachedToActivity(binding)
        // A shot set carries an archive path. The test checks that the event's text includes that
        // path.
        val shots = OzAbstractMedia.OzShotSet(OzMediaTag.Blank, "/data/shots/set.zip")

        // RESULT_OK with the media array under the SDK's MEDIA extra must produce exactly one
        // liveness event, as single() requires.
        binding.dispatchActivityResult(5, Activity.RESULT_OK, Intent().putExtra(LivenessSdk.ResultExtras.MEDIA, arrayOf(shots)))

        assertTrue(liveness.toString(), liveness.single().contains("archivePath=/data/shots/set.zip"))
    }

    @Test
    fun executeLivenessWithoutActionsAnswersTheCallWithAnError() {
        attach()

        call("executeLiveness", emptyMap())

        // Missing actions fail the call itself rather than the stream, so liveness stays empty.
        assertEquals(listOf("error ERROR_INCORRECT_PARAMETERS"), replies)
        assertTrue(liveness.isEmpty())
    }
}
