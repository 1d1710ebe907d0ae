/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class StringCipherState {
    @JvmField var lastChar: Char = '\u0000'
    @JvmField var position: Int = 0
    @JvmField var previousChar: Char = '\u0000'
    @JvmField var step: Int = 0
}
