package com.zenmebex.liveness.sdk.customization

/**
 * The style a [ConfigHolder] entry is drawn in: [X] is the plain one.
 */
enum class ConfigStyle {
    X,
    PRIMARY,
    SECONDARY,
    TERTIARY,
}
