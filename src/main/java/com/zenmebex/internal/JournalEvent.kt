/*
 * Lists the kinds and payloads of journal entries. EventJournalUploader.logJournal writes an entry
 * as the enum's name followed by its data's toString, so the generated toString of these data
 * classes is the text stored in the journal file. Data, NetworkDetails, Failure, EventData and
 * Payload default every field to null, so callers name only the fields an event has.
 */
package com.zenmebex.internal

/** Kinds and data of the entries that the SDK writes to its journal ([EventJournalUploader]). */
object JournalEvent {

    /**
     * logJournal writes the constant's name and logError writes ERROR, so renaming a constant
     * changes the journal's text.
     */
    enum class Type {
        NETWORK_REQUEST, NETWORK_RESPONSE, EVENT_SESSION, PINNING_SUCCESS, SECURITY_ALERT, ERROR,
        ANALYSIS_STARTED, ANALYSIS_FINISHED
    }

    enum class Key { MEDIA_PROCESSING }

    /**
     * A data class's toString lists every field, so unset fields appear as field=null in the
     * entry.
     */
    data class Data(
        val requestBody: String? = null,
        val host: String? = null,
        val method: Any? = null,
        val requestJson: Any? = null,
        val multipartJson: Any? = null,
        val headerValue: String? = null,
        val responseJson: Any? = null,
        val responseCode: Int? = null,
        val skipWritingKey: Boolean? = null,
        val request: Any? = null,
        val result: Any? = null
    ) {
        data class NetworkDetails(
            val headerValue: String? = null,
            val errorCode: Any? = null,
            val responseJson: Any? = null,
            val code: Int? = null
        )

        data class Failure(val action: String? = null, val reason: String? = null, val stackTrace: String? = null)
    }

    data class EventData(val pins_: Any? = null, val url: Any? = null, val requestMode: Any? = null)

    data class Payload(val node: String? = null, val tree: String? = null) {
        /** An analysis request as the journal keeps it: its analyses, its media and the run it belongs to. */
        data class Summary(
            val locals: List<Entry>,
            val tags: List<Tagged>,
            val threadUuid: String?,
            val userGuid: String?,
            val retried: Boolean
        ) {
            data class Entry(val type: String, val mode: String, val media: List<String>)

            data class Tagged(val tag: String, val storage: String, val name: String)
        }
    }
}
