/*
 * Callback that reports either a result object or an ApiException.
 */
package com.zenmebex.liveness.sdk.core;

public interface ResultListener {
    void onSuccess(Object result);

    void onError(app.decode.ApiException error);
}
