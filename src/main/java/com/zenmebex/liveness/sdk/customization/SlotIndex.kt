package com.zenmebex.liveness.sdk.customization

import androidx.annotation.ColorRes

/**
 * A colour taken from the colour resource [index].
 */
data class SlotIndex(@ColorRes val index: Int) : ErrorType()
