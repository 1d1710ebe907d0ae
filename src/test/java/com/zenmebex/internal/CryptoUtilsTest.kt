package com.zenmebex.internal

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CryptoUtilsTest {
    @Test
    fun encryptsWithTheBase64KeyAndIv() {
        val key = ByteArray(16) { it.toByte() }
        val iv = ByteArray(16) { (15 - it).toByte() }
        val plain = "liveness payload".toByteArray()
        val sealed = CryptoUtils.encrypt(CipherAlgorithm("AES/CBC/PKCS5Padding"),
            Base64.encodeToString(key, Base64.DEFAULT), "AES", iv, plain)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        assertArrayEquals(plain, cipher.doFinal(sealed))
    }
}
