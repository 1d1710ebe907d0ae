package com.zenmebex.internal

import android.graphics.Bitmap

/** Fits a bitmap to a model's input: scaled to cover height x width, then cut to it about its centre. */
internal object BitmapScaler {
    fun scale(bitmap: Bitmap, height: Int, width: Int): Bitmap {
        val factor = maxOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val scaledWidth = maxOf(width, Math.round(bitmap.width * factor))
        val scaledHeight = maxOf(height, Math.round(bitmap.height * factor))
        val scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height)
    }
}
