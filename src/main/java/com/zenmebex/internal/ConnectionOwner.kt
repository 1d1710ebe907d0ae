package com.zenmebex.internal

/** Owner of a service connection (TrackingServiceConnection): hears when the service goes away. */
interface ConnectionOwner {
    fun onConnectionLost()
}
