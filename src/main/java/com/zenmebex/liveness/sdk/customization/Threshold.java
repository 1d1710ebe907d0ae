/*
 * Base for immutable threshold presets that pair a float factor with an int level.
 */
package com.zenmebex.liveness.sdk.customization;

public abstract class Threshold {
    public final float factor;
    public final int level;

    public Threshold(float factor, int level) {
        this.factor = factor;
        this.level = level;
    }
}
