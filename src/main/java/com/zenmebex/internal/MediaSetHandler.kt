package com.zenmebex.internal

import E6.l_2

import Q6.G_2
import Q6.e_2

import V6.t_2

import analysis.AnalysisResult
import analysis.ResultListener

import kotlin.jvm.internal.s_2

import kotlin.Unit as K_2

internal class MediaSetHandler(private val listener: ResultListener) : s_2(1), l_2 {
    override fun invoke(o: Any?): Any? {
        deliver(o as AnalysisResult)
        return K_2
    }

    private fun deliver(dataContainer: AnalysisResult) {
        e_2.`launch$default`(G_2.a(t_2.a), null, null, MediaSetCollector(listener, dataContainer,
            null
        ), 3, null)
    }
}
