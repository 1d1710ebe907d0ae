/*
 * Turns raw maps into an ArrayList of SessionToken, each pairing a "hash" string with an expiry
 * Date from UTC epoch milliseconds; a null input list gives null.
 */
package liveness.ui.customization

import com.zenmebex.liveness.sdk.network.SessionToken
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

internal object ExpiringHashParser {
    // Entries with a missing or mistyped "hash" / "expired_at" are skipped
    fun parseHashes(hashesList: List<Map<*, *>>?) = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        .let { calendar ->
            hashesList?.mapNotNull {
                runCatching {
                    SessionToken(
                        it["hash"] as String,
                        calendar.apply {
                            // One calendar is reused for every entry, but .time returns a new
                            // Date, so each token keeps its own instant.
                            timeInMillis = it["expired_at"] as Long
                        }.time
                    )
                }.getOrNull()
            }?.let(::ArrayList)
        }
}
