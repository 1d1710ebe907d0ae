package com.zenmebex.internal

import android.content.Context
import android.util.Log
import com.zenmebex.liveness.sdk.network.AnalysisParams
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's journal (LivenessSdk.journal): one line a logged event in a file of the app's files
 * folder, read and cleared by [JournalActivity]. The routing set from the rules decides whether
 * events are kept.
 */
class EventJournalUploader(context: Context) {

    private val file = File(context.filesDir, FILE_NAME)
    private val lock = Any()

    @Volatile
    var routing: JournalMode = JournalMode.DEFAULT
        private set

    /** The connection that the journal's events are sent over, once set. */
    @Volatile
    var connection: AnalysisParams? = null
        private set

    fun setRouting(mode: JournalMode) {
        routing = mode
    }

    fun connect(params: AnalysisParams) {
        connection = params
    }

    fun logJournal(type: Enum<*>, data: Any?, time: Long = System.currentTimeMillis(), isMandatory: Boolean = true) {
        if (routing == JournalMode.OFF && !isMandatory) return
        write(time, type.name, data?.toString())
    }

    fun logError(message: String?, details: Any? = null) {
        Log.e(TAG, message ?: "")
        write(System.currentTimeMillis(), JournalEvent.Type.ERROR.name, listOfNotNull(message, details?.toString()).joinToString(" "))
    }

    fun readText(): String = synchronized(lock) { if (file.exists()) file.readText() else "" }

    fun clear() {
        synchronized(lock) { file.delete() }
    }

    private fun write(time: Long, kind: String, text: String?) {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(time))
        synchronized(lock) { file.appendText("$stamp $kind ${text ?: ""}\n") }
    }

    private companion object {
        const val TAG = "OzJournal"
        const val FILE_NAME = "oz_journal.txt"
    }
}
