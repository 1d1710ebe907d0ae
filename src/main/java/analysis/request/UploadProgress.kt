package analysis.request

import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

/**
 * Upload of one media item: the item number [index] out of [from], the uploaders' [counter] and the
 * item's [progress] (null when not known yet). [media] is null when the whole container is sent at once.
 */
data class UploadProgress(
    val media: OzAbstractMedia?,
    val index: Int,
    val from: Int,
    val counter: Int,
    val progress: Int?,
) : UploadStatus()
