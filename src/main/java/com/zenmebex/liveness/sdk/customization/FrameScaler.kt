/*
 * Abstract base whose companion runs an empty init() when loaded and keeps a mutable stepCounter
 * starting at 1.
 */
package com.zenmebex.liveness.sdk.customization

/**
 * Base type for frame scalers.
 */
abstract class FrameScaler {
    companion object {
        init {
            init()
        }

        @JvmStatic
        fun init() {
        }

        @JvmField
        var stepCounter = 1
    }
}
