/*
 * Rebuilds an ActionList from a Parcel by reading the count written by writeToParcel, then that
 * many OzAction values via OzAction.CREATOR, keeping their order.
 */
package app.action

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.model.OzAction

class ActionListCreator : Parcelable.Creator<ActionList> {

    fun readActionList(parcel: Parcel): ActionList {
        val size = parcel.readInt()
        // A negative count from a malformed parcel makes the ArrayList constructor throw
        // IllegalArgumentException.
        val list = ArrayList<OzAction>(size)
        for (i in 0 until size) {
            val action = OzAction.CREATOR.createFromParcel(parcel)
            list.add(action)
        }
        return ActionList(list)
    }

    override fun createFromParcel(parcel: Parcel) = readActionList(parcel)

    fun newActionArray(size: Int) = arrayOfNulls<ActionList?>(size)

    override fun newArray(size: Int) = newActionArray(size)
}
