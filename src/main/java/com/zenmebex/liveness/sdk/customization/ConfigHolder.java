/*
 * Base type that keeps one ConfigStyle, fixed at construction, for its subclasses.
 */
package com.zenmebex.liveness.sdk.customization;

public abstract class ConfigHolder {
    public final ConfigStyle config;

    public ConfigHolder(ConfigStyle config) {
        this.config = config;
    }
}
