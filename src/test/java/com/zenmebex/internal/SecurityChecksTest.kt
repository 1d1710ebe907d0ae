/*
 * Covers CertificateHasher's public key hash and how three security checks fail under Robolectric.
 * The hash test uses an anonymous Certificate whose key is from a freshly generated RSA pair. The
 * other test asserts which exception type each check raises, and for CommandOutputCheck also the
 * cause.
 */
package com.zenmebex.internal

import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.cert.Certificate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecurityChecksTest {

    @Test
    fun publicKeyHashIsTheSha256OfTheEncodedKey() {
        // Any key works, because the expected value is computed from this same key's encoding.
        val key = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair().public
        val certificate = object : Certificate("X.509") {
            // The certificate's own encoding is empty, so a matching hash shows that the key's
            // encoding was hashed, not the certificate's.
            override fun getEncoded() = ByteArray(0)
            override fun verify(key: PublicKey?) = Unit
            override fun verify(key: PublicKey?, sigProvider: String?) = Unit
            override fun toString() = "test certificate"
            override fun getPublicKey() = key
        }

        val hash = CertificateHasher.publicKeyHash(certificate)

        // hash.toByteArray() must equal the SHA-256 digest of key.encoded, byte for byte.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(key.encoded), hash.toByteArray())
    }

    /** The checks stop in their decoders: the property names, paths and commands they look for stay hidden. */
    @Test
    fun startupChecksEndInTheirHiddenStrings() {
        val context = RuntimeEnvironment.getApplication()

        // Its class init fails once per test JVM: a later use, as by StartupChecksTest, sees NoClassDefFoundError.
        assertThrows(LinkageError::class.java) { BuildPropertyCheck().isCompromised() }
        // CommandOutputCheck's class init fails, wrapped as an initializer error whose cause is
        // UnsupportedEncodingException.
        val command = assertThrows(ExceptionInInitializerError::class.java) { CommandOutputCheck().isCompromised() }
        assertTrue(command.cause is java.io.UnsupportedEncodingException)
        // DeviceEnvironmentCheck fails directly with IllegalCharsetNameException, not wrapped in
        // an initializer error.
        assertThrows(java.nio.charset.IllegalCharsetNameException::class.java) {
            DeviceEnvironmentCheck(context).isCompromised()
        }
    }
}
