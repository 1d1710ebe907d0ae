/*
 * Robolectric tests of CustomizationMapper, covering two things: font lookup by family and style,
 * with roboto4 as the fallback for an unknown or null family, and parsing of a plugin-style nested
 * map into toolbar, face frame, center hint, background and anti-scam sections.
 */
package liveness.ui.customization

import com.zenmebex.liveness.sdk.customization.CertificateMatcher
import com.zenmebex.liveness.sdk.customization.LowThreshold
import com.zenmebex.liveness.sdk.customization.ScaledLabel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomizationMapperTest {
    @Test
    fun fontFamilyAndStyleMapToFontAndUnknownFallsBackToRoboto() {
        assertEquals(R.font.pt_serif_bold_italic, CustomizationMapper.getFontResId("PT Serif", "Bold italic"))
        assertEquals(R.font.roboto4, CustomizationMapper.getFontResId("Comic Sans", "Bold"))
        assertEquals(R.font.roboto4, CustomizationMapper.getFontResId(null, "Bold"))
    }

    @Test
    fun pluginMapIsParsedIntoSections() {
        val parsed = CustomizationMapper.parse(
            mapOf(
                "toolbarCustomization" to mapOf("closeButtonIcon" to "Arrow", "titleColor" to "#FF0000"),
                "faceFrameCustomization" to mapOf("geometryType" to "RECTANGLE", "geometryTypeRadius" to 12),
                "centerHintCustomization" to mapOf("centerBackground" to false, "backgroundAlpha" to 80),
                "backgroundCustomization" to mapOf("backgroundAlpha" to 30),
            )
        )

        assertEquals(R.drawable.ic_back_arrow, parsed.toolbar.closeIconRes)
        assertEquals(CertificateMatcher("#FF0000"), parsed.toolbar.titleTextColor)
        // "RECTANGLE" gives a ScaledLabel theme whose level carries geometryTypeRadius (12);
        // "Circle" in the last assertion gives LowThreshold instead.
        assertTrue(parsed.frameStyle.theme is ScaledLabel)
        assertEquals(12, parsed.frameStyle.theme.level)
        // With centerBackground false, the hint's background alpha comes out 0 even though
        // backgroundAlpha is 80.
        assertEquals(0, parsed.centerHint.backgroundAlpha)
        // The background section's backgroundAlpha of 30 is read back as its mode.
        assertEquals(30, parsed.backgroundStyle.mode)
        // A map with no anti-scam section leaves antiScam null.
        assertNull(parsed.antiScam)
        assertTrue(CustomizationMapper.parse(mapOf("faceFrameCustomization" to mapOf("geometryType" to "Circle"))).frameStyle.theme is LowThreshold)
    }
}
