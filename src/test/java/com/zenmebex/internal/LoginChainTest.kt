package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.network.ConnectionFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AnalysisServer
import java.nio.file.Files
import testsupport.idleMainLooperUntil

/** The login of the SDK's API connection against the stand-in analysis server on loopback. */
@RunWith(RobolectricTestRunner::class)
class LoginChainTest {
    private val server = AnalysisServer("demo@local", "secret", Files.createTempDirectory("analysis").toFile())
    private var port = 0

    @Before
    fun startServer() {
        port = server.start(0)
        LivenessSdk.appContext = RuntimeEnvironment.getApplication()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun loginEndsInTheConfigStoresHiddenStrings() {
        val host = "http://127.0.0.1:$port/"
        var answer: Pair<Boolean, String?>? = null
        LivenessSdk.setApiConnection(ConnectionFactory.withCredentials(host, "demo@local", "secret", emptyList()), host) { ok, message ->
            answer = ok to message
        }
        idleMainLooperUntil { answer != null }
        // The SDK's config store decodes its preference keys at class init (hidden strings), so the
        // client is never built and the server is never asked.
        // (A test run before this one in the same sandbox leaves the class uninitialisable.)
        val stop = listOf("Not authorized at $host", "Could not initialize class ${OzLocalizationCode::class.java.name}")
        assertEquals(false, answer?.first)
        assertTrue(answer.toString(), answer?.second in stop)
    }
}
