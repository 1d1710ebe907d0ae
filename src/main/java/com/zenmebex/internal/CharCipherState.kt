/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class CharCipherState {
    @JvmField var cipher: Int = 0
    @JvmField var current: Char = '\u0000'
    @JvmField var index: Int = 0
    @JvmField var key: Int = 0
    @JvmField var output: Char = '\u0000'
    @JvmField var position: Int = 0
}
