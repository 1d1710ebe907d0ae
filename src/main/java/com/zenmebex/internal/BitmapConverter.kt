/*
 * Copies a bitmap into a nested byte array through getPixel, one pixel at a time, keeping red,
 * green and blue and dropping alpha.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color

internal object BitmapConverter {

    // Returns the RGB bytes of every pixel laid out as [1][height][width][3]
    @JvmStatic
    fun toPixelBytes(bitmap: Bitmap): Array<Array<Array<ByteArray>>> {
        val height = bitmap.height
        val width = bitmap.width

        val result = arrayOf(
            Array(height) { Array(width) { ByteArray(3) } }
        )

        for (i in 0 until height) {
            for (i1 in 0 until width) {
                // getPixel takes x then y, so i1 is the column and i the row; channel values above
                // 127 wrap negative, so red 200 is stored as -56.
                val pixel = bitmap.getPixel(i1, i)
                result[0][i][i1][0] = Color.red(pixel).toByte()
                result[0][i][i1][1] = Color.green(pixel).toByte()
                result[0][i][i1][2] = Color.blue(pixel).toByte()
            }
        }

        return result
    }
}
