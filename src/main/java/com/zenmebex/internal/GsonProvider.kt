package com.zenmebex.internal

import com.google.gson.Gson

/** The one Gson of the SDK, for requests, responses and stored settings. */
internal object GsonProvider {
    // CommonUtils' gson, which registers the SDK's adapter factories.
    private val instance: Gson by lazy { gson }

    @JvmStatic
    fun getGson(): Gson = instance

    @JvmStatic
    fun gson(): Gson = instance
}
