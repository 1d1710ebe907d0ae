package com.zenmebex.internal

import android.util.SizeF

// The lens data of a camera: sensor size, focal lengths and the angle of view of each of them.
class FocalInfo(
    val physicalSize: SizeF?,
    val focalLengths: List<Float>,
    val angleOfViews: List<CameraSpecs.Optics.Lens.AngleOfView>?,
)
