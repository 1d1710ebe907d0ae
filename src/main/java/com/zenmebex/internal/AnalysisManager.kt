/*
 * Turns liveness analysis work into AnalysisResult values. collectAnalyses runs each Snapshot
 * through a path on AnalysisService chosen by its type and turns any exception into a FAILED
 * result. buildAnalysis maps a server AnalysesResponse and its originating Snapshot into one
 * AnalysisResult, linking returned media back to local media by id and by name. The static
 * accessors pack their arguments into an Any? array and route them through getAnalyses with paired
 * integer codes. The companion holds byte tables and two counters that are stepped modulo 128 and
 * shared by every instance.
 */
package com.zenmebex.internal

import analysis.results.Snapshot
import analysis.results.Priority
import analysis.results.AnalysisResult
import analysis.results.AnalysisType
import analysis.results.AnalysisResult2
import analysis.results.Resolution
import analysis.results.MediaItem
import android.os.Process
import android.view.KeyEvent
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.model.AnalysesResponse
import app.decode.ApiException
import analysis.request.UploadStatus
import kotlin.coroutines.Continuation

class AnalysisManager(
    private val service: AnalysisService,
    private val config: OzConfig,
) {

    /**
     * Returns one result per snapshot, in input order. onStatus fires once per snapshot, before
     * that snapshot's work, so an empty list gives no callbacks and an empty result.
     */
    internal fun collectAnalyses(
        onStatus: (UploadStatus) -> Unit,
        list: List<Snapshot>,
    ): List<AnalysisResult> {
        // The counters stay in 0..127. For example, analysisState 100 gives (100 + 67) % 128 = 39.
        callbackState = (analysisState + 67) % 128
        return list.map {
            onStatus.invoke(UploadStatus.AnalysisStarted)
            runCatching {
                // The when is exhaustive over AnalysisType. Only BIOMETRY and QUALITY can produce
                // a real result here.
                val result = when (it.type) {
                    AnalysisType.BIOMETRY -> AnalysisService.getMediaSet(it)
                    AnalysisType.QUALITY -> AnalysisService.runQualityAnalysis(it)
                    // DOCUMENTS never yields a result. It fills os[0] with an error message and
                    // throws ApiException, so runCatching always sends this snapshot to the FAILED
                    // branch below.
                    AnalysisType.DOCUMENTS -> {
                        val os = arrayOfNulls<Any>(1)
                        MediaAnalysisManager.unscrambleString(
                            (Process.myTid() shr 22) + 8,
                            false,
                            KeyEvent.getModifierMetaStateMask().toByte() + 260,
                            13 - ExpandableListView.getPackedPositionType(0L),
                            "",
                            os,
                        )
                        throw ApiException((os[0] as String).intern())
                    }
                }
                // Reached only when the branch above returned without throwing.
                analysisState = (callbackState + 107) % 128
                result
            }.getOrElse { throwable ->
                AnalysisResult(
                    resolution = Resolution.FAILED,
                    type = it.type,
                    priority = it.mode,
                    resultMedia =
                        it.media.map { media ->
                            AnalysisResult2(
                                resolutionValue = Resolution.FAILED,
                                analysisType = it.type,
                                isOnDevice = true,
                                sourceMediaValue = MediaItem(media = media),
                                confidenceValue = null,
                            )
                        },
                    error = AnalysisResult.Error(
                        errorCode = (throwable as? ApiException)?.getApiErrorCode(),
                        errorMessage = throwable.message,
                    ),
                    snapshot = it,
                    params = it.params,
                )
            }
        }
    }

    companion object {
        private var cipherTableA: ByteArray? = null
        private var cipherIndexB: Int = 0
        private var cipherTableC: ByteArray? = null
        private var cipherTableD: ByteArray? = null
        private var cipherOffsetE: Int = 0
        private var cipherLengthF: Int = 0
        private var callbackState: Int = 0
        private var analysisState: Int = 0

        /**
         * os[0] must be an AnalysesResponse, or the cast throws ClassCastException. os[1] may be a
         * Snapshot or null. The resolution is matched ignoring case and falls back to FAILED, so
         * an unknown or null resolution string still produces an error block below.
         */
        internal fun buildAnalysis(os: Array<Any?>): Any {
            val response = os[0] as AnalysesResponse
            val task = os[1] as Snapshot?

            val resolutionState =
                Resolution.values()
                    .firstOrNull { it.name.equals(response.resolution, ignoreCase = true) }
                    ?: Resolution.FAILED
            // The type is matched case-sensitively, unlike the resolution. A response type of
            // "biometry" would fall back to QUALITY.
            val type =
                AnalysisType.values()
                    .find { it.name == response.type }
                    ?: run {
                        callbackState = (analysisState + 85) % 128
                        AnalysisType.QUALITY
                    }

            // If resultsMedia is null, images is null and the plus below is skipped. The
            // snapshot's completedResults are then dropped and resultMedia ends up empty. Each
            // server entry gets the overall resolution and type, with isOnDevice false.
            val images = response.resultsMedia?.map mediaMap@{ data ->
                analysisState = (callbackState + 61) % 128
                return@mediaMap AnalysisResult2(
                    resolutionState,
                    type,
                    false,
                    sourceMediaValue = response.sourceMedia
                        ?.find {
                            // A result links to the first source media whose mediaId equals any of
                            // its three source ids. With no match, sourceMediaValue stays null.
                            data.sourceImageId == it.mediaId ||
                                data.sourceVideoId == it.mediaId ||
                                data.sourceMediaId == it.mediaId
                        }
                        ?.let { mediaData ->
                            val step = analysisState + 21
                            callbackState = step % 128
                            MediaItem(
                                media = task
                                    ?.media
                                    ?.let { media ->
                                        analysisState = (callbackState + 55) % 128
                                        // The local media is found by matching mediaName to the
                                        // server's originalName. A null task or no name match
                                        // leaves media null, but the server's mediaId, type, tags
                                        // and name are still copied.
                                        media.firstOrNull {
                                            it.mediaName == mediaData.originalName
                                        }
                                    }
                                    ?.also { callbackState = (analysisState + 55) % 128 },
                                mediaId = mediaData.mediaId,
                                mediaType = mediaData.mediaType,
                                tags = mediaData.tags,
                                originalName = mediaData.originalName,
                            )
                        },
                    confidenceValue = data.resultsData?.let { resultsData ->
                        callbackState = (analysisState + 67) % 128
                        // Per-media confidence is the spoofing score only. It is null when
                        // resultsData or confidenceSpoofing is absent.
                        resultsData.confidenceSpoofing?.let { spoofing ->
                            val step = analysisState + 95
                            callbackState = step % 128
                            val value = spoofing.toFloat()
                            value
                        }
                    },
                )
            }?.plus(
                task?.let {
                    val step = analysisState + 25
                    callbackState = step % 128
                    // Server-derived entries come first, followed by the snapshot's already
                    // completed results.
                    val extraResults = it.completedResults
                    extraResults
                } ?: emptyList()
            )

            // The priority comes from the snapshot's mode, or DEFAULT when there is no snapshot.
            val inputMedia =
                task?.let {
                    val step = analysisState + 45
                    callbackState = step % 128
                    val mode = it.mode
                    mode
                } ?: Priority.DEFAULT

            // Biometry uses its own score; otherwise the spoofing score or the highest per-media score
            val confidenceValue: Number? = when (type) {
                AnalysisType.BIOMETRY -> response.resultsData?.confidenceBiometry
                else ->
                    response.resultsData?.confidenceSpoofing
                        ?: images
                            ?.mapNotNull {
                                // For example, per-media scores 0.2, null and 0.7 keep 0.2 and
                                // 0.7, and maxOrNull gives 0.7. If every score is null, the
                                // confidence is null.
                                callbackState = (analysisState + 121) % 128
                                it.getConfidenceScore()
                            }
                            ?.maxOrNull()
            }

            // data carries the whole response serialized to JSON with Gson, so fields not mapped
            // here stay available to readers of the result.
            return AnalysisResult(
                resolution = resolutionState,
                type = type,
                priority = inputMedia,
                resultMedia = images
                    ?: emptyList(),
                confidenceScore = confidenceValue?.toFloat(),
                analysesId = response.analyseId,
                error = if (resolutionState == Resolution.FAILED) {
                    // An error is attached only for FAILED. It carries the server's code and
                    // message, either of which may be null.
                    AnalysisResult.Error(
                        errorCode = response.errorCode,
                        errorMessage = response.errorMessage,
                    )
                } else {
                    null
                },
                data = GsonProvider.getGson().toJson(response),
                params = task?.params,
            )
        }

        /**
         * Packs the manager into a one-element array and forwards it with its pair of codes. The
         * returned value is cast to OzConfig, so any other type fails with ClassCastException.
         */
        @JvmStatic
        fun configOf(manager: AnalysisManager): OzConfig {
            val os = arrayOf<Any?>(manager)
            val seed = AnalysisResult.Error.Seed.value()
            return getAnalyses(
                2083096548,
                AnalysisResult.Error.Seed.value(),
                AnalysisResult.Error.Seed.value(),
                -2083096546,
                seed,
                AnalysisResult.Error.Seed.value(),
                os,
            ) as OzConfig
        }

        /**
         * The five arguments go into the array in a fixed order. The routed body reads them by
         * position, so that order must not change.
         */
        @JvmStatic
        fun analyzeContainer(
            manager: AnalysisManager,
            container: DataContainer,
            value: String,
            onStatus: (UploadStatus) -> Unit,
            continuation: Continuation<*>,
        ): Any? {
            val os = arrayOf<Any?>(manager, container, value, onStatus, continuation)
            val seed = AnalysisResult.Error.Seed.value()
            return getAnalyses(
                -906266468,
                AnalysisResult.Error.Seed.value(),
                AnalysisResult.Error.Seed.value(),
                906266473,
                seed,
                AnalysisResult.Error.Seed.value(),
                os,
            )
        }

        /**
         * Same routing as analyzeContainer, with the manager, the video and the continuation
         * packed in that order.
         */
        @JvmStatic
        fun processVideo(
            manager: AnalysisManager,
            video: OzAbstractMedia.OzVideo,
            continuation: Continuation<*>,
        ): Any? {
            val os = arrayOf<Any?>(manager, video, continuation)
            val seed = AnalysisResult.Error.Seed.value()
            return getAnalyses(
                -2109050835,
                AnalysisResult.Error.Seed.value(),
                AnalysisResult.Error.Seed.value(),
                2109050836,
                seed,
                AnalysisResult.Error.Seed.value(),
                os,
            )
        }

        // Decodes a string from the byte table C; each byte becomes one char
        private fun decodeLiteral(i: Int, s: Short, b1: Byte): String {
            // The output length is 1 - 2*i, so i must be zero or negative; i = -3 gives 7 bytes.
            // The first byte is 108 - b1. Each later byte adds the next table byte, read from
            // index s*4 + 4 onward, to a running sum that wraps through toByte.
            val i1 = s * 4 + 4
            var i2 = 108 - b1
            val i3 = i * 2
            val bs = cipherTableC
            val bs1 = ByteArray(1 - i3)
            val i4 = 0 - i3
            var i5: Int
            var i1v = i1
            if (bs == null) {
                i5 = 0
                i2 = i1v + i2
                i1v++
            } else {
                i5 = 0
            }
            while (true) {
                bs1[i5] = i2.toByte()
                if (i5 == i4) {
                    return String(bs1, Charsets.ISO_8859_1)
                }
                val b2 = bs!![i1v]
                i5++
                i2 += b2
                i1v++
            }
        }

        // Decodes a string from the byte table A into os[0]
        private fun decodeStringA(b1: Byte, i: Int, b2: Byte, os: Array<Any?>) {
            // The output length is 15 - 4*i; i = 2 gives 7 bytes. The first byte is b2*38 + 65.
            // Each later byte adds the next table byte minus 3, read from index b1*2 + 4 onward.
            var i1 = b2 * 38 + 65
            val i2 = i * 4
            var i3 = b1 * 2 + 4
            val bs = cipherTableA
            val bs1 = ByteArray(15 - i2)
            val i4 = 14 - i2
            var i5 = -1
            if (bs == null) {
                i3++
                i1 = i4 + i1 - 3
            }
            while (true) {
                i5++
                bs1[i5] = i1.toByte()
                if (i5 == i4) {
                    os[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                val b3 = bs!![i3]
                i3++
                i1 = i1 + b3 - 3
            }
        }

        // Decodes a string from the byte table D into os[0]
        private fun decodeStringD(s: Short, i: Int, b1: Byte, os: Array<Any?>) {
            // The output length is i + 2. i1 is incremented before each read, so reading starts at
            // index 104 - 10*s. Each later byte adds that table byte minus 2 to the running value.
            var i1 = 103 - s * 10
            val i2 = i + 2
            val bs = cipherTableD
            var i3 = 115 - b1 * 2
            val bs1 = ByteArray(i2)
            var i4: Int
            if (bs == null) {
                i3 = i3 + i1 - 2
                i4 = 0
            } else {
                i4 = 0
            }
            while (true) {
                val i5 = i4 + 1
                bs1[i4] = i3.toByte()
                if (i5 == i2) {
                    os[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                i1++
                i3 = i3 + bs!![i1] - 2
                i4 = i5
            }
        }

        @JvmStatic
        fun initTableA() {
            // The decoders read their tables through !! once past the first byte. Each init must
            // therefore run before its decoder is asked for more than one byte.
            cipherTableA = ByteArray(0)
            cipherIndexB = 88
        }

        @JvmStatic
        fun initTableD() {
            cipherTableD = ByteArray(0)
            cipherOffsetE = 170
        }

        @JvmStatic
        fun initTableC() {
            cipherTableC = ByteArray(0)
            cipherLengthF = 205
        }

        // Picks the outlined body of an accessor's call by its codes: the call-routing math of the
        // obfuscated accessors, not in this build.
        private fun getAnalyses(code: Int, saltFirst: Int, saltSecond: Int, codeCheck: Int, saltThird: Int, saltFourth: Int, args: Array<Any?>): Any? =
            throw HiddenStringsNotDecoded()

        /**
         * The declared RuntimeException return type lets callers write throw rethrow(t). The
         * function itself never returns normally.
         */
        private fun rethrow(thrown: Throwable): RuntimeException {
            throw thrown
        }
    }
}
