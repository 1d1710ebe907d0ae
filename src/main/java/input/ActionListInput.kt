/*
 * Carries a capture's actions through a Parcel by writing them as a typed list, so their order
 * survives.
 */
package input

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.model.OzAction

// Launch input of a capture of the given actions, in their order.
class ActionListInput(val actions: List<OzAction>) : LaunchInput {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each action writes itself through OzAction.writeToParcel, which stores only its name.
        parcel.writeTypedList(actions)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionListInput> = object : Parcelable.Creator<ActionListInput> {
            // The list is read back with OzAction.CREATOR; orEmpty turns a list that reads back as
            // null into an empty one.
            override fun createFromParcel(parcel: Parcel): ActionListInput =
                ActionListInput(parcel.createTypedArrayList(OzAction.CREATOR).orEmpty())

            override fun newArray(size: Int): Array<ActionListInput?> = arrayOfNulls(size)
        }
    }
}
