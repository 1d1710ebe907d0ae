package com.zenmebex.liveness.sdk.core.model

/** Tag of a captured media: which action or document side it shows. */
/** [value] is the name of the tag on the Dart side (see OzMapper.parseMediaTag). */
enum class OzMediaTag(val value: String) {
    Blank("video_selfie_blank"),
    PhotoSelfie("photo_selfie"),
    PhotoUnknown("photo_unknown"),
    PhotoIdPortrait("photo_id_portrait"),
    PhotoIdFront("photo_id_front"),
    PhotoIdBack("photo_id_back"),
    VideoSelfieScan("video_selfie_scan"),
    VideoSelfieSmile("video_selfie_smile"),
    VideoSelfieRight("video_selfie_right"),
    VideoSelfieLeft("video_selfie_left"),
    VideoSelfieHigh("video_selfie_high"),
    VideoSelfieDown("video_selfie_down"),
    VideoSelfieEyes("video_selfie_eyes"),
    VideoSelfieOneShot("video_selfie_oneshot")
}
