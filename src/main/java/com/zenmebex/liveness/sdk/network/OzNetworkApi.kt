package com.zenmebex.liveness.sdk.network

import com.zenmebex.internal.AnalysesRequest
import com.zenmebex.internal.AnalysisApi
import com.zenmebex.internal.AnalysisController
import com.zenmebex.internal.AuthToken
import com.zenmebex.internal.BytesStore
import com.zenmebex.internal.UploadProgressCallback
import com.zenmebex.internal.GsonProvider
import com.zenmebex.internal.HiddenStringsNotDecoded
import com.zenmebex.internal.NotAuthorizedException
import com.zenmebex.internal.ProgressRequestBody
import com.zenmebex.internal.RequestSigner
import com.zenmebex.internal.UploadResponse
import analysis.request.UploadProgress
import com.zenmebex.liveness.sdk.core.AnalysisPayload
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import android.util.Log
import okhttp3.MultipartBody

/**
 * The SDK's client of the analysis server: the connection and its login, the media upload and
 * the analyses. The session (token, state) is kept by the controller's request handler.
 */
class OzNetworkApi internal constructor(
    @JvmField val config: OzConfig,
    internal val controller: AnalysisController,
    internal val signer: RequestSigner,
) {
    /** Sets the connection: logs in with its credentials or takes its token; null logs out. */
    suspend fun connect(params: AnalysisParams?): AuthToken? = controller.send(params)

    fun isAuthorized(): Boolean = controller.requestHandler.currentToken() != null

    fun getAccessToken(): String? = controller.requestHandler.currentToken()?.accessToken

    /** Uploads the container's bytes into a new folder, reporting progress in percent. */
    suspend fun upload(container: DataContainer, folderMeta: String?, listener: ((Int) -> Unit)?): UploadResponse? {
        val bytes = container.getBytes() ?: return null
        val parts = listOfNotNull(
            containerPart(bytes, listener),
            folderMeta?.let { MultipartBody.Part.createFormData("meta", it) },
        )
        return awaitSession(this).uploadMedia(parts)
    }

    /**
     * Uploads the media files into a new folder, one part each under the media's tag, with the
     * folder's metadata; [listener] hears each file's upload progress (the first attempt: no retries).
     */
    suspend fun uploadMedia(media: List<OzAbstractMedia>, metaData: Map<String, Any?>, listener: ((UploadProgress) -> Unit)?): UploadResponse {
        val parts = media.mapIndexed { index, item ->
            val file = item.getMediaFile()
            val progress = listener?.let { UploadProgressCallback(it, item, index + 1, media) }
            val body = ProgressRequestBody(file.readBytes(), false, progress?.let { { percent: Int -> it(1, percent) } })
            MultipartBody.Part.createFormData(item.tag?.name ?: "media", file.name, body)
        } + MultipartBody.Part.createFormData("meta", GsonProvider.getGson().toJson(metaData))
        return awaitSession(this).uploadMedia(parts)
    }

    /**
     * Adds the analysis to a container: uploads its bytes with the analysis (as the folder's meta,
     * under the session of [token]) and answers the container kept under the new folder's id.
     */
    suspend fun addAnalysisProfile(analysis: AnalysisPayload, bytes: ByteArray, token: String, mediaIds: List<String>): DataContainer {
        val parts = listOf(
            containerPart(bytes, null),
            MultipartBody.Part.createFormData("meta", GsonProvider.getGson().toJson(analysis)),
        )
        val folderId = awaitSession(this).uploadMedia(parts).folderId
        BytesStore.putBytes(folderId, bytes)
        return DataContainer.create(folderId, buildTime = System.currentTimeMillis(), capturedMediaIds = mediaIds)
    }

    private fun containerPart(bytes: ByteArray, listener: ((Int) -> Unit)?): MultipartBody.Part =
        MultipartBody.Part.createFormData("container", "container.bin", ProgressRequestBody(bytes, false, listener))

    /** Runs the requested analyses over the media of the folder. */
    suspend fun requestAnalyses(folderId: String, request: AnalysesRequest): List<AnalysesResponse> =
        awaitSession(this).requestAnalyses(folderId, request).analyses()

    companion object {
        @JvmField
        var callCount: Int = 0

        @JvmField
        var callIndex: Int = 1

        // Counters that drive the branch selection of the analyses retry loop (ZenmeBexService).
        @JvmField
        var branchCounter: Int = 0

        @JvmField
        var branchGuard: Int = 1

        /** Encoded key table of this class's hidden strings; empty in this build. */
        @JvmField
        val keyTable: ByteArray = byteArrayOf()

        /** Decodes a hidden class name with the key; not in this build. */
        @JvmStatic
        fun decodeWithKey(key: Byte, offset: Short, seed: Byte, out: Array<Any?>): Unit = throw HiddenStringsNotDecoded()

        /** Decodes a hidden message; not in this build. */
        @JvmStatic
        fun decodeText(length: Int, data: String, key: Byte, out: Array<Any?>): Unit = throw HiddenStringsNotDecoded()

        /** Logs a failed attempt of a request that is retried up to [maxAttempts] times. */
        @JvmStatic
        fun reportFailure(error: Throwable, attempt: Int, maxAttempts: Int) {
            Log.w("OzNetworkApi", "attempt $attempt of $maxAttempts failed", error)
        }

        /** The signer of the client's payloads. */
        @JvmStatic
        internal fun hint(client: OzNetworkApi): RequestSigner = client.signer

        /** The authorized API of the current session; fails when no session opens in time. */
        @JvmStatic
        suspend fun awaitSession(client: OzNetworkApi): AnalysisApi =
            client.controller.awaitSessionState() ?: throw NotAuthorizedException()
    }
}
