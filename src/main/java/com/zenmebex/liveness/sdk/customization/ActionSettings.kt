package com.zenmebex.liveness.sdk.customization

/** The configuration keeps the capture screen's [UiCustomization] under this name. */
typealias ActionSettings = UiCustomization
