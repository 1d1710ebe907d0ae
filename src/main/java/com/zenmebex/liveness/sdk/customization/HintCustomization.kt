package com.zenmebex.liveness.sdk.customization

import androidx.annotation.FontRes
import liveness.ui.customization.R

/**
 * The hint shown in the middle of the capture screen. Alphas are in percent; a null size,
 * alpha or position keeps the screen's own.
 */
class HintCustomization {
    @FontRes
    var fontRes: Int? = null
    var textColor: ErrorType = SlotIndex(R.color.oz_colorTextSubheading)
    var textSize: Int? = null
    var verticalPosition: Int? = null
    var backgroundColor: ErrorType = SlotIndex(R.color.oz_secondaryColorLight)
    var backgroundAlpha: Int = 56
    var cornerRadius: Int = 20
    var textAlpha: Int? = null
}
