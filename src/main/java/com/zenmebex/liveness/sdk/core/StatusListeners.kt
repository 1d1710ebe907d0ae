/*
 * Builds a ResultListener from success and error lambdas by filling a CallbackStatusListener,
 * which sets both lateinit callbacks before returning it.
 */
package com.zenmebex.liveness.sdk.core

import app.decode.ApiException

object StatusListeners {
    /**
     * Creates a [ResultListener] from plain lambdas; [onStatus] is not used.
     */
    @JvmStatic
    fun statusListener(
        onSuccess: (Any?) -> Unit,
        onError: (ApiException) -> Unit,
        onStatus: (String) -> Unit = NoOpStringListener
    ): ResultListener {
        return CallbackStatusListener().apply {
            onSuccessCallback = onSuccess
            onErrorCallback = onError
        }
    }

    /**
     * Default for onStatus; ignores every message.
     */
    private object NoOpStringListener : (String) -> Unit {
        override fun invoke(message: String) = Unit
    }
}
