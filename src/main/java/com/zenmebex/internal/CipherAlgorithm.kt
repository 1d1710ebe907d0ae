package com.zenmebex.internal

/** The javax.crypto transformation (e.g. "AES/CBC/PKCS5Padding") that CryptoUtils runs. */
class CipherAlgorithm(val transformation: String) {
    companion object {
        /** The block cipher with an IV that MediaTokenEncoder's tokens use. */
        @JvmField val DEFAULT = CipherAlgorithm("AES/CBC/PKCS5Padding")
    }
}
