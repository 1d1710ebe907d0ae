/*
 * Connects calls from the Dart side to the liveness SDK. onAttachedToEngine registers this object
 * on a channel and on two further objects built on the same messenger, and g and l store or clear
 * one of two sinks by an argument string. onMethodCall dispatches on the method name to SDK
 * configuration, connection setup, payload signing, uploads and capture launches. Capture screens
 * return through onActivityResult, which caches SDK media by file path and containers by a random
 * id, then reports through livenessHandler either to pendingResult or to livenessSink. Later calls
 * rebuild media from Dart maps with parseMediaList, which reuses cached objects, and look
 * containers up by that id.
 */
package app.plugin

import H5.h_2
import H5.i_2
import H5.o_2
import H5.p_2
import H5.q_2
import H5.r_2
import H5.t_2
import android.content.Context
import android.content.Intent
import analysis.results.Origin
import analysis.results.Priority
import analysis.results.Snapshot
import app.analysis.MediaFileType
import app.analysis.MediaUploader
import app.analysis.OzMedia
import app.license.LicenseSource
import app.liveness.LivenessHandler
import androidx.fragment.app.FragmentActivity
import com.google.gson.reflect.TypeToken
import com.zenmebex.internal.LivenessCaptureActivity
import com.zenmebex.internal.MediaSource
import com.zenmebex.liveness.sdk.core.AnalysisPayload
import com.zenmebex.liveness.sdk.core.CaptureMode
import com.zenmebex.liveness.sdk.core.CaptureRequest
import com.zenmebex.liveness.sdk.core.MediaRequest
import com.zenmebex.liveness.sdk.core.Environment
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.model.OzAttemptsSettings
import com.zenmebex.liveness.sdk.core.model.OzLocalizationCode
import com.zenmebex.liveness.sdk.core.model.OzMediaTag
import liveness.ui.customization.CustomizationMapper
import liveness.ui.customization.ExpiringHashParser
import liveness.ui.customization.OzMapper
import java.io.File
import java.util.UUID
import n.A1_2

/**
 * Implements five interfaces, whose members are overridden below. Fields are only usable between
 * the attach and detach callbacks.
 */
class LivenessFlutterPlugin: 
    D5.b_2, 
    p_2, 
    E5.a_2, 
    t_2, 
    i_2 {

    /**
     * Assigned in onAttachedToEngine. onDetachedFromEngine reads it, so it throws
     * UninitializedPropertyAccessException if called before an engine attach.
     */
    private lateinit var channel: r_2
    /**
     * Null until onAttachedToEngine runs. "init" answers false while it is null, and
     * "setUICustomization" answers ERROR_CUSTOMIZATION.
     */
    private var context: Context? = null
    /**
     * Set on attach and reattach and cleared on both detach callbacks. While it is null, every
     * capture launch reports "No Activity" instead of starting.
     */
    private var activity: FragmentActivity? = null
    /**
     * Stored by g when the argument is "events". Upload events are dropped while it is null.
     */
    private var eventSink: h_2? = null
    /**
     * Stored by g when the argument is "liveness". It receives capture results whenever
     * pendingResult is null, and container ids in every case.
     */
    private var livenessSink: h_2? = null
    /**
     * Set by "executeLiveness" and cleared by "startLiveness" and "createMediaCaptureScreen". The
     * handler callbacks read it at the moment they fire, so the most recent of these calls decides
     * where media and errors go.
     */
    private var pendingResult: G5.h_2? = null
    /**
     * Built on first use, which is the first liveness start or activity result. Media and error
     * callbacks prefer pendingResult over livenessSink. Container results always go to
     * livenessSink. Each captured container gets a fresh UUID key in containers, and that key is
     * what the Dart side later passes as containerId.
     */
    private val livenessHandler by lazy {
        LivenessHandler(
            onMediaResult = { medias ->
                val pending = pendingResult
                if (pending != null) {
                    // Media is passed through a and errors through b, with null, code and message.
                    // The same split is used for livenessSink below.
                    pending.a(medias)
                } else {
                    livenessSink?.a(medias)
                }
            },
            onContainerResult = { containerResult ->
                livenessSink?.a(containerResult)
            },
            onError = { code, msg, _ ->
                val pending = pendingResult
                if (pending != null) {
                    pending.b(null, code, msg)
                } else {
                    livenessSink?.a(null, code, msg)
                }
            },
            onMediaCaptured = { path, media ->
                mediaCache[path] = media
            },
            onContainerCaptured = { container ->
                val id = UUID.randomUUID().toString()
                containers[id] = container
                id
            }
        )
    }
    /**
     * Upload progress and events are forwarded to eventSink if one is registered at that moment.
     * Otherwise they are dropped.
     */
    private val analysisHandler by lazy {
        MediaUploader(
            channel = { event -> eventSink?.a(event) }
        )
    }
    /**
     * Maps a file path to the media object the SDK produced. parseMediaList returns the cached
     * object for a known path instead of rebuilding one from only the path and tag. It is filled
     * after capture.
     */
    private val mediaCache = HashMap<String, OzAbstractMedia>()
    /**
     * Holds captured containers under the UUID made in onContainerCaptured. "getContainerBytes"
     * leaves an entry in place. Only a successful "analyze" with that id removes it.
     */
    private val containers = HashMap<String, DataContainer>()

    /**
     * A null list gives an empty list. Items that are not maps, or whose "fileType" is not
     * "video", "shotSet" or "documentPhoto", are silently dropped, and the order of the remaining
     * items is kept.
     */
    private fun parseMediaList(list: List<*>?): List<OzAbstractMedia> {
        val items = list ?: return emptyList()
        return items.mapNotNull { item ->
            val map = item as? Map<*, *> ?: return@mapNotNull null
            val fileType = map["fileType"]?.toString()
            val type = when (fileType) {
                "video" -> MediaFileType.video
                "shotSet" -> MediaFileType.shotSet
                "documentPhoto" -> MediaFileType.documentPhoto
                else -> null
            }
            when (type) {
                MediaFileType.documentPhoto -> {
                    // Document photos are always rebuilt and never looked up in mediaCache. The
                    // path is taken from the first present key among photoPath, bestShotPath and
                    // preferredMediaPath, and the item is dropped if none is present.
                    // onActivityResult sends a photo's path under bestShotPath, so a map sent back
                    // unchanged resolves through the second key.
                    OzAbstractMedia.OzDocumentPhoto(
                        OzMapper.parseMediaTag(map["tag"]) ?: OzMediaTag.Blank,
                        MediaSource.fromFile(File((map["photoPath"]?.toString()
                            ?: map["bestShotPath"]?.toString()
                            ?: map["preferredMediaPath"]?.toString())
                            ?: return@mapNotNull null))
                    )
                }
                MediaFileType.video -> {
                    // A missing videoPath becomes "", which serves both as the cache key and as
                    // the path of the new object. For example,
                    // {"fileType":"video","videoPath":"/x.mp4"} after a capture returns the SDK's
                    // own cached OzVideo rather than a bare one. The tag in the map is then
                    // ignored.
                    val videoPath = map["videoPath"]?.toString().orEmpty()
                    mediaCache[videoPath] ?: OzAbstractMedia.OzVideo(
                        OzMapper.parseMediaTag(map["tag"]) ?: OzMediaTag.Blank,
                        videoPath
                    )
                }
                MediaFileType.shotSet -> {
                    // Shot sets resolve the same way as videos, keyed by archivePath.
                    val archivePath = map["archivePath"]?.toString().orEmpty()
                    mediaCache[archivePath] ?: OzAbstractMedia.OzShotSet(
                        OzMapper.parseMediaTag(map["tag"]) ?: OzMediaTag.Blank,
                        archivePath
                    )
                }
                null -> null
            }
        }
    }

    /**
     * Reads the mode from the "type" key. Only "action" and "user" produce a request. Any other
     * value gives null, and callers drop that through mapNotNull.
     */
    private fun parseMediaRequest(map: Map<*, *>): MediaRequest? {
        val mode = map["type"] as? String

        return when (mode) {
            "action" -> {
                // The cast throws if "action" is absent or not a String. The exception leaves
                // onMethodCall.
                val action = OzMapper.parseAction(map["action"] as String)
                val id = map["id"] as? String
                // Unchecked cast: the keys of the map are not verified to be Strings.
                val rawMeta = map["mediaMeta"] as? Map<String, Any?>

                // Only the id differs between these branches. A supplied id is kept, otherwise a
                // fresh UUID is made. rawMeta is passed as is, and it is null in the last branch.
                when {
                    id != null -> {
                        MediaRequest.ActionMediaRequest(
                            action,
                            id,
                            rawMeta
                        )
                    }
                    rawMeta != null -> {
                        MediaRequest.ActionMediaRequest(
                            action,
                            java.util.UUID.randomUUID().toString(),
                            rawMeta
                        )
                    }
                    else -> {
                        MediaRequest.ActionMediaRequest(
                            action,
                            java.util.UUID.randomUUID().toString(),
                            null
                        )
                    }
                }
            }
            "user" -> {
                // A single user media map is wrapped in a list so parseMediaList can parse it. If
                // the map is absent or its fileType is not recognised, the whole request is null.
                // The meta is always null here.
                val mediaMap = map["media"] as? Map<*, *> ?: return null
                val parsedList = parseMediaList(listOf(mediaMap))
                val media = parsedList.firstOrNull() ?: return null

                MediaRequest.UserMedia(
                    media,
                    java.util.UUID.randomUUID().toString(),
                    null
                )
            }
            else -> null
        }
    }

    /**
     * The argument string selects which sink to replace. Any other argument is ignored, and a
     * second call for the same name overwrites the earlier sink.
     */
    override fun g(
        arguments: Any?,
        events: h_2?,
    ) {
        when (arguments) {
            "events" -> {
                eventSink = events
            }
            "liveness" -> {
                livenessSink = events
            }
        }
    }

    /**
     * Clears only the sink named by the argument, so later results for it are dropped.
     */
    override fun l(
        arguments: Any?,
    ) {
        when (arguments) {
            "events" -> {
                eventSink = null
            }
            "liveness" -> {
                livenessSink = null
            }
        }
    }

    /**
     * Handles only request codes 5 and 6. It returns false for others, and returns true once it
     * has reported through the handler. -1 is Android's Activity.RESULT_OK. For example,
     * resultCode 0 gives onError("USER_CANCELLED"), while resultCode 7 gives onError("7", <SDK
     * error text>).
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ): Boolean {
        // Reading the lazy property creates the handler if no liveness call has yet.
        val handler = livenessHandler
        // 5 is the liveness check, 6 the media capture screen
        val isCapture = requestCode == 6
        if (requestCode != 5 && !isCapture) {
            return false
        }
        if (resultCode != -1) {
            // 0 and 13 are reported as a cancellation by the user
            if (resultCode != 0 && resultCode != 13) {
                handler.onError(resultCode.toString(), LivenessSdk.getErrorFromIntent(intent), null)
                return true
            }
            handler.onError("USER_CANCELLED", null, null)
            return true
        }
        if (isCapture) {
            // For the capture screen, only the container is read. The media extra is not used on
            // this path.
            val container = intent?.getParcelableExtra<DataContainer>(LivenessSdk.ResultExtras.CONTAINER)
            if (container != null) {
                // The container is stored first, so the id sent as {"id": id} can already be
                // resolved by "getContainerBytes" or "analyze".
                val id = handler.onContainerCaptured(container)
                handler.onContainerResult(mapOf("id" to id))
                return true
            }
            handler.onError("ERROR_LIVENESS", "Container is null", null)
            return true
        }
        // Elements that are not OzAbstractMedia are filtered out. Only a missing extra counts as
        // an error, so an empty array still reaches onMediaResult as an empty list.
        val medias = intent?.getParcelableArrayExtra(LivenessSdk.ResultExtras.MEDIA)
            ?.filterIsInstance<OzAbstractMedia>()
        if (medias == null) {
            handler.onError("ERROR_LIVENESS", LivenessSdk.getErrorFromIntent(intent), null)
            return true
        }
        // Caching runs before the result is sent, so a Dart call made in reply already finds these
        // objects in parseMediaList. Media of any other type is stored under "".
        medias.forEach { media ->
            val path = when (media) {
                is OzAbstractMedia.OzVideo -> media.videoPath
                is OzAbstractMedia.OzDocumentPhoto -> media.photoPath
                is OzAbstractMedia.OzShotSet -> media.getArchivePath()
                else -> ""
            }
            handler.onMediaCaptured(path, media)
        }
        // Each media object becomes an OzMedia map. A document photo's path goes into
        // bestShotPath, and each type sets only the paths it has to non-null. Other media types
        // are dropped from the reply, although they were cached above.
        val mapped = medias.mapNotNull { media ->
            when (media) {
                is OzAbstractMedia.OzDocumentPhoto -> OzMedia(
                    fileType = MediaFileType.documentPhoto,
                    videoPath = null,
                    bestShotPath = media.photoPath,
                    preferredMediaPath = null,
                    archivePath = null,
                    tag = media.tag,
                    losslessFrame = media.losslessFramePath
                ).toMap()
                is OzAbstractMedia.OzVideo -> OzMedia(
                    fileType = MediaFileType.video,
                    videoPath = media.videoPath,
                    bestShotPath = media.getBestShotPath(),
                    preferredMediaPath = media.preferredMediaPath,
                    archivePath = null,
                    tag = media.tag,
                    losslessFrame = media.losslessFramePath
                ).toMap()
                is OzAbstractMedia.OzShotSet -> OzMedia(
                    fileType = MediaFileType.shotSet,
                    videoPath = null,
                    bestShotPath = null,
                    preferredMediaPath = null,
                    archivePath = media.getArchivePath(),
                    tag = media.tag,
                    losslessFrame = media.losslessFramePath
                ).toMap()
                else -> null
            }
        }
        handler.onMediaResult(mapped)
        return true
    }

    /**
     * The casts throw if the binding is not an A1_2 or if its X value is not a FragmentActivity.
     * The same registration repeats in onReattachedToActivityForConfigChanges.
     */
    override fun onAttachedToActivity(
        binding: E5.b_2,
    ) {
        val activityBinding = binding as A1_2
        activity = activityBinding.X as FragmentActivity
        activityBinding.a(this)
    }

    override fun onAttachedToEngine(
        binding: D5.a_2,
    ) {
        // The context is kept for SDK init and for the null check in setUICustomization.
        context = binding.a
        val messenger = binding.c
        
        // The channel name is fixed, and both suffixed objects below share its prefix and the same
        // messenger.
        channel = r_2(messenger, "zenmebex_flutter_plugin")
        channel.b(this)
        
        U7.d_2(messenger, "zenmebex_flutter_plugin/events").X(this)
        U7.d_2(messenger, "zenmebex_flutter_plugin/liveness_result").X(this)
    }

    override fun onDetachedFromActivity() {
        // Capture launches report "No Activity" until the next attach.
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(
        binding: D5.a_2,
    ) {
        channel.b(null)
    }

    /**
     * The cast of rawResult throws for any other implementation. Most branches answer result at
     * once. "executeLiveness" keeps it in pendingResult until a handler callback, and the
     * connection and init branches answer from SDK callbacks. Names not listed fall through to c.
     */
    override fun onMethodCall(
        call: o_2,
        rawResult: q_2,
    ) {
        val method = call.a
        val result = rawResult as G5.h_2
        
        when (method) {
            "eventSessionId" -> {
                result.a(LivenessSdk.sessionId)
            }
            "getSDKVersion" -> {
                result.a(LivenessSdk.version)
            }
            "init" -> { 
                // A missing list becomes no licenses. The signature, if present, selects the init
                // overload that takes it.
                val argLicenses = call.a<List<String>?>("licenses")
                val licenses = argLicenses?.map { LicenseSource(it) } ?: emptyList() 
                val signature = call.a<String?>("masterLicenseSignature")
                val appContext = context
                if (appContext == null) {
                    result.a(false)
                    return
                }
                // The SDK's message text is ignored, and only the success flag is returned.
                val onInit = { success: Boolean, _: String? ->
                    result.a(success)
                }
                if (signature != null) {
                    LivenessSdk.init(appContext, licenses, signature, onInit)
                } else {
                    LivenessSdk.init(appContext, licenses, onInit)
                }
            }
            "getUICustomization" -> {
                LivenessSdk.config.getActionSettings()
                result.a(true)
            }
            "setUICustomization" -> {
                val map = call.a<Map<String, *>>("uiCustomization")
                if (context == null) {
                    result.b(null, "ERROR_CUSTOMIZATION", "No context")
                    return
                }
                try {
                    // A null or empty map leaves the settings untouched but still answers "".
                    // Exceptions from parsing or applying are answered with ERROR_CUSTOMIZATION.
                    if (map != null && map.isNotEmpty()) {
                        val parsed = CustomizationMapper.parse(map)
                        LivenessSdk.config.setActionSettings(parsed)
                    }
                    result.a("")
                    
                } catch (e: Exception) {
                    result.b(null, "ERROR_CUSTOMIZATION", e.message)
                    return
                }
            }
            "loadCustomizationResources" -> {
                result.a(true)
            }
            "isLoggedIn" -> {
                 result.a(LivenessSdk.networkClient.isAuthorized())
            }
            "logout" -> {
                 // Passing null as the connection is what logs out. No server call is made here.
                 LivenessSdk.setApiConnection(null)
                 result.a("")
            }
            "supportedLanguages" -> {
                // Answers with the enum constant names, in declaration order.
                result.a(OzLocalizationCode.values().map { it.name })
            }
            "setLocalization" -> {
                val langStr = call.a<String?>("lang")
                if (langStr == null) {
                    result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'lang' is required")
                    return
                }
            
                // The string is uppercased, so a lowercase name matches its constant. A name with
                // no matching constant throws IllegalArgumentException from valueOf, and that
                // exception leaves the handler.
                val code = OzLocalizationCode.valueOf(langStr.uppercase())
                val config = LivenessSdk.config
                val locale = code?.getLocale()

                config.locale = locale
                config.localization = code
                result.a("")
            }
            "attemptSettings" -> {
                 val single = call.a<Int?>("singleCount")
                 val common = call.a<Int?>("commonCount")
                 // Both counts are required. Having only one of them changes nothing.
                 if (single != null && common != null) {
                    LivenessSdk.config.attemptsSettings = OzAttemptsSettings(single, common)
                    result.a("")
                 } else {
                    result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameters 'singleCount' and 'commonCount' are required")
                 }
            }
            "faceAlignmentTimeout" -> {
                val timeout = call.a<Int?>("timeout")
                // A missing timeout sets the config value to null. A present one is widened to
                // Long with no unit conversion.
                LivenessSdk.config.timeout = timeout?.toLong()
                result.a("")
            }
            "setEnvironment" -> {
                 val envStr = call.a<String?>("environment")
                 if (envStr == null) {
                    result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'environment' is required")
                    return
                 }
                 // Only the exact string "DEBUG" selects Environment.X. Every other value selects Environment.Y.
                 val env = if (envStr == "DEBUG") Environment.X else Environment.Y 
                 
                 val config = LivenessSdk.config
            
                 // the environment can only be set once
                 if (config.environment == null) {
                    val isDebug = (env != Environment.Y)
                    // unmapped (no class of the SDK matches): getPhotoPathannotations.getAnalyses(isDebug)
                    config.environment = env
                 }
                 
                 result.a("")
            }
            "generateSignedPayload" -> { 
                 // A missing or non-list argument gives an empty media list, and a payload is
                 // still generated and returned for it.
                 val mediaArg = call.a<Any?>("medias") as? List<*>
                 val medias = parseMediaList(mediaArg)
                 val payload = LivenessSdk.generateSignedPayload(medias)
                 result.a(payload)
            }
            "clearActionVideos" -> {
                LivenessSdk.clearActionVideos(LivenessSdk.appContext)
                result.a("")
            }
            "setSelfieLength" -> {
                val length = call.a<Int?>("length")
                if (length != null) {
                    // Exactly one of onFailure and onSuccess answers. A thrown exception becomes
                    // ERROR_INCORRECT_PARAMETERS with its localized message.
                    runCatching { LivenessSdk.config.setTimeout(length) }
                        .onFailure { result.b(null, "ERROR_INCORRECT_PARAMETERS", it.localizedMessage) }
                        .onSuccess { result.a("") }
                } else {
                     result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameters length is required")
                }
            }
            "setApiConnectionWithCredentials" -> {
                 val u = call.a<String>("username")
                 val pw = call.a<String>("password")
                 val h = call.a<String>("host")
                 // The pins are parsed before the other arguments are checked. A null parse result
                 // is passed on as an empty list. The host goes both into the connection and to
                 // setApiConnection, whose callback answers with its success flag.
                 val hashes = ExpiringHashParser.parseHashes(call.a<List<Map<*, *>>>("pins"))
                 if (u != null && pw != null && h != null) {
                    LivenessSdk.setApiConnection(com.zenmebex.liveness.sdk.network.ConnectionFactory.withCredentials(h, u, pw, hashes ?: emptyList()), h, { success: Boolean, _: String? -> result.a(success) })
                 } else {
                     result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameters 'username', 'password', and 'host' are required")
                 }
            }
            "setApiConnectionWithToken" -> {
                 val t = call.a<String>("token")
                 val h = call.a<String>("host")
                 // Same flow as the credentials variant, with a token in place of username and
                 // password.
                 val hashes = ExpiringHashParser.parseHashes(call.a<List<Map<*, *>>>("pins"))
                 if (t != null && h != null) {
                     LivenessSdk.setApiConnection(com.zenmebex.liveness.sdk.network.ConnectionFactory.withToken(h, t, hashes ?: emptyList()), h, { success: Boolean, _: String? -> result.a(success) })
                 } else {
                     result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameters 'token' and 'host' are required")
                 }
            }
            "setEventConnectionWithCredentials" -> {
                 val u = call.a<String>("username")
                 val pw = call.a<String>("password")
                 val h = call.a<String>("host")
                 val hashes = ExpiringHashParser.parseHashes(call.a<List<Map<*, *>>>("pins"))
                 if (u != null && pw != null && h != null) {
                     // The events connection callback answers "" whatever it is given, so the Dart
                     // side gets no success flag here.
                     LivenessSdk.setEventsConnection(com.zenmebex.liveness.sdk.network.ConnectionFactory.withCredentials(h, u, pw, hashes ?: emptyList()), { result.a("") })
                 } else {
                     result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameters 'username', 'password', and 'host' are required")
                 }
            }
            "setEventConnectionWithToken" -> {
                 val t = call.a<String>("token")
                 val h = call.a<String>("host")
                 val hashes = ExpiringHashParser.parseHashes(call.a<List<Map<*, *>>>("pins"))
                 if (t != null && h != null) {
                     // Same as the credentials variant, built with a token.
                     LivenessSdk.setEventsConnection(com.zenmebex.liveness.sdk.network.ConnectionFactory.withToken(h, t, hashes ?: emptyList()), { result.a("") })
                 } else {
                     result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameters 'token' and 'host' are required")
                 }
            }
            "executeLiveness" -> { 
                // Stored before validation, so even parameter errors are sent through
                // pendingResult, which is result itself. On success, result stays open until the
                // handler's media or error callback.
                pendingResult = result
                val actionArgs = call.a<List<String>>("actions")
                val mainCam = call.a<Boolean?>("mainCamera") ?: false


                if (actionArgs == null) {
                     pendingResult?.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'actions' is required")
                     return
                }
                val activity = activity
                if (activity != null) {
                    // Each action string is mapped through OzMapper.parseAction. The activity
                    // result returns with request code 5 or 6, and only those two codes are
                    // handled.
                    livenessHandler.start(actionArgs.map { OzMapper.parseAction(it) }, mainCam, activity)
                } else {
                    pendingResult?.b(null, "ERROR_LIVENESS", "No Activity")
                }
            }
            "startLiveness" -> { 
                // Answers "" at once and clears pendingResult. Validation errors and the later
                // outcome then arrive only through livenessSink, and they are lost if no sink is
                // registered.
                pendingResult = null
                result.a("")
                val actionArgs = call.a<List<String>>("actions")
                val mainCam = call.a<Boolean?>("mainCamera") ?: false
                if (actionArgs == null) {
                    livenessSink?.a(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'actions' is required")
                    return
                }
                val activity = activity
                if (activity != null) {
                    livenessHandler.start(actionArgs.map { OzMapper.parseAction(it) }, mainCam, activity)
                } else {
                    livenessSink?.a(null, "ERROR_LIVENESS", "No Activity")
                }
            }
            "getContainerBytes" -> { 
                // Lookup does not remove the container, so its bytes can be fetched repeatedly
                // until an analyze succeeds.
                val containerId = call.a<String>("containerId")
                if (containerId == null) {
                    result.b(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'containerId' is required")
                    return
                }
                val container = containers[containerId]
                if (container == null) {
                    result.b(null, "ERROR_INCORRECT_PARAMETERS", "Container not found for id: $containerId")
                    return
                }
                result.a(container.getBytes())
            }
            "analyze" -> { 
                // When the id resolves to a stored container, the container is uploaded and both
                // lists stay empty. An absent or unknown id falls back to parsing "uploadMedia"
                // and "analysis".
                val containerId = call.a<String>("containerId")
                val container = if (containerId != null) containers[containerId] else null

                        val uploadMedia = if (container == null) {
                            parseMediaList(call.a<Any?>("uploadMedia") as? List<*>)
                        } else {
                            emptyList()
                        }

                        val analysisMedia = if (container == null) {
                            call.a<List<Map<String, Any>>?>("analysis")?.map { rawItem ->
                                val type = OzMapper.parseType(rawItem["type"])
                                // The mode must be one of three strings. Any other value throws
                                // IllegalArgumentException out of onMethodCall.
                                val priority = when (val mode = rawItem["mode"]) {
                                    "on_device" -> Priority.ON_DEVICE
                                    "server_based" -> Priority.SERVER_BASED
                                    "hybrid" -> Priority.HYBRID
                                    else -> throw IllegalArgumentException("mode must be on_device|server_based|hybrid, was $mode")
                                }
                                val mediaList = parseMediaList(rawItem["mediaList"] as? List<*>)
                                // "params" is a JSON string parsed with Gson into a map. A missing
                                // or non-string value gives an empty map.
                                val params = (rawItem["params"] as? String)?.let {
                                    val token = object : TypeToken<Map<String, Any?>>() {}
                                    OzMapper.gson.fromJson<Map<String, Any?>>(it, token.type)
                                } ?: emptyMap()
                                // For example, "upload_best_shot" maps to Origin.BEST_SHOT. A
                                // missing or unknown strategy throws in the same way as mode.
                                val sizeStrategy = when (val s = rawItem["size_strategy"]) {
                                    "upload_original" -> Origin.VIDEO
                                    "upload_compressed" -> Origin.PROCESSED_VIDEO
                                    "upload_best_shot" -> Origin.BEST_SHOT
                                    "upload_nothing" -> Origin.NONE
                                    else -> throw IllegalArgumentException("size_strategy invalid: $s")
                                }
                                Snapshot(
                                    type,
                                    priority,
                                    mediaList,
                                    params,
                                    sizeStrategy
                                )
                            } ?: emptyList()
                        } else {
                            emptyList()
                        }

                        // Top-level metadata for the upload. Its absence gives an empty map.
                        val params = call.a<Map<String, Any>?>("params") ?: emptyMap()
                        val folderId = call.a<String?>("folderId")

                // On error, the code and message from the uploader are passed through as given.
                // The container is kept, so the same id can be retried.
                analysisHandler.upload(
                    mediaToUpload = uploadMedia,
                    analyses = analysisMedia,
                    metaData = params,
                    folderId = folderId,
                    container = container,
                    onSuccess = { resultList ->
                        // A removed container id can no longer be fetched or analyzed. The
                        // results reach Dart as the uploader maps them, one map per analysis.
                        containerId?.let { id -> containers.remove(id) }
                        result.a(resultList)
                    },
                    onError = { code, message -> result.b(null, code, message) }
                )
            }
            "createMediaCaptureScreen" -> {
                // Answers "" at once. Every later error and the container id reach the Dart side
                // only through livenessSink, through the request code 6 branch of
                // onActivityResult.
                pendingResult = null
                result.a("")

                val sessionToken = call.a<String>("sessionToken")
                if (sessionToken == null) {
                    livenessSink?.a(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'sessionToken' is required")
                    return
                }

                val requestArg = call.a<Map<String, Any?>>("request")
                if (requestArg == null) {
                    livenessSink?.a(null, "ERROR_INCORRECT_PARAMETERS", "Parameter 'request' is required")
                    return
                }

                val activity = this.activity
                if (activity == null) {
                    livenessSink?.a(null, "ERROR_LIVENESS", "No Activity")
                    return
                }

                // CaptureMode.Y is the back camera, CaptureMode.X the front one
                val cameraPosition = when (requestArg["cameraPosition"]) {
                    ("back") -> CaptureMode.Y
                    else -> CaptureMode.X
                }
                // Only "back" selects the main camera. A missing or other value selects
                // CaptureMode.X. This writes the shared SDK config, so it stays set for later
                // captures.
                LivenessSdk.config.useMainCamera = cameraPosition == CaptureMode.Y
                // A missing or non-map folderMeta becomes an empty map.
                val folderMeta = requestArg["folderMeta"] as? Map<String?, Any?> ?: emptyMap()

                // Each profile must be a map, or the cast throws. Media requests that
                // parseMediaRequest cannot build are dropped, and every profile gets an empty
                // analysis meta.
                val analysisProfileList = ((requestArg["analysisProfileList"] as? List<*>) ?: emptyList<Any?>())
                    .map { item ->
                        val map = item as Map<*, *>
                        val type = OzMapper.parseType(map["type"])
                        val mediaList = (map["mediaList"] as? List<*>)
                            ?.mapNotNull { mediaItem -> parseMediaRequest(mediaItem as Map<*, *>) }
                            ?: emptyList()
                        val analysisMeta = emptyMap<String, Any?>()
                        AnalysisPayload(type, mediaList, analysisMeta)
                    }

                // The items follow the same rules as profile media lists: each must be a map, and
                // unparseable ones are dropped.
                val additionalMediaList = (requestArg["additionalMediaList"] as? List<*>)
                    ?.mapNotNull { mediaItem -> parseMediaRequest(mediaItem as Map<*, *>) }
                    ?: emptyList()

                val captureRequest = CaptureRequest(
                    analysisProfileList,
                    folderMeta,
                    additionalMediaList,
                    cameraPosition
                )

                // unmapped (no member of the SDK matches): f_2.n.AnalysisRequest(true); f_2.m.B(sessionToken)
                val intent = LivenessCaptureActivity.createIntent(
                    LivenessSdk.appContext,
                    captureRequest
                )
                // Request code 6 routes the result into the container branch of onActivityResult.
                activity.startActivityForResult(intent, 6)
            }
            else -> result.c()
        }
    }
    
    /**
     * Repeats onAttachedToActivity so the new activity instance replaces the one cleared on
     * detach.
     */
    override fun onReattachedToActivityForConfigChanges(binding: E5.b_2) {
        val activityBinding = binding as A1_2
        activity = activityBinding.X as FragmentActivity
        activityBinding.a(this)
    }
}
