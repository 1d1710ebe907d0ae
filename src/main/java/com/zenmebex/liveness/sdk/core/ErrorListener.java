/*
 * Callback that receives a Throwable when an operation fails.
 */
package com.zenmebex.liveness.sdk.core;

public interface ErrorListener {
    void onError(Throwable throwable);
}
