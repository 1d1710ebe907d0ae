/*
 * On each resume, invokeSuspend saves the incoming Result in result, sets the top bit of int and
 * re-enters upload through a function-type cast. It passes null for the container, the string and
 * the listener, with this object as the continuation, then returns whatever upload returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package com.zenmebex.liveness.sdk.network

import com.zenmebex.liveness.sdk.core.model.DataContainer
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/** Keeps the state of [OzNetworkApi.upload] across suspensions. */
class UploadContinuation(
    @JvmField val api: OzNetworkApi,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {
    @JvmField var outerApi: OzNetworkApi? = null
    @JvmField var request: DataContainer? = null
    @JvmField var listener: ((Int) -> Unit)? = null
    var callback: ((Any?, Int) -> Unit)? = null
    @JvmField var result: Any? = null
    @JvmField var int: Int = 0
    var url: String? = null
    var body: ByteArray? = null
    var firstArg: Ref.ObjectRef<Any?>? = null
    var pending: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the bit with or leaves the lower bits of int unchanged.
        this.int = this.int or Int.MIN_VALUE
        @Suppress("UNCHECKED_CAST")
        val upload = OzNetworkApi::upload as (OzNetworkApi, DataContainer?, String?, ((Int) -> Unit)?, Continuation<Any?>) -> Any?
        return upload(api, null, null, null, this)
    }
}
