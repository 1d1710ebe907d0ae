package com.zenmebex.internal

/** Encrypts and decrypts the connection settings that [AnalysisRequestSender] keeps in the preferences. */
internal interface ConnectionCipher {
    fun encryptConnection(data: ByteArray): ByteArray

    fun decryptConnection(data: ByteArray): ByteArray
}
