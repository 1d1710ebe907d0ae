// Stand-in for the Flutter engine's activity binding: the host activity (X) and the listeners that
// the host hands each activity result to, until one of them takes it.
package n

import android.app.Activity
import android.content.Intent
import E5.b_2
import H5.i_2

class A1_2(@JvmField val X: Activity) : b_2 {
    private val resultListeners = ArrayList<i_2>()

    fun a(listener: i_2) {
        resultListeners.add(listener)
    }

    /** True when a listener took the result. */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean =
        resultListeners.toList().any { it.onActivityResult(requestCode, resultCode, intent) }
}
