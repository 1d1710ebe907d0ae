package com.zenmebex.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartupChecksTest {

    /** The task that LivenessSdk.init launches builds the security checks first; BuildPropertyCheck ends in its hidden strings. */
    @Test
    fun startupTaskRunsTheSecurityChecks() {
        val context = RuntimeEnvironment.getApplication()
        @Suppress("UNCHECKED_CAST")
        val task = StartupChecksTask(context, null) as suspend CoroutineScope.() -> Unit

        val error = assertThrows(LinkageError::class.java) { runBlocking(block = task) }
        assertTrue(error.stackTrace.any { it.className == SecurityCheckRunner::class.java.name })
    }

    /** The SDK's Gson writes NaN and infinite numbers as null instead of failing. */
    @Test
    fun sdkGsonWritesNonFiniteNumbersAsNull() {
        assertEquals("[1.5,null,null]", GsonProvider.gson().toJson(listOf(1.5, Double.NaN, Float.POSITIVE_INFINITY)))
    }
}
