/* Stand-in: the integer mixing that this code's hidden-string helpers use; it is decoding math, not rebuilt. */
package com.zenmebex.internal

object MathOps {
    @JvmStatic
    fun mix(a: Int, b: Int, c: Int, d: Int, e: Int): Int = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun modStep(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()
}
