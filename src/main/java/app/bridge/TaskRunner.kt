/*
 * Runs one of four jobs when run is called, picked by kind, with target, callback and flag typed
 * to suit that job. Kind 0 sets or clears a notification delegate, kind 1 drains a serial
 * executor, kind 2 passes flag to the analytics measurement object, and any other kind replaces a
 * camera result listener. Kinds 0 and 2 report through a MethodResult, and a target or callback of
 * the wrong type throws ClassCastException.
 */
package app.bridge

import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.util.Log

import com.zenmebex.liveness.sdk.core.ResultListener
import camera.StateControl

import com.google.android.gms.internal.measurement.G0_2
import com.google.android.gms.internal.measurement.t0_2
import com.google.firebase.analytics.FirebaseAnalytics

import common.CameraInactiveException

import compat.NotificationDelegates

import futures.FutureBridge

import java.util.HashSet

import queue.QueuedTask
import queue.SerialExecutor

import tasks.MethodResult

import tracking.AnalyticsHandler

class TaskRunner(val kind: Int, val target: Any, val callback: Any, val flag: Boolean) :
    Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val context = target as Context
                with(callback as MethodResult) {
                    try {
                        // Acts only when the calling uid is this app's own; otherwise it logs an
                        // error, and the result is still completed.
                        if (Binder.getCallingUid() != context.applicationInfo.uid) {
                            Log.e(
                                "FirebaseMessaging",
                                "error configuring notification delegate for package ${context.packageName}"
                            )
                        } else {
                            // Records that proxy notification setup ran before the delegate
                            // changes; apply writes asynchronously.
                            ProxyPreferences.get(context).edit().run {
                                putBoolean("proxy_notification_initialized", true)
                                apply()
                            }
                            val notificationManager = context.getSystemService(NotificationManager::class.java)
                            // flag true installs the delegate. flag false clears it only when the
                            // current delegate is com.google.android.gms, so other delegates stay
                            // in place.
                            if (flag) {
                                NotificationDelegates.setDelegate(notificationManager)
                            } else if ("com.google.android.gms" == notificationManager!!.notificationDelegate) {
                                NotificationDelegates.clearDelegate(notificationManager)
                            }
                        }
                    } finally {
                        // Being in finally, trySetResult runs on every path, including the uid
                        // mismatch and thrown exceptions, which still propagate afterwards.
                        trySetResult(null)
                    }
                }
            }

            1 -> {
                val executor = target as SerialExecutor
                val finalTask = callback as QueuedTask
                try {
                    synchronized(executor.lock) {
                        // When the executor is suspended and flag is set, nothing runs.
                        if (executor.suspended && flag) {
                            return
                        }
                    }
                    // Each task is polled under the lock but run outside it, so tasks can be
                    // queued while draining. finalTask runs once the queue is empty. An exception
                    // stops the drain, leaves the rest queued and goes to onFailure.
                    while (true) {
                        val next = synchronized(executor.lock) {
                            executor.tasks.poll() as QueuedTask?
                        }
                        if (next == null) {
                            finalTask.run()
                            return
                        }
                        next.run()
                    }
                } catch (e2: Exception) {
                    executor.onFailure(e2)
                }
            }

            2 -> {
                val handler = target as AnalyticsHandler
                with(callback as MethodResult) {
                    try {
                        val analytics: FirebaseAnalytics = handler.analytics
                        val measurement: G0_2 = analytics.a
                        // Any exception from this call goes to setException instead of
                        // propagating.
                        measurement.a(t0_2(measurement, flag))
                        setResult(null)
                    } catch (e: Exception) {
                        setException(e)
                    }
                }
            }

            else -> {
                val control = target as StateControl
                val resolver = callback as FutureBridge.Resolver
                (control.control.resultDispatcher.listeners as HashSet<Any?>).remove(control.resultListener)
                control.targetState = flag
                if (!control.active) {
                    resolver.reject(CameraInactiveException("Camera is not active."))
                } else {
                    val sequence = control.control.currentSequence()
                    val listener = ResultListener(control, sequence, resolver)
                    control.resultListener = listener
                    control.control.addResultListener(listener)
                }
            }
        }
    }
}
