package input

import android.os.Parcelable

// What LivenessCaptureActivity is started with (the parcel under the intent's input key): a list of
// actions to perform, or a whole capture request.
sealed interface LaunchInput : Parcelable
