package com.zenmebex.liveness.sdk.network

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/** Forwards upload progress percentage together with the current holder value. */
internal class ProgressForwarder(
    val callback: ((Any?, Int) -> Unit)?,
    val holder: Ref.ObjectRef<Any?>,
) : Lambda<Unit>(1), (Int) -> Unit {
    fun report(i: Int) { callback?.invoke(holder.element, i) }
    override fun invoke(p0: Int) { report(p0) }
}
