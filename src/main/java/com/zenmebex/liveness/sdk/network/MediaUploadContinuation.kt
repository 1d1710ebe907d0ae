/*
 * Resumes OzNetworkApi.uploadMedia after a suspension. invokeSuspend stores the incoming Result in
 * result, sets the top bit of int and calls uploadMedia again through a cast of the function
 * reference. It passes null for the media list, the map and the progress callback, with this
 * object as the continuation, and hands the call's return value straight back.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import analysis.request.UploadProgress
import okhttp3.RequestBody

class MediaUploadContinuation(
    @JvmField val api: OzNetworkApi,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField var outerApi: OzNetworkApi? = null
    @JvmField var mediaId: String? = null
    @JvmField var media: OzAbstractMedia? = null
    @JvmField var body: RequestBody? = null
    @JvmField var callback: ((UploadProgress) -> Unit)? = null
    @JvmField var data: ByteArray? = null
    @JvmField var gson: com.google.gson.Gson? = null
    @JvmField var firstResult: Any? = null
    @JvmField var result: Any? = null
    @JvmField var int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The or keeps the lower bits of int, so repeated resumes only ever add the top bit.
        this.int = this.int or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        val uploadMedia = OzNetworkApi::uploadMedia as (OzNetworkApi, List<OzAbstractMedia>?, Map<String, Any?>?, ((UploadProgress) -> Unit)?, Continuation<Any?>) -> Any?
        return uploadMedia(api, null, null, null, this)
    }
}
