/*
 * Runs MediaUploader against a local AnalysisServer, and AnalysisCallback on its own, under
 * Robolectric. Before each test the server starts and LivenessSdk gets the test application as its
 * context; after each test the server stops. Every event the uploader emits goes into the shared
 * events list, so a test can assert that none were sent. Two tests follow an upload call to its
 * error callback. One test feeds a folder result straight into AnalysisCallback to check how
 * results become per-media maps.
 */
package app.analysis

import analysis.results.AnalysisResult
import analysis.results.AnalysisResult2
import analysis.results.AnalysisType
import analysis.results.FolderAnalysis
import analysis.results.Priority
import analysis.results.Resolution
import analysis.results.Snapshot
import com.zenmebex.internal.MediaSource
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AnalysisServer
import java.io.File
import java.nio.file.Files
import testsupport.idleMainLooperUntil

/** The plugin's upload and analysis path: MediaUploader → AnalysisRequest → the SDK's analysis processor. */
@RunWith(RobolectricTestRunner::class)
class MediaUploaderTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own temp
     * directory and server.
     */
    private val server = AnalysisServer("demo@local", "secret", Files.createTempDirectory("analysis").toFile())
    private val events = mutableListOf<Map<String, Any?>>()
    /**
     * Collects every event map the uploader reports. The first test expects this list to stay
     * empty.
     */
    private val uploader = MediaUploader { events.add(it) }

    @Before
    fun startServer() {
        // Port 0 lets the server choose a free port. The returned port is not kept, because no
        // test here builds a host address from it.
        server.start(0)
        // Set before any SDK call so that the SDK code run under Robolectric has an application
        // context.
        LivenessSdk.appContext = RuntimeEnvironment.getApplication()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun analysisEndsInTheConfigStoresHiddenStrings() {
        // A tiny real file gives MediaSource.fromFile something on disk to point at.
        val photo = File.createTempFile("selfie", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 0)) }
        val media = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.PhotoSelfie, MediaSource.fromFile(photo))
        var error: Pair<String, String?>? = null
        // The call passes one media, one server-based quality analysis, no metadata and a null
        // folder. onSuccess fails the test, because the run is expected to end in onError.
        uploader.upload(
            listOf(media),
            listOf(Snapshot(AnalysisType.QUALITY, Priority.SERVER_BASED, listOf(media), emptyMap())),
            emptyMap(),
            null,
            onSuccess = { throw AssertionError("no result expected: $it") },
            onError = { code, message -> error = code to message },
        )
        // The error arrives later, so the main looper is idled until onError has stored it.
        idleMainLooperUntil { error != null }
        // The analysis processor is built from the SDK's API connection and config, whose store decodes
        // its keys at class init (hidden strings): the request stops there, before any upload, and
        // reaches the plugin's error callback.
        assertEquals("ERROR_ANALYSIS", error?.first)
        // orEmpty turns a null message into an empty string, so a missing message fails the
        // assertion below with a readable report instead of throwing.
        val message = error?.second.orEmpty()
        // First use: the class init's own error; later uses: the class that could not be initialised.
        assertTrue(message, message == "hidden strings are not decoded in this build" || message.contains("OzLocalizationCode"))
        // No progress or result events may have been sent, because the request failed before
        // anything was uploaded.
        assertEquals(emptyList<Map<String, Any?>>(), events)
    }

    @Test
    fun requestWithoutMediaAnalysesOrContainerIsAnError() {
        var error: Pair<String, String?>? = null
        // The call has no media, no analyses and a folder id. The error is asserted without
        // waiting on the looper, so it is delivered during the call itself.
        uploader.upload(emptyList(), emptyList(), mapOf("k" to "v"), "folder", null, { }, { code, message -> error = code to message })
        assertEquals("ERROR_ANALYSIS", error?.first)
    }

    @Test
    fun qualityResultIsReportedOncePerMedia() {
        var reported: List<Map<String, Any?>>? = null
        // The callback is built directly, without an upload, so only the mapping of results is
        // exercised. Its error handler ignores everything.
        val callback = AnalysisCallback(uploader, { reported = it }, { _, _ -> })
        val entry = AnalysisResult2(Resolution.SUCCESS, AnalysisType.QUALITY, false, null, null)
        // The quality result has two per-media entries, an analysis-level resolution of DECLINED
        // and a confidence score of 0.5.
        val quality = AnalysisResult(Resolution.DECLINED, AnalysisType.QUALITY, Priority.SERVER_BASED, listOf(entry, entry), 0.5f)
        val biometry = AnalysisResult(Resolution.SUCCESS, AnalysisType.BIOMETRY, Priority.ON_DEVICE, listOf(entry, entry))
        callback.onAnalysisResult(FolderAnalysis("f1", Resolution.DECLINED, listOf(quality, biometry)))
        val base = mapOf("folderId" to "f1", "status" to true)
        // Quality's two entries give two maps, but biometry's two entries give only one. Each map
        // carries the analysis-level resolution (declined, not the entry's success), lower-case
        // type and mode names, the folder id and status true. confidenceScore appears only for the
        // analysis that had one.
        assertEquals(
            listOf(
                base + mapOf("type" to "quality", "resolution" to "declined", "mode" to "server_based", "confidenceScore" to 0.5f),
                base + mapOf("type" to "quality", "resolution" to "declined", "mode" to "server_based", "confidenceScore" to 0.5f),
                base + mapOf("type" to "biometry", "resolution" to "success", "mode" to "on_device"),
            ),
            reported,
        )
    }
}
