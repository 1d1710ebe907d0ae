package com.zenmebex.internal

import android.os.SystemClock

/** Turns the event log's elapsed-realtime stamps into wall-clock time (ms since the epoch). */
internal object TimeSync {
    /** What to add to an elapsed-realtime stamp: taken anew each time, as the wall clock may be set. */
    fun getOffset(): Long = System.currentTimeMillis() - SystemClock.elapsedRealtime()
}
