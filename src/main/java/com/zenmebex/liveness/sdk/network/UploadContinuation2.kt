@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package com.zenmebex.liveness.sdk.network

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/** Keeps the state of [OzNetworkApi.upload] across suspensions. */
internal class UploadContinuation2(
    val owner: OzNetworkApi,
    o: Continuation<Any?>?,
) : ContinuationImpl(o) {
    var api: OzNetworkApi? = null
    var url: String? = null
    var callback: ((Any?, Int) -> Unit)? = null
    var body: ByteArray? = null
    var firstArg: Ref.ObjectRef<Any?>? = null
    var pending: Any? = null
    var result: Any? = null
    var resultFlags = 0

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        result = p0
        resultFlags = resultFlags or Int.MIN_VALUE
        return owner.upload(null, null, null, this)
    }
}
