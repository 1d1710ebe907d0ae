/*
 * Builds a 2-by-1 ARGB bitmap and checks the nested array from BitmapConverter.toPixelBytes. The
 * outermost level has size one, then comes the row, then the column. Each pixel is its three
 * colour bytes, with no alpha.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitmapConverterTest {
    @Test
    fun pixelBytesAreLaidOutByRowThenColumn() {
        val bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        bitmap.setPixel(0, 0, Color.rgb(10, 20, 30))
        bitmap.setPixel(1, 0, Color.rgb(200, 100, 50))

        val bytes = BitmapConverter.toPixelBytes(bitmap)

        assertEquals(1, bytes[0].size)
        assertEquals(listOf<Byte>(10, 20, 30), bytes[0][0][0].toList())
        // 200 does not fit a signed byte, so the expected value is written as its wrapped byte,
        // which is -56.
        assertEquals(listOf(200.toByte(), 100, 50), bytes[0][0][1].toList())
    }
}
