/*
 * Launches the session's preview start without waiting for it. Invoking this zero-argument
 * function starts a coroutine on the main dispatcher in the session's scope, passing it the
 * captured view, session and pages, and returns Unit at once.
 */
package com.zenmebex.internal

import P3.x_2
import android.os.SystemClock
import androidx.camera.view.PreviewView
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CameraSessionStartPreview(
    private val session: CameraSession,
    private val previewView: PreviewView,
    private val pages: x_2,
) : Lambda<Any>(0), Function0<Any> {
    companion object {
        @JvmField
        var counter: Int = 0

        @JvmField
        var cachedTime: Int = 0

        // Refreshes the cached uptime only once every 7581639 calls.
        @JvmStatic
        fun sampleElapsedTime(): Int {
            val random: Int = CameraSessionStartPreview.counter
            CameraSessionStartPreview.counter = random + 1
            // The counter starts at 0, so the first call refreshes the cached value. Calls that
            // see counter values 1 through 7581638 return the cached value, and the call that sees
            // 7581639 refreshes it again.
            if (random % 7581639 != 0) {
                return CameraSessionStartPreview.cachedTime
            }
            CameraSessionStartPreview.cachedTime = SystemClock.elapsedRealtime().toInt()
            return CameraSessionStartPreview.cachedTime
        }
    }

    private fun startPreview() {
        @Suppress("UNCHECKED_CAST")
        CameraSession.getScope(session).launch(Dispatchers.Main, block = CameraSessionStartPreview2(previewView, session, pages, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun invoke(): Any {
        startPreview()
        return Unit
    }
}
