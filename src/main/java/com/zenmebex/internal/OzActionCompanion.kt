package com.zenmebex.internal

import android.content.Context
import android.os.Build

/**
 * What the SDK's requests and settings need to know of the device and the layer that hosts the
 * SDK. The SDK object makes one from the app context.
 */
class OzActionCompanion(private val context: Context) {

    /** The device model, matched against the models that take other settings. */
    val deviceDescription: String
        get() = Build.MODEL

    // No host layer names a folder of its own for captured media; empty ones leave MediaCleaner
    // nothing to remove.

    /** Name of the folder in which the host layer keeps captured media. */
    val container: String
        get() = ""

    /** Path of the folder that holds [container]. */
    val containerPath: String
        get() = ""

    companion object {
        // No host layer sets these pieces of the client header; empty ones make the request
        // interceptor (DataContainer) use its own.

        /** First piece of the client header as the host layer gives it. */
        @JvmStatic
        fun getHeaderPrefix(): String = ""

        /** First piece of the client header when the host layer gives none. */
        @JvmStatic
        fun getFallbackHeaderPrefix(): String = ""

        /** Last piece of the client header. */
        @JvmStatic
        fun getHeaderSuffix(): String = ""
    }
}
