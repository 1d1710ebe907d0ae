/*
 * Writes error messages and optional throwables to the Android log under one fixed tag.
 */
package liveness.ui.customization

import android.util.Log

internal object OzLogger {
    private const val TAG = "OzFlutterPlugin"
    fun e(msg: String, e: Throwable? = null) = Log.e(TAG, msg, e)
}
