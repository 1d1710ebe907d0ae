package com.zenmebex.liveness.sdk.core

/** Environment of the SDK: X is debug, Y production. It is set once through the config. */
enum class Environment {
    X,
    Y
}
