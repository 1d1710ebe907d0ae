package com.zenmebex.internal

import android.content.Context
import kotlin.jvm.internal.Lambda

internal class PodiumRulesInitializer(private val context: Context, private val session: LivenessPresenter) :
    Lambda<PodiumRules>(0), Function0<PodiumRules> {

    override fun invoke(): PodiumRules {
        return PodiumRules(context, LivenessPresenter.getRunningAnalysis(session))
    }
    companion object {
        @JvmField
        var cachedMaxMemory: Int = 0
        @JvmField
        var memoryCallCount: Int = 0

        // Refreshes the cached heap limit only once every 8888227 calls.
        @JvmStatic
        fun getMaxMemory(): Int {
            val count = memoryCallCount
            val remainder = count % 8888227
            memoryCallCount = count + 1
            return if (remainder != 0) cachedMaxMemory else {
                cachedMaxMemory = Runtime.getRuntime().maxMemory().toInt()
                cachedMaxMemory
            }
        }
    }
}
