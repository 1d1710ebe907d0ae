package com.zenmebex.internal

import android.graphics.Bitmap

/** Scales pictures down for the analysis processor's frame sets. */
object BitmapResizer {
    /** The bitmap scaled down, keeping its proportions, to fit within [maxWidth] x [maxHeight]; a smaller one as it is. */
    @JvmStatic
    fun resize(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        val width = maxOf(1, (bitmap.width * scale).toInt())
        val height = maxOf(1, (bitmap.height * scale).toInt())
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}
