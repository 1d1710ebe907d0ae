package com.zenmebex.internal

import kotlin.Function1 as l_2
import kotlin.Function2 as p_2

import analysis.request.UploadProgress

import kotlin.jvm.internal.Lambda as s_2

import kotlin.Unit as K_2

internal class SuccessCallback(
    private val callback: l_2<in UploadProgress, *>
) : s_2<Any?>(2), p_2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        reportSuccess((o as Number).toInt(), (o1 as Number).toInt())
        return K_2
    }

    private fun reportSuccess(i: Int, i2: Int) {
        callback.invoke(UploadProgress(null, 0, 1, i, i2))
    }
}
