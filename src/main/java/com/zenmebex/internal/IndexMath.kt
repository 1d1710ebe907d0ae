/* Index arithmetic of this code's local string decoders; it is decoding math, so it throws HiddenStringsNotDecoded. */
package com.zenmebex.internal

object IndexMath {
    @JvmStatic
    fun wrap(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun advance(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()
}
