package com.zenmebex.internal

import android.graphics.Bitmap

/** The frame whose lossless copies LosslessFrameCollector asks for: its bitmap. */
class FrameKey(val bitmap: Bitmap?)
