package com.zenmebex.internal

/** The javax.crypto transformation (e.g. "AES/CBC/PKCS5Padding") that CryptoUtils runs. */
class CipherAlgorithm(val transformation: String)
