/* Stand-in: the mixing math by which the camera controller's dispatcher picks its route; it is decoding math, not rebuilt. */
package com.zenmebex.internal

object OpaqueMath {
    @JvmStatic
    fun combine(a: Int, b: Int, c: Int, d: Int, e: Int): Int = throw HiddenStringsNotDecoded()
}
