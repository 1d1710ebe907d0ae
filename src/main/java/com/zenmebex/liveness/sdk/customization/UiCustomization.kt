package com.zenmebex.liveness.sdk.customization

/**
 * The look of the capture screen, section by section. A section left out keeps its default; the
 * anti-scam banner is shown only when [antiScam] is set. [gradientStyle] is the hint animation's
 * gradient, [frameStyle] the face frame.
 */
class UiCustomization(
    val toolbar: ToolbarCustomization = ToolbarCustomization(),
    val centerHint: HintCustomization = HintCustomization(),
    val gradientStyle: LivenessOptions = LivenessOptions(),
    val frameStyle: OverlayStyle = OverlayStyle(),
    val versionLabel: VersionLabelCustomization = VersionLabelCustomization(),
    val backgroundStyle: CustomizationSettings2 = CustomizationSettings2(),
    val antiScam: CustomizationSettings? = null,
    val hideSystemBars: Boolean = false,
) {
    companion object {
        // Counters stepped by the capture screen on each read.
        @JvmField
        var callCounter = 0

        @JvmField
        var callParity = 0
    }
}
