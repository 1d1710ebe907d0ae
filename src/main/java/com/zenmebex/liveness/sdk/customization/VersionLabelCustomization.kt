package com.zenmebex.liveness.sdk.customization

import androidx.annotation.FontRes
import liveness.ui.customization.R

/**
 * The SDK version label at the bottom of the capture screen. The alpha is in percent.
 */
data class VersionLabelCustomization(
    @FontRes val fontRes: Int? = R.font.roboto4,
    val textSize: Int = 12,
    val textColor: ErrorType = SlotIndex(R.color.oz_colorTextSubheading),
    val textAlpha: Int = 100,
    val bottomMargin: Int = 32,
)
