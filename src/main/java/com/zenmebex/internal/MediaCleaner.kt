package com.zenmebex.internal

import android.content.Context
import java.io.File

/**
 * Removes the captured media that the SDK keeps (MediaCleanupCoroutine): [setUp] names their
 * folder, [cleanUp] deletes it with its files.
 */
object MediaCleaner {
    private var folder: File? = null

    fun setUp(context: Context, container: String, path: String) {
        folder = File(path, container)
    }

    fun cleanUp() {
        folder?.deleteRecursively()
    }
}
