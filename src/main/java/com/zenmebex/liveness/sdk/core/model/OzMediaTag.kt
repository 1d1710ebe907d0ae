package com.zenmebex.liveness.sdk.core.model

/** Tag of a captured media: which action or document side it shows. */
enum class OzMediaTag {
    Blank,
    PhotoSelfie,
    PhotoUnknown,
    PhotoIdPortrait,
    PhotoIdFront,
    PhotoIdBack,
    VideoSelfieScan,
    VideoSelfieSmile,
    VideoSelfieRight,
    VideoSelfieLeft,
    VideoSelfieHigh,
    VideoSelfieDown,
    VideoSelfieEyes,
    VideoSelfieOneShot
}
