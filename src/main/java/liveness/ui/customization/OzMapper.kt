/*
 * Maps snake_case strings from the Flutter side onto SDK values: actions, analysis types and media
 * tags, and holds a shared Gson instance. The three lookups handle unknown input differently:
 * actions fall back to Blank, analysis types throw, and media tags return null.
 */
package liveness.ui.customization

import com.google.gson.Gson
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import analysis.results.AnalysisType

/**
 * Converts platform values among Android and Flutter SDKs.
 */
internal object OzMapper {
    val gson = Gson()

    /**
     * Any string not listed, including an empty one, gives OzAction.Blank, the same result as
     * "blank".
     */
    fun parseAction(action: String): OzAction {
        return when (action) {
            "blank" -> OzAction.Blank
            "one_shot" -> OzAction.OneShot
            "scan" -> OzAction.Scan
            "head_right" -> OzAction.HeadRight
            "head_up" -> OzAction.HeadUp
            "head_left" -> OzAction.HeadLeft
            "head_down" -> OzAction.HeadDown
            "eye_blank" -> OzAction.EyeBlink
            "smile" -> OzAction.Smile
            else -> OzAction.Blank
        }
    }
    /**
     * Takes Any? so a raw channel value can be passed in directly; anything other than these three
     * exact strings, including null, throws.
     */
    fun parseType(type: Any?) = when (type) {
        "documents" -> AnalysisType.DOCUMENTS
        "quality" -> AnalysisType.QUALITY
        "biometry" -> AnalysisType.BIOMETRY
        else -> throw IllegalArgumentException("type must be biometry|quality|documents, was $type")
    }

    /**
     * Returns null for null or unknown tags so callers can drop them; "video_selfie_blank" maps to
     * Blank.
     */
    fun parseMediaTag(tag: Any?): OzMediaTag? {
        return when (tag) {
            "video_selfie_left" -> OzMediaTag.VideoSelfieLeft
            "video_selfie_right" -> OzMediaTag.VideoSelfieRight
            "video_selfie_down" -> OzMediaTag.VideoSelfieDown
            "video_selfie_high" -> OzMediaTag.VideoSelfieHigh
            "video_selfie_smile" -> OzMediaTag.VideoSelfieSmile
            "video_selfie_eyes" -> OzMediaTag.VideoSelfieEyes
            "video_selfie_scan" -> OzMediaTag.VideoSelfieScan
            "video_selfie_oneshot" -> OzMediaTag.VideoSelfieOneShot
            "photo_selfie" -> OzMediaTag.PhotoSelfie
            "photo_id_front" -> OzMediaTag.PhotoIdFront
            "photo_id_back" -> OzMediaTag.PhotoIdBack
            "photo_id_portrait" -> OzMediaTag.PhotoIdPortrait
            "video_selfie_blank" -> OzMediaTag.Blank
            else -> null
        }
    }
}
