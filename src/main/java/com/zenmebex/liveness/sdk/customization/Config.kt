package com.zenmebex.liveness.sdk.customization

/**
 * The edge of the face frame that its hint gradient starts from; any other value starts it at the top.
 */
enum class Config {
    VERTICAL_BOTTOM,
    HORIZONTAL_LEFT,
    HORIZONTAL_RIGHT,
}
