package com.zenmebex.internal

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Packs the shots of a shot set into one zip archive of JPEG frames. */
object MediaPacker {

    /** The archive's file, or null when there is no shot to pack or it can't be written. */
    @JvmStatic
    fun packBitmaps(context: Context, bitmaps: List<Bitmap>): File? {
        if (bitmaps.isEmpty()) return null
        val file = MediaFiles.initFile(context, UUID.randomUUID().toString() + ".zip")
        return try {
            ZipOutputStream(FileOutputStream(file)).use { zip ->
                bitmaps.forEachIndexed { index, bitmap ->
                    zip.putNextEntry(ZipEntry("$index.jpg"))
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, zip)
                    zip.closeEntry()
                }
            }
            file
        } catch (e: java.io.IOException) {
            file.delete()
            null
        }
    }
}
