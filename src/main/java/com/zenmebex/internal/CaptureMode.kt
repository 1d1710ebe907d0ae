package com.zenmebex.internal

// How the capture screen runs its session; DEFAULT is the one LivenessCaptureActivity starts.
enum class CaptureMode {
    DEFAULT,
}
