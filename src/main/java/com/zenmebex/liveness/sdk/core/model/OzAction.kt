package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

/** A liveness action the user is asked to perform; parcelled by its name. */
enum class OzAction : Parcelable {
    Blank,
    Scan,
    OneShot,
    Smile,
    EyeBlink,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight;

    /** Name of the action's rules file in the rules folder, without its extension (RulesManager). */
    val rulesFileName: String
        get() = name

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OzAction> = object : Parcelable.Creator<OzAction> {
            override fun createFromParcel(parcel: Parcel): OzAction = valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<OzAction?> = arrayOfNulls(size)
        }
    }
}
