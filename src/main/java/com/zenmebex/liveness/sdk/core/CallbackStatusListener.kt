/*
 * Adapts two lambdas to ResultListener, forwarding onError and onSuccess to them unchanged.
 */
package com.zenmebex.liveness.sdk.core

import app.decode.ApiException

class CallbackStatusListener : ResultListener {

    /**
     * Both callbacks must be assigned before the first call, or lateinit access throws.
     */
    lateinit var onSuccessCallback: (Any?) -> Unit
    lateinit var onErrorCallback: (ApiException) -> Unit
    override fun onError(error: ApiException) {
        onErrorCallback.invoke(error)
    }

    override fun onSuccess(result: Any?) {
        onSuccessCallback.invoke(result)
    }

}
