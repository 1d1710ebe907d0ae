/* Index arithmetic of this code's local string decoders; it is decoding math, so it throws HiddenStringsNotDecoded. */
package com.zenmebex.internal

object GridMath {
    @JvmStatic
    fun step(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()
}
