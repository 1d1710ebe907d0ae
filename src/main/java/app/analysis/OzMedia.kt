/*
 * Holds the paths and tag of one captured media item and converts them into a string map for the
 * plugin side.
 */
package app.analysis

import com.zenmebex.liveness.sdk.core.model.OzMediaTag

data class OzMedia(
    val fileType: MediaFileType,
    val videoPath: String?,
    val bestShotPath: String?,
    val preferredMediaPath: String?,
    val archivePath: String?,
    val tag: OzMediaTag?,
    val losslessFrame: String?,
) {
    /**
     * Enums become their value strings and null entries are dropped. A media item with only a
     * video path yields only fileType and videoPath.
     */
    fun toMap(): Map<String, String?> =
        mapOf(
            "fileType" to fileType.value,
            "videoPath" to videoPath,
            "bestShotPath" to bestShotPath,
            "preferredMediaPath" to preferredMediaPath,
            "archivePath" to archivePath,
            "tag" to tag?.value,
            "losslessFrame" to losslessFrame,
        ).filterValues { it != null }
}
