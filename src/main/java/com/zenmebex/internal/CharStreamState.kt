/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class CharStreamState {
    @JvmField var count: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var position: Int = 0
    @JvmField var previous: Char = '\u0000'
}
