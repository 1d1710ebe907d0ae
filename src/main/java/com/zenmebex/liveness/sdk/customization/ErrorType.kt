package com.zenmebex.liveness.sdk.customization

import android.content.Context
import android.graphics.Color
import androidx.core.graphics.ColorUtils

sealed class ErrorType {

    /**
     * Calculates the color of this ErrorType with the given alpha applied.
     *
     * @param context context used to get res.
     * @param alpha alpha in percent, 100 when not set.
     * @return color in int format.
     */
    fun resolveColor(context: Context, alpha: Int? = null): Int {
        val initialColor = when (this) {
            is SlotIndex -> context.resources.getColor(index)
            is CertificateMatcher -> Color.parseColor(key)
        }

        val alpha255 = ((alpha ?: 100) * 2.55f).toInt()
        return ColorUtils.setAlphaComponent(initialColor, alpha255)
    }

}
