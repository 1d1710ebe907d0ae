package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/** Files of captured and processed media, kept in the app's private files folder. */
object MediaFiles {

    /** Folder of the media under the app's private files folder. */
    const val FOLDER = "media"

    @JvmStatic
    fun initFile(context: Context, name: String): File {
        val file = File(File(context.filesDir, FOLDER), name)
        file.parentFile?.mkdirs()
        return file
    }

    /** Writes the bitmap as a JPEG of full quality and answers its file. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, name: String): File {
        val file = initFile(context, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file
    }
}
