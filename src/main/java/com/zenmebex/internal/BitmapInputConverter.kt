package com.zenmebex.internal

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Turns a bitmap into a model's input: its pixels row by row as red, green and blue floats in 0..1. */
internal class BitmapInputConverter {
    companion object {
        fun toInput(bitmap: Bitmap): ByteBuffer {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val input = ByteBuffer.allocateDirect(pixels.size * 3 * 4).order(ByteOrder.nativeOrder())
            for (pixel in pixels) {
                input.putFloat(((pixel shr 16) and 0xff) / 255f)
                input.putFloat(((pixel shr 8) and 0xff) / 255f)
                input.putFloat((pixel and 0xff) / 255f)
            }
            input.rewind()
            return input
        }
    }
}
