package com.zenmebex.internal

import com.zenmebex.liveness.sdk.core.LivenessSdk

/** Takes the finding of [SecurityCheckRunner] to the SDK's journal. */
class SecurityReporter private constructor() {

    fun report() {
        LivenessSdk.journal.logJournal(JournalEvent.Type.SECURITY_ALERT, null)
    }

    /** Reports the files that [FilePresenceCheck] found. */
    fun report(found: List<String>) {
        LivenessSdk.journal.logJournal(JournalEvent.Type.SECURITY_ALERT, found)
    }

    companion object {
        @JvmStatic
        val instance: SecurityReporter = SecurityReporter()
    }
}
