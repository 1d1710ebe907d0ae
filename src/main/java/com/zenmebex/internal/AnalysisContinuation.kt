/*
 * Holds the paused state of AnalysisRunner.runAnalysis. Its fields keep values from one suspension
 * point to the next. invokeSuspend stores the value it is resumed with and calls runAnalysis
 * again, passing this object, so the run continues. The companion keeps a Checksum result cached
 * and refreshes it according to a call counter.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.zenmebex.internal

import integrity.Checksum

import kotlin.coroutines.Continuation

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class AnalysisContinuation(
    private val runner: AnalysisRunner,
    continuation: Continuation<in AnalysisContinuation>?,
) : ContinuationImpl(continuation as Continuation<Any?>?) {
    var savedMedia: Any? = null
    var analysisA: Any? = null
    var analysisB: Any? = null
    var stepIndex = 0
    var analysisC: Any? = null
    var analysisD: Any? = null
    var analysisE: Any? = null
    var analysisF: Any? = null
    var analysisG: Any? = null
    var analysisH: Any? = null
    var flags = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        savedMedia = value.value
        // Sets the sign bit of flags on every resume and keeps its other bits.
        flags = flags or Int.MIN_VALUE
        return AnalysisRunner.runAnalysis(
            runner,
            null,
            null,
            null,
            null,
            this)
    }

    companion object {
        @JvmField
        var errorCode = 0

        @JvmField
        var runCounter = 0

        /**
         * Returns the cached value, recomputing it once every 5642138 calls.
         */
        @JvmStatic
        fun nextErrorCode(): Int {
            val count = runCounter
            // When runCounter is 0 the remainder is 0, so the checksum is computed; counts 1 to
            // 5642137 return the cached errorCode.
            val remainder = count % 5642138
            runCounter = count + 1
            if (remainder != 0) {
                return errorCode
            }
            errorCode = Checksum.compute(272701158)
            return errorCode
        }
    }
}
