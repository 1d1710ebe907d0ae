/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class KeyStreamState {
    @JvmField var index: Int = 0
    @JvmField var output: Char = '\u0000'
}
