package com.zenmebex.internal

import android.content.Context
import android.net.ConnectivityManager
import com.zenmebex.liveness.sdk.core.LivenessSdk

/** Defaults of the config where no flag says otherwise. */
object AnalysisDefaults {

    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isOnline(): Boolean {
        val manager = LivenessSdk.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** Analysis is on by default wherever the server can be reached. */
    @JvmStatic
    fun isEnabledFor(companion: OzActionCompanion): Boolean = isOnline()
}
