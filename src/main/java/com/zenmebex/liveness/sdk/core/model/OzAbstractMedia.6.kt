package com.zenmebex.liveness.sdk.core.model

import android.os.Parcelable
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType

/**
 * Base class to describe media.
 */
abstract class OzAbstractMedia : Parcelable {

    private var tag: OzMediaTag? = null
    /**
     * Marked transient, so serializers that honour the JVM transient flag skip this field.
     */
    @Transient
    private var cachedValue: Float? = null
    private var iat: Long? = null
    private var mediaSource: MediaSource? = null
    private val additionalTags: List<String> = emptyList()
    private var metaData: Map<String, String> = emptyMap()
    private val mediaType: MediaType = MediaType.DEFAULT
    @Transient
    private val internalMetaData: InternalMetaData = InternalMetaData()

    /**
     * Media info for a shot set.
     */
    data class OzShotSet
    internal constructor(
        private val tag: OzMediaTag,
        private val mediaSource: MediaSource,
        private val losslessMedia: MediaSource?,
        private val additionalTags: List<String>,
        private val iat: Long?,
        private var metaData: Map<String, String>,
        private val mediaType: MediaType,
        private val internalMetaData: InternalMetaData
    ) : OzAbstractMedia() {

        override fun getTag() = tag

        internal override fun getMediaSource() = mediaSource

        internal override fun getLosslessMedia() = losslessMedia

        override fun getAdditionalTags() = additionalTags

        override fun getIat() = iat

        internal override fun getInternalMetaData() = internalMetaData

        override fun getMetaData(): Map<String, String> {
            return metaData
        }

        // Replaces the map as a whole. Since metaData is a constructor property, this also changes
        // equals and hashCode, so don't call it on a shot set held as a key in a hash-based
        // collection.
        override fun setMetaData(metaData: Map<String, String>) {
            this.metaData = metaData
        }

        /**
         * Path to the archive.
         */
        private val archivePath: String = ""

        // archivePath is declared in the body rather than the constructor, so equals, hashCode,
        // toString and copy ignore it.
        fun getArchivePath() = archivePath

        // Zero means the parcel carries no file descriptors.
        override fun describeContents() = 0

        internal override fun getMediaType() = mediaType
    }


}
