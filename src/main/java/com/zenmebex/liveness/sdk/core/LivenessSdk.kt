package com.zenmebex.liveness.sdk.core

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.license.LicenseSource
import com.zenmebex.internal.AnalysisController
import com.zenmebex.internal.`IoTaskOwner$IoLaunch`
import com.zenmebex.internal.AnalysisPayload
import com.zenmebex.internal.AnalysisProcessor
import com.zenmebex.internal.ContextHolder
import com.zenmebex.internal.AnalysisRequestSender
import com.zenmebex.internal.EventJournalUploader
import com.zenmebex.internal.GsonProvider
import com.zenmebex.internal.JwsSigner
import com.zenmebex.internal.LicenseApi
import com.zenmebex.internal.LogEvent
import com.zenmebex.internal.MediaProcessor
import com.zenmebex.internal.OzAbstractMedia
import com.zenmebex.internal.OzActionCompanion
import com.zenmebex.internal.OzLocalizationCode
import com.zenmebex.internal.ProcessConnectionCipher
import com.zenmebex.internal.RequestMode
import com.zenmebex.internal.SignerPreferences
import com.zenmebex.internal.RequestSigner
import com.zenmebex.internal.StartupChecksTask
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.AnalysisParams
import com.zenmebex.liveness.sdk.network.OzNetworkApi
import com.zenmebex.liveness.sdk.network.PayloadSender
import errors.SdkError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.security.MessageDigest
import java.util.UUID

/**
 * The SDK object: its context, config, journal, connections and the licence check that init runs.
 */
object LivenessSdk {

    /** Version of the SDK. */
    const val version: String = "10.0.0"

    /** Property that points the licence (activation) host somewhere else, e.g. at a local server. */
    const val LICENSE_HOST_PROPERTY: String = "zenmebex.license.host"

    private const val DEFAULT_LICENSE_HOST = "http://127.0.0.1:8443/"

    /** Keys of the extras in the result intent of the capture screen. */
    object ResultExtras {
        const val MEDIA: String = "com.zenmebex.liveness.sdk.MEDIA"
        const val CONTAINER: String = "com.zenmebex.liveness.sdk.CONTAINER"
        const val ERROR: String = "com.zenmebex.liveness.sdk.ERROR"
    }

    lateinit var appContext: Context

    /** Id of this run of the SDK; it joins the events and requests of the run. */
    @JvmStatic
    val sessionId: String = UUID.randomUUID().toString()

    private val journalId: String = UUID.randomUUID().toString()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private val companionInstance: OzActionCompanion by lazy { OzActionCompanion(appContext) }

    @JvmStatic
    val journal: EventJournalUploader by lazy { EventJournalUploader(appContext) }

    @JvmStatic
    val config: OzConfig by lazy {
        OzConfig(OzLocalizationCode().apply { init(appContext) }, journal, companionInstance)
    }

    /** Client of the analysis server; its connection is set through [setApiConnection]. */
    val networkClient: OzNetworkApi by lazy {
        val store = config.internalLocalization
        val sender = AnalysisRequestSender(ProcessConnectionCipher, store, journal)
        OzNetworkApi(
            config,
            AnalysisController.create(sender, RequestMode.PRIMARY, LicenseApi, journal, scope),
            RequestSigner(preferences = SignerPreferences(store), params = JwsSigner()),
        )
    }

    /** Runs the analysis requests ([analysis.request.AnalysisRequest.start]) over the API connection. */
    val analysisProcessor: AnalysisProcessor by lazy {
        AnalysisProcessor(networkClient, journal, ContextHolder(appContext), config, scope, MediaProcessor())
    }

    /** Whether the licence check of the last init passed. */
    @Volatile
    var isInitialized: Boolean = false
        private set

    private var masterLicenseSignature: String? = null

    @JvmStatic
    fun getActionCompanion(): OzActionCompanion = companionInstance

    @JvmStatic
    fun getJournalId(): String = journalId

    /** Deletes the captured media that the SDK has kept (MediaCleanupCoroutine, run on IO by IoLaunch). */
    @JvmStatic
    fun clearActionVideos(context: Context) {
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = `IoTaskOwner$IoLaunch`(context, this, null) as suspend CoroutineScope.() -> Unit)
    }

    /** The journal that events of the capture screen go to. */
    @JvmStatic
    fun eventSource(): EventJournalUploader = journal

    @JvmStatic
    fun getApiConnection(): OzNetworkApi = networkClient

    /** The error that the capture screen put into its result intent, if any. */
    @JvmStatic
    fun getErrorFromIntent(intent: Intent?): String? = intent?.getStringExtra(ResultExtras.ERROR)

    @JvmStatic
    fun init(context: Context, licenses: List<LicenseSource>, statusListener: (Boolean, String?) -> Unit) =
        init(context, licenses, null, statusListener)

    /**
     * Checks the licences with the activation server; the listener hears true once one is
     * accepted, else false with the reason. With no licence it answers false at once.
     */
    @JvmStatic
    fun init(
        context: Context,
        licenses: List<LicenseSource>,
        masterLicenseSignature: String?,
        statusListener: (Boolean, String?) -> Unit
    ) {
        appContext = context.applicationContext ?: context
        this.masterLicenseSignature = masterLicenseSignature
        isInitialized = false
        @Suppress("UNCHECKED_CAST")
        scope.launch(block = StartupChecksTask(appContext, null) as suspend CoroutineScope.() -> Unit)
        if (licenses.isEmpty()) {
            deliver(statusListener, false, "No license")
            return
        }
        scope.launch {
            val result = runCatching { checkLicenses(licenses) }
            val accepted = result.getOrDefault(false)
            isInitialized = accepted
            val message = if (accepted) null else result.exceptionOrNull()?.message ?: "License refused"
            deliver(statusListener, accepted, message)
        }
    }

    private suspend fun checkLicenses(licenses: List<LicenseSource>): Boolean {
        val host = System.getProperty(LICENSE_HOST_PROPERTY) ?: DEFAULT_LICENSE_HOST
        val api = LicenseApi.createActivationApi(host, journal)
        for (license in licenses) {
            val request = OzAbstractMedia(
                os = "android",
                osVersion = Build.VERSION.RELEASE,
                fingerprint = Build.FINGERPRINT,
                hostname = Build.MODEL,
                productId = appContext.packageName,
                key = license.readText(appContext),
                releaseVersion = version,
                releasePlatform = "android"
            )
            val response = api.createActivation(request)
            if (response.isSuccessful && response.body() != null) return true
        }
        return false
    }

    private fun deliver(listener: (Boolean, String?) -> Unit, success: Boolean, message: String?) {
        mainHandler.post { listener(success, message) }
    }

    /**
     * The claims of [medias] (each file's SHA-256, tags, time, this run's session id), as one
     * payload signed by [JwsSigner].
     */
    @JvmStatic
    fun generateSignedPayload(medias: List<com.zenmebex.liveness.sdk.core.model.OzAbstractMedia>): String {
        val claims = medias.map { media ->
            AnalysisPayload(
                hash = null,
                hashSHA256 = MessageDigest.getInstance("SHA-256").digest(media.getMediaFile().readBytes())
                    .joinToString("") { "%02x".format(it) },
                iat = media.iat ?: System.currentTimeMillis(),
                sessionToken = null,
                tags = listOfNotNull(media.tag?.value) + media.additionalTags,
                frontCamera = !config.useMainCamera,
                phoneInfo = null,
                eventSessionId = sessionId,
                mediaMetaData = media.metaData,
                params = null,
                onDeviceLivenessConfidence = media.onDeviceConfidenceScore
            )
        }
        return JwsSigner.build(GsonProvider.gson().toJson(claims))
    }

    /** Sets the connection to the analysis server; null drops it. */
    @JvmStatic
    fun setApiConnection(connection: AnalysisParams?) {
        scope.launch { networkClient.connect(connection) }
    }

    /** Sets the connection to the analysis server at [host]; the listener hears whether it logged in. */
    @JvmStatic
    fun setApiConnection(connection: AnalysisParams, host: String, statusListener: (Boolean, String?) -> Unit) {
        scope.launch {
            val result = runCatching { networkClient.connect(connection) }
            val token = result.getOrNull()
            deliver(statusListener, token != null, if (token != null) null else result.exceptionOrNull()?.message ?: "Not authorized at $host")
        }
    }

    /** Sets the connection that the journal's events are sent over. */
    @JvmStatic
    fun setEventsConnection(connection: AnalysisParams, statusListener: () -> Unit) {
        scope.launch {
            runCatching { journal.connect(connection) }
            mainHandler.post { statusListener() }
        }
    }

    /** Sends logged events to the analysis server over the API connection ([PayloadSender]). */
    internal fun sendEvents(events: List<LogEvent>, listener: ResultCallback<Unit>) {
        scope.launch {
            runCatching { PayloadSender(events, networkClient).start() }
                .onSuccess { listener.onSuccess(Unit) }
                .onFailure { listener.onError(it as? SdkError ?: SdkError(0, it.message)) }
        }
    }
}
