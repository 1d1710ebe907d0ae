package com.zenmebex.liveness.sdk.customization

// The icon that the capture screen shows for its current step; the screen only keeps the one shown.
class CaptureIcon
