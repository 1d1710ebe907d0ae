package com.zenmebex.internal

/** The data that [SdkEvent.DataEvent] carries; its callers read no member of it. */
class AttachedData
