/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class AnalysisState {
    @JvmField var charA: Char = '\u0000'
    @JvmField var charB: Char = '\u0000'
    @JvmField var colA: Int = 0
    @JvmField var colB: Int = 0
    @JvmField var pos: Int = 0
    @JvmField var rowA: Int = 0
    @JvmField var rowB: Int = 0
}
