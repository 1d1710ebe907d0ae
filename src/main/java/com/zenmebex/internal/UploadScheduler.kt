/*
 * Runs a background loop that reads stored event batches, decodes and decrypts each entry into a
 * LogEvent shifted by a time offset, and passes them to LivenessSdk for upload. After a successful
 * send the batch is deleted from storage. After a failed send the loop backs off exponentially,
 * and it stops after ten failed uploads in a row. The time offset is fetched once for a run of
 * back-to-back batches and cleared whenever the loop goes idle.
 */
package com.zenmebex.internal

import android.util.Base64
import com.zenmebex.liveness.sdk.core.LivenessSdk
import com.zenmebex.liveness.sdk.core.ResultCallback
import errors.SdkError
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Duration.Companion.hours
import java.util.LinkedHashSet

internal class UploadScheduler(
    private val scope: CoroutineScope,
    private val dispatchers: DispatcherProvider,
    private val storage: MediaIdStore
) {

    companion object {
        val POLL_INTERVAL: Duration = 30.seconds
        val MAX_RETRY_DELAY: Duration = 1.hours
    }

    fun startUpload() {
        scope.launch(dispatchers.background()) {
            delay(2.seconds)
            // Events that must not be sent again because their batch could not be removed
            val skippedEvents = LinkedHashSet<String>()
            // Reused while batches are fetched back to back, and reset to null before each idle
            // wait so the next run asks TimeSync again.
            var timeOffset: Long? = null
            var failedCount = 0
            var retryDelay = POLL_INTERVAL
            // A successful send resets failedCount, so only ten consecutive failures end the loop.
            while (isActive && failedCount < 10) {
                // A query that throws yields null and is handled like an empty store, so the loop
                // simply waits.
                val batch = runCatching { storage.query() }.getOrNull()
                var hasMore = false
                if (batch != null && batch.list.isNotEmpty()) {
                    val offset = timeOffset ?: TimeSync.getOffset()
                    timeOffset = offset
                    val events = ArrayList<LogEvent>()
                    for (encoded in batch.list.filter { !skippedEvents.contains(it) }) {
                        // Stored events are Base64 of encrypted Base64 JSON
                        val event = runCatching {
                            val encrypted = Base64.decode(encoded, Base64.DEFAULT)
                            val json = String(
                                Base64.decode(ProcessConnectionCipher.decryptConnection(encrypted), Base64.DEFAULT),
                                Charsets.UTF_8
                            )
                            val parsed: LogEvent = GsonProvider.getGson().fromJson(json, LogEvent::class.java)
                            parsed.copy(timestamp = parsed.timestamp + offset)
                        }.getOrNull()
                        // Entries that fail to decode or parse are dropped, yet they are still
                        // deleted with their batch once the rest is sent.
                        if (event != null) {
                            events.add(event)
                        }
                    }
                    // A batch with no readable or unskipped entries counts as sent, so it is
                    // deleted without calling the SDK.
                    val sent = events.isEmpty() || sendEvents(events)
                    if (sent) {
                        failedCount = 0
                        retryDelay = POLL_INTERVAL
                        // If deletion fails, the entries are remembered so later queries filter
                        // them out instead of uploading them twice.
                        runCatching { storage.delete(batch.mediaId) }
                            .onFailure { skippedEvents.addAll(batch.list) }
                    } else {
                        failedCount++
                    }
                    // The next batch is fetched without waiting only when this one was sent and
                    // batch.flag is set.
                    hasMore = sent && batch.flag
                }
                if (!hasMore) {
                    timeOffset = null
                    val wait: Duration
                    if (failedCount > 0) {
                        // Exponential backoff after failed uploads
                        wait = retryDelay
                        // Starting at 30s, failed waits go 30, 60, 120, 240, 480, 960, 1920
                        // seconds, then 3840 is capped to 3600.
                        retryDelay = (retryDelay * 2).coerceAtMost(MAX_RETRY_DELAY)
                    } else {
                        wait = POLL_INTERVAL
                    }
                    delay(wait)
                }
                // Lets other coroutines run and checks for cancellation between back-to-back
                // batches.
                yield()
            }
        }
    }

    /**
     * Turns the SDK's callback into a suspending result: true from onSuccess, false from onError.
     */
    private suspend fun sendEvents(events: List<LogEvent>): Boolean = suspendCoroutine { continuation ->
        LivenessSdk.sendEvents(events, object : ResultCallback<Unit> {
            override fun onError(error: SdkError) {
                continuation.resume(false)
            }

            override fun onSuccess(result: Unit) {
                continuation.resume(true)
            }
        })
    }
}
