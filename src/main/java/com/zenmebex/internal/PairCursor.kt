/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class PairCursor {
    @JvmField var first: Char = '\u0000'
    @JvmField var firstColumn: Int = 0
    @JvmField var firstRow: Int = 0
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
    @JvmField var second: Char = '\u0000'
    @JvmField var secondColumn: Int = 0
    @JvmField var secondRow: Int = 0
}
