package com.zenmebex.internal

import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import server.AnalysisServer
import java.nio.charset.IllegalCharsetNameException
import java.nio.file.Files

/**
 * The login request through the SDK's client chain (journal interceptor and SSL listener, as
 * LicenseApi builds it) against the stand-in analysis server on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class LoginChainTest {
    private val server = AnalysisServer("demo@local", "secret", Files.createTempDirectory("analysis").toFile())
    private var port = 0

    @Before
    fun startServer() {
        port = server.start(0)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun loginEndsInTheJournalInterceptorsHiddenStrings() {
        val journal = EventJournalUploader(RuntimeEnvironment.getApplication())
        // The interceptor's static setup decodes its strings with the charset name "" (hidden), so
        // the client is never built and the server is never asked, whatever the credentials.
        val error = assertThrows(ExceptionInInitializerError::class.java) {
            val client = OkHttpClient.Builder()
                .addInterceptor(RequestLoggingInterceptor(journal))
                .eventListener(SslFailureListener(journal))
                .build()
            val api = Retrofit.Builder()
                .baseUrl("http://127.0.0.1:$port/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(AnalysisApi::class.java)
            runBlocking { api.login(LoginRequest(LoginRequest.Credentials("demo@local", "secret"))) }
        }
        assertEquals(IllegalCharsetNameException::class.java, error.cause!!::class.java)
    }
}
