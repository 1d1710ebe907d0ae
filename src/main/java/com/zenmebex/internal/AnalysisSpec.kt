package com.zenmebex.internal

import analysis.results.AnalysisType
import android.os.SystemClock
import com.google.gson.annotations.SerializedName

/**
 * An analysis with its type, source media and parameters.
 *
 * @property type Type of analysis.
 * @property sourceMedia Media to be analyzed.
 * @property params Analysis specific parameters.
 */
internal class AnalysisSpec(
    @field:SerializedName("type") private val type: AnalysisType,
    @field:SerializedName("source_media") private val sourceMedia: List<String>,
    @field:SerializedName("params") private val params: Map<String, Any>?
) {

    companion object {
        @JvmField
        var callCounter: Int = 0

        @JvmField
        var cachedUptime: Int = 0

        // Refreshes the cached uptime only once every 6013061 calls.
        @JvmStatic
        fun sampledUptimeMillis(): Int {
            val result = callCounter++ % 6013061
            if (result == 0) {
                cachedUptime = SystemClock.uptimeMillis().toInt()
            }
            return cachedUptime
        }
    }
}
