package com.zenmebex.internal

import android.util.Log

/**
 * The debug log in the dispatch form the camera code calls it: values are [tag, message prefix,
 * message]; the route code picks the call, the other ints are filler. Entry.ErrorContext names the
 * class and operation that an error is reported from.
 */
object EventLog {
    private const val ROUTE_LOG = -1571076259

    @JvmStatic
    fun write(base: Int, route: Int, mixFirst: Int, values: Array<Any?>, mixSecond: Int, mixThird: Int, routeHigh: Int): Any? {
        when (route) {
            ROUTE_LOG -> Log.d(values[0]?.toString(), values.drop(1).joinToString("") { it?.toString() ?: "" })
            else -> throw IllegalArgumentException("Unknown route $route")
        }
        return null
    }

    class Entry {
        data class ErrorContext(
            val className: String,
            val operation: String,
            val location: String? = null,
        )
    }
}
