/*
 * Threshold preset with factor 1.6 and level 0, built without arguments.
 */
package com.zenmebex.liveness.sdk.customization;

public final class HighThreshold extends Threshold {

    public HighThreshold() {
        super(1.6f, 0);
    }
}
