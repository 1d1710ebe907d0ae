package com.zenmebex.internal

// Camera optics described for the capture: the angle a lens sees, across and along, in degrees.
class CameraSpecs {
    class Optics {
        class Lens {
            data class AngleOfView(
                val horizontal: Float,
                val vertical: Float,
            )
        }
    }
}
