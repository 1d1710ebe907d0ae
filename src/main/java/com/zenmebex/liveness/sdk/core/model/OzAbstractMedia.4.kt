package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import java.io.File

sealed class OzAbstractMedia : Parcelable {
    companion object {
        private var keyHigh: Long = 0
        private var keyLow: Long = 0
        private var flowCounter: Int = 0
    }

    private var analysisTag: OzMediaTag? = null
    @Transient
    private var folderId: String? = null
    @Transient
    private var folderMeta: Float? = null
    private var analysisTimestamp: Long? = null
    private var mediaSetRef: MediaSource? = null
    private val defaultAdditionalTags: List<String> = emptyList()
    private var requestMeta: Map<String, String> = emptyMap()
    private val mediaSetType: MediaType = MediaType.DEFAULT
    @Transient
    private val defaultInternalMetaData: InternalMetaData = InternalMetaData()

    class OzVideo(
        private val mediaTag: OzMediaTag,
        private val payload: MediaSource,
        private val analysesSource: MediaSource?,
        private val bestShotSource: MediaSource?,
        private val mediaSetPath: String?,
        private val containerTags: List<String>,
        private val loggedInType: MediaType = MediaType.DEFAULT,
        private val folderMeta: Long? = null,
        private var metaDataMap: Map<String, String>,
        private val internalMeta: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia(), Parcelable {
        val preferredMediaPath: String?
            get() {
                val step = flowIndex + 73
                flowStep = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return mediaSetPath
            }
        val videoPath: String
            get() {
                val step = flowIndex + 121
                flowStep = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                return sourcePath
            }

        @JvmOverloads
        constructor(
            videoTag: OzMediaTag,
            videoPath: String,
            videoBestShotPath: String? = null,
            preferredMediaPath: String? = null,
            metaTags: List<String> = emptyList(),
            metaData: Map<String, String> = emptyMap()
        ) : this(
            videoTag,
            MediaSource.fromFile(File(videoPath)),
            null,
            videoBestShotPath?.let { MediaSource.fromFile(File(it)) },
            preferredMediaPath ?: videoPath,
            metaTags,
            metaDataMap = metaData
        )

        private val sourcePath: String = mediaSource.path

        override val tag: OzMediaTag
            get() {
                flowIndex = (flowStep + 105) % 128
                return mediaTag
            }

        internal override val mediaSource: MediaSource
            get() {
                val step = flowStep + 77
                flowIndex = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                return payload
            }

        internal override val losslessMedia: MediaSource?
            get() {
                flowStep = (flowIndex + 25) % 128
                val step = flowStep + 33
                flowIndex = step % 128
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return analysesSource
            }

        internal override val mediaType: MediaType
            get() {
                flowStep = (flowIndex + 11) % 128
                return loggedInType
            }

        override var metaData: Map<String, String>
            get() {
                flowIndex = (flowStep + 79) % 128
                val step = flowIndex + 61
                flowStep = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return metaDataMap
            }
            set(value) {
                val step = flowStep + 115
                flowIndex = step % 128
                metaDataMap = value
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                val nextStep = flowStep + 43
                flowIndex = nextStep % 128
                if (nextStep % 2 != 0) {
                    throw NullPointerException()
                }
            }

        internal override val internalMetaData: InternalMetaData
            get() {
                flowIndex = (flowStep + 23) % 128
                return internalMeta
            }

        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + mediaSource.hashCode()
            result = 31 * result + (if (losslessMedia == null) 0 else losslessMedia.hashCode())
            result = 31 * result + if (bestShotSource == null) {
                flowIndex = (flowStep + 39) % 128
                0
            } else {
                bestShotSource.hashCode()
            }
            result = 31 * result + (mediaSetPath?.hashCode() ?: 0)
            result = 31 * result + additionalTags.hashCode()
            result = 31 * result + mediaType.hashCode()
            val iatHash: Int
            if (iat == null) {
                flowIndex = (flowStep + 13) % 128
                iatHash = 0
            } else {
                iatHash = iat.hashCode()
                flowStep = (flowIndex + 63) % 128
            }
            result = 31 * result + iatHash
            result = 31 * result + metaData.hashCode()
            result = 31 * result + internalMetaData.hashCode()
            return result
        }

        override fun toString(): String {
            val tagOut = arrayOfNulls<Any>(1)
            decodeChars(
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 12,
                false,
                TextUtils.getOffsetAfter("", 0) + 252,
                "",
                android.os.Process.getElapsedCpuTime().compareTo(0L) + 1,
                tagOut
            )
            val tagPrefix = (tagOut[0] as String).intern()
            val tagText = tag.toString()
            val mediaSourceOut = arrayOfNulls<Any>(1)
            decodeChars(
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14,
                false,
                250 - (KeyEvent.getMaxKeyCode() shr 16),
                "",
                10 - KeyEvent.getDeadChar(0, 0),
                mediaSourceOut
            )
            val mediaSourcePrefix = (mediaSourceOut[0] as String).intern()
            val mediaSourceText = mediaSource.toString()
            val losslessMediaOut = arrayOfNulls<Any>(1)
            decodeSymbols("", intArrayOf(), true, losslessMediaOut)
            val losslessMediaPrefix = (losslessMediaOut[0] as String).intern()
            val losslessMediaText = losslessMedia.toString()
            val bestShotOut = arrayOfNulls<Any>(1)
            decodeChars(
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 15,
                true,
                250 - Color.blue(0),
                "",
                9 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                bestShotOut
            )
            val bestShotPrefix = (bestShotOut[0] as String).intern()
            val bestShotText = bestShotSource.toString()
            val preferredPathOut = arrayOfNulls<Any>(1)
            decodeSymbols("", intArrayOf(), true, preferredPathOut)
            val preferredPathPrefix = (preferredPathOut[0] as String).intern()
            val additionalTagsOut = arrayOfNulls<Any>(1)
            decodeChars(
                17 - View.getDefaultSize(0, 0),
                true,
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 251,
                "",
                TextUtils.lastIndexOf("", '0', 0, 0) + 18,
                additionalTagsOut
            )
            val additionalTagsPrefix = (additionalTagsOut[0] as String).intern()
            val additionalTagsText = additionalTags.toString()
            val mediaTypeOut = arrayOfNulls<Any>(1)
            decodeChars(
                12 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                false,
                247 - Color.alpha(0),
                "",
                7 - TextUtils.indexOf("", '0', 0, 0),
                mediaTypeOut
            )
            val mediaTypePrefix = (mediaTypeOut[0] as String).intern()
            val mediaTypeText = mediaType.toString()
            val iatOut = arrayOfNulls<Any>(1)
            decodeSymbols("", intArrayOf(), true, iatOut)
            val iatPrefix = (iatOut[0] as String).intern()
            val iatText = iat.toString()
            val metaDataOut = arrayOfNulls<Any>(1)
            decodeChars(
                TextUtils.indexOf("", '0') + 12,
                true,
                244 - TextUtils.indexOf("", ""),
                "",
                7 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                metaDataOut
            )
            val metaDataPrefix = (metaDataOut[0] as String).intern()
            val metaDataText = metaData.toString()
            val internalMetaDataOut = arrayOfNulls<Any>(1)
            decodeSymbols("", intArrayOf(), false, internalMetaDataOut)
            val text = tagPrefix + tagText + mediaSourcePrefix + mediaSourceText + losslessMediaPrefix +
                losslessMediaText + bestShotPrefix + bestShotText + preferredPathPrefix + mediaSetPath +
                additionalTagsPrefix + additionalTagsText + mediaTypePrefix + mediaTypeText + iatPrefix + iatText +
                metaDataPrefix + metaDataText + (internalMetaDataOut[0] as String).intern() + internalMetaData + ""
            val step = flowStep + 111
            flowIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return text
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            flowStep = (flowIndex + 89) % 128
            dest.writeString(mediaTag.name)
            payload.writeToParcel(dest, flags)
            if (analysesSource == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                analysesSource.writeToParcel(dest, flags)
                flowIndex = (flowStep + 15) % 128
            }
            if (bestShotSource == null) {
                flowStep = (flowIndex + 13) % 128
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                bestShotSource.writeToParcel(dest, flags)
            }
            dest.writeString(mediaSetPath)
            dest.writeStringList(containerTags)
            dest.writeString(loggedInType.name)
            if (folderMeta == null) dest.writeInt(0)
            else {
                dest.writeInt(1)
                dest.writeLong(folderMeta)
            }
            dest.writeInt(metaDataMap.size)
            metaDataMap.forEach { (key, value) ->
                val step = flowStep + 25
                flowIndex = step % 128
                dest.writeString(key)
                dest.writeString(value)
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
            }
            internalMeta.writeToParcel(dest, flags)
        }

        companion object CREATOR : Parcelable.Creator<OzVideo> {
            private var decodeTable: ByteArray? = null
            private var decodeKey: Int = 0

            // Control-flow counters advanced by the accessors of OzVideo.
            private var flowIndex: Int = 0
            private var flowStep: Int = 0

            // Builds a string from a start value and the running sums of decodeTable.
            private fun decodeBytes(lengthSeed: Byte, valueSeed: Byte, offsetSeed: Byte): String {
                val length = lengthSeed * 4
                val table = decodeTable
                var tableIndex = 4 - offsetSeed * 2
                var value = 108 - valueSeed * 2
                val out = ByteArray(1 - length)
                val last = 0 - length
                var index: Int
                if (table == null) {
                    index = 0
                    value = last + value
                    tableIndex++
                } else {
                    index = 0
                }
                while (true) {
                    out[index] = value.toByte()
                    if (index == last) {
                        return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                    }
                    index++
                    value += table!![tableIndex]
                    tableIndex++
                }
            }

            @JvmStatic
            fun initDecodeTable() {
                decodeTable = byteArrayOf()
                decodeKey = 82
            }

            @Suppress("UNCHECKED_CAST")
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
                throw thrown as T
            }

            override fun createFromParcel(parcel: Parcel): OzVideo {
                val tag = OzMediaTag.valueOf(parcel.readString()!!)
                val mediaSource = MediaSource.CREATOR.createFromParcel(parcel)
                val analysesSource = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                val bestShotSource = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                val preferredMediaPath = parcel.readString()
                val additionalTags = parcel.createStringArrayList()!!
                val type = MediaType.valueOf(parcel.readString()!!)
                val iat = if (parcel.readInt() == 0) null else parcel.readLong()
                val metaDataSize = parcel.readInt()
                val metaData = LinkedHashMap<String?, String?>(metaDataSize)
                repeat(metaDataSize) {
                    metaData[parcel.readString()] = parcel.readString()
                }
                val internalMetaData = InternalMetaData.CREATOR.createFromParcel(parcel)
                @Suppress("UNCHECKED_CAST")
                return OzVideo(tag, mediaSource, analysesSource, bestShotSource, preferredMediaPath, additionalTags, type, iat, metaData as Map<String, String>, internalMetaData)
            }

            override fun newArray(size: Int): Array<OzVideo?> = arrayOfNulls(size)
        }
    }

    class OzDocumentPhoto : OzAbstractMedia(), Parcelable {
        companion object {
            private var decodeTable: ByteArray? = null
            private var decodeKey: Int = 0
            private var keySeed: Long = 0
            private var keyChar: Char = '\u0000'
            private var keyIndex: Int = 0
            private var shiftChar: Char = '\u0000'
            private var charTable: CharArray? = null
            private var flowIndex: Int = 0
            private var flowStep: Int = 0
        }
    }
}
