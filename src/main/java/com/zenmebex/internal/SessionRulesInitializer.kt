/*
 * Builds a fresh SessionRules from the Context and the presenter's running action on every invoke,
 * and keeps a heap limit cache that is re-read on a fixed call count.
 */
package com.zenmebex.internal

import android.content.Context
import kotlin.jvm.internal.Lambda

internal class SessionRulesInitializer(private val context: Context, private val session: LivenessPresenter) :
    Lambda<SessionRules>(0), Function0<SessionRules> {

    override fun invoke(): SessionRules {
        // The running action is read at invoke time, so rules reflect the action current then.
        return SessionRules(context, LivenessPresenter.getRunningAction(session))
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
            // Count 0 loads the value; counts 1 through 8888226 reuse it.
            val remainder = count % 8888227
            memoryCallCount = count + 1
            return if (remainder != 0) cachedMaxMemory else {
                // maxMemory is a Long byte count; toInt keeps only its low 32 bits.
                cachedMaxMemory = Runtime.getRuntime().maxMemory().toInt()
                cachedMaxMemory
            }
        }
    }
}
