package com.zenmebex.liveness.sdk.core.model

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaPacker
import com.zenmebex.internal.MediaPayload
import com.zenmebex.internal.MediaType
import com.zenmebex.liveness.sdk.core.LivenessSdk
import java.io.File
import java.util.LinkedHashMap
import kotlin.math.sign

/**
 * Base class with tag [OzMediaTag] for working with media
 */
sealed class OzAbstractMedia() : Parcelable {
    /** Media type */
    internal open val mediaType: MediaType = MediaType.DEFAULT

    /** Returns [OzMediaTag] tag for this media.*/
    open val tag: OzMediaTag? = null

    @Transient
    var confidence: Float? = null
        private set

    open val iat: Long? = null

    /** Returns lossless media source [MediaPayload], if there is one.*/
    internal open val losslessMedia: MediaPayload? = null

    /** Returns all specified meta tags as a list.*/
    open val additionalTags: List<String> = emptyList()

    /** Returns all specified meta keys for media as a dictionary.*/
    open var metaData: Map<String, String> = emptyMap()

    /** Internal meta data assigned to this media. */
    @Transient
    internal open val internalMetaData: InternalMetaData = InternalMetaData()

    class OzShotSet(
        override val tag: OzMediaTag,
        internal val mediaSource: MediaPayload,
        override val losslessMedia: MediaPayload?,
        override val additionalTags: List<String>,
        override val iat: Long? = null,
        override var metaData: Map<String, String>,
        override val mediaType: MediaType = MediaType.DEFAULT,
        override val internalMetaData: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia() {

        internal val folderMeta = mediaSource.folderMeta

        @JvmOverloads
        constructor(
            aTag: OzMediaTag,
            aFilePath: String,
            aMeta: List<String> = emptyList(),
            meta: Map<String, String> = emptyMap()
        ) : this(aTag, MediaPayload.fromFile(File(aFilePath)), null, aMeta, metaData = meta)

        // read back in ShotSetCreator.createFromParcel()
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tag.name)

            mediaSource.writeToParcel(parcel, flags)

            if (losslessMedia == null) {
                primaryCounter = (secondaryCounter + 23) % 128
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                losslessMedia!!.writeToParcel(parcel, flags)
            }
            parcel.writeStringList(additionalTags)

            if (iat == null) {
                primaryCounter = (secondaryCounter + 89) % 128
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(iat!!)
            }
            parcel.writeInt(metaData.size)
            metaData.forEach {
                primaryCounter = (secondaryCounter + 123) % 128
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }

            parcel.writeString(mediaType.name)
            internalMetaData.writeToParcel(parcel, flags)
            secondaryCounter = (primaryCounter + 65) % 128
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OzShotSet> = ShotSetCreator()

            private var decodeData: ByteArray? = null
            private var decodeKey = 0

            // counters stepped along the obfuscated control flow
            private var primaryCounter = 0
            private var secondaryCounter = 0

            private fun decodeString(offset: Short, count: Short, seed: Byte): String {
                var index = offset * 2 + 4
                val length = count * 2 + 1
                val data = decodeData
                var value = seed + 102
                val result = ByteArray(length)
                var pos = 0
                if (data == null) {
                    value += length
                    index++
                }
                while (true) {
                    val next = pos + 1
                    result[pos] = value.toByte()
                    if (next == length) {
                        // each byte becomes one char with a zero high byte
                        return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                    }
                    value += data!![index]
                    index++
                    pos = next
                }
            }

            @JvmStatic
            fun initDecodeTables() {
                decodeData = ByteArray(0);
                decodeKey = 166;
            }

            @Suppress("UNCHECKED_CAST")
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
                throw thrown as T
            }
        }

        class ShotSetCreator : Parcelable.Creator<OzShotSet> {
            override fun createFromParcel(parcel: Parcel): OzShotSet {
                val t = OzMediaTag.valueOf(parcel.readString()!!)
                val mediaSourceL = MediaPayload.CREATOR.createFromParcel(parcel)
                val mediaSourceData = if (parcel.readInt() == 0) null else MediaPayload.CREATOR.createFromParcel(parcel)
                val addTags = parcel.createStringArrayList()
                val anId = if (parcel.readInt() == 0) null else parcel.readLong()
                val mCount = parcel.readInt()
                val metaData = LinkedHashMap<String?, String?>(mCount)
                for (x in 0 until mCount) {
                    metaData[parcel.readString()] = parcel.readString()
                }
                val aMediaType = MediaType.valueOf(parcel.readString()!!)
                val internalMetaD = InternalMetaData.CREATOR.createFromParcel(parcel)
                @Suppress("UNCHECKED_CAST")
                return OzShotSet(
                    t,
                    mediaSourceL,
                    mediaSourceData,
                    addTags,
                    anId,
                    metaData as Map<String, String>,
                    aMediaType,
                    internalMetaD
                )
            }

            override fun newArray(size: Int): Array<OzShotSet?> {
                return arrayOfNulls(size)
            }
        }

        override fun toString(): String {
            val text = StringBuilder()
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromChars(
                    TextUtils.indexOf("", "", 0) + 14,
                    true,
                    ExpandableListView.getPackedPositionChild(0L) + 284,
                    "",
                    ((Process.getThreadPriority(0) + 20) shr 6) + 7,
                    it
                )
            }[0] as String).intern())
            text.append(tag)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromChars(
                    13 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                    true,
                    278 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                    "",
                    11 - Color.alpha(0),
                    it
                )
            }[0] as String).intern())
            text.append(mediaSource)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromChars(
                    KeyEvent.getModifierMetaStateMask().toByte() + 17,
                    false,
                    282 - ExpandableListView.getPackedPositionGroup(0L),
                    "",
                    10 - Process.getElapsedCpuTime().sign,
                    it
                )
            }[0] as String).intern())
            text.append(losslessMedia)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromChars(
                    Process.getElapsedCpuTime().sign + 16,
                    true,
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 281,
                    "",
                    TextUtils.getTrimmedLength("") + 17,
                    it
                )
            }[0] as String).intern())
            text.append(additionalTags)
            val maxVolume = AudioTrack.getMaxVolume()
            val pointLength = PointF.length(0.0F, 0.0F)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromTable(
                    (1 - (if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1)).toShort(),
                    -1760225735 - (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1),
                    -107 - ExpandableListView.getPackedPositionGroup(0L),
                    (KeyEvent.getMaxKeyCode() shr 16) + 2083235060,
                    TextUtils.indexOf("", "").toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(iat)
            val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromTable(
                    (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1).toShort(),
                    -1760225735 - (ViewConfiguration.getEdgeSlop() shr 16),
                    TextUtils.indexOf("", '0') - 106,
                    2083235066 - ExpandableListView.getPackedPositionForGroup(0).sign,
                    (Process.getElapsedCpuTime().sign - 1).toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(metaData)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromTable(
                    Color.red(0).toShort(),
                    -1760225735 - ExpandableListView.getPackedPositionType(0L),
                    -107 - ExpandableListView.getPackedPositionType(0L),
                    View.MeasureSpec.getSize(0) + 2083235077,
                    TextUtils.getCapsMode("", 0, 0).toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(mediaType)
            text.append((arrayOfNulls<Any>(1).also {
                decodeFromTable(
                    KeyEvent.getDeadChar(0, 0).toShort(),
                    -1760225735 - View.combineMeasuredStates(0, 0),
                    -108 - MotionEvent.axisFromString(""),
                    KeyEvent.getModifierMetaStateMask().toByte() + 2083235090,
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toByte(),
                    it
                )
            }[0] as String).intern())
            text.append(internalMetaData)
            secondaryCounter = (primaryCounter + 109) % 128
            return text.toString()
        }
    }

    companion object {
        private var containerCount = 0L

        var callCount = 0
        var cachedPid = 0

        // reads the process id again once every 8992179 calls
        fun nextRequestId() : Int {
            if (callCount % 8992179 == 0) {
                cachedPid = Process.myPid() + 0
            }
            callCount++
            return cachedPid
        }

        fun packShotSet(tag: OzMediaTag, bitmaps: List<Bitmap>): OzShotSet? {
            val packedFileAbsPath: String? = MediaPacker.packBitmaps(LivenessSdk.appContext, bitmaps)?.absolutePath
            return if (packedFileAbsPath != null) {
                OzShotSet(aTag = tag, aFilePath = packedFileAbsPath)
            } else null
        }
    }
}
