/* Plain holder of the position and character that this code's local string decoders read and write. */
package com.zenmebex.internal

class CharPositionHolder {
    @JvmField var lastChar: Char = '\u0000'
    @JvmField var pos: Int = 0
}
