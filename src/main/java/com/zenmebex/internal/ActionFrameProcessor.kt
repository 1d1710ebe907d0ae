package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.OzConfig

/**
 * The frame processor of one action of a capture, made by LosslessFrameFactory with the frame
 * callback that hands it the camera's frames.
 */
internal class ActionFrameProcessor(
    private val context: Context,
    private val config: OzConfig,
    private val action: OzAction,
    private val frames: FrameCallback,
) {
    companion object {
        // Routes an obfuscated accessor call by its keys: routing math of the hidden-string machinery, not rebuilt.
        @JvmStatic
        fun dispatch(route: Int, args: Array<Any?>, salt: Int, key: Int, offset: Int, low: Int, high: Int): Any? =
            throw HiddenStringsNotDecoded()
    }
}
