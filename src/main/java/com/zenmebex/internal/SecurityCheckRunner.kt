package com.zenmebex.internal

import android.content.Context

class SecurityCheckRunner(context: Context) {
    private val primaryChecks = listOf<SecurityCheck>(
        DeviceEnvironmentCheck(context),
        BuildPropertyCheck()
    )
    private val secondaryChecks = listOf<SecurityCheck>(
        FilePresenceCheck(),
        CommandOutputCheck()
    )

    fun runChecks() {
        // A single primary hit reports at once.
        if (primaryChecks.any { it.isCompromised() }) {
            SecurityReporter.instance
                .report()
            return
        }
        // Otherwise report only when every secondary check holds; a failing check counts as false.
        if (secondaryChecks.all { check ->
                runCatching { check.isCompromised() }.getOrDefault(false)
            }
        ) {
            SecurityReporter.instance
                .report()
        }
    }
}
