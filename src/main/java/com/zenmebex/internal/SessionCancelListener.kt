/*
 * Forwards the SDK's cancel callback to the session's controller as shutDown(7), and keeps a
 * process id cache that is re-read on a fixed call count.
 */
package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.CancelListener

class SessionCancelListener(private val session: LivenessPresenter) : CancelListener {

    override fun cancel() {
        // The controller is fetched from the presenter on each cancel, not held by this listener.
        LivenessPresenter.getController(session).shutDown(7)
    }
    companion object {

        @JvmField
        var cachedPid: Int = 0
        @JvmField
        var pidCallCount: Int = 0

        // Refreshes the cached process id only once every 7949498 calls.
        @JvmStatic
        fun getProcessId(): Int {
            val count = pidCallCount
            // Call 0 reads the real pid, the next 7949497 calls return cachedPid, and call 7949498
            // reads it again.
            val remainder = count % 7949498
            pidCallCount = count + 1
            return if (remainder != 0) cachedPid else {
                cachedPid = android.os.Process.myPid()
                cachedPid
            }
        }
    }
}
