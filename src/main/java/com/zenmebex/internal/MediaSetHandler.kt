package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import analysis.results.FolderAnalysis as AnalysisResult
import analysis.request.AnalysisListener as ResultListener

import kotlin.jvm.internal.Lambda

internal class MediaSetHandler(private val listener: ResultListener) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        deliver(o as AnalysisResult)
        return Unit
    }

    private fun deliver(dataContainer: AnalysisResult) {
        CoroutineScope(Dispatchers.Main).launch(block = MediaSetCollector(listener, dataContainer,
            null
        ) as suspend CoroutineScope.() -> Unit)
    }
}
