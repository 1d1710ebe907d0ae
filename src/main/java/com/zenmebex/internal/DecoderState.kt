/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class DecoderState {
    @JvmField var cipher: Int = 0
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var index: Int = 0
    @JvmField var previous: Char = '\u0000'
    @JvmField var value: Char = '\u0000'
}
