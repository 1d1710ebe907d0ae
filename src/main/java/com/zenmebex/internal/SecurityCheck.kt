package com.zenmebex.internal

/** A check of the device that [SecurityCheckRunner] runs at SDK start; true when it finds the device unsafe. */
interface SecurityCheck {
    fun isCompromised(): Boolean
}

/** A check on the build's properties. */
interface DeviceCheck : SecurityCheck {
    fun check(): Boolean
    override fun isCompromised(): Boolean = check()
}

/** A check on files present on the device. */
interface FileCheck : SecurityCheck {
    fun check(): Boolean
    override fun isCompromised(): Boolean = check()
}

/** A check on the output of commands run on the device. */
interface DetectionCheck : SecurityCheck {
    fun isDetected(): Boolean
    override fun isCompromised(): Boolean = isDetected()
}
