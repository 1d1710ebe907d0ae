package com.zenmebex.liveness.sdk.core

/**
 * Settings of the SDK held by [com.zenmebex.liveness.sdk.customization.OzConfig.sdkConfig]: whether
 * a video's best shot and a shot set of its frames go to the on-device analyses too (null: not set).
 */
class SdkConfig(private val bestShot: Boolean? = null, private val shotSet: Boolean? = null) {
    fun useBestShot(): Boolean? = bestShot

    fun useShotSet(): Boolean? = shotSet
}
