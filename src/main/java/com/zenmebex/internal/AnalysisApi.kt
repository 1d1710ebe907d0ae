package com.zenmebex.internal

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * The analysis server's API: login and token refresh (sent without the session's token) and,
 * with it, media upload and analyses. The paths are the ones of the stand-in server in stubs/.
 */
interface AnalysisApi {
    @POST("api/auth/login")
    suspend fun login(@Body request: LoginRequest): AuthResponse

    @POST("api/auth/refresh")
    suspend fun refresh(@Header("Authorization") accessToken: String, @Body body: TokenRefreshBody): AuthResponse

    /** Uploads the captured media as one multipart body, into a new folder. */
    @Multipart
    @POST("api/folders")
    suspend fun uploadMedia(@Part media: List<MultipartBody.Part>): UploadResponse

    /** Asks for analyses of the media in a folder; [request] is the JSON of an [AnalysesRequest] with its folder. */
    @POST("api/analyses")
    suspend fun setAnalyses(@Body request: RequestBody): AnalysesResult

    /** Asks for analyses of the media in the folder [folderId]. */
    @POST("api/folders/{folderId}/analyses")
    suspend fun requestAnalyses(@Path("folderId") folderId: String, @Body request: AnalysesRequest): AnalysesResult

    /** Sends logged events, as a list or signed ([com.zenmebex.liveness.sdk.network.PayloadSender]). */
    @POST("api/events")
    suspend fun send(@Body payload: RecordsPayload)

    @GET("api/analyses/{analyseId}")
    suspend fun getAnalysis(@Path("analyseId") analyseId: String): com.zenmebex.liveness.sdk.network.model.AnalysesResponse
}
