/*
 * Runs one analysis request from start to finish and reports its outcome. analyze first validates
 * the media. It then runs on-device and hybrid snapshots locally and turns hybrid entries that did
 * not succeed into new server snapshots. Next it uploads either media or a data container, starts
 * the server analyses and waits for their results, then folds everything into one FolderAnalysis.
 * The private helpers hand each step to MediaAnalysisManager, AnalysisRunner, AnalysisService and
 * AnalysisManager, which are all built from the same constructor arguments. Two private cipher
 * objects rebuild the validation error text and the error journal text through reflective calls,
 * and rethrowCause surfaces the cause of a failed reflective call.
 */
package com.zenmebex.internal

import analysis.results.Priority
import analysis.results.AnalysisResult
import analysis.results.AnalysisType
import analysis.results.FolderAnalysis
import analysis.results.Resolution
import analysis.results.AnalysisResult2
import analysis.results.Snapshot
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.TaskHandle
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import com.zenmebex.liveness.sdk.core.StatusListeners.statusListener
import com.zenmebex.liveness.sdk.customization.OzConfig
import com.zenmebex.liveness.sdk.network.OzNetworkApi
import app.decode.ApiException
import com.zenmebex.liveness.sdk.core.model.DataContainer
import java.lang.reflect.Method
import analysis.results.MediaItem
import kotlinx.coroutines.CoroutineScope
import analysis.request.AnalysisListener
import analysis.request.AnalysisRequest
import analysis.request.UploadStatus

/**
 * Holds the network API, journal, config and scope used by every step; the collaborator fields
 * below are built from these same instances.
 */
class AnalysisProcessor(
    private val api: OzNetworkApi,
    private val journal: EventJournalUploader,
    private val contextHolder: ContextHolder,
    private val config: OzConfig,
    private val scope: CoroutineScope,
    private val mediaProcessor: MediaProcessor,
) {

    /**
     * Запуск анализа.
     * @param request Запрос на анализ.
     * @param listener Получатель статуса, результата и ошибки.
     */
    fun analyze(request: AnalysisRequest, listener: AnalysisListener): TaskHandle {
        // The first lambda is the work. The FolderAnalysis it returns is the value the success
        // callback below casts back, and an ApiException goes to the error callback.
        return scope.wrapSuspension(
            {
                beginAnalysis(request)
                // Adapter that gives every step one function type for progress and forwards each
                // status to the listener's onStatus.
                val progress: (UploadStatus) -> Unit = { status -> listener.onStatus(status) }
                // Snapshots are split by mode; hybrid ones run on the device first and may go to
                // the server afterwards.
                val serverSnapshots = request.analyses.filter { it.mode == Priority.SERVER_BASED }
                val hybridSnapshots = request.analyses.filter { it.mode == Priority.HYBRID }
                val onDeviceSnapshots = request.analyses.filter { it.mode == Priority.ON_DEVICE }
                // Every media of every snapshot is checked before anything is journaled or
                // uploaded. Media whose validate() answers true are skipped; the first one that
                // fails stops the whole analysis with an IllegalStateException.
                for (media in request.analyses.flatMap { it.media }) {
                    if (media.validate()) continue
                    val out = arrayOfNulls<Any>(1)
                    // The exception text is rebuilt into the single slot of out; the platform
                    // calls in the arguments supply its shift and length.
                    AnalysisMessageCipher.decode(
                        (64 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(),
                        View.combineMeasuredStates(0, 0) + 29,
                        "",
                        out,
                    )
                    throw IllegalStateException((out[0] as String).intern())
                }
                // Logged only after validation has passed, so a rejected request leaves no start
                // event in the journal.
                journal.logJournal(
                    JournalEvent.Type.ANALYSIS_STARTED,
                    JournalEvent.Data(request = journalRequestInfo(request)),
                )
                // On-device and hybrid snapshots run one group after the other and report through
                // the same progress function.
                val onDeviceResults = runOnDevice(progress, onDeviceSnapshots)
                val hybridResults = runOnDevice(progress, hybridSnapshots)
                val resolvedHybridResults = ArrayList<AnalysisResult>()
                val hybridServerSnapshots = ArrayList<Snapshot>()
                // Hybrid results that are not successful on the device are sent to the server again
                for (result in hybridResults) {
                    // Each hybrid result's entries are split: any resolution other than SUCCESS
                    // counts as pending. For example, entries SUCCESS, FAILED, SUCCESS give 1
                    // pending and 2 resolved.
                    val pending = ArrayList<AnalysisResult2>()
                    val resolved = ArrayList<AnalysisResult2>()
                    for (entry in result.resultMedia) {
                        if (entry.getResolution() != Resolution.SUCCESS) {
                            pending.add(entry)
                        } else {
                            resolved.add(entry)
                        }
                    }
                    val snapshot: Snapshot?
                    if (pending.isNotEmpty()) {
                        // Only the source media of pending entries are resent. mapNotNull drops
                        // entries that have no source media or no media, and a null params map
                        // becomes empty.
                        val media = pending.mapNotNull { it.getSourceMedia()?.getMedia() }
                        snapshot = Snapshot(result.type, result.priority, media, result.params ?: emptyMap())
                        // The device-side successes travel with the new snapshot, so they stay
                        // attached when the server answers for it.
                        snapshot.completedResults = resolved
                    } else {
                        // A hybrid result whose entries all succeeded, or that has no entries,
                        // stays a local result and creates no server snapshot.
                        resolvedHybridResults.add(result)
                        snapshot = null
                    }
                    if (snapshot != null) {
                        hybridServerSnapshots.add(snapshot)
                    }
                }
                // Server snapshots come first, then the hybrid leftovers. When this list is empty
                // no hybrid leftover exists, so resolvedHybridResults then holds every hybrid
                // result.
                var serverQueue: List<Snapshot> = serverSnapshots + hybridServerSnapshots
                // With lossless frames on, each media of a QUALITY snapshot is followed by the
                // frames extracted from it. For example, media A and B with one frame each become
                // A, A1, B, B1. Other snapshot types are kept as they are.
                if (config.useLosslessFrames) {
                    serverQueue = serverQueue.map { snapshot ->
                        if (snapshot.type == AnalysisType.QUALITY) {
                            val media = ArrayList<OzAbstractMedia>()
                            for (item in snapshot.media) {
                                media.addAll(listOf(item) + item.extractLosslessFrame(config))
                            }
                            snapshot.copy(media = media)
                        } else {
                            snapshot
                        }
                    }
                }
                val container = request.container
                val outcome: Pair<String?, List<AnalysisResult>>
                // A data container replaces media upload. Authorization is checked first, the
                // container goes into the request's folder or a new one, and results are fetched
                // with an empty id map. The device results computed above are not part of this
                // outcome.
                if (container != null) {
                    if (!api.isAuthorized()) {
                        throw NotAuthorizedException()
                    }
                    val folderId = uploadContainer(container, request.folderId, progress)
                    outcome = Pair(folderId, requestResults(folderId, emptyMap()))
                } else {
                    // The upload list holds the server media, the hybrid media the runner picks
                    // using the request's mediaToUpload set, and on-device media only when the API
                    // is authorized. uploadMedia later removes duplicates.
                    val serverMedia = serverQueue.flatMap { it.media }
                    val uploadList = serverMedia + collectHybridMedia(hybridResults, request.mediaToUpload.toSet()) +
                        (if (api.isAuthorized()) collectOnDeviceMedia(onDeviceSnapshots) else emptyList())
                    // Nothing is sent when there is nothing to upload and either no folder was
                    // given or no server work exists. The folder id is then null, and all device
                    // results are returned, hybrid ones included.
                    if (uploadList.isEmpty() && (request.folderId == null || serverQueue.isEmpty())) {
                        outcome = Pair(null, onDeviceResults + hybridResults)
                    } else {
                        // From here a server round trip is needed, so an unauthorized API fails
                        // with NotAuthorizedException before any upload starts.
                        if (!api.isAuthorized()) {
                            throw NotAuthorizedException()
                        }
                        val (folderId, uploaded) = uploadMedia(uploadList, request.metadata, request.folderId, progress)
                        // Upload-only case: the media reach the folder, but no server analysis is
                        // started.
                        if (serverQueue.isEmpty()) {
                            outcome = Pair(folderId, onDeviceResults + resolvedHybridResults)
                        } else {
                            // The status is reported before the analyses start. The answered ids
                            // map each server analysis to its snapshot for the result wait.
                            progress(UploadStatus.AnalysisStarted)
                            val analysisIds = startServerAnalyses(serverQueue, folderId, uploaded)
                            val serverResults = requestResults(folderId, analysisIds)
                            // Results are ordered as server results, then resolved hybrid results,
                            // then on-device results.
                            outcome = Pair(folderId, serverResults + resolvedHybridResults + onDeviceResults)
                        }
                    }
                }
                val (folderId, results) = outcome
                // Runs only when every step above succeeded; any exception skips it.
                finishAnalysis(request)
                // The folder's resolution is the greatest of the results' resolutions in
                // Resolution's natural order; an empty list gives NOT_PERFORMED.
                val resolution = results.maxOfOrNull { it.resolution } ?: Resolution.NOT_PERFORMED
                FolderAnalysis(folderId, resolution, results)
            },
            statusListener(
                { value: Any? ->
                    val result = value as FolderAnalysis
                    // The finish event is journaled before the listener sees the result.
                    journal.logJournal(
                        JournalEvent.Type.ANALYSIS_FINISHED,
                        JournalEvent.Data(result = result),
                    )
                    listener.onAnalysisResult(result)
                },
                { error: ApiException ->
                    val prefix = arrayOfNulls<Any>(1)
                    // The journal line is built as rebuilt prefix, then error message, then
                    // rebuilt suffix, then stack trace. Each rebuilt piece arrives in its own
                    // one-slot array.
                    ErrorMessageCipher.decode(
                        27 - Color.blue(0),
                        (2668 - signOf(SystemClock.uptimeMillis())).toChar(),
                        1 - signOf(SystemClock.uptimeMillis()),
                        prefix,
                    )
                    val text = (prefix[0] as String).intern()
                    val message = error.message
                    val suffix = arrayOfNulls<Any>(1)
                    ErrorMessageCipher.decode(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 10,
                        (TextUtils.indexOf("", '0') + 25776).toChar(),
                        signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 27,
                        suffix,
                    )
                    // Logging happens before onError, so the journal holds the error even if the
                    // listener throws.
                    journal.logError(text + message + (suffix[0] as String).intern() + error.stackTraceToString())
                    listener.onError(error)
                },
            ),
        )
    }

    // The parts of the processor whose bodies other files hold under other names.
    private val parts = MediaAnalysisManager(api, journal, contextHolder, config)
    /**
     * Must stay after parts: properties initialize in declaration order, and runner reads parts
     * when it is built.
     */
    private val runner = AnalysisRunner(parts, contextHolder, config, scope, mediaProcessor)
    /**
     * Created on first use only. The first access to onDevice also creates it, because
     * AnalysisManager takes it as an argument.
     */
    private val service by lazy { AnalysisService(api, journal, contextHolder, config, scope, mediaProcessor) }
    private val onDevice by lazy { AnalysisManager(service, config) }

    // Its body is lost, and no other file holds it.
    private fun beginAnalysis(request: AnalysisRequest) {}

    // Deletes the request's media files once the analysis is done.
    private fun finishAnalysis(request: AnalysisRequest) = MediaAnalysisManager.dispatchRequest(parts, request)

    /**
     * Summary of the request's media set for the start event, taken from MediaAnalysisManager's
     * extension.
     */
    private fun journalRequestInfo(request: AnalysisRequest) = with(MediaAnalysisManager) { request.toMediaSetSummary() }

    /**
     * An empty group answers an empty list without touching onDevice, so the lazy AnalysisManager
     * is never built when no on-device or hybrid snapshot exists.
     */
    private fun runOnDevice(progress: (UploadStatus) -> Unit, snapshots: List<Snapshot>): List<AnalysisResult> =
        if (snapshots.isEmpty()) emptyList() else onDevice.collectAnalyses(progress, snapshots)

    /**
     * toMutableSet hands the runner a new set, so changes it makes do not reach the caller's set.
     */
    private suspend fun collectHybridMedia(results: List<AnalysisResult>, media: Set<OzAbstractMedia>): List<OzAbstractMedia> =
        runner.collectMedia(results, media.toMutableSet())

    /**
     * The manager answers an untyped value, which is cast to a media list; this is called only
     * when the API is authorized.
     */
    @Suppress("UNCHECKED_CAST")
    private fun collectOnDeviceMedia(snapshots: List<Snapshot>): List<OzAbstractMedia> =
        MediaAnalysisManager.buildMediaListBody(arrayOf(parts, snapshots)) as List<OzAbstractMedia>

    /**
     * Adapts the manager's untyped progress callback; a status that is not an UploadStatus makes
     * the cast throw ClassCastException.
     */
    private suspend fun uploadContainer(container: DataContainer, folderId: String?, progress: (UploadStatus) -> Unit): String =
        parts.uploadContainer(container, folderId) { status: Any? -> progress(status as UploadStatus) }

    // Uploads the media into a new folder (no media: the request's folder [folderId]); answers its id and the media as the server keeps them.
    private suspend fun uploadMedia(
        media: List<OzAbstractMedia>,
        metadata: Map<String, Any?>,
        folderId: String?,
        progress: (UploadStatus) -> Unit,
    ): Pair<String, List<MediaItem>> {
        // An empty list with a known folder skips the network call entirely. An empty list without
        // a folder still reaches api.uploadMedia.
        if (media.isEmpty() && folderId != null) return folderId to emptyList()
        // distinct keeps the first occurrence of each media by equals, in the original order.
        val sent = media.distinct()
        val response = api.uploadMedia(sent, metadata, progress)
        // zip pairs by position and stops at the shorter list: 3 sent and 2 stored give 2 items,
        // and a null stored list gives none.
        val items = sent.zip(response.media.orEmpty()) { item, stored ->
            MediaItem(item, stored.mediaId, stored.mediaType, stored.tags, stored.originalName)
        }
        return response.folderId to items
    }

    /**
     * The answered map is keyed by nullable analysis id and names the snapshot each id belongs to;
     * requestResults consumes it.
     */
    private suspend fun startServerAnalyses(snapshots: List<Snapshot>, folderId: String, uploaded: List<MediaItem>): Map<String?, Snapshot> =
        service.buildRequests(snapshots, folderId, uploaded)

    /**
     * Waits for the folder's results through the runner; the container branch passes an empty map
     * here.
     */
    private suspend fun requestResults(folderId: String, analysisIds: Map<String?, Snapshot>): List<AnalysisResult> =
        runner.fetchWithTimeout(folderId, analysisIds)

    companion object
}

// Decodes the protected message strings of the analysis flow.
private object AnalysisMessageCipher {
    /**
     * Per-byte steps for methodName, read only when a name is longer than one byte.
     */
    private val nameBytes = byteArrayOf()
    /**
     * Character grid stored row by row, with side size; each entry is mapped through a reflective
     * call before use.
     */
    private val alphabet = charArrayOf()
    /**
     * Passed through the same reflective call as the grid; the code of the char it answers becomes
     * the grid side, size.
     */
    private const val KEY = '\u1344'

    /**
     * Rebuilds length chars from text and stores the string in out[0]. text must be non-null and
     * hold at least length chars whenever length is positive.
     */
    fun decode(shift: Byte, length: Int, text: String?, out: Array<Any?>) {
        val chars = text?.toCharArray()
        // State shared with the reflective calls: they read the current pair and write its rows
        // and columns, and the loop reads the index back from it.
        val state = PairCipherState()
        var table = alphabet
        val mapped = CharArray(table.size)
        for (i in table.indices) {
            mapped[i] = rethrowCause {
                // A cached Method is looked up by id. load runs only when find answers null, and
                // it takes the numbers, a one-byte name and the parameter types.
                var method = ReflectionCache.find(1934443532)
                if (method == null) {
                    method = ReflectionCache.load(
                        (KeyEvent.getMaxKeyCode() shr 16) + 4652,
                        View.resolveSizeAndState(0, 0, 0) + 40,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                        -1718874058,
                        false,
                        methodName(0, 0, 2),
                        arrayOf<Class<*>>(Int::class.java),
                    )
                }
                (method as Method).invoke(null, table[i].code) as Char
            }
        }
        // From here on, table holds the mapped grid rather than the raw alphabet.
        table = mapped
        val key = rethrowCause {
            var method = ReflectionCache.find(1934443532)
            if (method == null) {
                method = ReflectionCache.load(
                    4652 - TextUtils.indexOf("", "", 0, 0),
                    40 - ExpandableListView.getPackedPositionGroup(0L),
                    TextUtils.indexOf("", "", 0, 0).toChar(),
                    -1718874058,
                    false,
                    methodName(0, 0, 2),
                    arrayOf<Class<*>>(Int::class.java),
                )
            }
            (method as Method).invoke(null, KEY.code) as Char
        }
        val size = key.code
        val result = CharArray(length)
        var end = length
        // For an odd length the last char is decoded alone by subtracting shift. For example,
        // length 5 sets end to 4, decodes result[4], and leaves pairs 0–1 and 2–3 for the loop.
        if (length % 2 != 0) {
            end = length - 1
            result[end] = (chars!![end].code - shift).toChar()
        }
        // Lengths 0 and 1 contain no pairs, so the loop is skipped.
        if (end > 1) {
            var position = 0
            while (true) {
                // The index goes through state so that the reflective calls below see the pair's
                // position.
                state.index = position
                val index = state.index
                if (index >= end) {
                    break
                }
                val first = chars!![index]
                state.first = first
                val second = chars[index + 1]
                state.second = second
                // A pair of equal chars is only shifted back; the grid is not used.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                } else {
                    // This reflective call fills state with the pair's rows and columns in the
                    // size-wide grid and answers a column, which is compared with the first
                    // column.
                    val column = rethrowCause {
                        var method = ReflectionCache.find(-1112602864)
                        if (method == null) {
                            val objectType = Any::class.java
                            val intType = Int::class.java
                            method = ReflectionCache.load(
                                1564 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                37 - Gravity.getAbsoluteGravity(0, 0),
                                TextUtils.indexOf("", "", 0, 0).toChar(),
                                1466848042,
                                false,
                                methodName(0, 0, 1),
                                arrayOf<Class<*>>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType,
                                ),
                            )
                        }
                        (method as Method).invoke(
                            null, state, state, size, state, state, size, state, state, size, state, state, size,
                            state,
                        ) as Int
                    }
                    val firstColumn = state.firstColumn
                    if (column == firstColumn) {
                        val firstIndex = rethrowCause {
                            var method = ReflectionCache.find(-733282636)
                            if (method == null) {
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                method = ReflectionCache.load(
                                    TextUtils.getTrimmedLength("") + 3443,
                                    46 - signOf(ViewConfiguration.getScrollFriction()),
                                    (KeyEvent.getModifierMetaStateMask().toByte() + 11315).toChar(),
                                    1049340558,
                                    false,
                                    methodName(0, 0, 0),
                                    arrayOf<Class<*>>(
                                        objectType, objectType, intType, intType, objectType, objectType, intType,
                                        intType, objectType, intType, objectType,
                                    ),
                                )
                            }
                            (method as Method).invoke(
                                null, state, state, size, size, state, state, size, size, state, size, state,
                            ) as Int
                        }
                        // Grid cells are stored row-major, so row r and column c sit at r * size +
                        // c; with size 5, row 2 column 3 is cell 13.
                        val secondIndex = state.secondRow * size + state.firstColumn
                        val at = state.index
                        result[at] = table[firstIndex]
                        result[at + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // For a pair in one row, both columns are replaced through
                        // CipherMath.shift with step 1. The first output then takes the shifted
                        // second column and the second output the shifted first column.
                        if (firstRow == secondRow) {
                            val secondColumn = CipherMath.shift(state.secondColumn, size, 1, size)
                            state.secondColumn = secondColumn
                            val shiftedFirstColumn = CipherMath.shift(firstColumn, size, 1, size)
                            state.firstColumn = shiftedFirstColumn
                            val at = state.index
                            result[at] = table[firstRow * size + secondColumn]
                            result[at + 1] = table[secondRow * size + shiftedFirstColumn]
                        } else {
                            // Otherwise each output keeps its own cell: the first from the first
                            // row and column, the second from the second row and second column.
                            val secondIndex = secondRow * size + state.secondColumn
                            val at = state.index
                            result[at] = table[firstRow * size + firstColumn]
                            result[at + 1] = table[secondIndex]
                        }
                    }
                }
                // The next pair starts two past state.index, so the loop follows whatever index
                // the state holds.
                position = state.index + 2
            }
        }
        // The final mask covers all length chars, including an odd last char decoded before the
        // loop.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    /**
     * The first byte is 111 - start * 2, and each later byte adds the next nameBytes entry. Every
     * call here passes count 0, so the name is one byte long and nameBytes is not read.
     */
    private fun methodName(first: Int, count: Int, start: Int): String {
        var index = 4 - first * 2
        val source = nameBytes
        val last = count * 3
        var value = 111 - start * 2
        val bytes = ByteArray(last + 1)
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            position++
            value += source[index]
            index++
        }
    }
}

// Decodes the protected message strings of the error report.
private object ErrorMessageCipher {
    /**
     * Per-byte steps for methodName, read only when a name is longer than one byte.
     */
    private val nameBytes = byteArrayOf()
    /**
     * Feeds the name arguments: 63 and 1 is 1 and 63 and 3 is 3, and each offset derived from them
     * is 0.
     */
    private const val NAME_SEED = 63
    /**
     * Source chars; decode reads length of them starting at offset.
     */
    private val alphabet = charArrayOf()
    /**
     * Fixed value passed to the mixing step for every char.
     */
    private const val KEY = 5975564492113977762L

    /**
     * Works in two passes: the first turns each source char into a Long, the second narrows each
     * Long to a char. The resulting string is stored in out[0].
     */
    fun decode(length: Int, salt: Char, offset: Int, out: Array<Any?>) {
        // The cursor's index is advanced only by the third reflective call, which takes the cursor
        // twice; both loops end when that index reaches length.
        val cursor = CipherCursor()
        val values = LongArray(length)
        cursor.index = 0
        while (true) {
            val index = cursor.index
            if (index >= length) {
                break
            }
            // offset + index must lie inside alphabet, or ArrayIndexOutOfBoundsException ends the
            // decode.
            val source = alphabet[offset + index]
            val expanded = rethrowCause {
                var method = ReflectionCache.find(-572730255)
                if (method == null) {
                    val low = NAME_SEED and 1
                    val high = low - 1
                    method = ReflectionCache.load(
                        3188 - ExpandableListView.getPackedPositionGroup(0L),
                        45 - signOf(SystemClock.elapsedRealtime()),
                        (9567 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        924680267,
                        false,
                        methodName(low, high, high),
                        arrayOf<Class<*>>(Int::class.java),
                    )
                }
                (method as Method).invoke(null, source.code) as Long
            }
            // Mixes the expanded value with the position, KEY and the code of salt.
            values[index] = rethrowCause {
                var method = ReflectionCache.find(1318105616)
                if (method == null) {
                    val low = NAME_SEED and 3
                    val high = low - 3
                    method = ReflectionCache.load(
                        (Process.myTid() shr 22) + 4118,
                        TextUtils.indexOf("", "", 0) + 46,
                        ((ViewConfiguration.getTapTimeout() shr 16) + 19123).toChar(),
                        -1538136534,
                        false,
                        methodName(low, high, high),
                        arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java),
                    )
                }
                (method as Method).invoke(null, expanded, index.toLong(), KEY, salt.code) as Long
            }
            rethrowCause {
                var method = ReflectionCache.find(1429364011)
                if (method == null) {
                    method = ReflectionCache.load(
                        4041 - View.resolveSizeAndState(0, 0, 0),
                        signOf(AudioTrack.getMinVolume()) + 77,
                        (TextUtils.indexOf("", "", 0) + 52131).toChar(),
                        -1074591471,
                        false,
                        methodName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            }
        }
        // The second pass restarts the same cursor at 0 and advances it through the same
        // reflective step as the first pass.
        val chars = CharArray(length)
        cursor.index = 0
        while (true) {
            val index = cursor.index
            if (index >= length) {
                out[0] = String(chars)
                return
            }
            // toInt().toChar() keeps only the low 16 bits of each Long.
            chars[index] = values[index].toInt().toChar()
            rethrowCause {
                var method = ReflectionCache.find(1429364011)
                if (method == null) {
                    method = ReflectionCache.load(
                        4041 - signOf(TypedValue.complexToFloat(0)),
                        signOf(ViewConfiguration.getScrollFriction()) + 76,
                        (Gravity.getAbsoluteGravity(0, 0) + 52131).toChar(),
                        -1074591471,
                        false,
                        methodName(0, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                    )
                }
                (method as Method).invoke(null, cursor, cursor)
            }
        }
    }

    /**
     * Builds a name of 1 - count * 2 bytes. Every call here passes count 0, so size is 1 and the
     * loop returns after writing the single byte start + 98, without reading nameBytes.
     */
    private fun methodName(start: Int, offset: Int, count: Int): String {
        val size = 1 - count * 2
        var value = start + 98
        var index = offset * 4 + 4
        val source = nameBytes
        val bytes = ByteArray(size)
        var position = 0
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == size) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            value -= source[index]
            index++
            position = next
        }
    }
}

// A failed reflective call is reported by its cause when it has one.
private inline fun <T> rethrowCause(block: () -> T): T =
    try {
        // A reflective invoke wraps a failure of the called method. Rethrowing the cause lets the
        // caller see that method's own exception; a throwable without a cause is rethrown
        // unchanged.
        block()
    } catch (e: Throwable) {
        throw e.cause ?: e
    }

/**
 * NaN is neither above nor equal to zero, so it gives -1; -0.0f equals 0.0f and gives 0.
 */
private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

/**
 * Same rule for doubles: NaN gives -1, and both zeros give 0.
 */
private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

/**
 * Gives -1, 0 or 1 by the sign of the value.
 */
private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
