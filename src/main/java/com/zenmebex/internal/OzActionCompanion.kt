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

    /** Name of the folder of captured media (MediaFiles), which MediaCleaner removes. */
    val container: String
        get() = MediaFiles.FOLDER

    /** Path of the folder that holds [container]: the app's private files folder. */
    val containerPath: String
        get() = context.filesDir.path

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
