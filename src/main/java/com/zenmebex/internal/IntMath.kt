/*
 * Int helpers of the files: the hashCode steps are plain arithmetic; the index arithmetic of the local
 * string decoders is decoding math and throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

object IntMath {
    /** One data-class hashCode step: (hash + value.hashCode()) * multiplier. */
    @JvmStatic
    fun combine(hash: Int, multiplier: Int, value: Any?): Int = (hash + value.hashCode()) * multiplier

    /** One data-class hashCode step: (hash + value) * multiplier. */
    @JvmStatic
    fun combineHash(value: Int, hash: Int, multiplier: Int): Int = (hash + value) * multiplier

    @JvmStatic
    fun wrap(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun wrapAdd(value: Int, width: Int, step: Int, modulus: Int): Int = throw HiddenStringsNotDecoded()

    @JvmStatic
    fun mix(first: Int, factor: Int, second: Int, shift: Int, seed: Int): Int = throw HiddenStringsNotDecoded()
}
