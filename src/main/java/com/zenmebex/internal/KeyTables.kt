/*
 * Plain holder of the key words, tweak and rounds that DecryptingInputStream decrypts a hidden asset
 * with. Deriving them from a table id is decoding math of hidden resources: forId throws HiddenStringsNotDecoded.
 */
package com.zenmebex.internal

class KeyTables(@JvmField val key: IntArray, @JvmField val tweak: Int, @JvmField val rounds: Int) {
    companion object {
        @JvmStatic
        fun forId(id: Int): KeyTables = throw HiddenStringsNotDecoded()
    }
}
