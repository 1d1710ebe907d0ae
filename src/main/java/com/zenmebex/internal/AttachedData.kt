package com.zenmebex.internal

/** The data a [SdkEvent.DataEvent] carries; events with equal data are equal. */
data class AttachedData(val value: Any?)
