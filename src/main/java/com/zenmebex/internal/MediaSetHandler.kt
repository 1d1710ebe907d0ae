package com.zenmebex.internal

import kotlin.Function1 as l_2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlinx.coroutines.Dispatchers

import analysis.results.FolderAnalysis as AnalysisResult
import analysis.request.AnalysisListener as ResultListener

import kotlin.jvm.internal.Lambda as s_2

import kotlin.Unit as K_2

internal class MediaSetHandler(private val listener: ResultListener) : s_2<Any?>(1), l_2<Any?, Any?> {
    override fun invoke(o: Any?): Any? {
        deliver(o as AnalysisResult)
        return K_2
    }

    private fun deliver(dataContainer: AnalysisResult) {
        CoroutineScope(Dispatchers.Main).launch(block = MediaSetCollector(listener, dataContainer,
            null
        ) as suspend CoroutineScope.() -> K_2)
    }
}
