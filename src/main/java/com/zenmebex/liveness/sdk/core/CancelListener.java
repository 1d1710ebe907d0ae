/*
 * Callback with a single no-argument cancel notification.
 */
package com.zenmebex.liveness.sdk.core;

public interface CancelListener {
    void cancel();
}
