/*
 * Holds a capture session's metadata (an id, optional init and build timestamps, per-key lists of
 * media add times and captured media ids), while the payload bytes sit in an external store keyed
 * by the id. getBytes reads that entry and clear removes it, so clear must follow any call that
 * needs the bytes. addAnalysisProfile gathers an access token and those bytes and passes them with
 * the captured ids to the API connection. writeToParcel and CREATOR use one shared field order, so
 * they must change together.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.AnalysisPayload
import com.zenmebex.liveness.sdk.core.LivenessSdk
import kotlinx.coroutines.runBlocking

/**
 * A collection of evidences data.
 */
class DataContainer private constructor(
    internal val id: String,
    internal val initTime: Long?,
    internal val buildTime: Long?,
    internal val mediaAddTimeMs: Map<String, List<Long>>,
    internal val capturedMediaIds: List<String>
) : Parcelable {

    // The container's bytes are kept in the internal store under its id
    fun getBytes(): ByteArray? = com.zenmebex.internal.BytesStore.getBytes(id)

    // Blocks the calling thread until the analysis request has completed
    fun addAnalysisProfile(analysis: AnalysisPayload): DataContainer {
        return runBlocking {
            // If no access token is available, this throws IllegalStateException before any
            // request is made. The next line throws the same way once clear has removed the bytes.
            val token = LivenessSdk.networkClient.getAccessToken() ?: throw IllegalStateException("")
            val byteArray = getBytes() ?: throw IllegalStateException("")
            val apiConnection = LivenessSdk.getApiConnection()
            // Only the captured media ids go into the request. mediaAddTimeMs is never sent.
            val allEvidenceIds = capturedMediaIds

            apiConnection.addAnalysisProfile(
                analysis,
                byteArray,
                token,
                allEvidenceIds
            )
        }
    }

    fun clear() {
        com.zenmebex.internal.BytesStore.remove(id)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Each nullable long is written as a presence flag and then the value. For example, null
        // writes only 0, while 5 writes 1 and then 5.
        if (initTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(initTime)
        }
        if (buildTime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(buildTime)
        }

        // The map is written as its size, then each entry's key, list length and longs, so empty
        // lists are rebuilt as empty.
        parcel.writeInt(mediaAddTimeMs.size)
        mediaAddTimeMs.forEach { (key, value) ->
            parcel.writeString(key)
            parcel.writeInt(value.size)
            value.forEach(parcel::writeLong)
        }

        parcel.writeStringList(capturedMediaIds)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataContainer> = object : Parcelable.Creator<DataContainer> {
            override fun createFromParcel(parcel: Parcel): DataContainer {
                val id = parcel.readString() ?: ""
                // Reads must mirror writeToParcel's order exactly. A 0 flag means no long follows.
                val initTime = if (parcel.readInt() == 0) null else parcel.readLong()
                val buildTime = if (parcel.readInt() == 0) null else parcel.readLong()

                val mediaAddTimesSize = parcel.readInt()
                val mediaAddTimes = mutableMapOf<String, List<Long>>()
                for (i in 0 until mediaAddTimesSize) {
                    val key = parcel.readString().orEmpty()
                    val value = mutableListOf<Long>()
                    val valueSize = parcel.readInt()
                    for (j in 0 until valueSize) {
                        value.add(parcel.readLong())
                    }
                    mediaAddTimes[key] = value
                }
                val capturedMediaIds = parcel.createStringArrayList() ?: arrayListOf()
                return DataContainer(id, initTime, buildTime, mediaAddTimes, capturedMediaIds)
            }

            override fun newArray(size: Int): Array<DataContainer?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The constructor is private, so this factory is the only public way to build a container.
         * Its defaults give no timestamps and empty collections.
         */
        fun create(
            id: String,
            initTime: Long? = null,
            buildTime: Long? = null,
            mediaAddTimeMs: Map<String, List<Long>> = emptyMap(),
            capturedMediaIds: List<String> = emptyList()
        ): DataContainer {
            return DataContainer(id, initTime, buildTime, mediaAddTimeMs, capturedMediaIds)
        }
    }
}
