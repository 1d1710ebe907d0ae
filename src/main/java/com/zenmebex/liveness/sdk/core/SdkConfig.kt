package com.zenmebex.liveness.sdk.core

/** Settings of the SDK held by [com.zenmebex.liveness.sdk.customization.OzConfig.sdkConfig]. */
class SdkConfig
