package com.zenmebex.liveness.sdk.network

import analysis.request.UploadProgress
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/** Wraps upload progress with the current holder value and passes it to the listener. */
internal class EventEmitter(
    val listener: (UploadProgress) -> Unit,
    val holder: Ref.IntRef,
) : Lambda<Unit>(1), (Int) -> Unit {
    fun emit(i: Int) {
        val event = UploadProgress(null, 0, 1, holder.element, i)
        listener.invoke(event)
    }
    override fun invoke(p0: Int) { emit(p0) }
}
