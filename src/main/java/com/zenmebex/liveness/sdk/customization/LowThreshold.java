/*
 * Threshold preset with factor 1.1 and level 0, built without arguments.
 */
package com.zenmebex.liveness.sdk.customization;

public final class LowThreshold extends Threshold {

    public LowThreshold() {
        super(1.1f, 0);
    }
}
