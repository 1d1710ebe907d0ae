/*
 * Turns two numeric progress values into an UploadProgress for one media item, tagged with its
 * index and the size of its list, and hands it to the listener. Both arguments are narrowed with
 * Number.toInt, so a non-number argument throws ClassCastException.
 */
package com.zenmebex.internal

import analysis.request.UploadProgress

import kotlin.jvm.internal.Lambda

internal class UploadProgressCallback(
    private val listener: Function1<in UploadProgress, *>,
    private val media: com.zenmebex.liveness.sdk.core.model.OzAbstractMedia,
    private val index: Int,
    private val list: List<com.zenmebex.liveness.sdk.core.model.OzAbstractMedia>,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(o: Any?, o1: Any?): Any? {
        reportProgress((o as Number).toInt(), (o1 as Number).toInt())
        return Unit
    }

    private fun reportProgress(counter: Int, progress: Int) {
        listener.invoke(UploadProgress(media, index, list.size, counter, progress))
    }
}
