/*
 * The block cipher of BlockCipherInputStream, which hides the SDK's assets: decoding math of hidden
 * resources, not rebuilt; it throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

object BlockCipher {
    @JvmStatic
    fun process(left: Int, right: Int, encrypt: Boolean, rounds: Int, subkeys: IntArray, sboxes: Array<IntArray>, out: IntArray): Unit =
        throw HiddenStringsNotDecoded()
}
