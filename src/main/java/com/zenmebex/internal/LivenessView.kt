package com.zenmebex.internal

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewPropertyAnimator
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.CaptureIcon
import com.zenmebex.liveness.sdk.customization.UiCustomization
import input.LaunchInput

// The capture screen as the presenter and the session see it: LivenessCaptureActivity holds the
// state below; the screen's own work on its bound views is done here.
interface LivenessView : CaptureContract.Screen {
    fun getActivity(): Activity
    fun getAllowDebugVisualization(): Boolean
    fun getBinding(): LivenessActivityBinding?
    fun getCurrentIcon(): CaptureIcon?
    fun setCurrentIcon(icon: CaptureIcon?)
    fun getCustomization(): UiCustomization
    fun getInput(): LaunchInput
    fun getLocaleContext(): Context?
    fun getLowLightWasDetected(): Boolean
    fun setLowLightWasDetected(detected: Boolean)
    fun getPresenter(): LivenessContract.Presenter?
    fun getScanAnimator(): ViewPropertyAnimator?
    fun setScanAnimator(animator: ViewPropertyAnimator?)

    // Ends the screen with its result: the media and container when there are media, else the error.
    fun finish(resultCode: Int, variant: String?, medias: Array<OzAbstractMedia>?, container: DataContainer?)

    // Shows the placeholder until the camera's preview is attached.
    fun setupViews(binding: LivenessActivityBinding) {
        binding.placeholderView.visibility = View.VISIBLE
        binding.textureView.visibility = View.GONE
        binding.previewView.visibility = View.GONE
    }

    // Hands the bound views to the presenter, whose camera draws its preview into them.
    fun refreshViews(binding: LivenessActivityBinding) {
        getPresenter()?.attachPreview(binding, getUiContext())
    }

    override fun show() {
        getBinding()?.root?.visibility = View.VISIBLE
    }

    override fun hide() {
        getBinding()?.root?.visibility = View.INVISIBLE
    }

    // The screen's layout holds no hint view: the hint's text is the screen's title.
    override fun updateHint(hintRes: Int, hint: com.zenmebex.liveness.sdk.customization.HintCustomization?) {
        getActivity().title = getUiContext().getString(hintRes)
    }

    override fun setProgress(progress: Float) {
        getBinding()?.bottomContent?.alpha = progress
    }

    override fun setScale(scale: Float) {
        getBinding()?.textureView?.apply {
            scaleX = scale
            scaleY = scale
        }
    }

    override fun reset() {
        getScanAnimator()?.cancel()
        setScanAnimator(null)
        setCurrentIcon(null)
    }

    override fun setLoading(loading: Boolean) {
        getBinding()?.placeholderView?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    // Ends the capture: with the media when there are some (RESULT_OK), else with the error code.
    override fun shutDown(mediaIndex: Int, mediaList: List<OzAbstractMedia>?, container: DataContainer?, s: String?) {
        if (mediaList != null) {
            finish(Activity.RESULT_OK, null, mediaList.toTypedArray(), container)
        } else {
            finish(Activity.RESULT_CANCELED, s ?: mediaIndex.toString(), null, container)
        }
    }
}
