/*
 * Checks that AnalysisManager.buildAnalysis turns a server analysis response and the Snapshot that
 * requested it into an AnalysisResult. The resolution is taken from the response's "SUCCESS" and
 * the priority from the requested SERVER_BASED mode.
 */
package com.zenmebex.internal

import analysis.results.AnalysisResult
import analysis.results.AnalysisType
import analysis.results.Priority
import analysis.results.Resolution
import analysis.results.Snapshot
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class AnalysisManagerTest {
    @Test
    fun aServerAnalysisIsReadWithTheRequestedMode() {
        val response = AnalysesResponse("a1", "f1", "QUALITY", "FINISHED", "SUCCESS", null, null, null, null, null, null)
        val requested = Snapshot(AnalysisType.QUALITY, Priority.SERVER_BASED, emptyList(), emptyMap())

        // Both inputs go in as one array, with the response first and the requested snapshot
        // second.
        val result = AnalysisManager.buildAnalysis(arrayOf(response, requested)) as AnalysisResult

        assertEquals(Resolution.SUCCESS, result.resolution)
        assertEquals(Priority.SERVER_BASED, result.priority)
    }
}
