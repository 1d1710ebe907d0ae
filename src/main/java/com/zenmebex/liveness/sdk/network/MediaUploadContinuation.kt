@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.C_2
import payload.UploadPayload

class MediaUploadContinuation(
    @JvmField val api: OzNetworkApi,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    @JvmField var outerApi: OzNetworkApi? = null
    @JvmField var mediaId: String? = null
    @JvmField var media: OzAbstractMedia? = null
    @JvmField var body: UploadPayload? = null
    @JvmField var callback: C_2? = null
    @JvmField var data: ByteArray? = null
    @JvmField var gson: com.google.gson.q_2? = null
    @JvmField var firstResult: Any? = null
    @JvmField var result: Any? = null
    @JvmField var int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.int = this.int or Int.MIN_VALUE
        return api.uploadMedia(null, null, null, null, this)
    }
}
