package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * A config part of [ItemListParams] (its primary and secondary config). The params only parcel,
 * compare and print it; it holds no field of its own, so any two are equal.
 */
class ParcelableConfig : Parcelable {

    override fun equals(other: Any?): Boolean = other is ParcelableConfig

    override fun hashCode(): Int = 0

    override fun toString(): String = "ParcelableConfig()"

    override fun writeToParcel(dest: Parcel, flags: Int) = Unit

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableConfig> = object : Parcelable.Creator<ParcelableConfig> {
            override fun createFromParcel(parcel: Parcel): ParcelableConfig = ParcelableConfig()

            override fun newArray(size: Int): Array<ParcelableConfig?> = arrayOfNulls(size)
        }
    }
}
