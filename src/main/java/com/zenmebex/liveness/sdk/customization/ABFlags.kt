package com.zenmebex.liveness.sdk.customization

import com.google.gson.annotations.SerializedName

/**
 * Flags of the SDK's behaviour as the server or the host sets them; a null value keeps the
 * config's default. The twelfth, [validation], is checked once and not stored.
 */
data class ABFlags(
    @SerializedName("attempts") val attempts: Attempts? = null,
    @SerializedName("journal_mode") val journalMode: String? = null,
    @SerializedName("record") val recordSettings: RecordSettings? = null,
    @SerializedName("analysis_enabled") val analysisEnabled: Boolean? = null,
    @SerializedName("liveness_enabled") val livenessEnabled: Boolean? = null,
    @SerializedName("modes") val modes: Modes? = null,
    @SerializedName("offline_mode") val offlineMode: Boolean? = null,
    @SerializedName("debug_enabled") val debugEnabled: Boolean? = null,
    @SerializedName("timeout") val timeout: Int? = null,
    @SerializedName("display_enabled") val displayEnabled: Boolean? = null,
    @SerializedName("sound_enabled") val soundEnabled: Boolean? = null,
    @SerializedName("validation") val validation: String? = null,
    @SerializedName("camera") val camera: CameraSettings? = null,
    @SerializedName("frame_capture") val frameCapture: Boolean? = null,
    @SerializedName("preview_rotation") val previewRotation: Int? = null,
    @SerializedName("rules") val rules: RulesUpdate? = null
) {
    data class Attempts(
        @SerializedName("single_count") val singleCount: Int? = null,
        @SerializedName("common_count") val commonCount: Int? = null
    )

    data class RecordSettings(
        @SerializedName("limit") val limit: Int? = null,
        @SerializedName("resolution") val resolution: VideoSize? = null
    )

    data class VideoSize(@SerializedName("width") val width: Int, @SerializedName("height") val height: Int)

    // The camera's sensor orientation in degrees, where the device reports it wrongly.
    data class CameraSettings(@SerializedName("orientation") val orientation: Int? = null)

    // A newer rules archive (Base64 of the zip) for RulesManager, with the rules version it holds.
    data class RulesUpdate(
        @SerializedName("version") val version: String,
        @SerializedName("archive") val archive: String
    )

    data class Modes(
        @SerializedName("verbose") val verbose: Boolean? = null,
        @SerializedName("auto_start") val autoStart: Boolean? = null
    )
}
