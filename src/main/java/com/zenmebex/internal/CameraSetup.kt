package com.zenmebex.internal

// How the camera sensor is turned against the screen: DEFAULT for the usual sensor set 90 degrees
// off the screen, ROTATED for a sensor set level with it, whose preview sizes are flipped.
class CameraSetup {
    enum class Orientation(val degrees: Int) {
        DEFAULT(90),
        ROTATED(0),
    }
}
