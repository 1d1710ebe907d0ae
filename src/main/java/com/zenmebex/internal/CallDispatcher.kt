package com.zenmebex.internal

import android.util.Log
import com.zenmebex.liveness.sdk.core.LivenessSdk

/**
 * The journal's calls that the code makes through its dispatch form: args[0] is the journal
 * ([EventJournalUploader]); the route code picks the call, the other ints are filler.
 */
internal object CallDispatcher {
    private const val ROUTE_LOG = -1571076259
    private const val ROUTE_NETWORK_ERROR = 1661767526

    @JvmStatic
    fun dispatch(base: Int, route: Int, mixFirst: Int, args: Array<Any?>, mixSecond: Int, mixThird: Int, routeHigh: Int): Any? {
        when (route) {
            // [journal, tag, message]: a debug line.
            ROUTE_LOG -> Log.d(args[1] as String?, args[2]?.toString() ?: "")
            // [journal, response body, network details, time]: an unsuccessful response.
            ROUTE_NETWORK_ERROR -> (args[0] as EventJournalUploader).logError(args[1] as String?, args[2])
            else -> throw IllegalArgumentException("Unknown route $route")
        }
        return null
    }

    /** The journal that the calls which name no journal of their own go to. */
    @JvmStatic
    val defaultTarget: EventJournalUploader
        get() = LivenessSdk.journal

    /** The dispatch form with the args first (the install-path finding): its routing math is hidden, not rebuilt. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, route: Int, routeHigh: Int, base: Int, mixFirst: Int, mixSecond: Int, mixThird: Int): Any? =
        throw HiddenStringsNotDecoded()
}
