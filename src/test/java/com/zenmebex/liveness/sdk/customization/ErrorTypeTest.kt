/*
 * Checks that resolveColor applies an alpha given in percent to a hex colour: 50 on "#00FF00" must
 * give alpha 127, not 128, and keep green at 255.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ErrorTypeTest {
    @Test
    fun hexColourGetsAlphaGivenInPercent() {
        val color = CertificateMatcher("#00FF00").resolveColor(RuntimeEnvironment.getApplication(), 50)

        assertEquals(127, Color.alpha(color))
        assertEquals(255, Color.green(color))
    }
}
