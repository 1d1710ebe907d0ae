/* Index arithmetic of this code's local string decoders; it is decoding math, so it throws HiddenStringsNotDecoded. */
package com.zenmebex.internal

object Arithmetic {
    @JvmStatic
    fun offsetMod(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun step(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()
}
