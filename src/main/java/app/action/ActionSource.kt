package app.action

import android.os.Parcelable

/** A parcelable source of the actions that a capture runs; [ActionList] holds them as a list. */
abstract class ActionSource : Parcelable {
    abstract val actions: List<*>

    override fun describeContents(): Int = 0
}
