package com.zenmebex.liveness.sdk.customization

/** Settings of the capture actions held by the config; the config's callers set and read it whole. */
class ActionSettings
