/*
 * Wraps a receiver, an argument and an opcode in a Runnable whose run() casts both objects to the
 * types that opcode expects and performs one action on them. Among those actions are attaching a
 * provided Surface to an output, completing a TaskCompletion with a result or an exception,
 * merging batched playback-info updates into a player, forwarding media metrics events,
 * dispatching to listeners, and running a Runnable under a guard. Nothing is shared between
 * instances, and all state lives in the receiver and argument objects. If the receiver or argument
 * has the wrong type for the opcode, the ClassCastException is thrown when run() executes, not at
 * construction.
 */
package playback

import app.camera.SurfaceRequest
import app.camera.FragmentHolder

import callbacks.SurfaceCallback

import media.Timeline
import media.TrackGroupArray

import surface.SurfaceProvider

import util.Assertions
import util.Callback
import util.Consumer
import util.Logger

import app.bridge.TaskResult
import tasks.IntentHandler

import session.MediaSessionHolder
import session.ErrorHandler
import session.Task
import session.PreviewHolder

import webview.PlayerWrapper
import webview.PlaybackInfo
import webview.MessageHolder
import webview.MediaPeriodHolder
import webview.GraphContext
import player.ArrayTimeline
import player.PlayerException

import metrics.MetricsReporter

import preview.CameraSession

import render.FrameRenderer

import messages.PlayerMessage

import activity.BackInvokedCallback
import activity.BackInvokedDispatcher

import listeners.ListenerHolder

import crashlytics.CrashlyticsHolder

import firebaseapp.FirebaseAppInfo

import completion.TaskCompletion

import reporting.Reporter

import guards.ScopeGuard

import events.UpdateEvent

import fonts.FontLoader

import androidx.camera.view.PreviewView
import androidx.fragment.app.C0_2
import androidx.fragment.app.U_2
import androidx.fragment.app.q_2
import androidx.fragment.app.y0_2
import androidx.fragment.app.o_2

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.zenmebex.internal.getBestShotPath
import com.zenmebex.internal.jL3w

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import android.animation.ValueAnimator
import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.util.Log
import android.view.Surface

import java.util.Arrays
import java.util.concurrent.CountDownLatch

// Runs one of several small tasks, selected by opcode, on a receiver and an argument.
class TaskRunner(@JvmField val receiver: Any?, @JvmField val argument: Any?, @JvmField val opcode: Int) : Runnable {

    /**
     * Each branch casts receiver and argument with as, so an object of the wrong type throws
     * ClassCastException out of run().
     */
    override fun run() {
        when (this.opcode) {
            0 -> {
                val processor = receiver as SurfaceProcessor
                val config = processor.config
                val holder = argument as FragmentHolder
                // The same argument object is the FragmentHolder handed to the callback and,
                // below, the SurfaceProvider that creates the surface.
                val callback = SurfaceCallback(processor, holder, 2)
                val provider = holder as SurfaceProvider
                val surface: Surface = provider.provideSurface(config, callback)
                // The surface is set on the output first and then recorded in processor.surfaces
                // under the provider that supplied it.
                processor.output.setSurface(surface)
                processor.surfaces.put(provider, surface)
            }
            1 -> {
                (receiver as IntentHandler).handle(argument as Intent)
            }
            2 -> {
                val completion = argument as TaskCompletion
                val task = receiver as TaskResult
                // If result() throws an Exception, it is passed to setException instead of
                // escaping run(); Errors are not caught here.
                try {
                    completion.setResult(task.result())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            3 -> {
                val holder = receiver as MediaSessionHolder
                // The callback is wrapped by TrackGroupArray.of before it is added, so observers
                // holds the wrapper rather than the callback itself.
                val tracks = TrackGroupArray.of(argument as Callback)
                holder.observers.add(tracks)
            }
            4 -> {
                val task = argument as Task
                val handler = receiver as ErrorHandler
                // An Exception from the task goes to the handler instead of leaving run();
                // throwables that are not Exceptions still propagate.
                try {
                    task.run()
                } catch (e: Exception) {
                    handler.handle(e)
                }
            }
            5 -> {
                var positionChanged = true
                val player = receiver as GraphContext
                val update = argument as UpdateEvent
                // Updates arrive in batches: each one subtracts its count, and the player is
                // updated only when pendingCount reaches zero. For example, with pendingCount 3,
                // an update with count 2 leaves 1 and applies nothing; a following update with
                // count 1 brings it to 0 and applies that update's playbackInfo.
                player.pendingCount -= update.count
                val remaining = player.pendingCount
                // A reason from any update in the batch is kept until the batch completes, so the
                // final update need not carry one itself.
                if (update.hasReason) {
                    player.pendingReason = update.reason
                    player.hasPendingUpdate = true
                }

                if (remaining == 0) {
                    val timeline = (update.playbackInfo as PlaybackInfo).timeline
                    // When the timeline goes from non-empty to empty, the masking index is reset
                    // to -1 and the masking position to 0.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingIndex = -1
                        player.maskingPositionMs = 0L
                    }

                    if (!timeline.isEmpty()) {
                        val list = Arrays.asList(*(timeline as ArrayTimeline).timelines)
                        // The new timeline must be an ArrayTimeline with exactly one child per
                        // period holder, and holder i then receives child i. A size mismatch fails
                        // checkArgument.
                        Assertions.checkArgument(list.size == player.holders.size)
                        for (i in 0 until list.size) {
                            (player.holders.get(i) as MediaPeriodHolder).timeline = list.get(i) as Timeline
                        }
                    }

                    // -9223372036854775807L marks an unset position
                    var positionUs = -9223372036854775807L
                    // A position is computed only if some update in the batch set a reason;
                    // otherwise positionUs stays unset and positionChanged is false.
                    if (player.hasPendingUpdate) {
                        val info = update.playbackInfo as PlaybackInfo
                        // The position counts as unchanged when the period is the same and the
                        // position equals the previous start position.
                        if (info.periodId.equals(player.playbackInfo.periodId) &&
                                info.positionUs == player.playbackInfo.startPositionUs) {
                            positionChanged = false
                        }

                        if (positionChanged) {
                            // For a non-ad period in a non-empty timeline, getPeriodByUid fills
                            // the reused player.period and its positionInWindowUs is added. For
                            // example, positionUs 2_000_000 with positionInWindowUs 500_000 gives
                            // 2_500_000. Ads and empty timelines use the position as is.
                            if (!timeline.isEmpty() && !info.periodId.isAd()) {
                                val periodId = info.periodId
                                val startUs = info.positionUs
                                val uid = periodId.uid
                                val period = player.period
                                timeline.getPeriodByUid(uid, period)
                                positionUs = startUs + period.positionInWindowUs
                            } else {
                                positionUs = info.positionUs
                            }
                        }
                    } else {
                        positionUs = -9223372036854775807L
                        positionChanged = false
                    }

                    // The flag is cleared before updatePlayback so the next batch starts without a
                    // stale pending update; the stored pendingReason is passed along unchanged.
                    player.hasPendingUpdate = false
                    player.updatePlayback(update.playbackInfo as PlaybackInfo, 1, positionChanged, player.pendingReason, positionUs)
                }
            }
            6 -> {
                val message = argument as MessageHolder
                receiver as PlayerWrapper
                try {
                    // markProcessed(true) sits in a finally, so the message is marked processed
                    // even if the step before it throws. A PlayerException is logged and rethrown
                    // wrapped in a RuntimeException.
                    synchronized(message) {}
                    try {
                        message.handler.javaClass
                    } finally {
                        message.markProcessed(true)
                    }
                } catch (e: PlayerException) {
                    Logger.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            7 -> {
                ((receiver as PreviewHolder).view as PreviewView).q0.c(argument as SurfaceRequest)
            }
            8 -> {
                val session = receiver as CameraSession
                val request = session.activeRequest
                // The active request is cleared only if it is the very instance passed in
                // (identity check), so a request that has since replaced it stays in place.
                if (request != null && request === argument as SurfaceRequest?) {
                    session.activeRequest = null
                    session.activeRequestInfo = null
                }

                val disposable = session.disposable
                // The disposable is disposed whether or not the request matched, and it is set to
                // null so a later run does not dispose it again.
                if (disposable != null) {
                    disposable.dispose()
                    session.disposable = null
                }
            }
            // Opcodes 9 to 13 each forward one android.media.metrics object to the reporter's
            // playbackSession, and the reporting method is chosen by the object's type.
            9 -> {
                val event = argument as TrackChangeEvent
                (receiver as MetricsReporter).playbackSession.reportTrackChangeEvent(event)
            }
            10 -> {
                val event = argument as NetworkEvent
                (receiver as MetricsReporter).playbackSession.reportNetworkEvent(event)
            }
            11 -> {
                val event = argument as PlaybackErrorEvent
                (receiver as MetricsReporter).playbackSession.reportPlaybackErrorEvent(event)
            }
            12 -> {
                val metrics = argument as PlaybackMetrics
                (receiver as MetricsReporter).playbackSession.reportPlaybackMetrics(metrics)
            }
            13 -> {
                val event = argument as PlaybackStateEvent
                (receiver as MetricsReporter).playbackSession.reportPlaybackStateEvent(event)
            }
            // The argument, which may be null, is passed to the consumer unchanged.
            14 -> {
                (receiver as Consumer).accept(argument)
            }
            15 -> {
                (receiver as FrameRenderer).render(argument as PlayerMessage)
            }
            // Passing false to jobFinished tells the system the job is done and should not be
            // rescheduled.
            16 -> {
                (receiver as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            }
            17 -> {
                // If the exception has no message, the text ends in null, as in "Caught
                // IllegalStateException: null". The report is sent with a null first argument.
                val message = "Caught IllegalStateException: " + (argument as IllegalStateException).message
                (receiver as Reporter).report(null, "IllegalStateException", message)
            }
            18 -> {
                val controller: C0_2 = receiver as q_2
                val operation = argument as y0_2
                controller.a(operation)
            }
            19 -> {
                val operation = receiver as y0_2
                val transition = argument as o_2
                // The verbose log depends on U_2.K(2), but operation.c(transition) runs in every
                // case.
                if (U_2.K(2)) {
                    Log.v("FragmentManager", "Transition for operation " + operation + " has completed")
                }

                operation.c(transition)
            }
            20 -> {
                (receiver as FontLoader.FontRequestHolder).onTypefaceReady(argument as Typeface)
            }
            21 -> {
                val name = receiver as String
                val completion = argument as TaskCompletion
                try {
                    val app = FirebaseAppInfo.getInstance(name)
                    // An IllegalStateException from release() is swallowed so the completion still
                    // gets a null result. Failures from getInstance, and any other Exception, go
                    // to setException.
                    try {
                        app.release()
                    } catch (e: IllegalStateException) {
                    }
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            22 -> {
                getBestShotPath.b(receiver as Activity, argument as ValueAnimator)
            }
            23 -> {
                jL3w.b(receiver as jL3w, argument as CountDownLatch)
            }
            24 -> {
                (receiver as BackInvokedDispatcher).addObserverForBackInvoker(argument as BackInvokedCallback)
            }
            // The argument is dispatched to the holder's listener as is, null included.
            25 -> {
                (receiver as ListenerHolder).listener.dispatch(argument)
            }
            26 -> {
                (receiver as CrashlyticsHolder).logger.log(argument as String)
            }
            27 -> {
                FlutterFirebaseMessagingBackgroundService.k0.a(receiver as Intent, argument as CountDownLatch)
            }
            28 -> {
                (receiver as ListenerHolder).listener.dispatch(argument)
            }
            else -> {
                // Any opcode not matched above, negative ones included, runs the argument as a
                // Runnable. The guard is released in finally, so it is released even when the
                // runnable throws, and the exception still propagates.
                val runnable = argument as Runnable
                val guard = receiver as ScopeGuard
                try {
                    runnable.run()
                } finally {
                    guard.release()
                }
            }
        }
    }
}
