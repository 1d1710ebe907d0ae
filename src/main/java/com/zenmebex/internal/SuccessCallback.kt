/*
 * Turns two numbers into an UploadProgress with no media, index 0 and total 1, carries both
 * numbers as its last two fields, and passes it to the wrapped callback.
 */
package com.zenmebex.internal


import analysis.request.UploadProgress

import kotlin.jvm.internal.Lambda


internal class SuccessCallback(
    private val callback: Function1<in UploadProgress, *>
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        reportSuccess((o as Number).toInt(), (o1 as Number).toInt())
        return Unit
    }

    private fun reportSuccess(i: Int, i2: Int) {
        callback.invoke(UploadProgress(null, 0, 1, i, i2))
    }
}
