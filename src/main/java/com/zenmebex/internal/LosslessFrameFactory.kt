/*
 * Builds ActionFrameProcessor instances that all share one FrameCallback, and keeps a sampled,
 * process-wide reading of the runtime's total memory.
 */
package com.zenmebex.internal

import android.content.Context
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.OzConfig

/**
 * Being a function type, it can be passed wherever a (Context, OzConfig, OzAction) factory is
 * expected.
 */
internal class LosslessFrameFactory(private val frameCallback: FrameCallback) :
    (Context, OzConfig, OzAction) -> ActionFrameProcessor {

    override fun invoke(p1: Context, p2: OzConfig, p3: OzAction): ActionFrameProcessor {
        return createProcessor(p1, p2, p3)
    }

    private fun createProcessor(context: Context, config: OzConfig, action: OzAction) =
        ActionFrameProcessor(context, config, action, frameCallback)

    companion object {
        var analysesCounter = 0
        var cachedMemory = 0

        // Re-reads the total memory only once every 8,034,644 calls.
        fun sampleTotalMemory(): Int {
            // The post-increment makes the first call, with the counter at 0, read memory; later
            // calls return the cached value until the remainder reaches zero again.
            if (analysesCounter++ % 8_034_644 != 0) {
                return cachedMemory
            }

            cachedMemory = Runtime.getRuntime().totalMemory().toInt()
            return cachedMemory
        }
    }
}
