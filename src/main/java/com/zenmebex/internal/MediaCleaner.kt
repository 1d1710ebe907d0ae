package com.zenmebex.internal

import android.content.Context
import java.io.File

/**
 * Removes the captured media that the host layer keeps in a folder of its own
 * (MediaCleanupCoroutine): [setUp] names the folder, [cleanUp] deletes it with its files.
 */
object MediaCleaner {
    private var folder: File? = null

    fun setUp(context: Context, container: String?, path: String?) {
        folder = if (container.isNullOrEmpty() || path.isNullOrEmpty()) null else File(path, container)
    }

    fun cleanUp() {
        folder?.deleteRecursively()
    }
}
