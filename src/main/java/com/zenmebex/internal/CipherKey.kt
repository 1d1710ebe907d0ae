/*
 * Key of the block cipher that BlockCipherInputStream decrypts the SDK's hidden assets with: a plain
 * holder of the subkeys and S-boxes that BlockCipher reads. Its key schedule is decoding math of
 * hidden resources and is not rebuilt: building one throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class CipherKey(key: IntArray, rounds: Int, expand: Boolean, encrypt: Boolean) {
    @JvmField val subkeys: IntArray = IntArray(0)
    @JvmField val sboxes: Array<IntArray> = emptyArray()

    init {
        throw HiddenStringsNotDecoded()
    }
}
