package com.zenmebex.liveness.sdk.core

/** Camera position of a capture request: X is the front camera, Y the back one. */
enum class CaptureMode {
    X,
    Y
}
