/*
 * Encrypts a byte array with a caller-chosen cipher transformation. encrypt decodes the Base64 key
 * into a SecretKeySpec under keyAlgorithm and wraps the IV bytes, then hands off through
 * cipherBytes to doCipher, which always runs in encrypt mode.
 */
package com.zenmebex.internal

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

public object CryptoUtils {

    @JvmStatic
    fun encrypt(algorithm: CipherAlgorithm, keyBase64: String, keyAlgorithm: String, ivBytes: ByteArray, input: ByteArray): ByteArray {
        val key = SecretKeySpec(Base64.decode(keyBase64, Base64.DEFAULT), keyAlgorithm)
        val iv = IvParameterSpec(ivBytes)
        return cipherBytes(algorithm, key, iv, input)
    }

    private fun cipherBytes(algorithm: CipherAlgorithm, key: SecretKeySpec, iv: IvParameterSpec, input: ByteArray): ByteArray {
        return doCipher(algorithm, key, iv, input, Cipher.ENCRYPT_MODE)
    }

    private fun doCipher(algorithm: CipherAlgorithm, key: SecretKeySpec,
                         iv: IvParameterSpec, input: ByteArray, mode: Int): ByteArray {
        // A fresh Cipher is created and initialised on every call, so no cipher state carries over
        // between calls, and doFinal processes the whole input in one step.
        val cipher = Cipher.getInstance(algorithm.transformation)
        cipher.init(mode, key, iv)
        return cipher.doFinal(input)
    }
}
