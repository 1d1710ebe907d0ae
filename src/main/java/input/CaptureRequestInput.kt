/*
 * Carries a whole CaptureRequest through a Parcel by writing and reading the request's own parcel
 * form.
 */
package input

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.liveness.sdk.core.CaptureRequest

// Launch input of a capture described by a whole CaptureRequest.
class CaptureRequestInput(val request: CaptureRequest) : LaunchInput {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The request's fields are written with no header of this class in front of them.
        request.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CaptureRequestInput> = object : Parcelable.Creator<CaptureRequestInput> {
            // Reading must therefore start the request's CREATOR at this same position, or its
            // fields would come back out of step.
            override fun createFromParcel(parcel: Parcel): CaptureRequestInput =
                CaptureRequestInput(CaptureRequest.CREATOR.createFromParcel(parcel))

            override fun newArray(size: Int): Array<CaptureRequestInput?> = arrayOfNulls(size)
        }
    }
}
