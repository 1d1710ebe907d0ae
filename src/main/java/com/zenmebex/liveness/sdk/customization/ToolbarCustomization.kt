package com.zenmebex.liveness.sdk.customization

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import liveness.ui.customization.R

/**
 * The capture screen's toolbar: its close button, its title and its background. Alphas are in
 * percent.
 */
data class ToolbarCustomization(
    @DrawableRes val closeIconRes: Int = R.drawable.ic_close,
    val closeIconTint: ErrorType = SlotIndex(R.color.oz_colorTextSubheading),
    val titleText: String? = null,
    @FontRes val titleFontRes: Int? = null,
    val titleTextSize: Int? = null,
    val titleTypeface: Typeface? = null,
    val titleTextColor: ErrorType = SlotIndex(R.color.oz_colorTextSubheading),
    val titleTextAlpha: Int? = null,
    val isTitleCentered: Boolean = true,
    val backgroundDrawable: Drawable? = null,
    val backgroundColor: ErrorType = SlotIndex(R.color.oz_secondaryColorLight),
    val backgroundAlpha: Int = 100,
)
