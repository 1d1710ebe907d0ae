package com.zenmebex.internal

/* Plain holder of the counters that this code's local string decoders read and write. */
class ByteDecoder {
    @JvmField var position: Int = 0
    @JvmField var end: Int = 0
}
