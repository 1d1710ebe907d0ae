/*
 * Forwards each Long it receives to the session's motion recorder as its minimum timestamp, doing
 * nothing when there is no recorder, and keeps a CPU time cache re-read on a fixed call count.
 */
package com.zenmebex.internal

import kotlin.jvm.internal.Lambda

internal class TimestampListener(private val session: LivenessPresenter) : Lambda<Unit>(1), Function1<Long, Unit> {

    private fun setMinTimestamp(it: Long) {
        // The recorder is looked up per call, so a recorder set later still receives values.
        LivenessPresenter.getMotionRecorder(session)?.setMinTimestamp(it)
    }

    override operator fun invoke(p1: Long): Unit {
        setMinTimestamp(p1)
        return Unit
    }
    companion object {
        @JvmField
        var cachedCpuTime: Int = 0
        @JvmField
        var cpuTimeCallCount: Int = 0

        // Refreshes the cached CPU time only once every 6593150 calls.
        @JvmStatic
        fun getElapsedCpuTime(): Int {
            val count = cpuTimeCallCount
            // Count 0 loads the value; the next 6593149 calls reuse it.
            val remainder = count % 6593150
            cpuTimeCallCount = count + 1
            return if (remainder != 0) cachedCpuTime else {
                // Elapsed CPU time is a Long in milliseconds; toInt keeps its low 32 bits.
                cachedCpuTime = android.os.Process.getElapsedCpuTime().toInt()
                cachedCpuTime
            }
        }
    }
}
