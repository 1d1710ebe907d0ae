package testsupport

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper's posted work until [done] holds or [timeoutMs] has passed. */
fun idleMainLooperUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
