package com.zenmebex.liveness.sdk.customization;

public abstract class ConfigHolder {
    public final Config config;

    public ConfigHolder(Config config) {
        this.config = config;
    }
}
