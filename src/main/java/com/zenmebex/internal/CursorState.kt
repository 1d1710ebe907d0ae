/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class CursorState {
    @JvmField var index: Int = 0
    @JvmField var length: Int = 0
}
