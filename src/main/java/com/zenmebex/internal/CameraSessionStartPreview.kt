package com.zenmebex.internal

import E6.a_2
import P3.x_2
import Q6.e_2
import V6.t_2
import android.os.SystemClock
import androidx.camera.view.PreviewView
import kotlin.jvm.internal.s_2
import q6.K_2

class CameraSessionStartPreview(
    private val session: CameraSession,
    private val previewView: PreviewView,
    private val pages: x_2,
) : s_2(0), a_2 {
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
            if (random % 7581639 != 0) {
                return CameraSessionStartPreview.cachedTime
            }
            CameraSessionStartPreview.cachedTime = SystemClock.elapsedRealtime().toInt()
            return CameraSessionStartPreview.cachedTime
        }
    }

    private fun startPreview() {
        e_2.`launch$default`(CameraSession.getScope(session), t_2.a, null, CameraSessionStartPreview2(previewView, session, pages, null), 2, null)
    }

    override fun invoke(): Any {
        startPreview()
        return K_2.a
    }
}
