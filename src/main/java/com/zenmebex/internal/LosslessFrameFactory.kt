package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.OzConfig

internal class LosslessFrameFactory(private val mediaSet: FrameCallback) :
    (Context, OzConfig, OzAction) -> ActionFrameProcessor {

    override fun invoke(p1: Context, p2: OzConfig, p3: OzAction): ActionFrameProcessor {
        return createFrame(p1, p2, p3)
    }

    private fun createFrame(context: Context, config: OzConfig, action: OzAction) =
        ActionFrameProcessor(context, config, action, mediaSet)

    companion object {
        var analysesCounter = 0
        var cachedMemory = 0

        // Re-reads the total memory only once every 8,034,644 calls.
        fun sampleTotalMemory(): Int {
            if (analysesCounter++ % 8_034_644 != 0) {
                return cachedMemory
            }

            cachedMemory = Runtime.getRuntime().totalMemory().toInt()
            return cachedMemory
        }
    }
}
