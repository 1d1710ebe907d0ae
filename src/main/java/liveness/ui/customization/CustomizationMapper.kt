/*
 * Converts a loosely typed argument map (string keys, untyped values) into a UiCustomization for
 * the liveness UI. parse reads seven nested section maps by key and safe-casts every value, so a
 * missing key and a value of the wrong type are treated the same way, as absent. For each absent
 * value it falls back to the matching field of a freshly built default UiCustomization, or to a
 * fixed constant. getFontResId turns the font family and style strings of four sections into font
 * resource ids. No state is kept between calls; each parse builds new objects and only reads its
 * input.
 */
package liveness.ui.customization

import com.zenmebex.liveness.sdk.customization.CustomizationSettings
import com.zenmebex.liveness.sdk.customization.CustomizationSettings2
import com.zenmebex.liveness.sdk.customization.HintCustomization
import com.zenmebex.liveness.sdk.customization.CertificateMatcher
import com.zenmebex.liveness.sdk.customization.SlotIndex
import com.zenmebex.liveness.sdk.customization.OverlayStyle
import com.zenmebex.liveness.sdk.customization.LowThreshold
import com.zenmebex.liveness.sdk.customization.HighThreshold
import com.zenmebex.liveness.sdk.customization.ScaledLabel
import com.zenmebex.liveness.sdk.customization.RenderedCode
import com.zenmebex.liveness.sdk.customization.Threshold
import com.zenmebex.liveness.sdk.customization.LivenessOptions
import com.zenmebex.liveness.sdk.customization.ToolbarCustomization
import com.zenmebex.liveness.sdk.customization.UiCustomization
import com.zenmebex.liveness.sdk.customization.VersionLabelCustomization

/**
 * Holds no fields, so both methods can be called from any thread and in any order.
 */
object CustomizationMapper {
    /**
     * Looks up an exact, case-sensitive (family, style) pair in a table that is rebuilt on each
     * call, and returns roboto4 for anything else. So although the type is Int?, the result is
     * never null. For example, ("PT Sans", "bold") misses because of the lowercase style and gives
     * roboto4, as does a null family or style. The table is not uniform: Roboto Bold gives
     * roboto_semibold while Roboto Mono Bold gives roboto_bold, and both Regular entries share
     * roboto4.
     */
    @JvmStatic
    fun getFontResId(
        fontFamily: String?,
        fontStyle: String?,
    ): Int? {
        // Pair compares by value, so a newly built key matches the table entries with equal
        // strings.
        val key = Pair(fontFamily, fontStyle)
        val mapping: Map<Pair<String?, String?>, Int> =
            mapOf(
                // Roboto
                Pair("Roboto", "Regular") to R.font.roboto4,
                Pair("Roboto", "Bold") to R.font.roboto_semibold,
                Pair("Roboto", "Bold italic") to R.font.roboto_medium_italic,
                Pair("Roboto", "Italic") to R.font.roboto_italic,
                // Roboto Mono
                Pair("Roboto Mono", "Regular") to R.font.roboto4,
                Pair("Roboto Mono", "Bold") to R.font.roboto_bold,
                Pair("Roboto Mono", "Bold italic") to R.font.roboto_medium_italic,
                Pair("Roboto Mono", "Italic") to R.font.roboto_italic,
                // PT Sans
                Pair("PT Sans", "Regular") to R.font.pt_sans_regular,
                Pair("PT Sans", "Bold") to R.font.pt_sans_bold,
                Pair("PT Sans", "Bold italic") to R.font.pt_sans_bold_italic,
                Pair("PT Sans", "Italic") to R.font.pt_sans_italic,
                // PT Serif
                Pair("PT Serif", "Regular") to R.font.pt_serif_regular,
                Pair("PT Serif", "Bold") to R.font.pt_serif_bold,
                Pair("PT Serif", "Bold italic") to R.font.pt_serif_bold_italic,
                Pair("PT Serif", "Italic") to R.font.pt_serif_italic,
            )
        return mapping[key] ?: R.font.roboto4
    }

    /**
     * Due to type erasure, each as? Map<String, *> checks only that the value is some Map; the key
     * types are never verified.
     */
    @JvmStatic
    fun parse(data: Map<String, *>): UiCustomization {
        // Extract parameters from argument map
        val toolbarCustomization = data["toolbarCustomization"] as? Map<String, *>
        val antiScamCustomization = data["antiScamCustomization"] as? Map<String, *>
        val centerHintCustomization = data["centerHintCustomization"] as? Map<String, *>
        // The hint animation section is read from the "hintAnimation" key, not a "…Customization"
        // key like the other sections.
        val frameCustomization = data["hintAnimation"] as? Map<String, *>
        val faceFrameCustomization = data["faceFrameCustomization"] as? Map<String, *>
        val versionLabelCustomization = data["versionLabelCustomization"] as? Map<String, *>
        val backgroundCustomization = data["backgroundCustomization"] as? Map<String, *>

        // Create default settings as fallback
        val defaultSettings = UiCustomization()

        // Toolbar
        val toolbarSettings =
            toolbarCustomization?.let { toolbarCustomization ->
                val iconName =
                    when (val rawIconName = toolbarCustomization["closeButtonIcon"] as? String) {
                        // Normalises the raw name: null, empty or "Close" become "ic_close",
                        // "Arrow" becomes "ic_back_arrow", and any other string passes through
                        // unchanged.
                        null, "", "Close" -> "ic_close"
                        "Arrow" -> "ic_back_arrow"
                        else -> rawIconName
                    }
                // Only the exact name "ic_back_arrow" selects the arrow drawable. A passed-through
                // name such as "Menu" therefore ends up with ic_close.
                val iconResId =
                    when (iconName) {
                        "ic_back_arrow" -> R.drawable.ic_back_arrow
                        else -> R.drawable.ic_close
                    }
                val closeButtonColorHex = toolbarCustomization["closeButtonColor"] as? String
                // Any string is wrapped in CertificateMatcher. The default tint is used only when
                // the key is missing or not a String.
                val closeButtonColor =
                    closeButtonColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.toolbar.closeIconTint
                val titleText = toolbarCustomization["titleText"] as? String
                val titleFontFamily = toolbarCustomization["titleFont"] as? String
                val titleFontStyle = toolbarCustomization["titleFontStyle"] as? String
                // Never null, because getFontResId falls back to roboto4 when the font is missing
                // or unknown.
                val titleFontResId = getFontResId(titleFontFamily, titleFontStyle)
                // Only a boxed Int is accepted here. A Long or Double (for example 18.0) fails the
                // cast and leaves titleFontSize null.
                val titleFontSize = toolbarCustomization["titleSize"] as? Int
                val titleColorHex = toolbarCustomization["titleColor"] as? String
                val titleColor =
                    titleColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.toolbar.titleTextColor
                val titleAlpha = toolbarCustomization["titleAlpha"] as? Int
                // Titles are centred unless the map explicitly holds false.
                val isTitleCentered = toolbarCustomization["isTitleCentered"] as? Boolean ?: true
                val toolbarBgColorHex = toolbarCustomization["backgroundColor"] as? String
                val toolbarBgColor =
                    toolbarBgColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.toolbar.backgroundColor
                // Inside a supplied toolbar map the background alpha defaults to 0. When the whole
                // toolbar map is absent, defaultSettings.toolbar is used instead.
                val backgroundAlpha = toolbarCustomization["backgroundAlpha"] as? Int ?: 0
                // The arguments are positional, so their order must match the ToolbarCustomization
                // constructor; the two nulls fill fixed slots.
                ToolbarCustomization(
                    iconResId,
                    closeButtonColor,
                    titleText,
                    titleFontResId,
                    titleFontSize,
                    null,
                    titleColor,
                    titleAlpha,
                    isTitleCentered,
                    null,
                    toolbarBgColor,
                    backgroundAlpha,
                )
            } ?: defaultSettings.toolbar

        // Anti-Scam
        val antiScamSettings =
            antiScamCustomization?.let { antiScamCustomization ->
                val textMessage = antiScamCustomization["textMessage"] as? String
                val textFontFamily = antiScamCustomization["textFont"] as? String
                val textFontStyle = antiScamCustomization["textStyle"] as? String
                val textFontResId = getFontResId(textFontFamily, textFontStyle)
                val textSize = antiScamCustomization["textSize"] as? Int
                val textColorHex = antiScamCustomization["textColor"] as? String
                // Uses a three-step fallback: the supplied hex, then the default anti-scam
                // primaryStyle, then a SlotIndex of a colour resource. The last step is needed
                // because defaultSettings.antiScam may be null.
                val primaryColor =
                    textColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.antiScam?.primaryStyle
                        ?: SlotIndex(R.color.oz_colorTextSubheading)
                val textAlpha = antiScamCustomization["textAlpha"] as? Int
                val backgroundColorHex = antiScamCustomization["backgroundColor"] as? String
                val secondaryColor =
                    backgroundColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.antiScam?.secondaryStyle
                        ?: SlotIndex(R.color.oz_secondaryColorLight)
                // The alpha is read from "backgroundOpacity", not "backgroundAlpha", and defaults
                // to 56. The corner radius below defaults to 20.
                val backgroundAlpha = antiScamCustomization["backgroundOpacity"] as? Int ?: 56
                val cornerRadius = antiScamCustomization["cornerRadius"] as? Int ?: 20
                val flashingColorHex = antiScamCustomization["flashColor"] as? String
                val flashingColor =
                    flashingColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.antiScam?.tertiaryStyle
                        ?: SlotIndex(R.color.oz_secondaryColorLight)
                // Built only when antiScamCustomization is present. Otherwise antiScamSettings
                // stays null instead of taking defaultSettings.antiScam.
                CustomizationSettings(
                    textMessage,
                    textFontResId,
                    textSize,
                    primaryColor,
                    textAlpha,
                    null,
                    secondaryColor,
                    backgroundAlpha,
                    cornerRadius,
                    flashingColor,
                )
            }

        // Central Hint
        val centralHintSettings =
            HintCustomization().also { settings ->
                settings.fontRes =
                    getFontResId(
                        centerHintCustomization?.get("textFont") as? String,
                        centerHintCustomization?.get("textFontStyle") as? String,
                    )
                // This section is always built from a new HintCustomization, even when the map is
                // absent. In that case textSize, textAlpha and verticalPosition are set to null
                // rather than copied from defaultSettings.centerHint.
                settings.textSize = centerHintCustomization?.get("textSize") as? Int
                settings.textColor =
                    (centerHintCustomization?.get("textColor") as? String)?.let {
                        CertificateMatcher(it)
                    } ?: defaultSettings.centerHint.textColor
                settings.textAlpha = centerHintCustomization?.get("textAlpha") as? Int
                // Background-related settings
                val showBackground =
                    centerHintCustomization?.get("centerBackground") as? Boolean
                        ?: centerHintCustomization?.get("badgeBackground") as? Boolean
                        ?: true

                // showBackground takes "centerBackground" first, then "badgeBackground", then
                // true. When it is false, any supplied colour is ignored and the alpha is forced
                // to 0. For example, {centerBackground: false, backgroundColor: "#FF0000",
                // backgroundAlpha: 80} gives the default colour with alpha 0.
                settings.backgroundColor =
                    if (showBackground) {
                        // The let with as? String works like a direct safe cast: a non-String
                        // value falls through to the default colour.
                        centerHintCustomization?.get("backgroundColor")?.let {
                            it as? String
                        }?.let {
                            CertificateMatcher(it)
                        } ?: defaultSettings.centerHint.backgroundColor
                    } else {
                        defaultSettings.centerHint.backgroundColor
                    }

                settings.backgroundAlpha =
                    if (showBackground) {
                        centerHintCustomization?.get("backgroundAlpha")?.let {
                            it as? Int
                        } ?: defaultSettings.centerHint.backgroundAlpha
                    } else {
                        0
                    }
                // There is no default here, so a missing or non-Int position stays null.
                settings.verticalPosition =
                    centerHintCustomization
                        ?.get("verticalPosition")
                        ?.let { it as? Int }
                // Falls back to the default hint corner radius, not to a fixed number.
                settings.cornerRadius =
                    centerHintCustomization?.get("cornerRadius")?.let {
                        it as? Int
                    } ?: defaultSettings.centerHint.cornerRadius
            }

        // Hint animation settings
        val livenessSettings =
            LivenessOptions(
                frameCustomization?.get("hintGradientColor")?.let {
                    // The LivenessOptions arguments are positional. The gradient colour defaults
                    // to gradientStyle.source, the opacity has no default and may be null, the
                    // icon size defaults to gradientStyle.bins, and hideAnimation defaults to
                    // false.
                    it as? String
                }?.let {
                    CertificateMatcher(it)
                } ?: defaultSettings.gradientStyle.source,
                frameCustomization?.get("hintGradientOpacity") as? Int,
                frameCustomization?.get("animationIconSize")?.let {
                    it as? Int
                } ?: defaultSettings.gradientStyle.bins,
                frameCustomization?.get("hideAnimation") as? Boolean ?: false,
            )

        // Face frame settings
        val faceFrameSettings =
            run {
                val geometryTypeRaw = faceFrameCustomization?.get("geometryType") as? String
                // Lowercasing makes the geometry name case-insensitive, so "Circle" and "CIRCLE"
                // both match. A missing or unrecognised name yields HighThreshold().
                val geometryType = geometryTypeRaw?.lowercase()
                // The radius is passed only to the "square" and "rectangle" geometries; circle and
                // the fallback ignore it. It defaults to 0.
                val cornerRadius = faceFrameCustomization?.get("geometryTypeRadius") as? Int ?: 0
                val geometry: Threshold =
                    when (geometryType) {
                        "circle" -> LowThreshold()
                        "square" -> RenderedCode(cornerRadius)
                        "rectangle" -> ScaledLabel(cornerRadius)
                        else -> HighThreshold()
                    }
                val strokeWidth = faceFrameCustomization?.get("strokeWidth") as? Int
                // The not-aligned colour falls back to the default frameStyle.primaryColor. The
                // aligned colour below falls back to frameStyle.secondaryColor.
                val secondaryColorHex = faceFrameCustomization?.get("strokeFaceNotAlignedColor") as? String
                val secondaryColor =
                    secondaryColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.frameStyle.primaryColor
                val primaryColorHex = faceFrameCustomization?.get("strokeFaceAlignedColor") as? String
                val primaryColor =
                    primaryColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.frameStyle.secondaryColor
                val strokeAlpha = faceFrameCustomization?.get("strokeAlpha") as? Int
                // The padding falls back to the default frameStyle.radius.
                val padding =
                    faceFrameCustomization?.get("strokePadding") as? Int
                        ?: defaultSettings.frameStyle.radius
                // The not-aligned colour goes third and the aligned colour fourth. The stroke
                // width defaults to frameStyle.segmentCount and the alpha to frameStyle.width, and
                // the sixth argument is fixed at 50.
                OverlayStyle(
                    geometry,
                    strokeWidth ?: defaultSettings.frameStyle.segmentCount,
                    secondaryColor,
                    primaryColor,
                    strokeAlpha ?: defaultSettings.frameStyle.width,
                    50,
                    padding,
                )
            }

        // Version label settings
        val versionSettings =
            run {
                val textFontFamily = versionLabelCustomization?.get("textFont") as? String
                val textFontStyle = versionLabelCustomization?.get("textFontStyle") as? String
                // Like the other sections, a missing font resolves to roboto4 rather than to the
                // default version label font.
                val textFontResId = getFontResId(textFontFamily, textFontStyle)
                val textSize = versionLabelCustomization?.get("textSize") as? Int
                val textColorHex = versionLabelCustomization?.get("textColor") as? String
                val textColor =
                    textColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.versionLabel.textColor
                // The size and alpha fall back to the default version label values, and the final
                // argument is fixed at 32.
                VersionLabelCustomization(
                    textFontResId,
                    textSize ?: defaultSettings.versionLabel.textSize,
                    textColor,
                    versionLabelCustomization?.get("textAlpha") as? Int ?: defaultSettings.versionLabel.textAlpha,
                    32,
                )
            }

        // Background settings
        val backgroundSettings =
            run {
                val backgroundColorHex = backgroundCustomization?.get("backgroundColor") as? String
                val backgroundColor =
                    backgroundColorHex?.let { CertificateMatcher(it) }
                        ?: defaultSettings.backgroundStyle.source
                // The alpha defaults to 56 even when the whole background map is absent, so it
                // never takes the default background alpha. The colour, by contrast, falls back to
                // defaultSettings.backgroundStyle.source.
                val backgroundAlpha = backgroundCustomization?.get("backgroundAlpha") as? Int ?: 56
                // The colour comes first and the alpha second; the same value pair is built
                // whether or not the map was supplied.
                CustomizationSettings2(
                    backgroundColor,
                    backgroundAlpha,
                )
            }

        // Return the composed customization
        return UiCustomization(
            toolbarSettings,
            centralHintSettings,
            livenessSettings,
            faceFrameSettings,
            versionSettings,
            backgroundSettings,
            antiScamSettings,
        )
    }
}
