/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class IndexCursor {
    @JvmField var index: Int = 0
    @JvmField var limit: Int = 0
    @JvmField var position: Int = 0
}
