package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * The SDK's own notes on a media item, kept apart from the caller's metadata. The media classes
 * only create, compare and parcel it; it holds no field of its own, so any two are equal.
 */
class InternalMetaData : Parcelable {

    override fun equals(other: Any?): Boolean = other is InternalMetaData

    override fun hashCode(): Int = 0

    override fun toString(): String = "InternalMetaData()"

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InternalMetaData> = object : Parcelable.Creator<InternalMetaData> {
            override fun createFromParcel(parcel: Parcel): InternalMetaData = InternalMetaData()

            override fun newArray(size: Int): Array<InternalMetaData?> = arrayOfNulls(size)
        }
    }
}
