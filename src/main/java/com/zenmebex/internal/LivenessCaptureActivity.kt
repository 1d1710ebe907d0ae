/*
 * Hosts a full-screen liveness capture screen. onCreate builds a presenter, inflates the layout,
 * keeps the screen on and lays views out around the system bars. On a fresh start it asks for one
 * runtime permission, and a grant starts the presenter with launch input read lazily from the
 * starting intent. Later lifecycle callbacks forward restart, stop and destroy to the presenter,
 * and several of them send a three-item event through CallDispatcher. Results return via
 * finish(resultCode, ...). Extra keys, the title, event labels and helper method names are built
 * at run time by decoders in the companion objects, which fetch helper methods through MethodCache
 * by reflection.
 */
package com.zenmebex.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.RelativeLayout
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAction
import com.zenmebex.liveness.sdk.customization.CaptureIcon
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.customization.UiCustomization
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import input.ActionListInput
import input.CaptureRequestInput
import input.LaunchInput
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Reader
import java.lang.reflect.Method
import java.util.Locale

/**
 * Serves as the LivenessView for the presenter. The overridden getters hand it the activity, the
 * binding, the UI customization, the launch input and small pieces of view state, and
 * finish(resultCode, ...) lets it close the screen with a result. Nearly every member also steps
 * the shared callCounter and callParity pair; each update takes the other value plus a constant,
 * modulo 128.
 */
class LivenessCaptureActivity : AppCompatActivity(), LivenessView {

    /**
     * Created in onCreate before super.onCreate and cleared in onDestroy after destroy() is called
     * on it. Callbacks that run after onDestroy therefore find null and skip their presenter
     * calls.
     */
    private var presenter: LivenessContract.Presenter? = null
    /**
     * Stored only for the presenter through getScanAnimator and setScanAnimator; this class
     * neither starts nor cancels the animation itself.
     */
    private var scanAnimator: ViewPropertyAnimator? = null
    /**
     * Holds whatever icon the presenter last passed to setCurrentIcon, and is null until then.
     */
    private var currentIcon: CaptureIcon? = null
    /**
     * Written through setLowLightWasDetected and read back through getLowLightWasDetected; the
     * activity keeps the value but does not act on it.
     */
    private var lowLightWasDetected = false
    /**
     * Assigned only after setupWindow and setupViews have run in onCreate, and reset to null in
     * onDestroy, so a non-null binding means the views are already configured. onRestart and
     * onPermissionResult check for null before calling refreshViews.
     */
    private var binding: LivenessActivityBinding? = null
    /**
     * Filled in attachBaseContext, which runs before onCreate, with the context SdkUtils derives
     * from the base context and the configured locale. The activity's own resources still come
     * from the unchanged base.
     */
    private var localeContext: Context? = null
    /**
     * Read from LivenessSdk.config when the activity object is constructed, so the SDK
     * configuration has to be in place before the system instantiates this activity. Later config
     * changes do not reach an existing instance.
     */
    private val customization: UiCustomization = LivenessSdk.config.getActionSettings()
    /**
     * Set once to false in the init block, and as a val it is never reassigned, so
     * getAllowDebugVisualization returns false for every instance.
     */
    private val allowDebugVisualization: Boolean

    /**
     * Besides fixing allowDebugVisualization, the initializer steps the static OzConfig.seedA from
     * OzConfig.seedB. attachBaseContext updates the same pair, so constructing an activity changes
     * state shared with OzConfig.
     */
    init {
        OzConfig.seedA = (OzConfig.seedB + 9) % 128
        allowDebugVisualization = false
    }

    /**
     * Kotlin's lazy runs InputLoader at most once, on the first getInput call, and caches the
     * LaunchInput it returns. The default synchronized mode means that concurrent first calls
     * still read the intent only once.
     */
    private val input = lazy(InputLoader(this))
    /**
     * The Activity Result API requires registration before the activity reaches STARTED, which is
     * why the launcher is created as a property during construction. onCreate launches it, and the
     * grant or denial arrives in onPermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(RequestPermission()) { granted: Boolean ->
        onPermissionResult(this, granted)
    }

    /**
     * Returns the activity itself for callers that need an Activity rather than a Context; the
     * only other effect is the callCounter step.
     */
    override fun getActivity(): Activity {
        callCounter = (callParity + 125) % 128
        return this
    }

    /**
     * Reads the counter before touching the field, so callParity is derived from the value
     * callCounter had on entry. The returned flag is false.
     */
    override fun getAllowDebugVisualization(): Boolean {
        val before = callCounter
        val value = allowDebugVisualization
        callParity = (before + 13) % 128
        return value
    }

    /**
     * Returns null before onCreate finishes its setup and again after onDestroy; callers in this
     * class test the result before using it.
     */
    override fun getBinding(): LivenessActivityBinding? {
        val step = callCounter + 81
        callParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return binding
    }

    /**
     * Returns the icon last stored by setCurrentIcon. It then advances callCounter to the parity
     * value computed on entry plus 25, modulo 128.
     */
    override fun getCurrentIcon(): CaptureIcon? {
        val step = callCounter + 11
        var next = step % 128
        callParity = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val icon = currentIcon
        next += 25
        callCounter = next % 128
        return icon
    }

    /**
     * Returns the UiCustomization captured at construction, and setupWindow reads hideSystemBars
     * from it. callCounter is stepped before callParity, so the second update uses the first one's
     * result.
     */
    override fun getCustomization(): UiCustomization {
        callCounter = (callParity + 57) % 128
        val next = callCounter
        val value = customization
        callParity = (next + 49) % 128
        return value
    }

    /**
     * Forces the lazy input. The first call reads the starting intent through InputLoader, and
     * later calls reuse the cached LaunchInput; onPermissionResult is the first caller in this
     * class.
     */
    override fun getInput(): LaunchInput {
        val step = callParity + 63
        callCounter = step % 128
        val value: LaunchInput
        if (step % 2 != 0) {
            value = input.value
            val trap = 84 / 0
        } else {
            value = input.value
        }
        val next = callCounter + 47
        callParity = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Returns the locale-adjusted context stored by attachBaseContext, or null if that callback
     * has not run yet.
     */
    override fun getLocaleContext(): Context? {
        var parity = callParity
        val step = parity + 121
        callCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val value = localeContext
        parity += 87
        callCounter = parity % 128
        return value
    }

    /**
     * Returns the flag last written by setLowLightWasDetected, which is false before any write.
     */
    override fun getLowLightWasDetected(): Boolean {
        val step = callCounter + 57
        callParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return lowLightWasDetected
    }

    /**
     * Returns the current presenter. onDestroy replaces it with null, which is why the lifecycle
     * callbacks here use it only behind a null check.
     */
    override fun getPresenter(): LivenessContract.Presenter? {
        callCounter = (callParity + 19) % 128
        val next = callCounter
        val value = presenter
        val step = next + 15
        callParity = step % 128
        if (step % 2 == 0) {
            val trap = 91 / 0
        }
        return value
    }

    /**
     * Returns whatever animator setScanAnimator stored, or null.
     */
    override fun getScanAnimator(): ViewPropertyAnimator? {
        val step = callCounter + 27
        callParity = step % 128
        if (step % 2 == 0) {
            val animator = scanAnimator
            val trap = 12 / 0
            return animator
        }
        return scanAnimator
    }

    /**
     * Returns the activity itself rather than localeContext, so resources looked up through it
     * follow the base configuration, not the SDK locale.
     */
    override fun getUiContext(): Context {
        callCounter = (callParity + 61) % 128
        val step = callCounter + 11
        callParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return this
    }

    /**
     * Private, so only onCreate and onDestroy replace the presenter; the counter steps run around
     * the assignment.
     */
    private fun setPresenter(value: LivenessContract.Presenter?) {
        callParity = (callCounter + 115) % 128
        val next = callParity
        presenter = value
        val step = next + 99
        callCounter = step % 128
        if (step % 2 != 0) {
            val trap = 17 / 0
        }
    }

    /**
     * Called only from attachBaseContext, with the context built for the configured locale.
     */
    private fun setLocaleContext(value: Context?) {
        callCounter = (callParity + 27) % 128
        val next = callCounter
        localeContext = value
        callParity = (next + 3) % 128
    }

    /**
     * Stores the binding and steps callCounter from the callParity value read before the write.
     */
    private fun setBinding(value: LivenessActivityBinding?) {
        val parity = callParity
        binding = value
        callCounter = (parity + 79) % 128
    }

    /**
     * Runs before onCreate. super.attachBaseContext receives the unchanged newBase, so the
     * activity's own resources keep the system locale, while the context built from the SDK locale
     * is stored separately. The OzConfig seed pair is stepped several times along the way.
     */
    override fun attachBaseContext(newBase: Context) {
        val step = callCounter + 59
        callParity = step % 128
        if (step % 2 == 0) {
            super.attachBaseContext(newBase)
            OzConfig.seedA = (OzConfig.seedB + 79) % 128
            val trap = 85 / 0
        } else {
            super.attachBaseContext(newBase)
            OzConfig.seedA = (OzConfig.seedB + 79) % 128
        }
        // LivenessSdk.config is read here rather than taken from the construction-time state, so
        // the locale used is the one in force when the base context is attached. config.locale may
        // be null and is passed on to withLocale as it is.
        val config: OzConfig = LivenessSdk.config
        val configStep = OzConfig.seedB + 97
        var next = configStep % 128
        OzConfig.seedA = next
        if (configStep % 2 != 0) {
            throw NullPointerException()
        }
        val locale: Locale? = config.locale
        next += 51
        OzConfig.seedB = next % 128
        // The context returned by SdkUtils' withLocale becomes localeContext, which is the value
        // getLocaleContext hands out.
        setLocaleContext(SdkUtils.run { newBase.withLocale(locale) })
    }

    /**
     * Closes the screen with a result for the caller. A non-null variant becomes the ERROR extra,
     * media and container become the MEDIA and CONTAINER extras when present, and absent values
     * leave their extras out. For example, finish(code, null, medias, null) yields an intent that
     * holds only MEDIA.
     */
    override fun finish(
        resultCode: Int,
        variant: String?,
        medias: Array<OzAbstractMedia>?,
        container: DataContainer?
    ) {
        val intent = Intent()
        val step: Int
        // The counter step differs by branch, plus 123 with an error text and plus 1 without, but
        // both branches write callParity from callCounter.
        if (variant != null) {
            intent.putExtra(LivenessSdk.ResultExtras.ERROR, variant)
            step = callCounter + 123
        } else {
            step = callCounter + 1
        }
        callParity = step % 128
        if (medias != null) {
            // The cast lets the Parcelable-array overload of putExtra take the media array.
            intent.putExtra(LivenessSdk.ResultExtras.MEDIA, medias as Array<Parcelable>)
        }
        if (container != null) {
            intent.putExtra(LivenessSdk.ResultExtras.CONTAINER, container)
        }
        // setResult runs before the platform finish, so the result is attached by the time the
        // activity ends.
        setResult(resultCode, intent)
        // This is the platform's no-argument finish, not a recursive call; the four-parameter
        // overload is the LivenessView one.
        finish()
    }

    /**
     * Replaces the default back behaviour. super.onBackPressed() is not called; instead an event
     * is sent through CallDispatcher, and then shutDown(13) is invoked.
     */
    override fun onBackPressed() {
        callParity = (callCounter + 47) % 128
        // The event array carries the event source in slot 0 and two decoded text labels in slots
        // 1 and 2. onCreate, onRestart and onStop use the same three-slot layout.
        val event = arrayOfNulls<Any>(3)
        event[0] = LivenessSdk.eventSource()
        // decodePairs takes its length and byte shift from platform ViewConfiguration values
        // combined with constants; toByte() truncates the shift to a byte.
        val firstLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 13
        val firstShift = (81 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decodePairs(firstLength, "", firstShift, firstOut)
        // intern() returns the canonical String instance for the decoded label, so equal labels
        // from different calls share one object.
        event[1] = (firstOut[0] as String).intern()
        val secondSeed = ViewConfiguration.getWindowTouchSlop() shr 8
        val secondOut = arrayOfNulls<Any>(1)
        decodeKeyed("", secondSeed, secondOut)
        event[2] = (secondOut[0] as String).intern()
        // Four keys are drawn from DispatchKeys in a fixed order: firstKey, secondKey, and then
        // the two inline next() calls, which Kotlin evaluates left to right as the first and sixth
        // arguments. The call therefore receives the third key, the second, the first and the
        // fourth in that order. Moving these lines changes which key lands in which slot.
        val firstKey = DispatchKeys.next()
        val secondKey = DispatchKeys.next()
        CallDispatcher.dispatch(
            DispatchKeys.next(), -1571076259, secondKey, event, firstKey, DispatchKeys.next(),
            1571076261
        )
        shutDown(13)
        callParity = (callCounter + 19) % 128
    }

    /**
     * Sets up the screen in a fixed order. The presenter comes first and exists before
     * super.onCreate. Then come the title and a dispatched event, the window flags, and layout
     * inflation and configuration. Last, on a fresh start only, comes the permission request that
     * eventually starts capture.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // LivenessPresenter gets this activity for two parameters. It also gets lifecycleScope,
        // whose coroutines are cancelled when the lifecycle is destroyed, and CaptureMode.DEFAULT.
        setPresenter(LivenessPresenter(this, this, lifecycleScope, CaptureMode.DEFAULT))
        super.onCreate(savedInstanceState)
        val titleSeed = ViewConfiguration.getWindowTouchSlop() shr 8
        val titleOut = arrayOfNulls<Any>(1)
        decodeKeyed("", titleSeed, titleOut)
        // The window title comes from decodeKeyed, with a seed taken from the window touch slop
        // shifted right by 8.
        setTitle((titleOut[0] as String).intern())
        val event = arrayOfNulls<Any>(3)
        event[0] = LivenessSdk.eventSource()
        // The event has the same shape as in onBackPressed, but both labels are decoded by
        // decodePairs. The second length is derived from the char AndroidCharacter.getMirror
        // returns for '0'.
        val firstLength = (ViewConfiguration.getScrollBarSize() shr 8) + 13
        val firstShift = (TextUtils.indexOf("", "") + 81).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decodePairs(firstLength, "", firstShift, firstOut)
        event[1] = (firstOut[0] as String).intern()
        val secondLength = AndroidCharacter.getMirror('0').code - 22
        val secondShift = (ExpandableListView.getPackedPositionChild(0L) + 49).toByte()
        val secondOut = arrayOfNulls<Any>(1)
        decodePairs(secondLength, "", secondShift, secondOut)
        event[2] = (secondOut[0] as String).intern()
        val firstKey = DispatchKeys.next()
        val secondKey = DispatchKeys.next()
        CallDispatcher.dispatch(
            DispatchKeys.next(), -1571076259, secondKey, event, firstKey, DispatchKeys.next(),
            1571076261
        )
        // Keeps the display on while this window is visible, so the screen does not dim or lock
        // during capture.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val sdkInt = Build.VERSION.SDK_INT
        // From Android R on, setDecorFitsSystemWindows(false) lets content draw behind the system
        // bars, and both upper branches do the same. Older versions instead OR the legacy value
        // 0x700 into the existing visibility. That value is the union of
        // SYSTEM_UI_FLAG_LAYOUT_STABLE (0x100), LAYOUT_HIDE_NAVIGATION (0x200) and
        // LAYOUT_FULLSCREEN (0x400).
        if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else if (sdkInt >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or 0x700
        }
        // setContentView runs before setupWindow because the insets listener there is attached to
        // the root view. setBinding comes last, so getBinding still returns null while setupWindow
        // and setupViews run.
        val inflate = LivenessActivityBinding.inflate(layoutInflater)
        setContentView(inflate.root)
        setupWindow(inflate)
        setupViews(inflate)
        setBinding(inflate)
        // A non-null savedInstanceState means the activity is being recreated, so no new
        // permission request is launched then; a fresh creation launches exactly one.
        if (savedInstanceState == null) {
            callCounter = (callParity + 107) % 128
            val launcher = permissionLauncher
            val permissionSeed = Gravity.getAbsoluteGravity(0, 0)
            val permissionOut = arrayOfNulls<Any>(1)
            decodeKeyed("", permissionSeed, permissionOut)
            // The permission name comes from decodeKeyed with a seed from
            // Gravity.getAbsoluteGravity(0, 0), and it is interned before the launch.
            launcher.launch((permissionOut[0] as String).intern())
            callCounter = (callParity + 19) % 128
        }
        callCounter = (callParity + 25) % 128
    }

    /**
     * super.onDestroy() runs first. The presenter, if any, is then destroyed, and both presenter
     * and binding are set to null, so later calls through getPresenter or getBinding find nothing
     * to act on.
     */
    override fun onDestroy() {
        val step = callCounter + 93
        callParity = step % 128
        if (step % 2 == 0) {
            super.onDestroy()
            getPresenter()
            throw NullPointerException()
        }
        super.onDestroy()
        val current = getPresenter()
        if (current != null) {
            current.destroy()
            callCounter = (callParity + 9) % 128
        }
        setPresenter(null)
        setBinding(null)
    }

    /**
     * Only delegates to the platform; the presenter is not notified on pause, only on stop.
     */
    override fun onPause() {
        val step = callCounter + 107
        callParity = step % 128
        val odd = step % 2
        super.onPause()
        if (odd == 0) {
            throw NullPointerException()
        }
        callParity = (callCounter + 29) % 128
    }

    /**
     * On return from the stopped state, this sends an event, refreshes the views when the binding
     * still exists and then tells the presenter to restart. The views are refreshed before the
     * presenter resumes.
     */
    override fun onRestart() {
        callParity = (callCounter + 119) % 128
        super.onRestart()
        val event = arrayOfNulls<Any>(3)
        event[0] = LivenessSdk.eventSource()
        // Color.red(0) extracts bits 16 to 23 of 0, which is 0, so firstLength is 13 here.
        val firstLength = 13 - Color.red(0)
        val firstShift = (80 - android.os.Process.getGidForName("")).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decodePairs(firstLength, "", firstShift, firstOut)
        event[1] = (firstOut[0] as String).intern()
        val secondSeed = ViewConfiguration.getPressedStateDuration() shr 16
        val secondOut = arrayOfNulls<Any>(1)
        decodeKeyed("", secondSeed, secondOut)
        event[2] = (secondOut[0] as String).intern()
        val firstKey = DispatchKeys.next()
        val secondKey = DispatchKeys.next()
        CallDispatcher.dispatch(
            DispatchKeys.next(), -1571076259, secondKey, event, firstKey, DispatchKeys.next(),
            1571076261
        )
        // getBinding returns null only after onDestroy. In that case the view refresh is skipped
        // and a counter step takes its place.
        val currentBinding = getBinding()
        if (currentBinding != null) {
            refreshViews(currentBinding)
        } else {
            callCounter = (callParity + 17) % 128
        }
        getPresenter()?.restart()
    }

    /**
     * Only delegates to the platform and steps the counters.
     */
    override fun onResume() {
        callCounter = (callParity + 23) % 128
        super.onResume()
        callParity = (callCounter + 3) % 128
    }

    /**
     * Delegates to the platform; no presenter call happens on start, and restart is handled in
     * onRestart instead.
     */
    override fun onStart() {
        val step = callCounter + 37
        callParity = step % 128
        val odd = step % 2
        super.onStart()
        if (odd == 0) {
            throw NullPointerException()
        }
        callParity = (callCounter + 1) % 128
    }

    /**
     * Sends an event before stopping. The presenter is then stopped and told the stop time, and
     * super.onStop() runs last, after both presenter calls.
     */
    override fun onStop() {
        val event = arrayOfNulls<Any>(3)
        event[0] = LivenessSdk.eventSource()
        val firstLength = 13 - (ViewConfiguration.getTapTimeout() shr 16)
        val firstShift = (81 - View.combineMeasuredStates(0, 0)).toByte()
        val firstOut = arrayOfNulls<Any>(1)
        decodePairs(firstLength, "", firstShift, firstOut)
        event[1] = (firstOut[0] as String).intern()
        val complex = TypedValue.complexToFloat(0)
        // TypedValue.complexToFloat(0) is 0.0f, so its sign term is 0 and secondLength is 24. The
        // shift likewise uses the sign of convertQuartSecToDecDegrees(0), which is 0.0, giving
        // 125.
        val secondLength = 24 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val secondShift = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 125).toByte()
        val secondOut = arrayOfNulls<Any>(1)
        decodePairs(secondLength, "", secondShift, secondOut)
        event[2] = (secondOut[0] as String).intern()
        val firstKey = DispatchKeys.next()
        val secondKey = DispatchKeys.next()
        CallDispatcher.dispatch(
            DispatchKeys.next(), -1571076259, secondKey, event, firstKey, DispatchKeys.next(),
            1571076261
        )
        val current = getPresenter()
        if (current != null) {
            current.stop()
        } else {
            callParity = (callCounter + 77) % 128
        }
        // The presenter is fetched again instead of reusing current. markStopped receives
        // SystemClock.elapsedRealtime(), a monotonic clock that includes deep sleep, so the
        // recorded time is unaffected by wall-clock changes.
        val currentAgain = getPresenter()
        if (currentAgain == null) {
            callCounter = (callParity + 89) % 128
        } else {
            currentAgain.markStopped(SystemClock.elapsedRealtime())
        }
        super.onStop()
    }

    /**
     * Stores the icon for later getCurrentIcon calls.
     */
    override fun setCurrentIcon(icon: CaptureIcon?) {
        callCounter = (callParity + 117) % 128
        val next = callCounter
        currentIcon = icon
        callParity = (next + 123) % 128
    }

    /**
     * Stores the flag; callCounter is updated from the parity value read before the write.
     */
    override fun setLowLightWasDetected(detected: Boolean) {
        val step = callParity + 13
        var next = step % 128
        callCounter = next
        val odd = step % 2
        lowLightWasDetected = detected
        if (odd != 0) {
            throw NullPointerException()
        }
        next += 117
        callParity = next % 128
    }

    /**
     * Stores the animator, and a null argument clears it.
     */
    override fun setScanAnimator(animator: ViewPropertyAnimator?) {
        val before = callCounter
        scanAnimator = animator
        val step = before + 101
        callParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Optionally hides the system bars, then installs an insets listener that keeps content clear
     * of them. The bottomContent margin is read once, before the listener exists. Every insets
     * pass therefore adds the navigation bar height to the layout's original margin, not to a
     * margin an earlier pass already enlarged.
     */
    private fun setupWindow(binding: LivenessActivityBinding) {
        val step = callCounter + 123
        callParity = step % 128
        val hide: Boolean
        if (step % 2 == 0) {
            val current = getCustomization()
            // Reading hideSystemBars goes together with steps of UiCustomization's static
            // counters, which are state shared with that class.
            UiCustomization.callCounter = (UiCustomization.callParity + 93) % 128
            UiCustomization.callParity = (UiCustomization.callCounter + 81) % 128
            val flag = current.hideSystemBars
            val trap = 89 / 0
            hide = flag
        } else {
            val current = getCustomization()
            UiCustomization.callCounter = (UiCustomization.callParity + 93) % 128
            UiCustomization.callParity = (UiCustomization.callCounter + 81) % 128
            hide = current.hideSystemBars
        }
        // WindowInsetsControllerCompat hides the status and navigation bars together. The layout
        // already draws behind them because onCreate turned off fitting to system windows.
        if (hide) {
            val root = binding.root
            val controller = WindowInsetsControllerCompat(window, root)
            controller.hide(WindowInsetsCompat.Type.systemBars())
        }
        val bottomMargin = (binding.bottomContent.layoutParams as RelativeLayout.LayoutParams).bottomMargin
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyInsets(binding, bottomMargin, view, insets)
        }
        callCounter = (callParity + 77) % 128
    }

    // Supplies the launch input that was put into the starting intent.
    internal class InputLoader(private val activity: LivenessCaptureActivity) : () -> LaunchInput {

        /**
         * Called by lazy once. It reads the intent and steps loaderCounter and loaderParity around
         * the read.
         */
        override fun invoke(): LaunchInput {
            val step = loaderCounter + 35
            loaderParity = step % 128
            if (step % 2 == 0) {
                readInput()
                throw NullPointerException()
            }
            val launchInput = readInput()
            val next = loaderCounter + 85
            loaderParity = next % 128
            if (next % 2 == 0) {
                val trap = 44 / 0
            }
            return launchInput
        }

        /**
         * Reads the LaunchInput extra from the activity's current intent under a key decoded by
         * decodeStream. The !! turns a missing or mistyped extra into a NullPointerException at
         * the first getInput call, so the activity must be started with that extra present.
         */
        private fun readInput(): LaunchInput {
            val step = loaderCounter + 83
            loaderParity = step % 128
            val intent: Intent
            val key: Any?
            if (step % 2 == 0) {
                intent = activity.intent
                val keySeed = 37811 / (ViewConfiguration.getTouchSlop() shl 86)
                val keyOut = arrayOfNulls<Any>(1)
                decodeStream("", keySeed, keyOut)
                key = keyOut[0]
            } else {
                intent = activity.intent
                // The seed is the touch slop shifted right by 8, plus 37811.
                val keySeed = (ViewConfiguration.getTouchSlop() shr 8) + 37811
                val keyOut = arrayOfNulls<Any>(1)
                decodeStream("", keySeed, keyOut)
                key = keyOut[0]
            }
            return intent.getParcelableExtra<LaunchInput>((key as String).intern())!!
        }

        /**
         * Holds the state for the decoders used by InputLoader and checkEnvironment: byte tables
         * for method names, seeds, counters and loaderKey.
         */
        companion object {
            private var checkNameBytes: ByteArray? = null
            private var checkNameSeed = 0
            private var streamNameBytes: ByteArray? = null
            private var streamNameSeed = 0

            // Counters for the opaque predicates in this class.
            private var streamCounter = 0
            private var streamParity = 0
            private var loaderCounter = 0
            private var loaderParity = 0
            /**
             * Combined with a fixed constant in decodeStream, where every decoded long is XORed
             * with loaderKey xor that constant.
             */
            private var loaderKey = 0L

            /**
             * Runs once, when the companion is first used. loaderKey is assigned here, so it is
             * set before any decodeStream call from this class, because those calls need the
             * companion to be initialised.
             */
            init {
                initStreamNameTable()
                streamCounter = 0
                streamParity = 1
                initCheckNameTable()
                loaderCounter = 0
                loaderParity = 1
                loaderKey = -688981168921483389L
            }

            // Decodes an encoded string constant; helper methods are looked up through MethodCache.
            private fun decodeStream(text: String?, seed: Int, out: Array<Any?>) {
                // Callers pass non-null text, which the chars!! that follows depends on.
                val chars: CharArray?
                if (text != null) {
                    val step = streamCounter + 47
                    streamParity = step % 128
                    if (step % 2 == 0) {
                        chars = text.toCharArray()
                        val trap = 55 / 0
                    } else {
                        chars = text.toCharArray()
                    }
                } else {
                    chars = null
                }
                // StreamDecodeState carries the seed and the current index between this method and
                // the reflective helpers. Neither loop increments the index itself; each iteration
                // relies on the helper found under key -1628893784 to advance state.index.
                val state = StreamDecodeState()
                state.seed = seed
                val length = chars!!.size
                val values = LongArray(length)
                state.index = 0
                streamParity = (streamCounter + 97) % 128
                while (true) {
                    val index = state.index
                    if (index >= chars.size) {
                        break
                    }
                    val source = chars[index]
                    val value = try {
                        // When MethodCache.find gives null, resolve is handed platform-derived
                        // numbers, a name and the parameter types, and the Method it returns is
                        // invoked statically. Any failure is rethrown as its cause, so the
                        // helper's own exception surfaces rather than the reflective wrapper.
                        var method: Any? = MethodCache.find(112962522)
                        if (method == null) {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val first = 621 - zoomTimeout.compareTo(0L)
                            val second = TextUtils.getOffsetAfter("", 0) + 36
                            val uptime = SystemClock.uptimeMillis()
                            method = MethodCache.resolve(
                                first, second, (46771 - uptime.compareTo(0L)).toChar(), -327483424,
                                false, "", arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, source.code, state, state) as Long
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    // In the first pass, each char becomes a long from the helper; that long is
                    // XORed with loaderKey xor the constant and stored at the current index.
                    values[index] = value xor (loaderKey xor 0x9d5ceff070c11a6cuL.toLong())
                    try {
                        var method: Any? = MethodCache.find(-1628893784)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val first = 4163 - packed.compareTo(0L)
                            val second = TextUtils.indexOf("", '0', 0) + 41
                            val third = (AndroidCharacter.getMirror('0').code + 35965).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, third, 1948801426, false,
                                streamMethodName(zero.toShort(), zero.toInt(), (zero - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                }
                // In the second pass, each stored long is cut to its low 16 bits by
                // toInt().toChar() and written into the result. The same index-advancing helper
                // runs between characters.
                val result = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= chars.size) {
                        out[0] = String(result)
                        return
                    }
                    val step = streamParity + 113
                    streamCounter = step % 128
                    if (step % 2 != 0) {
                        result[index] = values[index].toInt().toChar()
                        try {
                            var method: Any? = MethodCache.find(-1628893784)
                            if (method == null) {
                                val first = TextUtils.indexOf("", '0', 0, 0) + 4165
                                val uptime = SystemClock.uptimeMillis()
                                val second = uptime.compareTo(0L) + 39
                                val third = (KeyEvent.keyCodeFromString("") + 36013).toChar()
                                val zero: Byte = 0
                                method = MethodCache.resolve(
                                    first, second, third, 1948801426, false,
                                    streamMethodName(zero.toShort(), zero.toInt(), (zero - 1).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw (e.cause ?: e)
                        }
                        val trap = 55 / 0
                        continue
                    }
                    result[index] = values[index].toInt().toChar()
                    try {
                        var method: Any? = MethodCache.find(-1628893784)
                        if (method == null) {
                            val first = ExpandableListView.getPackedPositionGroup(0L) + 4164
                            val second = TextUtils.indexOf("", "", 0) + 40
                            val third = (View.MeasureSpec.getSize(0) + 36013).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, third, 1948801426, false,
                                streamMethodName(zero.toShort(), zero.toInt(), (zero - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                }
            }

            // Probes the device and folds the outcome into the seed; returns the packed results.
            @JvmStatic
            fun checkEnvironment(seed: Int, mix: Int): Array<Any?> {
                // First probe: two method names and a class name are decoded, and each named
                // no-argument method is invoked with the class object as receiver. A true result
                // gives seed xor 1, an exception at any point gives seed xor 2, and two false
                // results leave seed unchanged. With seed 0x40, probe is 0x41, 0x42 or 0x40.
                val probe: Int = run probe@{
                    val names: Array<String>
                    var index: Int
                    try {
                        val firstSeed = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 30773
                        val firstOut = arrayOfNulls<Any>(1)
                        decodeStream("", firstSeed, firstOut)
                        val firstName = (firstOut[0] as String).intern()
                        val secondSeed = (ViewConfiguration.getScrollBarSize() shr 8) + 53051
                        val secondOut = arrayOfNulls<Any>(1)
                        decodeStream("", secondSeed, secondOut)
                        names = arrayOf(firstName, (secondOut[0] as String).intern())
                        index = 0
                    } catch (e: Exception) {
                        return@probe seed xor 2
                    }
                    while (index < 2) {
                        loaderCounter = (loaderParity + 41) % 128
                        try {
                            val name = names[index]
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val classSeed = threadTime.compareTo(-1L) + 16182
                            val classOut = arrayOfNulls<Any>(1)
                            decodeStream("", classSeed, classOut)
                            val probeClass = Class.forName((classOut[0] as String).intern())
                            if (probeClass.getMethod(name).invoke(probeClass) as Boolean) {
                                return@probe seed xor 1
                            }
                            index++
                        } catch (e: Exception) {
                            return@probe seed xor 2
                        }
                    }
                    seed
                }
                // cpuValue is the Long returned by a no-argument helper resolved through
                // MethodCache. The helper's name is built by checkMethodName from checkNameBytes.
                val cpuValue = try {
                    var method: Any? = MethodCache.find(2031876389)
                    if (method == null) {
                        val first = (ViewConfiguration.getEdgeSlop() shr 16) + 3960
                        val length = PointF.length(0.0f, 0.0f)
                        val second = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 36
                        val third = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                        val tableByte = checkNameBytes!![4]
                        val nameOut = arrayOfNulls<Any>(1)
                        checkMethodName(tableByte.toShort(), tableByte, tableByte, nameOut)
                        method = MethodCache.resolve(
                            first, second, third, -1814385377, false, nameOut[0] as String,
                            arrayOf<Class<*>>()
                        )
                    }
                    (method as Method).invoke(null) as Long
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
                // mixed combines seed and cpuValue through bitwise terms, the constant base and
                // small multipliers. The arithmetic is 64-bit, so overflow wraps instead of
                // failing.
                val base = 654373433L
                val factor = 420L
                val seedLong = seed.toLong()
                val allOnes = -1L
                val invertedBase = base xor allOnes
                val mixed = factor * (((invertedBase or (cpuValue xor allOnes)) xor allOnes) or
                        (((seedLong xor allOnes) or cpuValue) xor allOnes)) +
                        (-420 * (cpuValue or invertedBase) +
                                (((cpuValue or seedLong) xor allOnes) * factor + (421 * cpuValue + -419 * base))) +
                        528588170
                // highTerm and lowTerm are 32-bit masks built from the current thread id and the
                // uptime. timeMix keeps the high word of mixed where highTerm has ones and the low
                // word where lowTerm has ones, then flips bit 0.
                val tid = android.os.Process.myTid()
                val tidInv = tid.inv()
                val uptime = SystemClock.uptimeMillis().toInt()
                val uptimeInv = uptime.inv()
                val highTerm = ((tid or 0x7fd577ac).inv() or
                        ((tidInv or 0x853bcd57.toInt()).inv() or (0xd06e8853.toInt() or tidInv).inv())) * 568 +
                        (((0x2f9177ac or tid).inv() or (0x7ac432a8 or tid).inv() or
                                (0xd57fcd57.toInt() or tidInv).inv()) * -568 +
                                (((0x2f9177ac or tidInv).inv() or 0x802a8853.toInt() or
                                        (0x7ac432a8 or tidInv).inv()) * -1136 + 1738041050))
                val lowTerm = ((uptime or 0x7dfb5fbb).inv() or
                        ((uptimeInv or 0xbfdeeaff.toInt()).inv() or (0xd3a5b565.toInt() or uptime).inv())) * 192 +
                        (((0x9384a065.toInt() or uptimeInv).inv() or 0x2c5a4a9a) * -384 +
                                ((0x11800021 or uptimeInv) * -192 + 1788176917))
                val timeMix = (((mixed shr 32).toInt() and highTerm) or (mixed.toInt() and lowTerm)) xor 1
                // (x or -x) shr 31 is -1 for any nonzero x and 0 for x = 0, because one of x and
                // -x is negative unless x is 0; Int.MIN_VALUE is its own negation and is still
                // negative. For x = 5, 5 or -5 is -1, which gives -1.
                val timeSign = (timeMix or -timeMix) shr 31
                val probeDiff = seed xor probe
                val probeSign = (probeDiff or -probeDiff) shr 31
                // This choice is made without branching. When probe differs from seed, the result
                // is probe. Otherwise it is seed when timeMix is nonzero, and seed xor 0xa when
                // timeMix is zero.
                val selected = ((((timeSign and seed) or ((seed xor 0xa) and timeSign.inv())) and probeSign.inv()) or
                        (probe and probeSign))
                // Reads the first line of a file at a decoded path. firstLine ends as null if that
                // line equals a decoded expected value, if the file cannot be read, or if anything
                // throws, including line!! on an empty file. So only a readable first line that
                // differs from the expected value survives.
                var firstLine: String?
                try {
                    val pathSeed = 47250 - TextUtils.indexOf("", '0')
                    val pathOut = arrayOfNulls<Any>(1)
                    decodeStream("", pathSeed, pathOut)
                    val file = File((pathOut[0] as String).intern())
                    if (file.canRead()) {
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        val matches = try {
                            firstLine = bufferedReader.readLine()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val valueSeed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 62617
                            val valueOut = arrayOfNulls<Any>(1)
                            decodeStream("", valueSeed, valueOut)
                            firstLine!! == (valueOut[0] as String).intern()
                        } finally {
                            // Both readers are closed in finally, so the file is released even
                            // when the comparison throws.
                            reader.close()
                            bufferedReader.close()
                        }
                        if (matches) {
                            firstLine = null
                        }
                    } else {
                        firstLine = null
                    }
                } catch (e: Exception) {
                    firstLine = null
                }
                // markerMatches becomes true only when a second decoded file is readable and its
                // first line equals a decoded value. A missing line makes line!! throw, and the
                // catch turns that into false.
                var markerMatches = false
                try {
                    val pathSeed = 3761 - ExpandableListView.getPackedPositionGroup(0L)
                    val pathOut = arrayOfNulls<Any>(1)
                    decodeStream("", pathSeed, pathOut)
                    val file = File((pathOut[0] as String).intern())
                    if (file.canRead()) {
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        markerMatches = try {
                            val line = bufferedReader.readLine()
                            val valueSeed = 42257 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val valueOut = arrayOfNulls<Any>(1)
                            decodeStream("", valueSeed, valueOut)
                            line!! == (valueOut[0] as String).intern()
                        } finally {
                            reader.close()
                            bufferedReader.close()
                        }
                        loaderParity = (loaderCounter + 27) % 128
                    }
                } catch (e: Exception) {
                    markerMatches = false
                }
                var result: Array<Any?>? = null
                // The third file is examined only after the marker matched. A result carrying
                // firstLine and seed xor 0x14 is produced only when this check also matches and
                // firstLine survived the first step.
                if (markerMatches) {
                    var secondMatches = false
                    try {
                        val pathSeed = 61357 - (KeyEvent.getMaxKeyCode() shr 16)
                        val pathOut = arrayOfNulls<Any>(1)
                        decodeStream("", pathSeed, pathOut)
                        val file = File((pathOut[0] as String).intern())
                        if (file.canRead()) {
                            val reader: Reader = FileReader(file)
                            val bufferedReader = BufferedReader(reader)
                            secondMatches = try {
                                val line = bufferedReader.readLine()
                                val valueSeed = 42257 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val valueOut = arrayOfNulls<Any>(1)
                                decodeStream("", valueSeed, valueOut)
                                line!! == (valueOut[0] as String).intern()
                            } finally {
                                reader.close()
                                bufferedReader.close()
                            }
                        }
                    } catch (e: Exception) {
                        secondMatches = false
                    }
                    if (secondMatches) {
                        val step = loaderParity + 81
                        loaderCounter = step % 128
                        if (step % 2 != 0) {
                            throw NullPointerException()
                        }
                        val line = firstLine
                        if (line != null) {
                            result = arrayOf(arrayOf(line), intArrayOf(seed xor 0x14))
                        }
                    }
                }
                // The default result holds no lines and the unchanged seed.
                if (result == null) {
                    result = arrayOf(arrayOf<String>(), intArrayOf(seed))
                }
                // chosen is selected when selected differs from seed, and flagged otherwise, using
                // the same sign-mask test as for probe.
                val flagged = (result[1] as IntArray)[0]
                val selectedDiff = seed xor selected
                val selectedSign = (selectedDiff or -selectedDiff) shr 31
                val chosen = (selected and selectedSign) or (selectedSign.inv() and flagged)
                val lines = result[0] as Array<String>
                val slots = arrayOfNulls<Any>(2)
                // Puts the lines in slot 0 only when flagged differs from seed: slot is then 1,
                // slot 1 gets null, and the other index works out to 0. When flagged equals seed,
                // slot is 0 and gets null, the lines go to slot 1, and reported becomes null.
                val flagDiff = flagged xor seed
                val slot = ((flagDiff or -flagDiff) shr 31) and 1
                slots[slot] = null
                slots[((-slot or slot) shr 31).inv() and 1] = lines
                val reported = slots[0] as Array<String>?
                val output = arrayOfNulls<Any>(4)
                // The output holds, in order: a one-element IntArray filled at the end, chosen,
                // the input seed, and the reported lines or null.
                output[0] = IntArray(1)
                output[1] = intArrayOf(chosen)
                output[2] = intArrayOf(seed)
                val chosenDiff = seed xor chosen
                output[3] = reported
                val cpuTime = android.os.Process.getElapsedCpuTime().toInt()
                val cpuInv = cpuTime.inv()
                // The fourth argument to MathOps.mix is 0x10 when chosen differs from seed and 0
                // otherwise, and mix is passed through unchanged. The first three arguments come
                // from elapsed CPU time combined with constants.
                val value = MathOps.mix(
                    (cpuInv or 0x370461e).inv(), 886,
                    ((cpuInv or 0x24aef7b3).inv() or 0x370461e) * -1772 +
                            (((0xdb51084c.toInt() or cpuTime).inv() or 0x204612 or (0x27fef7bf or cpuInv).inv()) * 886 -
                                    4763657),
                    ((chosenDiff or -chosenDiff) shr 31) and 0x10, mix
                )
                // A xorshift step with shifts of 13, 17 and 5 scrambles the mixed value before it
                // is stored in output[0]. ushr keeps the right shift logical, so the sign bit is
                // not copied down.
                val shifted = value xor (value shl 13)
                val folded = shifted xor (shifted ushr 17)
                (output[0] as IntArray)[0] = folded xor (folded shl 5)
                loaderParity = (loaderCounter + 107) % 128
                return output
            }

            /**
             * Builds a method name one byte at a time. The first byte comes from base, and each
             * later byte subtracts the next table byte from the running value. The length is 1 - 3
             * * count, so callers passing count 0 get a single byte, and the loop returns before
             * it reads the table.
             */
            private fun streamMethodName(count: Short, base: Int, offset: Byte): String {
                val table = streamNameBytes
                var value = base * 2 + 121
                val scaled = count * 3
                var tableIndex = offset + 4
                val bytes = ByteArray(1 - scaled)
                val last = 0 - scaled
                var position = -1
                if (table == null) {
                    value += -tableIndex
                    position = -1
                }
                while (true) {
                    position++
                    tableIndex++
                    bytes[position] = value.toByte()
                    if (position == last) {
                        return String(bytes, Charsets.ISO_8859_1)
                    }
                    value += -table!![tableIndex]
                }
            }

            /**
             * Builds a name the same way, with a two-byte minimum. The length is 2 - 3 * count,
             * and each byte after the first is the previous value minus the next table byte minus
             * 52. The finished name goes into out[0].
             */
            private fun checkMethodName(count: Short, offset: Byte, base: Byte, out: Array<Any?>) {
                var value = base * 2 + 101
                val table = checkNameBytes
                var tableIndex = 4 - offset * 2
                val scaled = count * 3
                val bytes = ByteArray(2 - scaled)
                val last = 1 - scaled
                run {
                    var delta: Int
                    var position: Int
                    if (table == null) {
                        delta = value
                        position = 0
                        value = tableIndex
                    } else {
                        val first = 0
                        bytes[first] = value.toByte()
                        position = first + 1
                        if (first == last) {
                            return@run
                        }
                        delta = table[tableIndex].toInt()
                    }
                    while (true) {
                        tableIndex++
                        value = value + -delta - 52
                        val current = position
                        bytes[current] = value.toByte()
                        position = current + 1
                        if (current == last) {
                            break
                        }
                        delta = table!![tableIndex].toInt()
                    }
                }
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }

            /**
             * Installs the table and seed that checkMethodName uses; the companion initializer
             * calls it.
             */
            @JvmStatic
            fun initCheckNameTable() {
                checkNameBytes = byteArrayOf()
                checkNameSeed = 253
            }

            /**
             * Installs the table and seed that streamMethodName uses; it is the first call in the
             * companion initializer.
             */
            @JvmStatic
            fun initStreamNameTable() {
                streamNameBytes = byteArrayOf()
                streamNameSeed = 12
            }
        }
    }

    /**
     * Holds the decoders, the intent factories, the permission callback and the insets handler
     * used by the activity.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * pairAlphabet is the character grid that decodePairs reads, and pairWidthKey is mapped by
         * a helper to the grid width.
         */
        private var pairAlphabet: CharArray? = null
        private var pairWidthKey = '\u0000'
        /**
         * streamKey feeds decodeKeyed twice: XORed with a constant to prepare the buffer, and
         * unchanged for each per-character helper call.
         */
        private var streamKey = 0L

        // Counters for the opaque predicates woven through the class.
        private var decodeCounter = 0
        private var decodeParity = 0
        private var initCounter = 0
        private var initParity = 0
        /**
         * callCounter and callParity are shared by every instance of the activity, so their values
         * depend on the order of calls across instances.
         */
        private var callCounter = 0
        private var callParity = 0
        /**
         * Set once in the init block from the output of decodeKeyed.
         */
        private val TAG: String

        private var shiftNameBytes: ByteArray? = null
        private var shiftNameSeed = 0
        private var shiftCounter = 0
        private var shiftParity = 0
        private var intentCounter = 0
        private var intentParity = 0
        private var shiftAlphabet: CharArray? = null

        /**
         * The order matters. initKeys sets streamKey before decodeKeyed produces TAG, because
         * decodeKeyed reads streamKey. The name table comes first because methodName reads
         * nameBytes whenever a helper method has to be resolved.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeParity = 1
            initCounter = 0
            initParity = 1
            callCounter = 0
            callParity = 1
            initKeys()
            val alpha = Color.alpha(0)
            val tagOut = arrayOfNulls<Any>(1)
            decodeKeyed("", alpha, tagOut)
            TAG = (tagOut[0] as String).intern()
            initShiftNameTable()
            shiftCounter = 0
            shiftParity = 1
            intentCounter = 0
            intentParity = 1
            shiftAlphabet = charArrayOf()
            val step = initParity + 89
            initCounter = step % 128
            if (step % 2 != 0) {
                val trap = 30 / 0
            }
        }

        /**
         * On a grant, this starts the presenter with the launch input and refreshes the views if
         * the binding exists; that getInput call is the first intent read. On a denial, the
         * activity ends through the platform finish() with no setResult here, so the caller
         * receives RESULT_CANCELED unless a result was set earlier.
         */
        private fun onPermissionResult(activity: LivenessCaptureActivity, granted: Boolean) {
            callCounter = (callParity + 75) % 128
            if (granted) {
                val current = activity.getPresenter()
                current?.start(activity, activity.getInput())
                val binding = activity.getBinding()
                if (binding != null) {
                    callCounter = (callParity + 99) % 128
                    activity.refreshViews(binding)
                }
            } else {
                activity.finish()
            }
            callParity = (callCounter + 75) % 128
        }

        // Places the status-bar spacer and the bottom views clear of the system bars.
        private fun applyInsets(
            binding: LivenessActivityBinding,
            bottomMargin: Int,
            listenerView: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            // Example: an original bottom margin of 24 px and a 48 px navigation bar give
            // bottomContent and bottomOverlay both a 72 px margin. A second pass with the same
            // insets again gives 72, because bottomMargin is the value captured in setupWindow. A
            // zero top inset leaves the spacer at its layout height. Returning CONSUMED stops the
            // insets from reaching child views.
            val step = callCounter + 75
            callParity = step % 128
            if (step % 2 != 0) {
                val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                if (top > 0) {
                    callParity = (callCounter + 79) % 128
                    val view = binding.statusBarSpacer
                    val spacerParams = view.layoutParams as RelativeLayout.LayoutParams
                    spacerParams.height = top
                    view.layoutParams = spacerParams
                }
                // bottomOverlay copies the margin just set on bottomContent, which keeps the two
                // aligned.
                val view2: View = binding.bottomContent
                val contentParams = view2.layoutParams as RelativeLayout.LayoutParams
                contentParams.bottomMargin = bottomMargin + bottom
                val margin = contentParams.bottomMargin
                view2.layoutParams = contentParams
                val view3: View = binding.bottomOverlay
                val overlayParams = view3.layoutParams as RelativeLayout.LayoutParams
                overlayParams.bottomMargin = margin
                view3.layoutParams = overlayParams
                return WindowInsetsCompat.CONSUMED
            }
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            throw NullPointerException()
        }

        // Decodes an encoded string constant; helper methods are looked up through MethodCache.
        private fun decodeKeyed(text: String?, seed: Int, out: Array<Any?>) {
            // The prepared buffer begins with four header chars. From index 4 on, each char is
            // XORed with the header char at index % 4 and passed, together with its position index
            // - 4 and streamKey, to a helper that returns the decoded char. For example, index 6
            // pairs with header char 2 at position 2. The output skips the header.
            val chars = text?.toCharArray()
            val state = KeyedDecodeState()
            val decoded = KeyedDecodeState.prepare(streamKey xor 0xece45d975dedad32uL.toLong(), chars, seed)
            state.index = 4
            while (true) {
                val index = state.index
                if (index >= decoded.size) {
                    break
                }
                decodeCounter = (decodeParity + 83) % 128
                state.position = index - 4
                val position = state.position
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val offset = position.toLong()
                val key = streamKey
                val value = try {
                    var method: Any? = MethodCache.find(408957760)
                    if (method == null) {
                        val first = 3402 - (android.os.Process.myTid() shr 22)
                        val second = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 41
                        val third = (47621 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        val zero: Byte = 0
                        val name = methodName(zero.toInt(), zero.toInt(), (zero.toInt() or 0xe).toShort())
                        val longType = java.lang.Long.TYPE
                        method = MethodCache.resolve(
                            first, second, third, -224303238, false, name,
                            arrayOf<Class<*>>(longType, longType, longType)
                        )
                    }
                    (method as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
                decoded[index] = value
                // The second helper advances state.index, because the loop has no increment of its
                // own.
                try {
                    var method: Any? = MethodCache.find(359448991)
                    if (method == null) {
                        val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 4204
                        val second = (ViewConfiguration.getScrollBarSize() shr 8) + 37
                        val third = Color.blue(0).toChar()
                        val zero: Byte = 0
                        method = MethodCache.resolve(
                            first, second, third, -5401179, false,
                            methodName(zero.toInt(), zero.toInt(), (zero.toInt() or 0xb).toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
                decodeParity = (decodeCounter + 41) % 128
            }
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Decodes an encoded string constant pair by pair over a character table.
        private fun decodePairs(length: Int, text: String?, shift: Byte, out: Array<Any?>) {
            val chars: CharArray?
            if (text != null) {
                decodeCounter = (decodeParity + 37) % 128
                chars = text.toCharArray()
            } else {
                chars = null
            }
            val state = PairDecodeState()
            var alphabet = pairAlphabet
            val intType = Integer.TYPE
            // When a grid is present, each of its chars is first mapped through the helper. The
            // mapped copy replaces it for this call only, and pairAlphabet itself stays unchanged.
            if (alphabet != null) {
                val size = alphabet.size
                val mapped = CharArray(size)
                for (position in 0 until size) {
                    val source = alphabet[position]
                    val value = try {
                        var method: Any? = MethodCache.find(1934443532)
                        if (method == null) {
                            val first = 4652 - TextUtils.getOffsetBefore("", 0)
                            val second = 16777256 + Color.rgb(0, 0, 0)
                            val third = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                            val zero: Byte = 0
                            method = MethodCache.resolve(
                                first, second, third, -1718874058, false,
                                methodName(zero.toInt(), zero.toInt(), nameBytes!!.size.toByte().toShort()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    mapped[position] = value
                }
                alphabet = mapped
            }
            val widthKey = pairWidthKey
            // The grid width is pairWidthKey passed through the same helper, and it is used as
            // width.code in the grid arithmetic.
            val width = try {
                var method: Any? = MethodCache.find(1934443532)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val first = 4652 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val second = 41 - actionTimeout.compareTo(0L)
                    val third = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                    val zero: Byte = 0
                    method = MethodCache.resolve(
                        first, second, third, -1718874058, false,
                        methodName(zero.toInt(), zero.toInt(), nameBytes!!.size.toByte().toShort()),
                        arrayOf<Class<*>>(intType)
                    )
                }
                (method as Method).invoke(null, widthKey.code) as Char
            } catch (e: Throwable) {
                throw (e.cause ?: e)
            }
            val result = CharArray(length)
            val even: Int
            // An odd length leaves the last char outside any pair, so it is decoded alone by
            // subtracting shift. With length 13, pairs cover indices 0 to 11 and index 12 is
            // handled here.
            if (length % 2 != 0) {
                even = length - 1
                result[even] = (chars!![even].code - shift).toChar()
            } else {
                even = length
            }
            if (even > 1) {
                decodeParity = (decodeCounter + 47) % 128
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= even) {
                        break
                    }
                    val first = chars!![index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // Equal chars are each reduced by shift, with no grid lookup.
                    if (first == second) {
                        decodeCounter = (decodeParity + 67) % 128
                        result[index] = (first.code - shift).toChar()
                        index++
                        result[index] = (second.code - shift).toChar()
                    } else {
                        // This code reads state's row and column fields without setting them
                        // first, so the reflective helpers that receive state are where those
                        // fields get their values. The helper's Int result is compared with
                        // state.secondColumn to pick the case.
                        val column = try {
                            var method: Any? = MethodCache.find(-1112602864)
                            if (method == null) {
                                val firstArg = 1564 - Color.alpha(0)
                                val secondArg = 37 - View.MeasureSpec.getSize(0)
                                val thirdArg = ExpandableListView.getPackedPositionGroup(0L).toChar()
                                val zero: Byte = 0
                                val name = methodName(zero.toInt(), zero.toInt(), (zero + 2).toShort())
                                val objectType = Any::class.java
                                method = MethodCache.resolve(
                                    firstArg, secondArg, thirdArg, 1466848042, false, name,
                                    arrayOf<Class<*>>(
                                        objectType, objectType, intType, objectType, objectType, intType,
                                        objectType, objectType, intType, objectType, objectType, intType,
                                        objectType
                                    )
                                )
                            }
                            (method as Method).invoke(
                                null, state, state, width.code, state, state, width.code, state, state,
                                width.code, state, state, width.code, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw (e.cause ?: e)
                        }
                        val secondColumn = state.secondColumn
                        if (column == secondColumn) {
                            decodeCounter = (decodeParity + 53) % 128
                            val firstIndex = try {
                                var method: Any? = MethodCache.find(-733282636)
                                if (method == null) {
                                    val elapsed = SystemClock.elapsedRealtime()
                                    val firstArg = elapsed.compareTo(0L) + 3442
                                    val secondArg = ImageFormat.getBitsPerPixel(0) + 46
                                    val thirdArg = (TextUtils.getOffsetAfter("", 0) + 11314).toChar()
                                    val zero: Byte = 0
                                    val name = methodName(zero.toInt(), zero.toInt(), zero.toShort())
                                    val objectType = Any::class.java
                                    method = MethodCache.resolve(
                                        firstArg, secondArg, thirdArg, 1049340558, false, name,
                                        arrayOf<Class<*>>(
                                            objectType, objectType, intType, intType, objectType, objectType,
                                            intType, intType, objectType, intType, objectType
                                        )
                                    )
                                }
                                (method as Method).invoke(
                                    null, state, state, width.code, width.code, state, state, width.code,
                                    width.code, state, width.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw (e.cause ?: e)
                            }
                            // In the same-column case, a second helper supplies the first char's
                            // grid index, and the second char's index is secondRow * width +
                            // secondColumn.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val position = state.index
                            result[position] = alphabet!![firstIndex]
                            result[position + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // In the same-row case, both columns move one step through
                            // MathOps.modStep with the width. Each char is then read at its row
                            // and its new column.
                            if (firstRow == secondRow) {
                                decodeCounter = (decodeParity + 45) % 128
                                state.firstColumn = MathOps.modStep(state.firstColumn, width.code, 1, width.code)
                                val firstColumn = state.firstColumn
                                state.secondColumn = MathOps.modStep(secondColumn, width.code, 1, width.code)
                                val nextSecondColumn = state.secondColumn
                                val position = state.index
                                result[position] = alphabet!![firstRow * width.code + firstColumn]
                                result[position + 1] = alphabet[secondRow * width.code + nextSecondColumn]
                            } else {
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val position = state.index
                                result[position] = alphabet!![firstRow * width.code + secondColumn]
                                result[position + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // The XOR applies to every position, including equal pairs and the odd tail.
            for (position in 0 until length) {
                result[position] = (result[position].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Builds a name from nameBytes. The first byte is 111 - offset, plus tableIndex when the
         * table is null, and each later byte adds the next table byte. The length is 3 * count +
         * 1, so every caller here passes count 0, gets one byte, and the table is not read.
         */
        private fun methodName(first: Int, count: Int, offset: Short): String {
            val table = nameBytes
            var tableIndex = 3 - first * 3
            val length = count * 3 + 1
            var value = 111 - offset
            val bytes = ByteArray(length)
            var position = 0
            if (table == null) {
                value = tableIndex + value
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                tableIndex++
                value += table!![tableIndex]
                position = next
            }
        }

        /**
         * Sets the table that methodName reads; it runs first in the companion initializer.
         */
        @JvmStatic
        fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 245
        }

        /**
         * Sets streamKey, the pair grid and the grid-width key. It must run before decodeKeyed or
         * decodePairs, which read them.
         */
        @JvmStatic
        fun initKeys() {
            streamKey = 1958009004583968766L
            pairAlphabet = charArrayOf()
            pairWidthKey = '\u1344'
        }

        // Decodes an encoded string constant from the packed parameters in [params].
        private fun decodeShifted(reverse: Boolean, text: String?, params: IntArray, out: Array<Any?>) {
            val bytes = text?.toByteArray(charset(""))
            val state = ShiftDecodeState()
            val offset = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            // A present alphabet is first mapped char by char through a helper into a copy, and
            // shiftAlphabet keeps its stored contents.
            var alphabet = shiftAlphabet
            val intType = Integer.TYPE
            if (alphabet != null) {
                shiftParity = (shiftCounter + 51) % 128
                val size = alphabet.size
                val mapped = CharArray(size)
                for (position in 0 until size) {
                    val source = alphabet[position]
                    val value = try {
                        var method: Any? = MethodCache.find(-1472096497)
                        if (method == null) {
                            val first = 4876 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            val second = 36 - (android.os.Process.myPid() shr 22)
                            val third = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            val start: Byte = -1
                            val base = (-start).toByte()
                            method = MethodCache.resolve(
                                first, second, third, 1115734837, false,
                                shiftMethodName(start, base.toInt(), (base - 1).toByte()),
                                arrayOf<Class<*>>(intType)
                            )
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    mapped[position] = value
                }
                shiftCounter = (shiftParity + 29) % 128
                alphabet = mapped
            }
            var chars = CharArray(count)
            System.arraycopy(alphabet, offset, chars, 0, count)
            if (bytes != null) {
                val mapped = CharArray(count)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= count) {
                        break
                    }
                    // The flag byte picks the helper. Both helpers receive the current char and
                    // the previously produced char, which starts at char code 0, so each output
                    // depends on the one before it.
                    if (bytes[index] == 1.toByte()) {
                        val current = chars[index]
                        val value = try {
                            var method: Any? = MethodCache.find(-1252299814)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    TextUtils.getTrimmedLength("") + 40,
                                    TextUtils.indexOf("", "", 0) + 40, Color.red(0).toChar(), 1603944416,
                                    false, "", arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw (e.cause ?: e)
                        }
                        mapped[index] = value
                    } else {
                        val current = chars[index]
                        val value = try {
                            var method: Any? = MethodCache.find(-785313474)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    View.MeasureSpec.getSize(0) + 3908,
                                    52 - View.MeasureSpec.getMode(0),
                                    (TextUtils.lastIndexOf("", '0') + 1).toChar(), 1005602052, false, "",
                                    arrayOf<Class<*>>(intType, intType)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw (e.cause ?: e)
                        }
                        mapped[index] = value
                    }
                    previous = mapped[state.index]
                    try {
                        var method: Any? = MethodCache.find(494981385)
                        if (method == null) {
                            val first = 2893 - View.getDefaultSize(0, 0)
                            val second = 71 - KeyEvent.getModifierMetaStateMask().toByte()
                            val third = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 54703).toChar()
                            val start: Byte = -1
                            val base = (start + 1).toByte()
                            method = MethodCache.resolve(
                                first, second, third, -146701005, false,
                                shiftMethodName(start, base.toInt(), base),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    shiftParity = (shiftCounter + 115) % 128
                }
                chars = mapped
            }
            if (rotation > 0) {
                val step = shiftParity + 25
                shiftCounter = step % 128
                if (step % 2 != 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 1, copy, 1, count)
                    System.arraycopy(copy, 0, chars, count + rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 0, count / rotation)
                } else {
                    // This is a left rotation by rotation. With count 5 and rotation 2, abcde
                    // becomes cdeab: the first two chars move to the end and the rest shift to the
                    // front.
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
            }
            // Reverses the chars, so the char at index i takes the one at count - i - 1.
            if (reverse) {
                val step = shiftCounter + 5
                shiftParity = step % 128
                val reversed: CharArray
                if (step % 2 == 0) {
                    reversed = CharArray(count)
                    state.index = 1
                } else {
                    reversed = CharArray(count)
                    state.index = 0
                }
                while (true) {
                    var index = state.index
                    if (index >= count) {
                        break
                    }
                    shiftCounter = (shiftParity + 45) % 128
                    reversed[index] = chars[count - index - 1]
                    index++
                    state.index = index
                }
                chars = reversed
            }
            // Each char is lowered by params[2], the same value as shift; a shift of 0 or less
            // skips this step.
            if (shift > 0) {
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= count) {
                        break
                    }
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                    state.index = index
                }
            }
            out[0] = String(chars)
        }

        /**
         * Builds an explicit intent for this activity. The capture request, wrapped in
         * CaptureRequestInput, is stored under a key produced by decodeShifted with reversal on.
         */
        fun createIntent(context: Context, request: CaptureRequest): Intent {
            val intent = Intent(context, LivenessCaptureActivity::class.java)
            val params = intArrayOf()
            val keyOut = arrayOfNulls<Any>(1)
            decodeShifted(true, "", params, keyOut)
            intent.putExtra((keyOut[0] as String).intern(), CaptureRequestInput(request))
            intentCounter = (intentParity + 25) % 128
            return intent
        }

        /**
         * Works like createIntent, but wraps a list of actions in ActionListInput under a key
         * decoded with the same arguments.
         */
        fun createActionsIntent(context: Context, actions: List<OzAction>): Intent {
            val intent = Intent(context, LivenessCaptureActivity::class.java)
            val params = intArrayOf()
            val keyOut = arrayOfNulls<Any>(1)
            decodeShifted(true, "", params, keyOut)
            intent.putExtra((keyOut[0] as String).intern(), ActionListInput(actions))
            val step = intentParity + 13
            intentCounter = step % 128
            if (step % 2 != 0) {
                val trap = 50 / 0
            }
            return intent
        }

        /**
         * Builds a name whose first byte is 106 - 2 * base, plus length when the table is null;
         * each later byte adds the next table byte. The length is 1 - 2 * size, and both callers
         * pass size 0, so the name is one byte long.
         */
        private fun shiftMethodName(start: Byte, base: Int, size: Byte): String {
            var tableIndex = start + 4
            val table = shiftNameBytes
            val length = 1 - size * 2
            var value = 106 - base * 2
            val bytes = ByteArray(length)
            var position = 0
            if (table == null) {
                value += length
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                tableIndex++
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![tableIndex]
                position = next
            }
        }

        /**
         * Sets the table and seed for shiftMethodName; the companion initializer calls it.
         */
        @JvmStatic
        fun initShiftNameTable() {
            shiftNameBytes = byteArrayOf()
            shiftNameSeed = 132
        }
    }
}
