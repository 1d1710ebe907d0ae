/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class StreamCursor {
    @JvmField var index: Int = 0
    @JvmField var keyChar: Char = '\u0000'
    @JvmField var position: Int = 0
    @JvmField var value: Char = '\u0000'
}
