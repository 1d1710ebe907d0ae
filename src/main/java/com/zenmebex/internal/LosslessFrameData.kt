package com.zenmebex.internal

/**
 * The lossless frames of an action's capture: its flow of media is reached only through its
 * obfuscated accessors (LosslessFrameCollector).
 */
class LosslessFrameData {
    companion object {
        // Routes an obfuscated accessor call by its keys: routing math of the hidden-string machinery, not rebuilt.
        @JvmStatic
        fun createFlow(route: Int, args: Array<Any?>, salt: Int, key: Int, offset: Int, low: Int, high: Int): Any? =
            throw HiddenStringsNotDecoded()
    }
}
