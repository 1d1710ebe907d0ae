/*
 * Acts as a no-argument callback that gets a FrameAnalysisController from
 * CameraController.dispatch, with the wrapped controller as the only argument, and starts it.
 */
package com.zenmebex.internal

internal class AnalysisStartAction(
    private val controller: CameraController,
) : () -> Unit {

    companion object {
        @JvmField
        var callCount = 0

        @JvmField
        var cachedMaxMemory = 0

        /**
         * Returns the runtime's maximum heap size, refreshing the cached value once every 7677037 calls.
         */
        @JvmStatic
        fun getMaxMemory(): Int {
            // Post-increment yields 0 on the first call, so the first call and every 7677037th
            // call after it refresh the cache, and all other calls return the stored value.
            val n = callCount++
            if (n % 7677037 != 0) return cachedMaxMemory
            cachedMaxMemory = Runtime.getRuntime().maxMemory().toInt()
            return cachedMaxMemory
        }
    }

    override fun invoke() {
        val args = arrayOf<Any?>(controller)
        val first = DispatchKeys.next()
        val second = DispatchKeys.next()
        val third = DispatchKeys.next()
        (CameraController.dispatch(
            DispatchKeys.next(),
            args,
            third,
            first,
            second,
            1008750622,
            -1008750618,
        ) as FrameAnalysisController).start()
    }


}
