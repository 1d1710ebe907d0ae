package app.liveness

import android.app.Activity
import com.zenmebex.internal.LivenessCaptureActivity
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction

/**
 * Starts the liveness screen for the plugin and holds where its outcome goes: the plugin's
 * onActivityResult reports through these callbacks.
 */
class LivenessHandler(
    val onMediaResult: (List<Map<String, Any?>>) -> Unit,
    val onContainerResult: (Map<String, Any?>) -> Unit,
    val onError: (code: String, message: String?, details: Any?) -> Unit,
    val onMediaCaptured: (path: String, media: OzAbstractMedia) -> Unit,
    val onContainerCaptured: (DataContainer) -> String,
) {
    /** Opens the liveness screen for [actions]; its result comes back with request code 5. */
    fun start(actions: List<OzAction>, mainCamera: Boolean, activity: Activity) {
        LivenessSdk.config.useMainCamera = mainCamera
        activity.startActivityForResult(LivenessCaptureActivity.createActionsIntent(activity, actions), 5)
    }
}
