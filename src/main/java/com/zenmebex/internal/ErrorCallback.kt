package com.zenmebex.internal

import kotlin.Function1 as l_2
import kotlin.Function2 as p_2

import analysis.request.UploadProgress

import kotlin.jvm.internal.Lambda as s_2

import kotlin.Unit as K_2

internal class ErrorCallback(
    private val listener: l_2<in UploadProgress, *>,
    private val media: com.zenmebex.liveness.sdk.core.model.OzAbstractMedia,
    private val index: Int,
    private val list: List<com.zenmebex.liveness.sdk.core.model.OzAbstractMedia>,
) : s_2<Any?>(2), p_2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        reportError((o as Number).toInt(), (o1 as Number).toInt())
        return K_2
    }

    private fun reportError(i: Int, i2: Int) {
        listener.invoke(UploadProgress(media, index, list.size, i, i2))
    }
}
