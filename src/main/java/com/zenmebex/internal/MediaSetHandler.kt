/*
 * Moves an analysis result onto the main thread. invoke casts its argument to FolderAnalysis and
 * launches a MediaSetCollector on Dispatchers.Main, and that collector passes the result to the
 * listener.
 */
package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import analysis.results.FolderAnalysis
import analysis.request.AnalysisListener

import kotlin.jvm.internal.Lambda

internal class MediaSetHandler(private val listener: AnalysisListener) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        deliver(o as FolderAnalysis)
        return Unit
    }

    private fun deliver(analysis: FolderAnalysis) {
        CoroutineScope(Dispatchers.Main).launch(block = MediaSetCollector(listener, analysis,
            null
        ) as suspend CoroutineScope.() -> Unit)
    }
}
