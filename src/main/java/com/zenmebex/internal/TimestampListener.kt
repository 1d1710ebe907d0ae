package com.zenmebex.internal

import kotlin.jvm.functions.Function1 as l_2
import com.zenmebex.internal.LivenessPresenter as LivenessSession
import kotlin.Unit as K_2
import kotlin.jvm.internal.Lambda

internal class TimestampListener(private val session: LivenessSession) : Lambda<K_2>(1), l_2<Long, K_2> {

    private fun setMinTimestamp(it: Long) {
        LivenessSession.getFrameRecorder(session)?.setMinTimestamp(it)
    }

    override operator fun invoke(p1: Long): K_2 {
        setMinTimestamp(p1)
        return K_2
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
            val remainder = count % 6593150
            cpuTimeCallCount = count + 1
            return if (remainder != 0) cachedCpuTime else {
                cachedCpuTime = android.os.Process.getElapsedCpuTime().toInt()
                cachedCpuTime
            }
        }
    }
}
