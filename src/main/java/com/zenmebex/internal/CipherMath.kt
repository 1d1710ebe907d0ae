/* Index arithmetic of this code's local string decoders; it is decoding math, so it throws HiddenStringsNotDecoded. */
package com.zenmebex.internal

object CipherMath {
    @JvmStatic
    fun shift(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun step(value: Int, width: Char, step: Int, modulus: Char): Int = throw HiddenStringsNotDecoded()
}
