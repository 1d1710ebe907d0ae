package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The one Gson of the SDK, for requests, responses and stored settings. */
internal object GsonProvider {
    private val instance: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapterFactory(MediaRequestTypeAdapterFactory())
            .registerTypeAdapterFactory(NumberAdapterFactory())
            .create()
    }

    @JvmStatic
    fun getGson(): Gson = instance

    @JvmStatic
    fun gson(): Gson = instance
}
