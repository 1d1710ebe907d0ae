package com.zenmebex.liveness.sdk.network

/** The device that the signed requests name. */
class DeviceRecord(private val id: String?, private val details: DeviceRecord? = null) {
    fun identifier(): String? = id

    fun details(): DeviceRecord? = details

    fun deviceId(): String? = id
}
