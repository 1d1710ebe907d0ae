/* Plain holder of the counters and characters that this code's local string decoders read and write. */
package com.zenmebex.internal

class CharShiftState {
    @JvmField var current: Char = '\u0000'
    @JvmField var index: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var shift: Int = 0
}
