package com.zenmebex.liveness.sdk.core.model

import android.media.AudioTrack
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.CharDecodeState
import com.zenmebex.internal.InternalMetadata
import com.zenmebex.internal.MediaFile
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import com.zenmebex.internal.StringDecodeState
import java.lang.reflect.Method

sealed class OzAbstractMedia : Parcelable {

    open var tag: OzMediaTag? = null
    open var metaData: Map<String, String> = emptyMap()

    @Transient
    var folderId: String? = null
    @Transient
    var folderMeta: Float? = null
    open var iat: Long? = null
    open val additionalTags: List<String> = emptyList()
    internal open var losslessMedia: MediaFile? = null
    private val mediaSetFlag = MediaType.DEFAULT

    @Transient
    internal open val internalMetaData = InternalMetadata()

    internal fun copyWithMetadata(metadata: Map<String, String>): OzAbstractMedia =
        when (this) {
            is OzVideo -> copy(metaData = metaData + metadata).apply { folderId = this@OzAbstractMedia.folderId }
            is OzShotSet -> copy(metaData = metaData + metadata).apply { folderId = this@OzAbstractMedia.folderId }
            is OzDocumentPhoto -> copy(metaData = metaData + metadata).apply { folderId = this@OzAbstractMedia.folderId }
        }

    internal fun copyWithInternalMetadata(metadata: InternalMetadata): OzAbstractMedia =
        when (this) {
            is OzVideo -> copy(internalMetaData = metadata)
            is OzShotSet -> copy(internalMetaData = metadata)
            is OzDocumentPhoto -> this
        }


    @JvmOverloads
    internal fun extractLosslessFrame(isSelfieCameraMedia: Boolean = true, markWithSelfieTag: Boolean = false): OzAbstractMedia? {
        losslessMedia?.let {
            return OzDocumentPhoto(
                tag = if (isSelfieCameraMedia) OzMediaTag.PhotoSelfie else null,
                media = it,
                metaData = metaData + if (isSelfieCameraMedia) {
                    val modelPrefix = arrayOfNulls<Any>(1)
                    decodeChars("", 31013 - View.combineMeasuredStates(0, 0), modelPrefix)
                    val model = Base64.encodeToString(
                        ((modelPrefix[0] as String).intern() + Build.MODEL).toByteArray(),
                        Base64.NO_WRAP
                    )
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val modelKey = arrayOfNulls<Any>(1)
                    decodeString(
                        "",
                        if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1,
                        modelKey
                    )
                    mapOf((modelKey[0] as String).intern() to model)
                } else emptyMap(),
                additionalTags = additionalTags + if (markWithSelfieTag) {
                    val selfieTag = arrayOfNulls<Any>(1)
                    decodeString("", 1 - KeyEvent.normalizeMetaState(0), selfieTag)
                    listOf((selfieTag[0] as String).intern())
                } else emptyList()
            )
        }?: return null
    }

    fun getLosslessFrameData(): ByteArray? = losslessMedia?.getData()

    fun getImagePath(): String? = when (this) {
        is OzVideo -> bestShotMedia?.getFilePath()
        is OzShotSet -> null
        is OzDocumentPhoto -> photoPath
    }

    companion object {
        private lateinit var nameTable: ByteArray
        private const val nameBase = 0
        private var charKey = 0L
        private var stringKey = 0L

        init {
            initNameTable()
            initKeys()
        }

        @JvmStatic
        fun initKeys() {
            charKey = 3091374219267981554L
            stringKey = 2078842144553308827L
        }

        @JvmStatic
        fun packShotSet(tag: OzMediaTag, data: List<ByteArray>): OzShotSet = ShotSetCreator.packShotSet(tag, data)

        // Decodes a protected string literal char by char through reflectively resolved helpers.
        private fun decodeChars(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CharDecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val value = try {
                    var method = MethodCache.lookup(112962522)
                    if (method == null) {
                        method = MethodCache.load(
                            619 - TextUtils.lastIndexOf("", '0', 0, 0),
                            35 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (46770 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = value xor (charKey xor 0x9d5ceff070c11a6cUL.toLong())
                try {
                    var method = MethodCache.lookup(-1628893784)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = MethodCache.load(
                            4165 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (36013 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            1948801426,
                            false,
                            decodeName(0, nameTable[1].toShort(), 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                try {
                    var method = MethodCache.lookup(-1628893784)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        method = MethodCache.load(
                            4164 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            40 - Gravity.getAbsoluteGravity(0, 0),
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeName(0, nameTable[1].toShort(), 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        // Decodes a protected string literal; the first four decoded chars are a key prefix and are dropped.
        private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = StringDecodeState()
            val decoded = StringDecodeState.prepare(stringKey xor 0xece45d975dedad32UL.toLong(), chars, key)
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                val offset = index - 4
                state.offset = offset
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val seed = stringKey
                decoded[index] = try {
                    var method = MethodCache.lookup(408957760)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val minVolume = AudioTrack.getMinVolume()
                        method = MethodCache.load(
                            3403 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            View.getDefaultSize(0, 0) + 41,
                            (47621 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                            -224303238,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!
                            )
                        )
                    }
                    (method as Method).invoke(null, mixed, offset.toLong(), seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    var method = MethodCache.lookup(359448991)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = MethodCache.load(
                            4205 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            37 - View.resolveSizeAndState(0, 0, 0),
                            TextUtils.getTrimmedLength("").toChar(),
                            -5401179,
                            false,
                            decodeName(0, 1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded, 4, decoded.size - 4)
        }
    }

    data class OzVideo(
        val media: MediaFile? = null,
        internal var bestShotMedia: MediaFile? = null,
        var introDescription: OzShootingActivityContract? = null,
        var livenessBehaviour: String? = null,
        val segments: List<OzVideoSegment> = emptyList(),
        override val internalMetaData: InternalMetadata = InternalMetadata(),
        override var metaData: Map<String, String> = emptyMap(),
        override var additionalTags: List<String> = emptyList(),
        override var iat: Long? = null,
        internal val motionMetadata: OzMotionMetadata? = null
    ) : OzAbstractMedia(), Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(media, flags)
            dest.writeParcelable(bestShotMedia, flags)
            dest.writeInt(if (introDescription == null) 0 else 1)
            introDescription?.let { dest.writeParcelable(introDescription, flags) }
            dest.writeList(segments)
            dest.writeMap(metaData)
            dest.writeList(additionalTags)
            dest.writeValue(iat)
            dest.writeValue(this.internalMetaData)
            dest.writeValue(losslessMedia)
            dest.writeString(livenessBehaviour)
            dest.writeParcelable(motionMetadata, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmStatic
            val CREATOR: Parcelable.Creator<OzVideo> = object : Parcelable.Creator<OzVideo> {
                override fun createFromParcel(parcel: Parcel): OzVideo = openVideoFromParcel(parcel)

                override fun newArray(size: Int): Array<OzVideo?> = arrayOfNulls(size)
            }
        }
    }

    data class OzDocumentPhoto(
        override var tag: OzMediaTag?,
        val media: MediaFile,
        override val internalMetaData: InternalMetadata = InternalMetadata(),
        override var additionalTags: List<String> = emptyList(),
        override var metaData: Map<String, String> = emptyMap(),
        override var iat: Long? = null
    ) : OzAbstractMedia(), Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(media, flags)
            dest.writeString(tag?.name)
            dest.writeMap(metaData)
            dest.writeValue(this.internalMetaData)
            dest.writeList(additionalTags)
            dest.writeValue(losslessMedia)
            dest.writeValue(iat)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmStatic
            val CREATOR: Parcelable.Creator<OzDocumentPhoto> = object : Parcelable.Creator<OzDocumentPhoto> {

                override fun createFromParcel(parcel: Parcel): OzDocumentPhoto = openDocumentPhotoFromParcel(parcel)

                override fun newArray(size: Int): Array<OzDocumentPhoto?> = arrayOfNulls(size)
            }
        }

        val photoPath: String
            get() = media.getFilePath()
    }

    data class OzShotSet(
        val media: List<MediaFile>,
        private val nullableTags: List<OzMediaTag>,
        override val internalMetaData: InternalMetadata = InternalMetadata(),
        override var metaData: Map<String, String> = emptyMap(),
        override var additionalTags: List<String> = emptyList(),
        override var iat: Long? = null
    ) : OzAbstractMedia(), Parcelable {

        val selfieId: String?
            get() {
                val i = (nullableTags.indexOf(OzMediaTag.PhotoSelfie)
                    .takeIf { it >= 0 }
                    ?: nullableTags.indexOf(OzMediaTag.PhotoUnknown))
                    .takeIf { it >= 0 } ?: return null
                return media[i].getFilePath()
            }

        val tags: JSender
            get() = JSender(nullableTags)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeList(media)
            dest.writeList(nullableTags)
            dest.writeMap(metaData)
            dest.writeValue(this.internalMetaData)
            dest.writeList(additionalTags)
            dest.writeValue(iat)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmStatic
            val CREATOR: Parcelable.Creator<OzShotSet> = object : Parcelable.Creator<OzShotSet> {
                override fun createFromParcel(parcel: Parcel): OzShotSet =
                    openShotSetFromParcel(parcel)

                override fun newArray(size: Int): Array<OzShotSet?> = arrayOfNulls(size)
            }
        }
    }
}

private class ShotSetCreator {
    private var mediaList: MutableList<MediaFile> = mutableListOf()
    private var mediaList2: MutableList<OzMediaTag> = mutableListOf()
    private var mediaList3: MutableList<ByteArray> = mutableListOf()

    companion object {
        fun packShotSet(tag: OzMediaTag, list: List<ByteArray>) =
                ShotSetCreator().apply {
                    mediaList2.add(tag)
                    mediaList3.addAll(list)
                }.let { creator ->
                    creator.mediaList3.forEach { creator.mediaList.add(MediaFile(metaData = mapOf("isUsedInMedia" to "1"), OzmediaType = MediaType.DEFAULT, data = it)) }
                    OzAbstractMedia.OzShotSet(media = creator.mediaList.toList(), nullableTags = creator.mediaList2.toList())
                }
    }
}
