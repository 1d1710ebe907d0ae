package com.zenmebex.internal

import java.util.Date

/** Times of the media as the SDK stamps them (iat): milliseconds since the epoch. */
object TimeUtils {
    @JvmStatic
    fun toTimestamp(date: Date): Long = date.time
}
