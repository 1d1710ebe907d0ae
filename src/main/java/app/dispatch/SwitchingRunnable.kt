/*
 * Bundles many unrelated deferred actions into one Runnable: each instance holds three loosely
 * typed slots (target, arg, extra) and an integer kind, and run() casts the slots to the types
 * that kind expects and performs that action once. Kinds 0 through 28 each have their own branch,
 * and any other kind falls through to the surface-prepared callback. The secondary constructors
 * set kind to 4 or 7, so callers of those camera-request paths do not pass it. Many branches
 * finish by completing a MethodResult or ResultCallback: success is reported with null or a map,
 * and failure through setException. A slot of the wrong type makes run() throw ClassCastException,
 * so each caller must pair the slot contents with the kind.
 */
package app.dispatch

import transformer.FrameListener
import transformer.MediaConfig
import transformer.MetricsBuilder
import transformer.MetricsCollector
import transformer.SessionId
import transformer.TransformError
import transformer.TransformerSession
import transformer.TransformerState
import collect.CollectionUtils
import tasks.Dispatcher
import tasks.TaskQueue
import tasks.Task
import common.Logger
import image.BitmapResult
import async.MethodResult
import async.PluginConstants
import maps.MapImpl
import futures.Completers
import analyticsplugin.AnalyticsHolder
import coreplugin.FirebaseAppMapper
import coreplugin.FirebaseAppData
import crashlyticsplugin.CrashlyticsHolder
import messagingplugin.MessagingHolder
import firebaseapp.FirebaseAppInfo
import preview.PreviewBinder
import channel.BinaryMessengerGroup
import messages.BasicMessageChannel
import callbacks.CallHolder
import crashreporting.AutoCollection
import webview.ReplyBuilder
import webview.ReplyHandler
import webview.WebViewClientHost
import lists.MessageWrapper
import listeners.ListenerHolder
import surface.SurfaceOwner
import effect.PipelineGroup
import effect.PipelineState
import mediasource.Frame
import mediasource.FrameSink
import webview.ItemProcessor
import webview.Processor
import camera2.CameraHolder
import camera2.ScreenFlashTask
import capture.SurfaceCallbackHolder
import flash.ScreenFlashUi
import app.bridge.ActivityHandler
import app.camera.AppLog
import app.camera.CameraRequest
import app.camera.SurfaceRequest
import app.service.ScheduledTask
import camera.pigeon.PigeonMessage
import camera.pigeon.ResultListWrapper
import playback.ExecutorQueue
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.media.metrics.MediaItemInfo
import android.os.Build
import android.os.Looper
import android.util.Pair
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.camera.view.PreviewView
import com.google.firebase.messaging.FirebaseMessaging
import com.zenmebex.internal.internalInitdefault
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.apache.tika.metadata.Metadata
import org.apache.tika.parser.external.ExternalParser

/**
 * Runnable that performs one of several deferred actions, selected by [kind].
 */
class SwitchingRunnable(
    val target: Any?,
    val arg: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Sets kind to 4, so run() hands the request to the queue's delegate and completes the
     * callback with null, or with the RuntimeException the delegate throws.
     */
    constructor(queue: TaskQueue?, request: CameraRequest?, completer: Completers.ResultCallback?) :
        this(queue, request, completer, 4)

    /**
     * Same as the TaskQueue form, but sets kind to 7, so the request goes through the
     * ExecutorQueue's delegate.
     */
    constructor(queue: ExecutorQueue?, request: CameraRequest?, completer: Completers.ResultCallback?) :
        this(queue, request, completer, 7)

    /**
     * Each branch smart-casts target with a bare as-expression, so later member accesses in that
     * branch are typed without further casts.
     */
    override fun run() {
        when (kind) {
            0 -> {
                target as LifecycleHolder
                val lifecycle = target.lifecycle
                // The observer from arg is passed to j only when it is non-null, while extra is
                // passed to f even when it is null.
                val observer = arg as Observer?
                if (observer != null) {
                    lifecycle.j(observer)
                }
                lifecycle.f(extra as Observer?)
            }
            1 -> {
                // Forwards the bitmap from arg and its result from extra to the holder's listener;
                // either may be null.
                target as ListenerHolder
                (target.listener as FrameListener)
                    .onBitmap(arg as Bitmap?, extra as BitmapResult?)
            }
            10 -> {
                target as ItemProcessor
                // arg is built into a list of items, and extra is used as the last frame only when
                // that list is non-empty.
                val y0 = (arg as CollectionUtils.ItemSourceHolder).build()
                val c2 = target.group as PipelineGroup
                val g = c2.context
                val d1 = c2.state
                // items is replaced with a copy, so later changes to y0 do not reach the state.
                d1.items = CollectionUtils.copyOf(y0)
                // With an empty list, firstFrame and lastFrame keep whatever they held before.
                if (!y0.isEmpty()) {
                    d1.firstFrame = y0[0] as Frame
                    d1.lastFrame = extra as Frame
                }
                // The pipeline is created once, from the items and first frame seen at that point;
                // later runs reuse it and only call update.
                if (d1.pipeline == null) {
                    d1.pipeline = PipelineState.create(g, d1.items, d1.firstFrame, d1.config)
                }
                d1.update(g.timeline())
            }
            11 -> {
                // arg must be a Pair whose first is the Int index and whose second is the Frame,
                // and the engine's handler must be a PipelineGroup.
                val h1 = (target as Processor).engine.handler
                val pair = arg as Pair<*, *>
                (h1 as PipelineGroup)
                    .deliver(pair.first as Int, pair.second as Frame?, extra as FrameSink?)
            }
            // Handles the transform error carried in extra: it either restarts the session, or
            // records the error, notifies listeners, reports metrics and clears the status.
            2 -> {
                target as TransformerSession
                val y0 = (arg as CollectionUtils.ItemSourceHolder).build()
                val requestInfo = target.sessionKeys
                val name = requestInfo.primaryLabel as String?
                val secondaryLabel = requestInfo.secondaryLabel as String?
                val e1 = target.listenerHolder
                val f01 = extra as TransformError
                val i1 = f01.errorCode
                val y0State = e1.state as TransformerState
                // For error code 7003 while status is 1 through 6, the error is not reported. The
                // state is cleared, the result builder is reset with state 6, start is called
                // again with the same request, and the branch returns. For example, status 3 with
                // code 7003 restarts, while status 0 with code 7003 goes on to reporting.
                if (i1 == 7003) {
                    val w1 = y0State.status
                    if (w1 == 5 || w1 == 6 || w1 == 1 || w1 == 2 || w1 == 3 || w1 == 4) {
                        y0State.pendingInput = null
                        y0State.session = null
                        val q1 = y0State.resultBuilder
                        q1.reset()
                        q1.state = 6
                        y0State.status = 0
                        val u = y0State.request
                        // output is asserted non-null with !!, so a null output throws
                        // NullPointerException here instead of restarting.
                        y0State.start(
                            u,
                            MediaConfig(y0State.output!!, y0State.options, y0State.callbackHandler, 0, null, false),
                            y0State.callbackHandler,
                            0L,
                        )
                        return
                    }
                }
                // The items from arg are appended to the result, and each label is copied only
                // when non-null, so an earlier label survives a null.
                y0State.resultBuilder.items.addAll(y0)
                val q1 = y0State.resultBuilder
                if (name != null) q1.primaryLabel = name
                if (secondaryLabel != null) q1.secondaryLabel = secondaryLabel
                q1.error = f01
                // A pending watchdog is cancelled without interrupting, its executor is shut down,
                // and the field is cleared so the watchdog cannot fire after the error.
                val y1: ScheduledTask? = y0State.watchdog
                if (y1 != null) {
                    val e2 = y1.future as ScheduledFuture<*>
                    e2.cancel(false)
                    (y1.executor as ScheduledExecutorService).shutdownNow()
                    y0State.watchdog = null
                }
                val result = y0State.resultBuilder.build()
                // The built result and the error are wrapped in a TransformRunnable of kind 1,
                // queued under event id -1, and flushed to the listeners at once.
                val x = TransformRunnable(y0State, result, f01, 1)
                val g = y0State.listeners
                g.queueEvent(-1, x)
                g.flushEvents()
                // Metrics are sent only on API 35 or newer and only when enabled; the looper check
                // throws if this runs off the transformer's thread.
                if (Build.VERSION.SDK_INT >= 35 && y0State.metricsEnabled) {
                    val n0 = SessionId()
                    if (Looper.myLooper() != y0State.looper) {
                        throw IllegalStateException("Transformer is accessed on the wrong thread.")
                    }
                    // Maps status to a progress state: 1 to 4 give 3, 5 and 6 give 1, and
                    // otherwise the session's progressState is read under its lock, or 0 is used
                    // when there is no session.
                    val w1 = y0State.status
                    val i2: Int
                    if (w1 == 1 || w1 == 2 || w1 == 3 || w1 == 4) {
                        i2 = 3
                    } else if (w1 == 5 || w1 == 6) {
                        i2 = 1
                    } else {
                        val s3 = y0State.session
                        if (s3 == null) {
                            i2 = 0
                        } else {
                            var i4: Int
                            val q2 = s3.lock
                            synchronized(q2) {
                                i4 = s3.progressState
                                // Only progress state 2 carries a value, which is read in the same
                                // synchronized block so that the state and the value match.
                                if (i4 == 2) {
                                    n0.value = s3.progressValue
                                }
                            }
                            i2 = i4
                        }
                    }
                    // -1 means there is no final progress. For example, progress state 2 with
                    // value 40 gives 40, and any other state gives -1, so setFinalProgress is
                    // skipped.
                    val sessionId = if (i2 == 2) n0.value else -1
                    val x1 = y0State.metricsCollector
                    // The error code is mapped through errorCodes, with 1 as the fallback for
                    // codes not in the table.
                    val builder = x1.createEventBuilder(3)
                        .setErrorCode(MetricsCollector.errorCodes.get(f01.errorCode, 1))
                    if (sessionId != -1) {
                        MetricsBuilder.setFinalProgress(builder, sessionId)
                    }
                    // Every processed input is added as an input item info, and the result
                    // supplies the output item info.
                    val list = MetricsCollector.inputMediaItemInfos(result.processedInputs)
                    for (i3 in 0 until list.size) {
                        MetricsBuilder.addInputMediaItemInfo(builder, list[i3] as MediaItemInfo)
                    }
                    MetricsBuilder.setOutputMediaItemInfo(builder, MetricsCollector.outputMediaItemInfo(result))
                    val event = builder.build()
                    val c4 = x1.reporter
                    // The ended event is reported at most once per reporter and only when an
                    // editing session exists. The reporter is closed either way, and close
                    // failures are logged rather than thrown.
                    if (!c4.reported) {
                        val session = c4.editingSession
                        if (session != null) {
                            session.reportEditingEndedEvent(event)
                            c4.reported = true
                        }
                    }
                    try {
                        c4.close()
                    } catch (e2: Exception) {
                        Logger.error("EditingMetricsCollector", "error while closing the metrics reporter", e2)
                    }
                }
                // Status and session are cleared last, after the metrics step has read them.
                y0State.status = 0
                y0State.session = null
            }
            3 -> {
                // Runs arg when the queue is enabled and extra otherwise, so exactly one of the
                // two runs.
                target as TaskQueue
                if (target.enabled) {
                    (arg as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }
            // Only a RuntimeException is routed to the callback; any other Throwable escapes run()
            // with the callback left incomplete.
            4 -> {
                val a = arg as CameraRequest?
                val f0 = extra as Completers.ResultCallback
                target as TaskQueue
                try {
                    target.delegate.process(a)
                    f0.set(null)
                } catch (e: RuntimeException) {
                    f0.setException(e)
                }
            }
            5 -> {
                // Passes arg and extra, both nullable, to the dispatcher unchanged.
                target as Dispatcher
                target.dispatch(arg as Task?, extra as Map.Entry<*, *>?)
            }
            6 -> {
                // Builds a PigeonMessage from the two strings, with a null first field, and sends
                // it through the wrapper's codec reply.
                val b = PigeonMessage(null, arg as String?, extra as String?)
                (target as ResultListWrapper).replyWithCodec(b)
            }
            7 -> {
                // Same as kind 4, but with an ExecutorQueue target.
                val a = arg as CameraRequest?
                val f0 = extra as Completers.ResultCallback
                target as ExecutorQueue
                try {
                    target.delegate.process(a)
                    f0.set(null)
                } catch (e: RuntimeException) {
                    f0.setException(e)
                }
            }
            8 -> {
                // Same choice as kind 3, but with an ExecutorQueue target.
                target as ExecutorQueue
                if (target.enabled) {
                    (arg as Runnable).run()
                } else {
                    (extra as Runnable).run()
                }
            }
            9 -> {
                val intent = arg as Intent?
                val f0 = extra as MethodResult
                target as ActivityHandler
                // The finally block completes the result with null whether or not handleIntent
                // throws, and an exception still propagates afterwards.
                try {
                    target.handleIntent(intent)
                } finally {
                    f0.setResult(null)
                }
            }
            12 -> {
                val f1 = (target as SurfaceOwner).surfaceState
                // Any earlier request is cancelled first, so at most one request is tracked.
                f1.cancelPreviousRequest()
                val g = f1.invalidated
                val k0 = arg as SurfaceRequest
                // If the state was invalidated, the flag is reset, the new request is declined and
                // its ready completer is completed; the request is not stored.
                if (g) {
                    f1.invalidated = false
                    k0.willNotProvideSurface()
                    k0.readyCompleter.set(null)
                } else {
                    // Otherwise the request, the completion callback from extra and the resolution
                    // are stored, and surfaceProvided is reset before completion is attempted.
                    f1.surfaceRequest = k0
                    f1.onSurfaceNotInUse = extra as TransformRunnable?
                    val b1 = k0.resolution
                    f1.targetSize = b1
                    f1.surfaceProvided = false
                    // When completion fails, the holder is asked for the requested size, for
                    // example 1920 by 1080, and completion waits for a new surface.
                    if (!f1.tryToComplete()) {
                        AppLog.debug("SurfaceViewImpl", "Wait for new Surface creation.")
                        f1.implementation.surfaceView.getHolder().setFixedSize(b1.width, b1.height)
                    }
                }
            }
            13 -> {
                target as ViewGroup
                val f0 = extra as androidx.fragment.app.g_2
                // The transition for the view in arg is ended before extra is passed on to c.
                target.endViewTransition(arg as View?)
                (f0.c.X as androidx.fragment.app.y0_2).c(f0)
            }
            14 -> {
                val f0 = extra as androidx.fragment.app.o_2
                // Only the field reads of the shared-element callback remain; they have no further effect.
                val inFragment = (target as androidx.fragment.app.y0_2).c
                val outFragment = (arg as androidx.fragment.app.y0_2).c
                val a1 = androidx.fragment.app.l0_2.a
                val sharedElements = f0.n
            }
            15 -> {
                target as androidx.fragment.app.s0_2
                // Calls the static g with arg and extra; the target is only type-checked.
                androidx.fragment.app.s0_2.g(arg as View?, extra as Rect?)
            }
            16 -> {
                target as AnalyticsHolder
                val s1 = arg as String?
                val f0 = extra as MethodResult
                // Any exception from the analytics call goes to the MethodResult instead of
                // escaping run().
                try {
                    val analytics = target.analytics
                    val a1 = analytics.a
                    a1.a(com.google.android.gms.internal.measurement.s0_2(a1, s1))
                    f0.setResult(null)
                } catch (e1: Exception) {
                    f0.setException(e1)
                }
            }
            17 -> {
                val g = arg as FirebaseAppInfo
                val f0 = extra as MethodResult
                target as FirebaseAppMapper
                try {
                    val a = FirebaseAppData.FirebaseAppDataBuilder.FirebaseAppBuilderHolder()
                    // checkNotDeleted runs before each read of the app, so a deleted app fails
                    // into setException.
                    g.checkNotDeleted()
                    a.name = g.name
                    g.checkNotDeleted()
                    a.options = FirebaseAppMapper.toOptionsData(g.options)
                    a.automaticDataCollectionEnabled = g.automaticDataCollectionEnabled()
                    a.pluginConstants = PluginConstants.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(g)) as Map<String?, Any?>?
                    val b = FirebaseAppData.FirebaseAppDataBuilder()
                    // Each required field is checked before it is copied. A null name, options or
                    // plugin constants throws IllegalStateException, which the catch sends to the
                    // result; automaticDataCollectionEnabled is copied unchecked.
                    val a1 = a.name ?: throw IllegalStateException("Nonnull field \"name\" is null.")
                    b.name = a1
                    val b1 = a.options ?: throw IllegalStateException("Nonnull field \"options\" is null.")
                    b.options = b1
                    b.automaticDataCollectionEnabled = a.automaticDataCollectionEnabled
                    val d1 = a.pluginConstants ?: throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    b.pluginConstants = d1
                    f0.setResult(b)
                } catch (e1: Exception) {
                    f0.setException(e1)
                }
            }
            18 -> {
                // Delegates to the static a with the target, the preview view from arg and the
                // binder from extra.
                val f0 = extra as PreviewBinder?
                internalInitdefault.a(
                    target as internalInitdefault,
                    arg as PreviewView?,
                    f0,
                )
            }
            19 -> {
                val k = arg as MethodResult
                val f0 = extra as FirebaseAppInfo
                target as CrashlyticsHolder
                try {
                    val map = MapImpl()
                    f0.checkNotDeleted()
                    // Only the app named [DEFAULT] gets the collection flag; any other app gets an
                    // empty map.
                    if (f0.name == "[DEFAULT]") {
                        map.put(
                            "isCrashlyticsCollectionEnabled",
                            CrashlyticsHolder.collectionEnabled(target, FirebaseAppInfo.defaultInstance()),
                        )
                    }
                    k.setResult(map)
                } catch (e: Exception) {
                    k.setException(e)
                }
            }
            20 -> {
                val map = arg as Map<String, Any?>
                val f0 = extra as MethodResult
                target as CrashlyticsHolder
                try {
                    // A missing enabled key throws NullPointerException and a non-Boolean value
                    // throws ClassCastException, and both go to setException.
                    val b1 = map.get("enabled")!! as Boolean
                    AutoCollection.getInstance().setCollectionEnabled(b1)
                    val map1 = MapImpl()
                    // The reported flag is read back for the default app after it is set, rather
                    // than echoed from the request.
                    map1.put(
                        "isCrashlyticsCollectionEnabled",
                        CrashlyticsHolder.collectionEnabled(target, FirebaseAppInfo.defaultInstance()),
                    )
                    f0.setResult(map1)
                } catch (e: Exception) {
                    f0.setException(e)
                }
            }
            21 -> {
                val map = arg as Map<String, Any?>
                val f0 = extra as MethodResult
                target as MessagingHolder
                try {
                    val messaging = FirebaseMessaging.c()
                    // As in kind 20, a missing or non-Boolean enabled value fails into
                    // setException.
                    val o = map.get("enabled")!!
                    messaging.i(o as Boolean)
                    val map1 = MapImpl()
                    // Reports the value read back after the call to i, not the value that was
                    // requested.
                    map1.put("isAutoInitEnabled", messaging.e.b())
                    f0.setResult(map1)
                } catch (e: Exception) {
                    f0.setException(e)
                }
            }
            22 -> {
                // Sends the host, the WebView and the certificate request as a three-element list
                // over the named channel, with replies going to a kind 6 ReplyHandler wrapping a
                // ReplyBuilder.
                val i = ReplyBuilder(13)
                val os = arrayOfNulls<Any>(3)
                target as WebViewClientHost
                val a1 = target.api
                os[0] = target
                os[1] = arg as WebView
                os[2] = extra as ClientCertRequest
                val a2 = a1.registrar
                val codec = a2.codec()
                val msg = BasicMessageChannel(
                    a2.messenger as BinaryMessengerGroup,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                    codec,
                    null,
                    3,
                )
                msg.send(MessageWrapper.asList(os), ReplyHandler(6, i))
            }
            23 -> {
                // Same message shape as kind 22, but on the requestLoading channel, with the
                // resource request and a kind 7 handler.
                val i = ReplyBuilder(13)
                val os = arrayOfNulls<Any>(3)
                target as WebViewClientHost
                val a1 = target.api
                os[0] = target
                os[1] = arg as WebView
                os[2] = extra as WebResourceRequest
                val a2 = a1.registrar
                val codec = a2.codec()
                val msg = BasicMessageChannel(
                    a2.messenger as BinaryMessengerGroup,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading",
                    codec,
                    null,
                    3,
                )
                msg.send(MessageWrapper.asList(os), ReplyHandler(7, i))
            }
            24 -> {
                // Hands the stream and the metadata, either of which may be null, to the parser's
                // static c.
                ExternalParser.c(
                    target as ExternalParser,
                    arg as InputStream?,
                    extra as Metadata?,
                )
            }
            25 -> {
                val j = (target as CallHolder).call as retrofit2.j_2
                val z = j.Y.N()
                val d = arg as retrofit2.d_2
                // When N returns true, n receives the call and an IOException with the message
                // Canceled; otherwise j receives the call and the value from extra.
                if (z) {
                    d.n(j, IOException("Canceled"))
                } else {
                    d.j(j, extra as retrofit2.M_2?)
                }
            }
            26 -> {
                // Passes the call and the Throwable from extra, which may be null, to n.
                val j = (target as CallHolder).call as retrofit2.j_2
                (arg as retrofit2.d_2).n(j, extra as Throwable?)
            }
            27 -> {
                // The listener from extra is added to the list and stored with the executor from
                // arg, and either value may be null.
                val registry = (target as CameraHolder).listenerRegistry
                val f0 = extra as Listener?
                registry.listeners.add(f0)
                registry.executors.put(f0, arg as Executor?)
            }
            28 -> {
                target as ScreenFlashTask
                AppLog.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
                val currentTimeMillis = System.currentTimeMillis()
                // The deadline is the current time plus 3 seconds, so at a current time of 10000
                // ms, applyScreenFlashUi gets 13000.
                val l: Long = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis
                // The UI is read from the AtomicReference when this runs, so the latest value set
                // before then is used, and it may be null.
                val k = (arg as AtomicReference<*>).get() as ScreenFlashUi?
                target.screenFlash.applyScreenFlashUi(l, k)
                (extra as Completers.ResultCallback).set(null)
            }
            else -> {
                (target as SurfaceCallbackHolder).callback
                    .onSurfacePrepared(arg as CameraCaptureSession?, extra as Surface?)
            }
        }
    }
}
