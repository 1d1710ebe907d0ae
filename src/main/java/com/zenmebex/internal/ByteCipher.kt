/*
 * Decodes the key of a hidden asset in place: decoding math of hidden resources, not rebuilt;
 * it throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

object ByteCipher {
    @JvmStatic
    fun decode(key: ByteArray, shift: Byte, seed: Long): Unit = throw HiddenStringsNotDecoded()
}
