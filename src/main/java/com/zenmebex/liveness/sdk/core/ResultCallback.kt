package com.zenmebex.liveness.sdk.core

import errors.SdkError

/** Hears the outcome of an SDK call that answers a [T] (CoreApi.sendEvents: [Unit]). */
interface ResultCallback<T> {
    fun onSuccess(result: T)

    fun onError(error: SdkError)
}
