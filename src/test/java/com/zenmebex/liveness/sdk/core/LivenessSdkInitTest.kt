/*
 * Runs LivenessSdk.init under Robolectric and checks that it answers false and leaves the SDK
 * uninitialised in two cases: with no licence, where the message is "No license", and with a
 * licence that a local loopback server on a free port refuses.
 */
package com.zenmebex.liveness.sdk.core

import org.robolectric.RuntimeEnvironment
import app.license.LicenseSource
import licenseserver.LicenseServerStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.idleMainLooperUntil

@RunWith(RobolectricTestRunner::class)
class LivenessSdkInitTest {

    /**
     * Pumps the main looper until the callback has stored its (ok, message) pair; a null result
     * means no answer came before idleMainLooperUntil gave up.
     */
    private fun initAndWait(licenses: List<LicenseSource>): Pair<Boolean, String?>? {
        var answer: Pair<Boolean, String?>? = null
        LivenessSdk.init(RuntimeEnvironment.getApplication(), licenses) { ok, message -> answer = ok to message }
        idleMainLooperUntil { answer != null }
        return answer
    }

    @Test
    fun initWithoutLicenceAnswersFalse() {
        assertEquals(false to "No license", initAndWait(emptyList()))
        assertFalse(LivenessSdk.isInitialized)
    }

    @Test
    fun initWithLicenceRefusedByServerAnswersFalse() {
        LicenseServerStandIn(0).use { server ->
            System.setProperty(LivenessSdk.LICENSE_HOST_PROPERTY, server.url)
            try {
                val answer = initAndWait(listOf(LicenseSource("licence-text")))
                assertNotNull(answer)
                assertFalse(answer!!.first)
                assertFalse(LivenessSdk.isInitialized)
            } finally {
                System.clearProperty(LivenessSdk.LICENSE_HOST_PROPERTY)
            }
        }
    }
}
